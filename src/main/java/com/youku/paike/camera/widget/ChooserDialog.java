/*
 * Wraps a title-less Dialog whose only content is a list. The adapter set on the dialog is passed
 * back to the item listener with the clicked position, so the listener can read the chosen entry.
 * The perform-action flag is only stored here; callers set it and read it.
 */
package com.youku.paike.camera.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.youku.paike.camera.R;

/**
 * 选择应用的对话框。performChooserAction 记录是否已成功启动所选应用，供关闭时判断。
 */
public class ChooserDialog {
	private Dialog mDialog;
	private ListView mListView;
	private ChooserDialogAdapter mAdapter;
	private OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * Starts as false; only setPerformChooserAction changes it.
	 */
	private boolean mPerformChooserAction = false;

	public ChooserDialog(Context context) {
		mDialog = new Dialog(context);
		// Window features must be requested before setContentView, or Android throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mListView = (ListView) LayoutInflater.from(context).inflate(R.layout.camera_chooser_dialog_list, null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemSelectedListener != null) {
					// mAdapter is null until setAdapter runs, so the listener receives whichever
					// adapter was set last.
					mOnItemSelectedListener.onItemSelected(mAdapter, position);
				}
			}
		});
		mDialog.setContentView(mListView);
	}

	public void setAdapter(ChooserDialogAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public boolean isPerformChooserAction() {
		return mPerformChooserAction;
	}

	public void setPerformChooserAction(boolean performChooserAction) {
		mPerformChooserAction = performChooserAction;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(ChooserDialogAdapter adapter, int position);
	}
}
