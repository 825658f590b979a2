/*
 * Builds dialogs with the app's defaults. Each AlertDialog.Builder method returns createBuilder's
 * cancelable builder. createProgressDialog makes a spinner dialog, and showProgressDialog also
 * shows it. createEditText and createInputDialog return a padded single-line field that the caller
 * places in a dialog. createTimePickerDialog makes a 24-hour picker.
 */
package com.youku.paike.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.youku.paike.R;

/**
 * 对话框的创建：提示框的 Builder、加载中的进度框、输入框和时间选择框。
 */
public class DialogUtils {

	/** 提示框的 Builder，可取消 */
	public static AlertDialog.Builder createBuilder(Context context) {
		// Cancelable, so the back key dismisses the dialog.
		return new AlertDialog.Builder(context).setCancelable(true);
	}

	public static AlertDialog.Builder build(Context context) {
		return createBuilder(context);
	}

	public static AlertDialog.Builder builder(Context context) {
		return createBuilder(context);
	}

	public static AlertDialog.Builder newBuilder(Context context) {
		return createBuilder(context);
	}

	public static AlertDialog.Builder createAlertBuilder(Context context) {
		return createBuilder(context);
	}

	public static AlertDialog.Builder createAlertDialog(Context context) {
		return createBuilder(context);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context) {
		return createBuilder(context);
	}

	/** “正在加载”进度框（未显示），不可点外面取消 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.general__web_loading));
		// An indeterminate spinner shows no percentage.
		dialog.setIndeterminate(true);
		// Outside touches are ignored, but cancelable is left unchanged, so back can still dismiss
		// the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static ProgressDialog newProgressDialog(Context context) {
		return createProgressDialog(context);
	}

	/** 创建并显示进度框 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = createProgressDialog(context);
		dialog.show();
		return dialog;
	}

	/** 放在对话框里的单行输入框 */
	public static EditText createEditText(Context context) {
		EditText editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// The padding is given in dp and converted, so it scales with screen density.
		int padding = DimenUtils.dpToPx(12);
		editText.setPadding(padding, padding, padding, padding);
		return editText;
	}

	/**
	 * Returns only the field, not a dialog.
	 */
	public static EditText createInputDialog(Context context) {
		return createEditText(context);
	}

	/** 24 小时制的时间选择框，初始为 hour:minute */
	public static Dialog createTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener,
			int hour, int minute) {
		// The final true selects 24-hour mode, so hour is 0–23.
		return new TimePickerDialog(context, listener, hour, minute, true);
	}
}
