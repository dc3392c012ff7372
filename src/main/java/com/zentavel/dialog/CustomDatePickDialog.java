/*
 * Builds a dialog anchored to the bottom of the screen with year, month and day NumberPickers. The
 * Builder collects the default date, the year range and the listener. create then inflates the
 * layout through setBottomContent, whose OK button runs the callback and then dismisses;
 * CustomDateTimePickDialog reuses the same helper. Changing the year or month recomputes how many
 * days the day wheel offers.
 */
package com.zentavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dravaRia.R;

import java.util.Calendar;

/**
 * 年月日选择dialog
 */
public class CustomDatePickDialog extends Dialog {

	public CustomDatePickDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Calendar defaultTime = Calendar.getInstance();
		private int minYear = 1900;
		private int maxYear = 2100;
		/**
		 * The wheels are filled in by create and read later by the OK callback and updateDays, so
		 * create must run before either of them.
		 */
		private OnTimeChangeListener listener;
		private NumberPicker wheelYear;
		private NumberPicker wheelMonth;
		private NumberPicker wheelDay;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDefaultTime(Calendar cal) {
			this.defaultTime = cal;
			return this;
		}

		/** 可选的年份范围 */
		public Builder setLimitTime(int minYear, int maxYear) {
			this.minYear = minYear;
			this.maxYear = maxYear;
			return this;
		}

		public Builder setOnTimeChangeListener(OnTimeChangeListener l) {
			this.listener = l;
			return this;
		}

		public CustomDatePickDialog create() {
			final CustomDatePickDialog dialog = new CustomDatePickDialog(context, R.style.Dialog);
			View layout = setBottomContent(context, dialog, R.layout.dialog_date_pick, new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onChange(dialog, wheelYear.getValue(), wheelMonth.getValue(), wheelDay.getValue());
					}
				}
			});

			wheelYear = (NumberPicker) layout.findViewById(R.id.wheel_year);
			wheelMonth = (NumberPicker) layout.findViewById(R.id.wheel_month);
			wheelDay = (NumberPicker) layout.findViewById(R.id.wheel_day);

			wheelYear.setMinValue(minYear);
			wheelYear.setMaxValue(maxYear);
			wheelYear.setWrapSelectorWheel(false);
			wheelMonth.setMinValue(1);
			wheelMonth.setMaxValue(12);
			wheelDay.setMinValue(1);

			// The default year is clamped into the range, so a year above maxYear shows maxYear
			// and one below minYear shows minYear.
			int year = Math.min(Math.max(defaultTime.get(Calendar.YEAR), minYear), maxYear);
			wheelYear.setValue(year);
			// Calendar months count from 0 and the wheel from 1, hence the +1. updateDays must run
			// before the day is set so that the day maximum matches this month.
			wheelMonth.setValue(defaultTime.get(Calendar.MONTH) + 1);
			updateDays();
			wheelDay.setValue(defaultTime.get(Calendar.DAY_OF_MONTH));

			NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					updateDays();
				}
			};
			wheelYear.setOnValueChangedListener(changeListener);
			wheelMonth.setOnValueChangedListener(changeListener);
			return dialog;
		}

		/** 按年月设置当月的天数 */
		private void updateDays() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			// Day 1 of the chosen month is set after clear, so getActualMaximum returns that
			// month's length: 31 for January, 30 for April, and 29 or 28 for February in leap and
			// other years. Lowering the maximum pulls a selected day above it down to the new last
			// day.
			cal.set(wheelYear.getValue(), wheelMonth.getValue() - 1, 1);
			wheelDay.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * 从底部弹出的选择框的内容：取消时关闭，确定时先执行 onOk 再关闭
	 */
	static View setBottomContent(Context context, final Dialog dialog, int layoutRes, final Runnable onOk) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(layoutRes, null);
		dialog.addContentView(layout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// Touching outside cancels the dialog the same way the cancel button does, without running
		// onOk.
		dialog.setCanceledOnTouchOutside(true);
		layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		layout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss sits in finally so the dialog closes even if onOk throws.
				try {
					onOk.run();
				} finally {
					dialog.dismiss();
				}
			}
		});
		return layout;
	}

	/**
	 * 确定时回调，month从1开始
	 */
	public static interface OnTimeChangeListener {
		void onChange(Dialog dialog, int year, int month, int day);
	}
}
