/*
 * Builds a dialog that shows up to five labelled measurements, each with its value, its normal
 * range and an arrow telling whether the value lies above or below that range. Callers chain the
 * Builder setters, which parse and compare the numbers once and store display strings and a flag
 * for each row. They then call create, which inflates the layout, hides rows without a name,
 * applies the arrows and wires the close image and the confirm button. Both clickable views share
 * one listener that forwards to the matching caller listener and then dismisses the dialog.
 */
package com.zentavel.curve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaRia.R;

/**
 * 自定义骨骼图分享Dialog
 */
public class CurveShareDialog extends Dialog {

	/**
	 * Used by create with the dialog style resource, which is applied to the dialog window.
	 */
	public CurveShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public CurveShareDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String positiveButtonText;

		/**
		 * Read in create to show or hide the close image; false by default, so the image stays
		 * hidden unless setOnShowClosePic(true) is called.
		 */
		private boolean isShowCloPic = false;

		/**
		 * Each is called with the dialog and the clicked view id before the dialog dismisses
		 * itself; either may stay null, and then a click only dismisses.
		 */
		DialogInterface.OnClickListener closePicClickListener;
		DialogInterface.OnClickListener positiveButtonClickListener;

		/**
		 * Applied in create to both back-key cancelling and touch-outside cancelling.
		 */
		private boolean cancel = true;

		/**
		 * Attached to the dialog only when non-null.
		 */
		private DialogInterface.OnCancelListener mCancelListener;

		/**
		 * Per row: the name, the shown value with unit, and the range text "low-high" with unit; a
		 * null or empty name hides the whole row in create.
		 */
		private String label1, label1Value1, label1Value2;

		/**
		 * Row state from the last accepted setLabelNMessage call: 0 in range, 1 above the upper
		 * bound (up arrow), 2 below the lower bound (down arrow); stays 0 for rows never set.
		 */
		private int flag1 = 0, flag2 = 0, flag3 = 0, flag4 = 0, flag5 = 0;

		private String label2, label2Value1, label2Value2;

		private String label3, label3Value1, label3Value2;

		private String label4, label4Value1, label4Value2;

		private String label5, label5Value1, label5Value2;

		/**
		 * The context is kept for resource lookups in the setters and for inflating and theming
		 * the dialog in create.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置骨骼图中第一个label的相关标准信息
		 * 
		 * @param label1
		 *            项目名称
		 * @param label1value1
		 *            项目值
		 * @param label1standard1
		 *            项目标准下限
		 * @param label1standard2
		 *            项目标准上限
		 * @param unit
		 *            单位
		 * @return
		 */
		public Builder setLabel1Message(String label1, String label1value1,
				String label1standard1, String label1standard2, String unit) {
			// A row with a missing value or bound is ignored entirely: the method returns before
			// touching any field, so name, texts and flag keep what they held (null and 0 if never
			// set) and create hides the row. The name itself is not checked here.
			if (TextUtils.isEmpty(label1value1)
					|| TextUtils.isEmpty(label1standard1)
					|| TextUtils.isEmpty(label1standard2)) {
				return this;
			} else {
				// Both bounds are inclusive, so a value equal to either bound gives 0. Example:
				// bounds "3.9" and "6.1" give flag 0 for "5.2", 1 for "6.5" and 2 for "3.0". Text
				// that Float.valueOf cannot parse throws NumberFormatException out of this setter.
				if (Float.valueOf(label1value1) < Float.valueOf(label1standard1)) {
					flag1 = 2;
				} else if (Float.valueOf(label1value1) > Float
						.valueOf(label1standard2)) {
					flag1 = 1;
				} else {
					flag1 = 0;
				}
			}
			this.label1 = label1;
			// The unit goes after the value and after the upper bound only. With unit "mmol/L" the
			// example gives "5.2mmol/L" and "3.9-6.1mmol/L"; with an empty unit it gives "5.2" and
			// "3.9-6.1".
			if (TextUtils.isEmpty(unit)) {
				this.label1Value1 = label1value1;
				this.label1Value2 = label1standard1 + "-" + label1standard2;
			} else {
				this.label1Value1 = label1value1 + unit;
				this.label1Value2 = label1standard1 + "-" + label1standard2
						+ unit;
			}

			return this;
		}

		/**
		 * 设置骨骼图中第二个label的相关标准信息
		 * 
		 * @param label2
		 *            项目名称
		 * @param label2value1
		 *            项目值
		 * @param label2standard1
		 *            项目标准下限
		 * @param label2standard2
		 *            项目标准上限
		 * @param unit
		 *            单位
		 * @return
		 */
		public Builder setLabel2Message(String label2, String label2value1,
				String label2standard1, String label2standard2, String unit) {
			// Same rules as setLabel1Message, filling the second row's fields and flag2.
			if (TextUtils.isEmpty(label2value1)
					|| TextUtils.isEmpty(label2standard1)
					|| TextUtils.isEmpty(label2standard2)) {
				return this;
			} else {
				if (Float.valueOf(label2value1) < Float.valueOf(label2standard1)) {
					flag2 = 2;
				} else if (Float.valueOf(label2value1) > Float
						.valueOf(label2standard2)) {
					flag2 = 1;
				} else {
					flag2 = 0;
				}
			}
			this.label2 = label2;
			if (TextUtils.isEmpty(unit)) {
				this.label2Value1 = label2value1;
				this.label2Value2 = label2standard1 + "-" + label2standard2;
			} else {
				this.label2Value1 = label2value1 + unit;
				this.label2Value2 = label2standard1 + "-" + label2standard2
						+ unit;
			}

			return this;
		}

		/**
		 * 设置骨骼图中第三个label的相关标准信息
		 * 
		 * @param label3
		 *            项目名称
		 * @param label3value1
		 *            项目值
		 * @param label3standard1
		 *            项目标准下限
		 * @param label3standard2
		 *            项目标准上限
		 * @param unit
		 *            单位
		 * @return
		 */
		public Builder setLabel3Message(String label3, String label3value1,
				String label3standard1, String label3standard2, String unit) {
			// Same rules as setLabel1Message, filling the third row's fields and flag3.
			if (TextUtils.isEmpty(label3value1)
					|| TextUtils.isEmpty(label3standard1)
					|| TextUtils.isEmpty(label3standard2)) {
				return this;
			} else {
				if (Float.valueOf(label3value1) < Float.valueOf(label3standard1)) {
					flag3 = 2;
				} else if (Float.valueOf(label3value1) > Float
						.valueOf(label3standard2)) {
					flag3 = 1;
				} else {
					flag3 = 0;
				}
			}
			this.label3 = label3;
			if (TextUtils.isEmpty(unit)) {
				this.label3Value1 = label3value1;
				this.label3Value2 = label3standard1 + "-" + label3standard2;
			} else {
				this.label3Value1 = label3value1 + unit;
				this.label3Value2 = label3standard1 + "-" + label3standard2
						+ unit;
			}

			return this;
		}

		/**
		 * 设置骨骼图中第四个label的相关标准信息
		 * 
		 * @param label4
		 *            项目名称
		 * @param label4value1
		 *            项目值
		 * @param label4standard1
		 *            项目标准下限
		 * @param label4standard2
		 *            项目标准上限
		 * @param unit
		 *            单位
		 * @return
		 */
		public Builder setLabel4Message(String label4, String label4value1,
				String label4standard1, String label4standard2, String unit) {
			// Same rules as setLabel1Message, filling the fourth row's fields and flag4.
			if (TextUtils.isEmpty(label4value1)
					|| TextUtils.isEmpty(label4standard1)
					|| TextUtils.isEmpty(label4standard2)) {
				return this;
			} else {
				if (Float.valueOf(label4value1) < Float.valueOf(label4standard1)) {
					flag4 = 2;
				} else if (Float.valueOf(label4value1) > Float
						.valueOf(label4standard2)) {
					flag4 = 1;
				} else {
					flag4 = 0;
				}
			}
			this.label4 = label4;
			if (TextUtils.isEmpty(unit)) {
				this.label4Value1 = label4value1;
				this.label4Value2 = label4standard1 + "-" + label4standard2;
			} else {
				this.label4Value1 = label4value1 + unit;
				this.label4Value2 = label4standard1 + "-" + label4standard2
						+ unit;
			}

			return this;
		}

		/**
		 * 设置骨骼图中第五个label的相关标准信息
		 * 
		 * @param label5
		 *            项目名称
		 * @param label5value1
		 *            项目值
		 * @param label5standard1
		 *            项目标准下限
		 * @param label5standard2
		 *            项目标准上限
		 * @param unit
		 *            单位
		 * @return
		 */
		public Builder setLabel5Message(String label5, String label5value1,
				String label5standard1, String label5standard2, String unit) {
			// Same rules as setLabel1Message, filling the fifth row's fields and flag5.
			if (TextUtils.isEmpty(label5value1)
					|| TextUtils.isEmpty(label5standard1)
					|| TextUtils.isEmpty(label5standard2)) {
				return this;
			} else {
				if (Float.valueOf(label5value1) < Float.valueOf(label5standard1)) {
					flag5 = 2;
				} else if (Float.valueOf(label5value1) > Float
						.valueOf(label5standard2)) {
					flag5 = 1;
				} else {
					flag5 = 0;
				}
			}
			this.label5 = label5;
			if (TextUtils.isEmpty(unit)) {
				this.label5Value1 = label5value1;
				this.label5Value2 = label5standard1 + "-" + label5standard2;
			} else {
				this.label5Value1 = label5value1 + unit;
				this.label5Value2 = label5standard1 + "-" + label5standard2
						+ unit;
			}

			return this;
		}

		/**
		 * 资源文件中的字符串作为标题内容
		 * 
		 * @param title
		 *            资源文件中的字符串ID
		 */
		public Builder setTitle(int title) {
			// The string resource is resolved now, through the builder's context, not when the
			// dialog is created.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 字符串内容
		 * 
		 * @param title
		 *            实际字符串
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置资源文件中的字符串作为确定按钮文字,并设置事件监听
		 * 
		 * @param positiveButtonText
		 *            字符串ID
		 * @param listener
		 *            事件监听
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// Resolved at call time like setTitle(int); the listener is stored alongside the text.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置确定按钮文字和事件监听
		 * 
		 * @param positiveButtonText
		 *            字符串内容
		 * @param listener
		 *            事件监听
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置确定按钮的事件监听
		 * 
		 * @param listener
		 *            事件监听对象
		 * @return
		 */
		public Builder setListener(DialogInterface.OnClickListener listener) {
			// Replaces only the confirm listener; the button stays hidden in create unless text
			// was also set through setPositiveButton.
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 返回取消监听
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener listener) {
			mCancelListener = listener;
			return this;
		}

		/**
		 * 设置可被返回取消
		 * 
		 * @param canBack
		 * @return
		 * @default true
		 */
		public Builder setCancelable(boolean canBack) {
			// This one flag governs both the back key and touches outside the dialog.
			this.cancel = canBack;
			return this;
		}

		/**
		 * 是否显示关闭窗口按钮
		 * 
		 * @param isShowPic
		 * @return
		 */
		public Builder setOnShowClosePic(boolean isShowPic) {
			isShowCloPic = isShowPic;
			return this;
		}

		/**
		 * 关闭窗口按钮的事件监听
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setOnClosePicListener(
				DialogInterface.OnClickListener listener) {
			this.closePicClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CurveShareDialog create() {

			// Every view id looked up below must exist in this layout, because the calls made on
			// each found view would fail on a null result.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CurveShareDialog dialog = new CurveShareDialog(context,
					R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.custom_curveshare_dialog,
					null);
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);

			ImageView close_img = (ImageView) layout
					.findViewById(R.id.img_close);

			// label1
			TextView tv_lable1 = (TextView) layout.findViewById(R.id.tv_label1);
			TextView tv_value1_1 = (TextView) layout
					.findViewById(R.id.tv_label1_value1);
			TextView tv_value1_2 = (TextView) layout
					.findViewById(R.id.tv_label1_value2);

			// label2
			TextView tv_lable2 = (TextView) layout.findViewById(R.id.tv_label2);
			TextView tv_value2_1 = (TextView) layout
					.findViewById(R.id.tv_label2_value1);
			TextView tv_value2_2 = (TextView) layout
					.findViewById(R.id.tv_label2_value2);
			// label3
			TextView tv_lable3 = (TextView) layout.findViewById(R.id.tv_label3);
			TextView tv_value3_1 = (TextView) layout
					.findViewById(R.id.tv_label3_value1);
			TextView tv_value3_2 = (TextView) layout
					.findViewById(R.id.tv_label3_value2);
			// label4
			TextView tv_lable4 = (TextView) layout.findViewById(R.id.tv_label4);
			TextView tv_value4_1 = (TextView) layout
					.findViewById(R.id.tv_label4_value1);
			TextView tv_value4_2 = (TextView) layout
					.findViewById(R.id.tv_label4_value2);
			// label5
			TextView tv_lable5 = (TextView) layout.findViewById(R.id.tv_label5);
			TextView tv_value5_1 = (TextView) layout
					.findViewById(R.id.tv_label5_value1);
			TextView tv_value5_2 = (TextView) layout
					.findViewById(R.id.tv_label5_value2);

			LinearLayout body_linear1 = (LinearLayout) layout
					.findViewById(R.id.linear_body1);
			LinearLayout body_linear2 = (LinearLayout) layout
					.findViewById(R.id.linear_body2);
			LinearLayout body_linear3 = (LinearLayout) layout
					.findViewById(R.id.linear_body3);
			LinearLayout body_linear4 = (LinearLayout) layout
					.findViewById(R.id.linear_body4);
			LinearLayout body_linear5 = (LinearLayout) layout
					.findViewById(R.id.linear_body5);

			// A row is shown only when its name is non-empty; its texts come from the matching
			// setter, and its flag picks the icon to the right of the value.
			if (TextUtils.isEmpty(label1)) {
				body_linear1.setVisibility(View.GONE);
			} else {
				body_linear1.setVisibility(View.VISIBLE);
				tv_lable1.setText(label1);
				tv_value1_1.setText(label1Value1);
				tv_value1_2.setText(label1Value2);
				// setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom
				// resource ids, where 0 means none; only the right slot is used, and flag 0 clears
				// any icon left from before.
				if (flag1 == 1)
					tv_value1_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_up, 0);
				else if (flag1 == 2) {
					tv_value1_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_down, 0);
				} else {
					tv_value1_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}
			// Rows two to five repeat the first row's logic with their own fields and flags.
			if (TextUtils.isEmpty(label2)) {
				body_linear2.setVisibility(View.GONE);
			} else {
				body_linear2.setVisibility(View.VISIBLE);
				tv_lable2.setText(label2);
				tv_value2_1.setText(label2Value1);
				tv_value2_2.setText(label2Value2);
				if (flag2 == 1)
					tv_value2_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_up, 0);
				else if (flag2 == 2) {
					tv_value2_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_down, 0);
				} else {
					tv_value2_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}
			if (TextUtils.isEmpty(label3)) {

				body_linear3.setVisibility(View.GONE);
			} else {
				body_linear3.setVisibility(View.VISIBLE);
				tv_lable3.setText(label3);
				tv_value3_1.setText(label3Value1);
				tv_value3_2.setText(label3Value2);
				if (flag3 == 1)
					tv_value3_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_up, 0);
				else if (flag3 == 2) {
					tv_value3_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_down, 0);
				} else {
					tv_value3_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}
			if (TextUtils.isEmpty(label4)) {
				body_linear4.setVisibility(View.GONE);
			} else {
				body_linear4.setVisibility(View.VISIBLE);
				tv_lable4.setText(label4);
				tv_value4_1.setText(label4Value1);
				tv_value4_2.setText(label4Value2);
				if (flag4 == 1)
					tv_value4_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_up, 0);
				else if (flag4 == 2) {
					tv_value4_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_down, 0);
				} else {
					tv_value4_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}
			if (TextUtils.isEmpty(label5)) {
				body_linear5.setVisibility(View.GONE);
			} else {
				body_linear5.setVisibility(View.VISIBLE);
				tv_lable5.setText(label5);
				tv_value5_1.setText(label5Value1);
				tv_value5_2.setText(label5Value2);
				if (flag5 == 1)
					tv_value5_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_up, 0);
				else if (flag5 == 2) {
					tv_value5_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.icon_data_down, 0);
				} else {
					tv_value5_1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}

			// Only the visibility changes; the click listener is attached below either way, and a
			// GONE view receives no clicks.
			if (isShowCloPic)
				close_img.setVisibility(View.VISIBLE);
			else
				close_img.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
				tv_title.setVisibility(View.INVISIBLE);
			} else {
				tv_title.setVisibility(View.GONE);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			// Both cancel paths follow the builder's cancel field, which is true unless
			// setCancelable(false) was called.
			dialog.setCancelable(cancel);
			dialog.setCanceledOnTouchOutside(cancel);

			// With no listener, cancelling just closes the dialog.
			if (null != mCancelListener) {
				dialog.setOnCancelListener(mCancelListener);
			}

			// Shared by the close image and the confirm button: the clicked view's id picks which
			// caller listener runs, and that id is passed on as the listener's second argument.
			View.OnClickListener btnlis = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int ID = v.getId();
					switch (ID) {
					case ID_CLOSE:
						if (null != closePicClickListener)
							closePicClickListener.onClick(dialog, ID);
						break;
					case ID_OK:
						if (null != positiveButtonClickListener)
							positiveButtonClickListener.onClick(dialog, ID);
						break;

					default:
						break;
					}
					// Dismissal follows every click, so listeners need not dismiss the dialog
					// themselves, and a null listener still closes it.
					dialog.dismiss();
				}

			};
			close_img.setOnClickListener(btnlis);
			// set the confirm button
			Button positiveButton = (Button) layout.findViewById(R.id.btn_ok);
			// The confirm button is wired before its text is checked, so it responds whenever it
			// is visible.
			positiveButton.setOnClickListener(btnlis);

			// Without text the confirm button is hidden, so the only ways out are the close image,
			// if shown, and cancelling, if allowed.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setVisibility(View.VISIBLE);
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			// The dialog is returned without being shown; the caller must call show().
			return dialog;
		}
	}

	/**
	 * Layout view ids, also used as the value that the shared click listener hands to the caller
	 * listeners.
	 */
	public static final int ID_OK = R.id.btn_ok, ID_NO = R.id.btn_no,
			ID_CLOSE = R.id.img_close;

}
