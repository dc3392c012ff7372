/*
 * Dialog whose nested Builder collects the title, message, button texts and listeners; create then
 * inflates a fixed layout, fills it and wires one shared click handler. Each set method stores a
 * value and returns the builder, so nothing is applied until create runs. Views with empty text
 * are hidden. Any click on the close image or either button calls the matching listener, if one is
 * set, and then dismisses the dialog.
 */
package com.zentavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaRia.R;

public class CustomAcessDialog extends Dialog {

	/**
	 * Resource ids of the close image and the two buttons, used as the cases of the shared click
	 * handler and passed to listeners as the which argument.
	 */
	public static final int ID_CLOSE = R.id.img_close;
	public static final int ID_OK = R.id.btn_ok;
	public static final int ID_NO = R.id.btn_no;

	public CustomAcessDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomAcessDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnCancelListener mCancelListener;
		/**
		 * The close image stays hidden unless enabled, and the dialog is cancelable unless this is
		 * turned off.
		 */
		private boolean isShowCloPic = false;
		private boolean cancel = true;
		/**
		 * OnClickListener and OnCancelListener here are DialogInterface types, reachable by simple
		 * name because the enclosing Dialog implements that interface.
		 */
		OnClickListener closePicClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource text is cast to String, so the resource must be plain rather than
			// styled text.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Routes both buttons to one listener, which can tell them apart by the which argument,
		 * ID_OK or ID_NO.
		 */
		public Builder setListener(OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener) {
			this.mCancelListener = listener;
			return this;
		}

		/**
		 * Set cancelable
		 * 
		 * @param cancel
		 * @return
		 */
		public Builder setCancelable(boolean cancel) {
			this.cancel = cancel;
			return this;
		}

		/**
		 * Set whether the close view is shown
		 * 
		 * @param isShowPic
		 * @return
		 */
		public Builder setOnShowClosePic(boolean isShowPic) {
			this.isShowCloPic = isShowPic;
			return this;
		}

		/**
		 * Listener for the close image; it receives ID_CLOSE as the which argument.
		 */
		public Builder setOnClosePicListener(OnClickListener closePicClickListener) {
			this.closePicClickListener = closePicClickListener;
			return this;
		}

		public CustomAcessDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomAcessDialog dialog = new CustomAcessDialog(context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.custom_menu_dialog, null);
			TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
			View layoutTitle = layout.findViewById(R.id.layout_title);

			ImageView imgClose = (ImageView) layout.findViewById(R.id.img_close);
			if (isShowCloPic) {
				imgClose.setVisibility(View.VISIBLE);
			} else {
				imgClose.setVisibility(View.GONE);
			}

			// set the title
			if (!TextUtils.isEmpty(title)) {
				// Shown only for a non-empty title; a null or empty title hides both the text and
				// its container.
				tvTitle.setText(title);
				tvTitle.setVisibility(View.VISIBLE);
				layoutTitle.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setVisibility(View.GONE);
				layoutTitle.setVisibility(View.GONE);
			}

			tvMsg.setText(message);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(layout);
			dialog.setCancelable(cancel);

			// This listener only fires if the dialog is cancelable, since setCancelable(false)
			// blocks back and outside cancels.
			if (mCancelListener != null)
				dialog.setOnCancelListener(mCancelListener);

			// set the confirm button
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dispatches by the clicked view's id; if the matching listener is missing,
					// the callback is skipped.
					int id = v.getId();
					switch (id) {
					case ID_CLOSE:
						if (closePicClickListener != null) {
							closePicClickListener.onClick(dialog, id);
						}
						break;
					case ID_OK:
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, id);
						}
						break;
					case ID_NO:
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, id);
						}
						break;

					default:
						break;
					}
					// Runs after every click, so listeners need not dismiss the dialog themselves.
					dialog.dismiss();
				}
			};

			imgClose.setOnClickListener(listener);

			View vLine = layout.findViewById(R.id.dialog_v_line);
			Button btnOk = (Button) layout.findViewById(R.id.btn_ok);
			btnOk.setOnClickListener(listener);
			// The button text decides visibility: a null or empty label hides the button.
			if (!TextUtils.isEmpty(positiveButtonText)) {
				btnOk.setText(positiveButtonText);
				btnOk.setVisibility(View.VISIBLE);
			} else {
				btnOk.setVisibility(View.GONE);
			}

			Button btnNo = (Button) layout.findViewById(R.id.btn_no);
			btnNo.setOnClickListener(listener);
			if (!TextUtils.isEmpty(negativeButtonText)) {
				btnNo.setText(negativeButtonText);
				btnNo.setVisibility(View.VISIBLE);
			} else {
				btnNo.setVisibility(View.GONE);
			}

			// With one button or none, both buttons get the full-width background and the divider
			// between them is hidden.
			if (TextUtils.isEmpty(positiveButtonText) || TextUtils.isEmpty(negativeButtonText)) {
				btnOk.setBackgroundResource(R.drawable.btn_full_button);
				btnNo.setBackgroundResource(R.drawable.btn_full_button);
				vLine.setVisibility(View.GONE);
			}

			// The returned dialog is not shown yet; the caller must call show.
			return dialog;
		}
	}

}
