/*
 * Soft-keyboard and EditText helpers: hiding or showing the keyboard, a clear button drawn as the
 * right compound drawable, inline errors, and making Enter close the keyboard.
 */
package com.zentavel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class UITool {

	/** 关闭软键盘 */
	public static void closeInputMethodManager(Context cxt, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/** 输入框获得焦点并弹出软键盘 */
	public static void autoOpenInputMethod(final Context cxt, final EditText edt) {
		edt.setFocusable(true);
		edt.setFocusableInTouchMode(true);
		edt.requestFocus();
		// Showing the keyboard is delayed 300 ms so it runs after the focus request has taken
		// effect.
		edt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** 有内容时右边显示清除按钮，点击清空 */
	public static void setEditWithClearButton(final EditText edt, int imgRes) {
		final Drawable clear = edt.getResources().getDrawable(imgRes);
		// Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, draws nothing for a drawable that has none.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		final Runnable update = new Runnable() {
			@Override
			public void run() {
				Drawable[] ds = edt.getCompoundDrawables();
				// The left, top and bottom drawables are kept and only the right slot is swapped,
				// so the button appears exactly when there is text.
				edt.setCompoundDrawables(ds[0], ds[1], TextUtils.isEmpty(edt.getText()) ? null : clear, ds[3]);
			}
		};
		// Runs once up front so text set before this call also shows the button.
		update.run();
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update.run();
			}
		});
		edt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap counts only on ACTION_UP, only while the button is shown, and only when x
				// falls within the icon width of the right padding edge. With width 400, padding
				// 10 and icon 40, any x above 350 clears the field.
				if (event.getAction() == MotionEvent.ACTION_UP && edt.getCompoundDrawables()[2] != null
						&& event.getX() > edt.getWidth() - edt.getPaddingRight() - clear.getIntrinsicWidth()) {
					edt.setText("");
					return true;
				}
				return false;
			}
		});
	}

	/** 在输入框上显示错误提示 */
	public static void showEditError(EditText edt, String msg) {
		edt.requestFocus();
		edt.setError(msg);
	}

	/** 按回车关闭软键盘而不换行 */
	public static void setEnterListener(final EditText edt) {
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Matches the Done action or a hardware Enter key. The event is null for plain IME
				// actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					closeInputMethodManager(v.getContext(), v.getWindowToken());
					return true;
				}
				return false;
			}
		});
	}
}
