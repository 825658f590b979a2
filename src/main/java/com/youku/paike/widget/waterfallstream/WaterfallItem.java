package com.youku.paike.widget.waterfallstream;

/** One video tile of a waterfall: its id, title and cover picture with the picture's size. */
public class WaterfallItem {
	public String id;
	public String title;
	public String imageUrl;
	public int imageWidth;
	public int imageHeight;
}
