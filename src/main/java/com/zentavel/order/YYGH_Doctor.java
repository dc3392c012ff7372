/*
 * Doctor step of the booking flow. It requests the doctor list for the hospital and department
 * already chosen, and shows each doctor with photo, title and specialty. Picking a row copies the
 * doctor's ID, name, photo and position into the shared TaskInfo and moves the activity to step 3.
 * Each row's detail button carries the doctor ID in its tag and sends a what-2 request, whose
 * reply opens a dialog.
 */
package com.zentavel.order;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.tool.UrlMrg;
import com.dravaRia.R;

import org.json.JSONObject;

/**
 * 预约挂号 选择医生（所选科室的医生列表，可查看医生详情）
 */
public class YYGH_Doctor extends YYGH_ListFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// IMG_LOADER is a static shared loader, so this placeholder setting is not limited to this
		// screen. It is applied before super builds the list and loads any rows.
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void requestData() {
		// hid and sid were stored by the hospital and department steps; they are sent here as
		// hospId and specId.
		request(1, UrlMrg.ORDER_DOCTAL_LIST, "hospId", mTaskInfo.hid, "specId", mTaskInfo.sid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.did = obj.optString("did");
		mTaskInfo.dName = obj.optString("dName");
		mTaskInfo.dPhoto = obj.optString("dPhoto");
		// The doctor's position text is what goes into dDecs.
		mTaskInfo.dDecs = obj.optString("dPosition");
		((YYGH_TaskActivity) getActivity()).showStep3(mTaskInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_detail) {
			// The tag holds the did set in bindItem, so the request targets the doctor of the
			// tapped row.
			request(2, UrlMrg.ORDER_DOCTAL_DETAIL, "docId", (String) v.getTag());
		}
	}

	@Override
	protected void showDetail(JSONObject body) {
		// Title joins name and position with a space; the message puts specialty and introduction
		// apart with a blank line, and missing keys show as empty text.
		new AlertDialog.Builder(getActivity())
				.setTitle(body.optString("dName") + " " + body.optString("dPosition"))
				.setMessage("擅长：" + body.optString("dStrong") + "\n\n" + body.optString("intro"))
				.setPositiveButton("确定", null).create().show();
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_doctor;
	}

	@Override
	protected void bindItem(View convertView, JSONObject obj) {
		MainActivity.IMG_LOADER.display((ImageView) convertView.findViewById(R.id.img_head),
				obj.optString("dPhoto"));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("dName"));
		((TextView) convertView.findViewById(R.id.tv_decs)).setText(obj.optString("dPosition"));
		((TextView) convertView.findViewById(R.id.tv_decs1)).setText("擅长：" + obj.optString("dStrong"));
		View btnDetail = convertView.findViewById(R.id.btn_detail);
		// The tag is rewritten on every bind, so a recycled row's button carries its current
		// doctor's ID, and one listener serves all rows.
		btnDetail.setTag(obj.optString("did"));
		btnDetail.setOnClickListener(this);
	}
}
