/*
 * Groups the avatar image and the three text views of one comment.
 */
package com.youku.paike.po;

import android.widget.ImageView;
import android.widget.TextView;

public class CommentHolder {
	public ImageView authorhead;
	public TextView authorname;
	public TextView time;
	public TextView commenttext;
}
