/*
 * Fetches the task reminder list from the server and hands it to RemindMrg. newInstance stores the
 * context and RemindMrg in static fields, requestRemindList posts the query asynchronously under
 * listener id 1, and onSussece routes that id to parseRemindList. parseRemindList builds
 * RemindInfo objects on a new thread, replaces RemindMrg's list and starts the alarm service.
 * Failed requests do nothing.
 */
package com.zentavel.remind;

import android.content.Context;

import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.RemindInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqRemindList implements OnHttpListener {
	/**
	 * Static, so the context from the latest newInstance call is used by every instance.
	 */
	private static Context mContext;
	private static RemindMrg mRemindMrg;

	public static ReqRemindList newInstance(Context context) {
		mContext = context;
		mRemindMrg = RemindMrg.getInstance(mContext);
		ReqRemindList mRemindReq = new ReqRemindList();
		return mRemindReq;
	}

	public void requestRemindList(String taskType, int nStatus,
			String strBirthday) {
		ComveeHttp http = new ComveeHttp(mContext, UrlMrg.TASK_LIST);
		http.setPostValueForKey("page", "1");
		// Only page 1 with up to 300 rows is asked for, so at most 300 tasks become reminders.
		http.setPostValueForKey("rows", "300");
		http.setPostValueForKey("type", taskType);

		// Unregistered visitors also send their phase and birthday, so the server can build the
		// list without an account.
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", nStatus + "");
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		switch (what) {
		case 1:
			parseRemindList(b, fromCache);
			break;

		default:
			break;
		}
	}

	private void parseRemindList(byte[] b, boolean fromCache) {
		try {
			
			ComveePacket packet = ComveePacket.fromJsonString(b);

			// The JSON is walked off the calling thread. setRemindList and
			// startRemindInfoAlarmService therefore run on this worker thread, one after the
			// other.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject body = packet.getJSONObject("body");
						JSONArray jArray = body.getJSONArray("rows");
						ArrayList<RemindInfo> listRI = new ArrayList<RemindInfo>();
						RemindInfo ri;
						int length = jArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jo = jArray.getJSONObject(i);
							ri = new RemindInfo();
							// optString gives "" and optInt gives 0 for a missing key, so a row
							// with no taskType gets type 0 rather than failing.
							ri.setId(jo.optString("taskId"));
							ri.setCon(jo.optString("taskRmdContent"));
							ri.setConDt(jo.optString("taskRmdContentTime"));
							ri.setRmdDt(jo.optString("rmdTime"));
							ri.setStatus(jo.optInt("status"));
							ri.setType(jo.optInt("taskType"));
							ri.setRmdSDt(jo.optString("rmdStartDate"));
							ri.setRmdEDt(jo.optString("rmdEndDate"));
							ri.setFTime(jo.optString("finishTime"));
							ri.setOid(jo.optString("taskTitle"));
							listRI.add(ri);
						}
						mRemindMrg.setRemindList(listRI);
						mRemindMrg.startRemindInfoAlarmService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
	}

}
