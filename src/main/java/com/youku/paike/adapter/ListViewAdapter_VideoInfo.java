/*
 * Feeds a ListView for a video's detail screen: position 0 is a header built from an InfoDetail
 * (author avatar and name, update time, large thumbnail, title), and each later position shows one
 * comment from a CommentChannel. Because getCount adds one for the header, comment positions are
 * shifted down by one when commentlist is read. Images load through an AsyncImageLoader, whose
 * callbacks find their target view in the list by the URL tag set just before each load. Tapping
 * the header's avatar or name, or a comment's avatar, starts UC_Home_Other_Activity with that
 * user's uid, name and an isSelf flag.
 */
package com.youku.paike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.AsyncImageLoader;
import com.youku.paike.R;
import com.youku.paike.UC_Home_Other_Activity;
import com.youku.paike.Youku;
import com.youku.paike.po.Comment;
import com.youku.paike.po.CommentChannel;
import com.youku.paike.po.CommentHolder;
import com.youku.paike.po.InfoDetail;

public class ListViewAdapter_VideoInfo extends BaseAdapter {

    /**
     * Created once per adapter and shared by the header and all comment rows.
     */
    private AsyncImageLoader asyncImageLoader;
    /**
     * These fields hold the header's views from the latest position-0 bind and are overwritten
     * each time the header is rebuilt.
     */
    private ImageView thumbnail, head;
    private InfoDetail infoDetail;
    private CommentChannel commentChannel;
    private TextView title, updatetime, authorname;
    /**
     * Stays null until position 0 is first bound; after that, comment rows stop reusing
     * convertView.
     */
    private View videoView;

    private LayoutInflater mInflater;
    private Context mContext;
    private ListView mListView;
    /**
     * Written by every click listener in this adapter; each click sets it to false before
     * deciding.
     */
    private boolean isself;

    public ListViewAdapter_VideoInfo(Context context, ListView listView, InfoDetail infoDetail,CommentChannel commentChannel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListView = listView;
        this.infoDetail = infoDetail;
        this.commentChannel = commentChannel;
        if (asyncImageLoader == null)
            asyncImageLoader = new AsyncImageLoader();
    }

    // The first row is the video header; the rest are comments
    public int getCount() {
        // With nowSize 4 the list has five rows: the header at 0 and comments at 1 to 4. With
        // nowSize 0 there is still one row, the header.
        return commentChannel.nowSize + 1;

    }

    public Object getItem(int index) {
        Object result = index;
        try {
            // Position 0 maps to index -1. If the list rejects that index, the caught exception
            // leaves the boxed position as the result; position 3 returns commentlist entry 2.
            result = commentChannel.commentlist.get(index-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        if (index == 0) {
            // The header is inflated fresh on every bind and convertView is ignored, so a recycled
            // comment row is never refilled as the header.
            videoView = mInflater.inflate(R.layout.video_detail_videoinfo, null);
            convertView = videoView;
            head = (ImageView) convertView.findViewById(R.id.thumbnail_head_info);
            // The raw URL is the tag, so the callback below finds this avatar with findViewWithTag
            // on the whole list, which updates only the first view carrying that tag.
            head.setTag(infoDetail.head);
            Drawable cachedImagehead = asyncImageLoader.loadDrawable(infoDetail.head, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null) {
                        imageViewByTag.setBackgroundDrawable(imageDrawable);
                    }
                }
            });
            // A null return means no image yet; the default head drawable shows until the callback
            // replaces it.
            if (cachedImagehead == null) {
                head.setBackgroundResource(R.drawable.img_head);
            } else {
                head.setBackgroundDrawable(cachedImagehead);
            }
            authorname = (TextView) convertView.findViewById(R.id.thumbnail_name_head);
            authorname.setText(infoDetail.authorname);
            updatetime = (TextView) convertView.findViewById(R.id.update_time);
            updatetime.setText(infoDetail.getUpdatetime());
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_info);
            // The thumbnail is tagged with img_hd before loading so its callback can locate it
            // later by that URL.
            thumbnail.setTag(infoDetail.img_hd);
            Drawable cachedImage = asyncImageLoader.loadDrawable(infoDetail.img_hd, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null) {
                        imageViewByTag.setBackgroundDrawable(imageDrawable);
                    }
                }
            });
            if (cachedImage == null) {
                thumbnail.setBackgroundResource(R.drawable.img_loading);
            } else {
                thumbnail.setBackgroundDrawable(cachedImage);
            }
            title = (TextView) convertView.findViewById(R.id.title_info);
            title.setText(infoDetail.title);
            
            head.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View arg0) {
                    isself = false;
                    // isSelf is true only for a logged-in user whose UID equals the header's uid;
                    // a null uid always yields false.
                    if (infoDetail.uid != null && Youku.isLogined) {
                        if (infoDetail.uid.equals(Youku.UID)) {
                            isself = true;
                        }
                    }
                    Intent detailIntent = new Intent(mContext, UC_Home_Other_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", infoDetail.uid);
                    bundle.putBoolean("isSelf", isself);
                    bundle.putString("name", infoDetail.authorname);
                    detailIntent.putExtras(bundle);
                    mContext.startActivity(detailIntent);
                }
            });
            authorname.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View arg0) {
                    isself = false;
                    if (infoDetail.uid != null && Youku.isLogined) {
                        if (infoDetail.uid.equals(Youku.UID)) {
                            isself = true;
                        }
                    }
                    Intent detailIntent = new Intent(mContext, UC_Home_Other_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", infoDetail.uid);
                    bundle.putBoolean("isSelf", isself);
                    bundle.putString("name", infoDetail.authorname);
                    detailIntent.putExtras(bundle);
                    mContext.startActivity(detailIntent);
                }
            });
        } else {
            // Once videoView is set this condition is always true, so every comment row is then
            // inflated anew. A recycled convertView is reused only before the header has been
            // bound, which keeps a recycled header view from being filled as a comment row.
            if (convertView == null || videoView != null) {
                convertView = mInflater.inflate(R.layout.item_videoinfo_comment, null);
            }
            CommentHolder holder=new CommentHolder();
            holder.authorhead = (ImageView) convertView.findViewById(R.id.thumbnail_head_comment);
            holder.authorname = (TextView) convertView.findViewById(R.id.thumbnail_name_head_comment);
            holder.time = (TextView) convertView.findViewById(R.id.update_time_comment);
            holder.commenttext = (TextView) convertView.findViewById(R.id.comment_text);
            convertView.setTag(holder);

            // When the channel reports no comments, the row shows a placeholder text and hides the
            // avatar; the name and time views are not set in this branch.
            if (commentChannel.totalcomment == 0) {
                holder.authorhead.setBackgroundResource(R.drawable.img_head);
                holder.authorhead.setVisibility(View.GONE);
                holder.commenttext.setText("当前无评论");
            } else {
                // Comment rows start at position 1, so position 1 reads commentlist entry 0.
                final Comment comment = commentChannel.commentlist.get(index - 1);
                // Tags here are the raw URL, the same form used on the header avatar. The callback
                // updates every visible row whose view carries that URL.
                holder.authorhead.setTag(comment.user_head_url);
                // This callback scans each visible child rather than stopping at the first match,
                // so every comment whose avatar has the same URL gets the image.
                Drawable cachedImage_commenthead = asyncImageLoader.loadDrawable(comment.user_head_url, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        for (int i = 0; i < mListView.getChildCount(); i++) {
                            ImageView imageViewByTag = (ImageView) mListView.getChildAt(i).findViewWithTag(imageUrl);
                            if (imageViewByTag != null) {
                                imageViewByTag.setBackgroundDrawable(imageDrawable);
                            }
                        }
                    }
                });
                if (cachedImage_commenthead == null) {
                    holder.authorhead.setBackgroundResource(R.drawable.img_head);
                } else {
                    holder.authorhead.setBackgroundDrawable(cachedImage_commenthead);
                }
    
                holder.authorname.setText(comment.user_name);
                holder.time.setText(comment.getCreate_time());
                holder.commenttext.setText(comment.content);
                // Only the avatar is made clickable here; the comment's name view gets no
                // listener.
                holder.authorhead.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View arg0) {
                        isself = false;
                        // isSelf is true only when the comment has a uid, a user is logged in and
                        // that uid equals Youku.UID.
                        if (comment.uid != null && Youku.isLogined) {
                            if (comment.uid.equals(Youku.UID)) {
                                isself = true;
                            }
                        }
                        Intent detailIntent = new Intent(mContext, UC_Home_Other_Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", comment.uid);
                        bundle.putBoolean("isSelf", isself);
                        bundle.putString("name", comment.user_name);
                        detailIntent.putExtras(bundle);
                        mContext.startActivity(detailIntent);
                    }
                });
            }
        }

        // Returns the freshly built header for position 0, otherwise the filled comment row.
        return convertView;
    }

}
