/*
 * Department step of the booking flow. It lists the departments of the hospital chosen earlier,
 * which are requested by hid. A tap stores the department's sid and sName in TaskInfo and shows
 * step 2. Rows have no detail button, so no what-2 request is sent and showDetail keeps the base's
 * empty body.
 */
package com.zentavel.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zentavel.tool.UrlMrg;
import com.dravaRia.R;

import org.json.JSONObject;

/**
 * 预约挂号 选择科室（所选医院的科室列表）
 */
public class YYGH_KS extends YYGH_ListFragment {

	@Override
	protected void requestData() {
		request(1, UrlMrg.ORDER_SPEC_LIST, "hospId", mTaskInfo.hid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.sid = obj.optString("sid");
		mTaskInfo.sName = obj.optString("sName");
		((YYGH_TaskActivity) getActivity()).showStep2(mTaskInfo);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_ks;
	}

	@Override
	protected void bindItem(View convertView, JSONObject obj) {
		((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("sName"));
	}
}
