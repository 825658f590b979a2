/*
 * List adapter over resolved activities. It binds each row's icon and label from the
 * PackageManager every time the row is shown.
 */
package com.youku.paike.camera.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用选择列表：每项显示应用图标和名字。
 */
public class ChooserDialogAdapter extends BaseAdapter {
	private Context mContext;
	private List<ResolveInfo> mData = new ArrayList<ResolveInfo>();

	public ChooserDialogAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<ResolveInfo> data) {
		// Null becomes an empty list, so getCount never fails. A non-null list is kept by
		// reference, so later changes to it appear after the next notifyDataSetChanged.
		mData = data == null ? new ArrayList<ResolveInfo>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only their icon and text are bound again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_chooser_dialog_item, parent, false);
		}
		ResolveInfo info = mData.get(position);
		PackageManager pm = mContext.getPackageManager();
		((ImageView) convertView.findViewById(R.id.mImageViewAppIcon)).setImageDrawable(info.loadIcon(pm));
		((TextView) convertView.findViewById(R.id.mTextViewAppTitle)).setText(info.loadLabel(pm));
		return convertView;
	}
}
