/*
 * Creates dialogs and an EditText in the Holo Light theme whatever the caller's own theme is.
 * Dialogs take the theme constant in their constructor, while the EditText receives it through a
 * ContextThemeWrapper because its constructor has no theme argument.
 */
package com.youku.upload.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

/**
 * Holo Light 风格的对话框与输入框
 */
public class UIUtils {

	public static AlertDialog.Builder getHoloAlertDialog(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	public static ProgressDialog getHoloProgressDialog(Context context) {
		return new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	public static EditText getHoloEditText(Context context) {
		return new EditText(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
	}
}
