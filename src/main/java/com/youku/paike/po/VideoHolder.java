/*
 * Bundles the image and text views of one video row, including the author's avatar and name.
 */
package com.youku.paike.po;

import android.widget.ImageView;
import android.widget.TextView;

public class VideoHolder {
	public ImageView imageView;
	public TextView titleView;
	public TextView time;
	public TextView total_comment;
	public TextView total_up;
	public ImageView authorhead;
	public TextView authorname;
}
