/*
 * Hospital step of the booking flow. It requests the hospitals for the chosen city and lists each
 * with photo, rank and address. Tapping a row stores the hospital ID and name in the shared
 * TaskInfo and moves the activity to step 1. Each row's detail button sends a what-2 request for
 * that hospital. Its reply fills a full-screen dialog with name, rank, address, traffic and
 * introduction, closed by its own button.
 */
package com.zentavel.order;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.tool.UrlMrg;
import com.dravaRia.R;

import org.json.JSONObject;

/**
 * 预约挂号 选择医院（所选城市的医院列表，可查看医院详情）
 */
public class YYGH_Hospital extends YYGH_ListFragment implements View.OnClickListener {

	@Override
	protected void requestData() {
		// The city name stored in TaskInfo is sent as areaName.
		request(1, UrlMrg.ORDER_HOSPITAL_LIST, "areaName", mTaskInfo.cName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.hid = obj.optString("hid");
		// Only the ID and name are stored; the department and doctor steps later send hid as
		// hospId.
		mTaskInfo.hName = obj.optString("hName");
		((YYGH_TaskActivity) getActivity()).showStep1(mTaskInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_detail) {
			request(2, UrlMrg.ORDER_HOSPITAL_DETAIL, "hospId", (String) v.getTag());
		}
	}

	@Override
	protected void showDetail(JSONObject body) {
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.window_hospital_detail);
		((TextView) dialog.findViewById(R.id.tv_name)).setText(body.optString("hName"));
		((TextView) dialog.findViewById(R.id.tv_rank)).setText(body.optString("hRank"));
		((TextView) dialog.findViewById(R.id.tv_addr)).setText("地址：" + body.optString("addr"));
		((TextView) dialog.findViewById(R.id.tv_traffic)).setText("交通：" + body.optString("traffic"));
		((TextView) dialog.findViewById(R.id.tv_decs)).setText(body.optString("intro"));
		// dialog is final so the anonymous listener can reach it and dismiss it.
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_hospital;
	}

	@Override
	protected void bindItem(View convertView, JSONObject obj) {
		MainActivity.IMG_LOADER.display((ImageView) convertView.findViewById(R.id.img_head),
				obj.optString("hPhoto"));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("hName"));
		((TextView) convertView.findViewById(R.id.tv_decs1)).setText(obj.optString("hRank"));
		((TextView) convertView.findViewById(R.id.tv_decs2)).setText(obj.optString("addr"));
		View btnDetail = convertView.findViewById(R.id.btn_detail);
		// The tag is reset on every bind, so a recycled row's button always sends its current
		// hospital's hid.
		btnDetail.setTag(obj.optString("hid"));
		btnDetail.setOnClickListener(this);
	}
}
