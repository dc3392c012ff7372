/*
 * Shows the details of one telephone booking and lets the user cancel it. newInstance stores the
 * booking under "info", onCreateView reads it back, and init fills the title bar and text views.
 * The cancel button posts the order id with request code 1. onSussece routes that code to
 * parseDeleteInfo, which marks the booking deleted and shows a dialog whose button leaves the
 * fragment. Server or network errors go to ComveeHttpErrorControl instead.
 */
package com.zentavel.center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.TelBookingInfo;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

public class TelOrderDetailFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {
	private TextView tvNoteId, tvHospital, tvDept, tvDoc, tvDate, tvTime,
			tvOntime, tvTel;
	private TelBookingInfo mInfo;

	private void setTelOrderInfo(TelBookingInfo info) {
		// Kept in the arguments so it survives recreation by the system.
		Bundle args = new Bundle();
		args.putSerializable("info", info);
		setArguments(args);
	}

	/**
	 * Use this factory instead of the constructor, because onCreateView reads "info" from the
	 * arguments and fails if they were never set.
	 */
	public static TelOrderDetailFragment newInstance(TelBookingInfo info) {
		TelOrderDetailFragment detail = new TelOrderDetailFragment();
		detail.setTelOrderInfo(info);
		return detail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_teldetail, container, false);
		// Must run before init, which dereferences mInfo for every text view.
		mInfo = (TelBookingInfo) getArguments().getSerializable("info");
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("预约详情");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		tvNoteId = (TextView) findViewById(R.id.tv_noteid);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvDept = (TextView) findViewById(R.id.tv_dept);
		tvDoc = (TextView) findViewById(R.id.tv_doc);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvOntime = (TextView) findViewById(R.id.tv_on_time);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		View btnCancel = findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		tvNoteId.setText(mInfo.getOrderId());
		tvHospital.setText(mInfo.getDocHospital());
		tvDept.setText(mInfo.getDocDepart());
		tvDoc.setText(mInfo.getDoctorName());
		tvDate.setText(mInfo.getPlanDate());
		// Start and end are joined with a hyphen, so "09:00" and "09:30" become "09:00-09:30".
		tvTime.setText(mInfo.getStartTime() + "-" + mInfo.getEndTime());
		tvOntime.setText(mInfo.getUnit());
		tvTel.setText(mInfo.getMobile());
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		// Only request code 1, set in toDelete, is handled here; any other code only closes the
		// progress dialog.
		switch (what) {
		case 1:
			parseDeleteInfo(data, fromCache);
			break;
		default:
			break;
		}
	}

	private void parseDeleteInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			// Only result code 1 counts as success. Any other code is handed to the error handler,
			// and the fragment stays open.
			if (packet.getResultCode() == 1) {
				mInfo.setHasDelete(true);
				showKnowDialog("温馨提示", "退订成功！");
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showKnowDialog(String title, String message) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the dialog leaves the fragment through onBackPress, the same
						// path as the title-bar back button.
						onBackPress();
					}
				});
		builder.create().show();
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			toDelete();
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		default:
			break;
		}
	}

	private void toDelete() {
		// This progress dialog is closed in onSussece or onFialed, whichever the request reaches.
		showProDialog("删除预约中...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.DELETE_EXPERT_ORDER);
		http.setPostValueForKey("orderId", mInfo.getOrderId());
		// Code 1 ties the response to the switch in onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		// Returning true reports the back press as handled here.
		return true;
	}
}
