/*
 * Builds a one-button alert whose title the caller replaces. The button only dismisses the dialog
 * because its listener is null.
 */
package com.zentavel.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * 提示信息对话框，调用方用 setTitle 放入要提示的内容
 */
public class DialogFactory {

	public static Dialog create(Context context) {
		return new AlertDialog.Builder(context).setTitle("提示").setPositiveButton("确定", null).create();
	}
}
