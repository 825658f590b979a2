/*
 * Shows the group names as a list dropped down under an anchor view and reports which row was
 * picked. The popup keeps the caller's list by reference, and GroupAdapter reads it live. For that
 * reason showAsDropDown refreshes the adapter before every display. select only moves the
 * highlight; a row click highlights the row, dismisses the popup and then calls the PopupListener.
 */
package com.youku.paike.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.paike.group.GroupItem;
import com.youku.paike.utils.DisplayUtils;

import java.util.List;

/**
 * 标题下拉出的分组菜单：列出 groups 里各分组的名字（列表在弹出时读取，可以之后才填好），
 * 选中的一项高亮。点一项时关闭菜单并把位置交给 PopupListener。
 */
public class DropDownPopup extends PopupWindow {

	/** 选了菜单里的一项 */
	public interface PopupListener {
		void onItemSelected(int position);
	}

	private final Activity mActivity;
	private final List<GroupItem> mGroups;
	private final GroupAdapter mAdapter = new GroupAdapter();
	private PopupListener mListener;
	/**
	 * Row drawn in orange by getView; it is 0 until select or a click changes it.
	 */
	private int mSelected = 0;

	public DropDownPopup(Activity activity, List<GroupItem> groups) {
		super(activity);
		mActivity = activity;
		mGroups = groups;
		ListView list = new ListView(activity);
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight is set before dismiss so the row still shows as chosen the next
				// time the menu opens. With no listener set, a click only closes the menu.
				select(position);
				dismiss();
				if (mListener != null) {
					mListener.onItemSelected(position);
				}
			}
		});
		setContentView(list);
		// 160 dp is turned into pixels by DisplayUtils.dip2px; the height follows the rows.
		setWidth(DisplayUtils.dip2px(160.0F));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable, with a non-null background drawable, lets a touch
		// outside or the back key close the popup; some platform versions need the background for
		// this to work.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setPopupListener(PopupListener listener) {
		mListener = listener;
	}

	/** 高亮第 position 项（不通知监听器） */
	public void select(int position) {
		mSelected = position;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mAdapter.notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is a TextView created here, so convertView can be cast. Padding and text
			// size are set only when the row is created; text and colour are set on every bind.
			TextView item = (TextView) convertView;
			if (item == null) {
				item = new TextView(mActivity);
				int padding = DisplayUtils.dip2px(12.0F);
				item.setPadding(padding, padding, padding, padding);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			item.setText(mGroups.get(position).name);
			item.setTextColor(position == mSelected ? Color.rgb(0xff, 0x66, 0x00) : Color.BLACK);
			return item;
		}
	}
}
