/*
 * Builds a bottom dialog with one wheel that lists every calendar day in a time range, plus hour
 * and minute wheels. create turns the range into day labels and selects the default time's day.
 * The shared OK handler from CustomDatePickDialog rebuilds a Calendar from the wheel positions
 * before dismissing.
 */
package com.zentavel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.dravaRia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期+时分选择dialog
 */
public class CustomDateTimePickDialog extends Dialog {

	public CustomDateTimePickDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private Calendar defaultTime = Calendar.getInstance();
		private long startTime;
		private long endTime;
		private OnTimeChangeListener listener;
		private NumberPicker wheelDate;
		private NumberPicker wheelHour;
		private NumberPicker wheelMinute;

		public Builder(Context context) {
			this.context = context;
			// Without setLimitTime, the range runs from one year before construction up to that
			// moment.
			Calendar cal = Calendar.getInstance();
			endTime = cal.getTimeInMillis();
			cal.add(Calendar.YEAR, -1);
			startTime = cal.getTimeInMillis();
		}

		public Builder setDefaultTime(Calendar cal) {
			this.defaultTime = cal;
			return this;
		}

		/** 可选的时间范围(毫秒) */
		public Builder setLimitTime(long start, long end) {
			this.startTime = start;
			this.endTime = end;
			return this;
		}

		public Builder setOnTimeChangeListener(OnTimeChangeListener l) {
			this.listener = l;
			return this;
		}

		public CustomDateTimePickDialog create() {
			final CustomDateTimePickDialog dialog = new CustomDateTimePickDialog(context, R.style.Dialog);
			// 日期滚轮：从开始日期到结束日期的每一天
			final Calendar first = Calendar.getInstance();
			// first is the range's first day at midnight, and the date wheel's value is a day
			// offset from it.
			first.setTimeInMillis(startTime);
			clearTime(first);
			View layout = CustomDatePickDialog.setBottomContent(context, dialog, R.layout.dialog_date_time_pick, new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						// Cloning keeps first unchanged across repeated OK presses. For example,
						// offset 2, hour 9 and minute 30 give first plus two days at 09:30 with
						// seconds cleared; adding days rolls over month ends.
						Calendar cal = (Calendar) first.clone();
						cal.add(Calendar.DAY_OF_MONTH, wheelDate.getValue());
						cal.set(Calendar.HOUR_OF_DAY, wheelHour.getValue());
						cal.set(Calendar.MINUTE, wheelMinute.getValue());
						listener.onChange(dialog, cal);
					}
				}
			});
			wheelDate = (NumberPicker) layout.findViewById(R.id.wheel_date);
			wheelHour = (NumberPicker) layout.findViewById(R.id.wheel_hour);
			wheelMinute = (NumberPicker) layout.findViewById(R.id.wheel_minute);

			Calendar last = Calendar.getInstance();
			// Math.max means an end before the start still yields one entry, the start day.
			last.setTimeInMillis(Math.max(startTime, endTime));
			clearTime(last);
			Calendar day = (Calendar) first.clone();
			java.util.ArrayList<String> dates = new java.util.ArrayList<String>();
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
			int defIndex = 0;
			while (!day.after(last)) {
				// Matching on year and day of year finds the default's index; if the default lies
				// outside the range, the first day stays selected.
				if (day.get(Calendar.YEAR) == defaultTime.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == defaultTime.get(Calendar.DAY_OF_YEAR)) {
					defIndex = dates.size();
				}
				dates.add(df.format(day.getTime()));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			wheelDate.setMinValue(0);
			// Each label sits at the index equal to its day offset, so the wheel's range, labels
			// and value stay aligned.
			wheelDate.setMaxValue(dates.size() - 1);
			wheelDate.setDisplayedValues(dates.toArray(new String[dates.size()]));
			wheelDate.setWrapSelectorWheel(false);
			wheelDate.setValue(defIndex);

			wheelHour.setMinValue(0);
			wheelHour.setMaxValue(23);
			wheelHour.setValue(defaultTime.get(Calendar.HOUR_OF_DAY));
			wheelMinute.setMinValue(0);
			wheelMinute.setMaxValue(59);
			wheelMinute.setValue(defaultTime.get(Calendar.MINUTE));
			return dialog;
		}

		private static void clearTime(Calendar cal) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
	}

	/**
	 * 确定时回调
	 */
	public static interface OnTimeChangeListener {
		void onChange(Dialog dialog, Calendar cal);
	}
}
