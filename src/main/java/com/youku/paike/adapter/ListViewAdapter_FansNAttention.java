/*
 * Binds a PeopleChannel's people list to rows showing an avatar, a name and one of three buttons,
 * and turns button taps into Messages for the owning screen's Handler. Which button shows depends
 * on the person's is_follower and is_friend flags. The add button sends ADD_ATTENTION, and both
 * cancel buttons send CANCEL_ATTENTION. Each message carries the row position in arg1, the row's
 * is_flower value in arg2, and the person's id under "id". A tap is dropped while the screen
 * chosen by mtype reports that it is fetching. The signed-in user's own row hides all buttons.
 */
package com.youku.paike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.Activity_Attention;
import com.youku.paike.Activity_Fans;
import com.youku.paike.AsyncImageLoader;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.po.PeopleChannel;
import com.youku.paike.po.PeopleHolder;
import com.youku.paike.po.PeopleInfo;

public class ListViewAdapter_FansNAttention extends BaseAdapter {

	private LayoutInflater mInflater;
	private PeopleChannel mChannel;
	private ListView mListView;
	private AsyncImageLoader asyncImageLoader;
	private Context mContext;
	/**
	 * Must be ATTENTION or FANS; with any other value, every button tap is ignored.
	 */
	private int mtype = -1;
	/**
	 * Overwritten by each getView call: 1 when that row's is_follower is true, else 0.
	 */
	private int is_flower=0; // 1 is_flower 0 not
	public static final int ADD_ATTENTION = 13000;
	public static final int CANCEL_ATTENTION = 13001;
	public static final int ATTENTION = 15000; // 收听
	public static final int FANS = 15001; // 粉丝
	private Handler mhandler;

	public ListViewAdapter_FansNAttention(Context context, ListView listView,
			PeopleChannel channel,Handler handler,int type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListView = listView;
		mChannel = channel;
		mhandler = handler;
		this.mtype = type;
		if (asyncImageLoader == null) {
			asyncImageLoader = new AsyncImageLoader();
		}
	}

	public int getCount() {
		return mChannel.nowSize;
	}

	public Object getItem(int pos) {
		Object ret = pos;
		try {
			ret = mChannel.peopleList.get(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(
					R.layout.item_video_listview_fans_and_attention, null);
		}
		PeopleHolder holder = new PeopleHolder();
		holder.head = (ImageView) view.findViewById(R.id.head);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.progressbar = (ProgressBar) view
				.findViewById(R.id.progressBar_fna);
		// Position-based tags make each row's widgets distinct within the list; e.g. row 3 gets
		// "name3", "progressbar3" and "btn_add_att3".
		holder.name.setTag("name" + position);
		holder.progressbar.setTag("progressbar" + position);
		holder.progressbar.setVisibility(View.GONE);
		holder.btn_cancel_att = (Button) view
				.findViewById(R.id.btn_cancel_att);
		// Keeping the buttons unfocusable lets the row itself still receive list item clicks; a
		// focusable child in a ListView row takes focus away from the row.
		holder.btn_cancel_att.setFocusable(false);
		holder.btn_cancel_att.setFocusableInTouchMode(false);

		holder.btn_add_att = (Button) view.findViewById(R.id.btn_add_att);
		holder.btn_add_att.setFocusable(false);
		holder.btn_add_att.setFocusableInTouchMode(false);
		
		holder.btn_cancel_double = (Button) view.findViewById(R.id.btn_cancel_att_double);
		holder.btn_cancel_double.setFocusable(false);
		holder.btn_cancel_double.setFocusableInTouchMode(false);
		
		holder.btn_add_att.setTag("btn_add_att" + position);
		holder.btn_cancel_att.setTag("btn_cancel_att" + position);
		holder.btn_cancel_double.setTag("btn_cancel_double"+position);
		
		final PeopleInfo peopleInfo = mChannel.peopleList.get(position);
		// Picks exactly one visible button: add when is_friend is false, whatever is_follower is;
		// btn_cancel_att for a friend who is not a follower; btn_cancel_double for a friend who is
		// also a follower. The other two stay INVISIBLE, so the layout keeps their space.
		if(!peopleInfo.is_follower) //no 
		{
			is_flower = 0;
			if(!peopleInfo.is_friend) // no
			{
				holder.btn_cancel_att.setVisibility(View.INVISIBLE);
				holder.btn_add_att.setVisibility(View.VISIBLE);
				holder.btn_cancel_double.setVisibility(View.INVISIBLE);
			}
			else // yes
			{
				holder.btn_add_att.setVisibility(View.INVISIBLE);
				holder.btn_cancel_att.setVisibility(View.VISIBLE);
				holder.btn_cancel_double.setVisibility(View.INVISIBLE);
			}
			
		}
		else // yes
		{
			is_flower = 1;
			if(!peopleInfo.is_friend) // no
			{
				holder.btn_cancel_double.setVisibility(View.INVISIBLE);
				holder.btn_add_att.setVisibility(View.VISIBLE);
				holder.btn_cancel_att.setVisibility(View.INVISIBLE);
			}
			else // yes
			{
				holder.btn_cancel_double.setVisibility(View.VISIBLE);
				holder.btn_cancel_att.setVisibility(View.INVISIBLE);
				holder.btn_add_att.setVisibility(View.INVISIBLE);
			}
		}
		// follower state of this row, kept for its click handlers
		final int rowIsFlower = is_flower;
		
		// Same tag-and-callback pattern as the other adapter: the callback finds this ImageView by
		// its avatar URL, unless the row has since been rebound to another URL.
		holder.head.setTag(peopleInfo.avatar);
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				peopleInfo.avatar, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) mListView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		if (cachedImage == null) {
			holder.head.setBackgroundResource(R.drawable.img_head);
		} else {
			holder.head.setBackgroundDrawable(cachedImage);
		}
		holder.name.setText(peopleInfo.name);
		// The ATTENTION and FANS branches build identical messages; they differ only in which
		// screen's static fetching flag blocks the tap.
		holder.btn_cancel_att.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mtype == ATTENTION && !Activity_Attention.isfetching) 
				{
					// Message.obtain takes a pooled Message, and the Handler owns it once it is
					// sent.
					Message msg = Message.obtain();
					msg.what = CANCEL_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
				else if(mtype == FANS && !Activity_Fans.isfetching)
				{
					Message msg = Message.obtain();
					msg.what = CANCEL_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
				
			}
		});
		// Adding is offered both to followers and to non-followers, so arg2 is 1 or 0 here and
		// tells the receiver which case the row was in.
		holder.btn_add_att.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mtype == ATTENTION && !Activity_Attention.isfetching) {
					Message msg = Message.obtain();
					msg.what = ADD_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
				else if(mtype == FANS && !Activity_Fans.isfetching)
				{
					Message msg = Message.obtain();
					msg.what = ADD_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
				
			}
		});
		
		// Sends the same CANCEL_ATTENTION as btn_cancel_att. This button is shown only when
		// is_follower is true, so arg2 is 1 here and 0 from btn_cancel_att; that is the receiver's
		// only way to tell them apart.
		holder.btn_cancel_double.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mtype == ATTENTION && !Activity_Attention.isfetching) 
				{
					Message msg = Message.obtain();
					msg.what = CANCEL_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
				else if(mtype == FANS && !Activity_Fans.isfetching)
				{
					Message msg = Message.obtain();
					msg.what = CANCEL_ATTENTION;
					msg.arg1 = position;
					msg.arg2 = rowIsFlower;
					Bundle b = new Bundle();
					b.putString("id", peopleInfo.id);
					msg.setData(b);
					mhandler.sendMessage(msg);
				}
			}
		});
		// Runs after the visibility choice above, so it overrides it: the row whose id equals the
		// stored user id shows no buttons and no progress bar.
		if (peopleInfo.id != null && peopleInfo.id.equals(Youku.UID)) {
			holder.progressbar.setVisibility(View.INVISIBLE);
			holder.btn_cancel_att.setVisibility(View.INVISIBLE);
			holder.btn_add_att.setVisibility(View.INVISIBLE);
			holder.btn_cancel_double.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
