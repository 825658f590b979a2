/*
 * Holds a paged comment list. nextPage increments nowPage before appending it to url, so calls
 * give url plus 1, then plus 2, and rollBackPage undoes one step.
 */
package com.youku.paike.po;

import java.util.ArrayList;

public class CommentChannel {
	public ArrayList<Comment> commentlist;
	public boolean isFetching;
	
	public final static int MAX_ITEM = 100;
	public int totalcomment = -1;
	public String url;
	public int nowPage = 0;
	public int nowSize = 0;
	
	public CommentChannel() {
		commentlist = new ArrayList<Comment>();
	}

	public String nextPage() {
		return url + (++nowPage);
	}

	public void rollBackPage() {
		nowPage--;
	}
}
