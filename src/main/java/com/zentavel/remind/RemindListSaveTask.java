/*
 * Turns each row of a server reply into a RemindInfo, replaces RemindMrg's list with them, and
 * then asks it to re-arm the alarms. Both steps run only after every row has been parsed.
 */
package com.zentavel.remind;

import com.zentavel.model.RemindInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves a reminder list reply (body.rows, the same rows as TASK_LIST) in place of the stored
 * reminders and re-arms the alarms; run off the main thread.
 */
public class RemindListSaveTask implements Runnable {

	private final RemindMrg mRemindMrg;
	private final JSONObject mReply;

	public RemindListSaveTask(RemindMrg remindMrg, JSONObject reply) {
		mRemindMrg = remindMrg;
		mReply = reply;
	}

	@Override
	public void run() {
		// A missing body or rows, or a row that is not an object, throws here and is only logged,
		// so the stored reminders and alarms stay as they were.
		try {
			JSONArray rows = mReply.getJSONObject("body").getJSONArray("rows");
			ArrayList<RemindInfo> list = new ArrayList<RemindInfo>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject jo = rows.getJSONObject(i);
				RemindInfo ri = new RemindInfo();
				ri.setId(jo.optString("taskId"));
				ri.setCon(jo.optString("taskRmdContent"));
				ri.setConDt(jo.optString("taskRmdContentTime"));
				ri.setRmdDt(jo.optString("rmdTime"));
				ri.setStatus(jo.optInt("status"));
				ri.setType(jo.optInt("taskType"));
				list.add(ri);
			}
			mRemindMrg.setRemindList(list);
			mRemindMrg.startRemindInfoAlarm();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
