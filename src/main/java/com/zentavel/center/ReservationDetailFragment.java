/*
 * Shows one stored reservation and lets the user cancel it. The record travels in the fragment
 * arguments, is read back in onCreateView and copied into the text views by init. Cancelling posts
 * the reservation's note id as regId under listener id 1. A successful reply marks the record
 * deleted and shows a dialog whose confirm button goes back.
 */
package com.zentavel.center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.ReservationInfo;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

public class ReservationDetailFragment extends BaseFragment implements View.OnClickListener,OnHttpListener {

	private Button btnCancel;
	
	private ReservationInfo mInfo;
	
	/** 预约单号*/
	private TextView tvNoteId;
	/** 医院 */
	private TextView tvHospital;
	/** 科室 */
	private TextView tvDept;
	/** 医生 */
	private TextView tvDoc;
	/** 预约日 */
	private TextView tvDate;
	/** 号源 */
	private TextView tvSrc;
	/** 预约时间 */
	private TextView tvTime;
	/** 患者姓名 */
	private TextView tvName;
	/** 患者身份证号 */
	private TextView tvIdCard;
	
	private void setReservationInfo(ReservationInfo info)
	{
		// Kept in the arguments so it survives recreation by the system.
		Bundle args = new Bundle();
		// Stored under the key "info", the same key onCreateView reads.
		args.putSerializable("info", info);
		setArguments(args);
	}
	
	/**
	 * This is the only path here that sets arguments. A fragment created any other way has null
	 * arguments, and onCreateView would fail.
	 */
	public static ReservationDetailFragment newInstance(ReservationInfo info)
	{
		ReservationDetailFragment instance = new ReservationDetailFragment();
		instance.setReservationInfo(info);
		return instance;
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_resdetail, container,false);
		// Must run before init, which reads mInfo for every field.
		mInfo = (ReservationInfo) getArguments().getSerializable("info");
		init();
		return mRoot;
	}
	
	private void init() {
		final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("预约详情");
		mTitleBar.setLeftButton(R.drawable.button_back,0, this);
		tvNoteId = (TextView) findViewById(R.id.tv_noteid);
		tvHospital = (TextView) findViewById(R.id.tv_hospital);
		tvDept = (TextView) findViewById(R.id.tv_dept);
		tvDoc = (TextView) findViewById(R.id.tv_doc);
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvSrc = (TextView) findViewById(R.id.tv_src);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvIdCard = (TextView) findViewById(R.id.tv_idc);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		// The note id shown here is also the value sent as regId when cancelling.
		tvNoteId.setText(mInfo.getRegNoteId());
		tvHospital.setText(mInfo.getHospital());
		tvDept.setText(mInfo.getDeptName());
		tvDoc.setText(mInfo.getDocName());
		tvDate.setText(mInfo.getPreDate());
		// The time view gets getWaitTime, while the source view gets getRegName.
		tvTime.setText(mInfo.getWaitTime());
		tvSrc.setText(mInfo.getRegName());
		tvName.setText(mInfo.getUserName());
		tvIdCard.setText(mInfo.getPaperId());
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// Closes the progress dialog from toDelete before parsing, so it is gone even if parsing
		// throws.
		closeProDialog();
		switch (what) {
		case 1:
			parseDeleteInfo(b, fromCache);
			break;

		default:
			break;
		}
	}

	private void parseDeleteInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if(packet.getResultCode() == 1)
			{
				// The record is marked deleted only when the result code is 1. Other codes go to
				// the error control and the screen stays open.
				mInfo.setHasDelete(true);
				showKnowDialog("温馨提示", "退订成功！");
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showKnowDialog(String title,String message)
	{
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming leaves through the same back path as the title bar button.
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
		// Shown before the request is sent; onSussece and onFialed both close it.
		showProDialog("删除预约中...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_CANCEL_ORDER);
		http.setPostValueForKey("regId", mInfo.getRegNoteId());
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
