/*
 * Process-wide singleton that keeps reminder records and the alarm records derived from them in a
 * local FinalDb database, and keeps on/off switches and time strings in a private
 * SharedPreferences file. Server replies arrive through two listener interfaces keyed by request
 * tag: tag 1 decides whether settings (tag 2) or reminder lists (tag 3) must be fetched again, tag
 * 2 stores the switches, and tag 3 hands the list to a background save task. prepareAlarm rebuilds
 * the alarm table from pending reminders, then startNextAlarm hands the earliest unfired future
 * alarm to AlarmManager, so startRemindInfoAlarm must call them in that order.
 */
package com.zentavel.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.comvee.FinalDb;
import com.comvee.http.KWHttpRequest;
import com.zentavel.model.AlarmInfo;
import com.zentavel.model.RemindInfo;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RemindMrg implements KWHttpRequest.KwHttpRequestListener, OnHttpListener
{

	/**
	 * Intent action that marks a service start as coming from a scheduled alarm; RemindService and
	 * RemindReceiver both compare against it.
	 */
	public static final String ACTION_REMIND = "ACTION_REMIND";
	/**
	 * Used both to parse stored reminder times and to format alarm times, so alarm time strings
	 * stay in the form SQLite datetime() and julianday() can read.
	 */
	public final static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Context mContext;
	private SharedPreferences sp;

	private final String db_name = "myly.db";
	/**
	 * Set true only after startNextAlarm hands an alarm to AlarmManager and false if scheduling
	 * throws; RemindReceiver reads it to skip restarting the service.
	 */
	public static boolean IS_PREPARE_REMINDED = false;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static RemindMrg instance;

	private RemindMrg(Context context)
	{
		// Keeping the application context rather than the caller's avoids tying the singleton to
		// an Activity or Service that may be destroyed.
		mContext = context.getApplicationContext();
		sp = context.getSharedPreferences("remind", Context.MODE_PRIVATE);
	}

	public static RemindMrg getInstance(Context context)
	{
		// Only the first caller's context is used; contexts passed later are ignored.
		if (instance == null)
		{
			instance = new RemindMrg(context);
		}
		return instance;
	}

	/*
	 * 返回最新一条预防接种或者产检
	 */
	private RemindInfo getLast_CJ_or_YM_RemindInfo()
	{
		// Rows whose type is not 3 are sorted newest rmdDt first, so element 0 is the latest
		// checkup or vaccine reminder; null when there are none.
		FinalDb db = FinalDb.create(mContext, db_name);
		ArrayList list = (ArrayList) db.findAllByWhere(RemindInfo.class, "type!=3 order by julianday(rmdDt) desc");
		if (list != null && list.size() != 0)
		{
			return (RemindInfo) list.get(0);
		} else
		{
			return null;
		}
	}

	/**
	 * Handles a tag 3 reply from onSussece: result code 1 starts a RemindListSaveTask with the
	 * packet, any other code shows a short error toast, and parse errors are only printed.
	 */
	private void parseGetNeedMyYcRemindsInfo(byte[] data, boolean isSaveLocationFinish)
	{
		try
		{
			ComveePacket response = ComveePacket.fromJsonString(data);
			if (response.getResultCode() == 1)
			{
				// 解析并保存提醒列表信息
				RemindListSaveTask task = new RemindListSaveTask(this, response);
				// Saving runs on a new plain thread so the database writes stay off the thread
				// that delivered the reply.
				Thread t = new Thread(task);
				t.start();

			} else
			{
				Toast.makeText(mContext, "提醒动态接口错误！！！！！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles a tag 2 reply. Each of the four body flags counts as on only when it equals 1;
	 * optInt gives 0 for a missing key, so a missing flag is stored as off.
	 */
	private void parseLoadButtonInfo(byte[] data, boolean isSaveLocationFinish)
	{
		try
		{
			ComveePacket response = ComveePacket.fromJsonString(data);
			if (response.getResultCode() == 1)
			{
				JSONObject json = response.getJSONObject("body");
				boolean cjSet = json.optInt("cjButton") == 1;
				boolean otherSet = json.optInt("otherButton") == 1;
				boolean isOpen = json.optInt("remindButton") == 1;
				boolean ymSet = json.optInt("ymButton") == 1;

				setCJRemindSet(cjSet);
				setYMRemindSet(ymSet);
				setOtherRemindSet(otherSet);
				setRemindSet(isOpen);

				// rmdBTime is read from the top level of the packet, not from body.
				String rmdBTime = response.getString("rmdBTime");
				setBTime(rmdBTime);
			} else
			{
				Toast.makeText(mContext, "错误！！！！！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 根据Remind列表设置提醒闹钟
	 */
	private void prepareAlarm()
	{
		// Every alarm row is deleted first, so each run rebuilds the table from scratch and alarms
		// already marked fired come back with status 0.
		FinalDb db = FinalDb.create(mContext, db_name);
		db.deleteByWhere(AlarmInfo.class, "");
		// Only reminders with status 0 produce alarms, earliest rmdDt first.
		ArrayList remindList = (ArrayList) db.findAllByWhere(RemindInfo.class, "status=0 order by julianday(rmdDt) asc");
		ArrayList<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
		// With no pending reminders the method returns right after the delete, leaving the alarm
		// table empty.
		if(remindList==null||remindList.isEmpty()){
			return;
		}
		for (int i = 0; i < remindList.size(); i++)
		{
			RemindInfo remindInfo = (RemindInfo) remindList.get(i);
			System.out.println("提醒列表时间---->" + remindInfo.getRmdDt() + "   " + remindInfo.getCon());

			// Type 3 reminders get one alarm of type 1 that copies rmdDt unchanged; every other
			// type gets a type 2 alarm plus a type 3 feedback alarm.
			if (remindInfo.getType() == 3)
			{
				// 创建一个其他提醒
				AlarmInfo alarmInfo = new AlarmInfo();
				alarmInfo.setStatus(0);
				alarmInfo.setRmdID(remindInfo.getId());
				String time = remindInfo.getRmdDt();
				alarmInfo.setTime(time);
				alarmInfo.setMsg(remindInfo.getCon());
				alarmInfo.setType(1);
				// id由提醒id和闹钟类型拼接而成
				String id = alarmInfo.getRmdID() + "" + alarmInfo.getType();
				alarmInfo.setId(id);
				System.out.println(alarmInfo.toString());
				alarmList.add(alarmInfo);
				System.out.println(time);
			} else
			{
				// 创建一个产检或者预防接种提醒
				try
				{
					AlarmInfo alarmInfo = new AlarmInfo();
					alarmInfo.setStatus(0);
					alarmInfo.setRmdID(remindInfo.getId());
					// Parsing and then formatting again normalizes the time string; if parsing
					// throws, the catch skips both alarms for this reminder and the loop moves on.
					long date = DateFormatUtil.parseTime(remindInfo.getRmdDt(), TIME_FORMAT);
					String time = DateFormatUtil.formatTime(date, TIME_FORMAT);
					alarmInfo.setTime(time);
					// Type 1 gets the checkup wording; any other type that reaches this branch
					// gets the vaccine wording.
					if (remindInfo.getType() == 1)
					{
						alarmInfo.setMsg(String.format("产检时间：%s\n产检项目：%s", remindInfo.getConDt(), remindInfo.getCon()));
						alarmInfo.setTitle("产检提醒");
					} else
					{
						// 疫苗提醒
						alarmInfo.setMsg(String.format("接种时间：%s\n疫苗项目：%s", remindInfo.getConDt(), remindInfo.getCon()));
						alarmInfo.setTitle("疫苗提醒");
					}
					alarmInfo.setType(2);
					// id由提醒id和闹钟类型拼接而成
					String id = alarmInfo.getRmdID() + "" + alarmInfo.getType();
					alarmInfo.setId(id);
					System.out.println(alarmInfo.toString());
					alarmList.add(alarmInfo);
					System.out.println(time);

					// 创建一个产检或者预防接种的反馈提醒，时间推后一天
					AlarmInfo alarmInfo_feedback = new AlarmInfo();
					alarmInfo_feedback.setStatus(0);
					alarmInfo_feedback.setRmdID(remindInfo.getId());

					// Adds 86,400,000 ms, one day, so a reminder at 10:00 yields a feedback alarm
					// at 10:00 the next day; the product fits in an int.
					long newtime = date + 24 * 60 * 60 * 1000;
					String time_feedback = DateFormatUtil.formatTime(newtime, TIME_FORMAT);
					alarmInfo_feedback.setTime(time_feedback);
					if (remindInfo.getType() == 1)
					{
						alarmInfo_feedback.setMsg(String.format("按计划，您需要在%s完成%s，是否已经完成", remindInfo.getRmdDt(), remindInfo.getCon()));
						alarmInfo_feedback.setTitle("产检反馈提醒");
					} else
					{
						alarmInfo_feedback.setTitle("疫苗接种反馈提醒");
						alarmInfo_feedback.setMsg(String.format("按计划，您需要在%s为宝宝接种%s，是否已经完成？", remindInfo.getRmdDt(), remindInfo.getCon()));
					}
					alarmInfo_feedback.setType(3);
					// id由提醒id和闹钟类型拼接而成
					String id_feedback = alarmInfo_feedback.getRmdID() + "" + alarmInfo_feedback.getType();
					alarmInfo_feedback.setId(id_feedback);
					System.out.println(alarmInfo_feedback.toString());
					alarmList.add(alarmInfo_feedback);
					System.out.println(time_feedback);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// All alarms built in the loop are written in a single saveList call.
		db.saveList(alarmList);
	}

	/**
	 * 更新提醒列表
	 */
	private void updateList(int type)
	{
		String url = UrlMrg.REMIND_GETNEED_MYYCREMINDS;
		ComveeHttp request = new ComveeHttp(mContext, url);
		// loadFinished passes 0, 1 or 2 here depending on which list flags the server set.
		request.setPostValueForKey("txType", type + "");
		// Tag 3 routes the reply to the list-saving branch of loadFinished and onSussece.
		request.setListener(3, this);
		request.startAsynchronous();
	}

	/**
	 * 更新提醒设置
	 */
	private void updateSet()
	{
		String url = UrlMrg.REMIND_GET_SETTING;
		ComveeHttp request = new ComveeHttp(mContext, url);
		// Tag 2 routes the reply to the settings parsing in loadFinished and onSussece.
		request.setListener(2, this);
		request.startAsynchronous();
	}

	/**
	 * 添加提醒
	 * 
	 * @param info
	 */
	public void addRemind(RemindInfo info)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		// Removing the stored row that matches info before inserting means adding the same
		// reminder again replaces it.
		db.delete(info);// 删除已有的提醒
		db.save(info);
	}

	/**
	 * 清理所有提醒
	 */
	public void clearReminds()
	{
		// Clears every preference in the file, so all switches fall back to their default true and
		// complete_all to false.
		sp.edit().clear().commit();
		FinalDb db = FinalDb.create(mContext, db_name);
		db.deleteByWhere(RemindInfo.class, "");
		db.deleteByWhere(AlarmInfo.class, "");
	}

	public void deleteRemind(RemindInfo info)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		db.delete(info);// 删除已有的提醒
	}

	/**
	 * 通过Id号获取AlarmInfo
	 * 
	 * @param id
	 * @return
	 */
	public AlarmInfo getAlarmInfoById(String id)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		AlarmInfo info = db.findById(id, AlarmInfo.class);
		return info;
	}

	public String getBTime()
	{
		// Empty string when never set.
		return sp.getString("b_time", "");
	}

	/**
	 * 获取产检提醒设置,默认为true
	 */
	public boolean getCJRemindSet()
	{
		return sp.getBoolean("set_cj", true);
	}

	/*
	 * 获取提醒完所有产检或者预防接种的时间
	 */
	public long getCompleteAll_CJ_YM_Time()
	{
		// With no stored value this returns the current time, not zero.
		return sp.getLong("complete_all_time", System.currentTimeMillis());
	}

	public String getFtime()
	{
		return sp.getString("f_time", "");
	}

	/**
	 * 获取其他提醒设置,默认为true
	 */
	public boolean getOtherRemindSet()
	{
		return sp.getBoolean("set_other", true);
	}

	public String getOtime()
	{
		return sp.getString("o_time", "");
	}

	public RemindInfo getRemindInfoById(String id)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		RemindInfo info = db.findById(id, RemindInfo.class);
		return info;
	}

	public ArrayList getRemindInfos()
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		ArrayList list = (ArrayList) db.findAll(RemindInfo.class);
		return list;
	}

	/**
	 * 根据type和status返回相应的结果数组
	 * 
	 * @param status
	 *            1：返回提醒过的，3：返回该类型所有的，其他：返回未提醒过的
	 * @param type
	 *            status不为3时，0表示不按类型过滤
	 * @return
	 */
	public ArrayList getRemindInfos(int status, int type)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		String con = "";
		// Examples: status 3, type 2 gives "type=2"; status 1, type 0 gives "status=1"; status 0,
		// type 1 gives "type=1 AND status!=1". Status 3 with type 0 filters on type=0.
		if (status == 3 || type == 0)
		{
			if (status == 3)
			{
				con = String.format("type=%d", type);
			} else
			{
				con = status == 1 ? "status=1" : "status!=1";
			}
		} else
		{
			con = status == 1 ? String.format("type=%d AND status=1", type) : String.format("type=%d AND status!=1", type);
		}
		con = con + " order by julianday(rmdDt) asc";
		ArrayList list = (ArrayList) db.findAllByWhere(RemindInfo.class, con);
		return list;
	}

	public ArrayList getRemindInfos(String oid)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		// Matches rows whose oid equals the argument exactly.
		ArrayList list = (ArrayList) db.findAllByWhere(RemindInfo.class, String.format("oid='%s'", oid));
		return list;
	}

	public boolean getRemindSet()
	{
		return sp.getBoolean("set_all", true);
	}

	/**
	 * 返回提醒列表中指定日期的提醒任务
	 * 
	 * @param calendar
	 * @param status
	 * @return
	 */
	public ArrayList getRemindsByCalendar(Calendar calendar, int status)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		// Only the calendar's day is kept; date() on both sides makes any time on that day match.
		String dateStr = DateFormatUtil.formatTime(calendar.getTimeInMillis(), "yyyy-MM-dd");
		String sql = String.format("date(rmdDt)=date('%s')", dateStr);
		if (status != 3)
		{
			// Status 3 adds no status filter; 1 keeps fired reminders and any other value keeps
			// the rest.
			sql = sql + (status == 1 ? "and status=1" : "and status!=1");
		}
		System.out.println("sql---->" + sql);
		sql = sql + " order by julianday(rmdDt) asc";
		ArrayList list = (ArrayList) db.findAllByWhere(RemindInfo.class, sql);
		return list;
	}

	/*
	 * 查找所有未完成的提醒
	 */
	public ArrayList getUnCompleteRemindInfos()
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		ArrayList list = (ArrayList) db.findAllByWhere(RemindInfo.class, "status=0 order by julianday(rmdDt) asc");
		return list;
	}

	/**
	 * 获取疫苗提醒设置,默认为true
	 */
	public boolean getYMRemindSet()
	{
		return sp.getBoolean("set_ym", true);
	}

	/*
	 * 判断当前提醒是不是当前产检或者预防接种的最后一条
	 */
	public boolean isAfterRemind(RemindInfo remindInfo)
	{
		// True only when the given reminder has the same id as the latest non-type-3 reminder;
		// false when no such reminder exists.
		RemindInfo remindInfo_last = getLast_CJ_or_YM_RemindInfo();
		if (remindInfo_last == null)
		{
			return false;
		}
		String id_a = remindInfo_last.getId();
		String id_b = remindInfo.getId();
		return id_a.equals(id_b);
	}

	/*
	 * 判断是不是提示完所有的产检或者预防接种
	 */
	public boolean isCompleteAll_CJ_YM()
	{
		// Starts false; only setCompleteAll_CJ_YM sets it true and clearReminds clears it.
		return sp.getBoolean("complete_all", false);
	}

	/**
	 * http请求出错
	 */
	@Override
	public void loadFailed(int loadType, int statusCode)
	{
	}

	/**
	 * 加载完成
	 */
	@Override
	public void loadFinished(int tag, byte[] data)
	{
		try
		{
			// The reply is decoded as UTF-8 JSON before dispatching on tag; any parse error or
			// missing key stops that tag's handling and is only printed.
			String json = new String(data, "utf-8");
			System.out.println(json);
			JSONObject jobj = new JSONObject(json);
			switch (tag)
			{
			// Tag 1 carries change flags: rmdBTime equal to 1 triggers a settings fetch, and the
			// list flags choose txType 2 when both are 1, 0 for rmdFList alone, 1 for rmdOList
			// alone, and no fetch when neither is set.
			case 1:
				if (jobj.has("body"))
				{
					JSONObject bodyJson = jobj.getJSONObject("body");
					boolean rmdFList = bodyJson.optInt("rmdFList") == 1;
					boolean rmdOList = bodyJson.optInt("rmdOList") == 1;
					boolean rmdBTime = bodyJson.optInt("rmdBTime") == 1;// 是否更新了配置文件,如果更新重新获取

					if (rmdBTime)
					{
						updateSet();
					}
					if (rmdFList && rmdOList)
					{
						// 全部更新
						updateList(2);
					} else if (rmdFList)
					{
						updateList(0);
					} else if (rmdOList)
					{
						updateList(1);
					}
				}
				break;
			// Same parsing as parseLoadButtonInfo but on the raw JSON; a missing top-level
			// rmdBTime throws after the four switches are already stored.
			case 2:
				JSONObject json_2 = jobj.getJSONObject("body");
				boolean cjSet = json_2.optInt("cjButton") == 1;
				boolean otherSet = json_2.optInt("otherButton") == 1;
				boolean isOpen = json_2.optInt("remindButton") == 1;
				boolean ymSet = json_2.optInt("ymButton") == 1;

				setCJRemindSet(cjSet);
				setYMRemindSet(ymSet);
				setOtherRemindSet(otherSet);
				setRemindSet(isOpen);

				String rmdBTime = jobj.getString("rmdBTime");
				setBTime(rmdBTime);
				break;
			case 3:
				// 解析并保存提醒列表信息
				RemindListSaveTask task = new RemindListSaveTask(this, jobj);
				Thread t = new Thread(task);
				t.start();
				break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored; no retry is made and no flag changes.
	 */
	@Override
	public void onFialed(int tag, int statusCode)
	{
	}

	/**
	 * 加载成功
	 */
	@Override
	public void onSussece(int tag, byte[] data, boolean isSaveLocationFinish)
	{
		// Only tags 2 and 3 are handled; replies with other tags are dropped.
		switch (tag)
		{
		case 2:
			parseLoadButtonInfo(data, isSaveLocationFinish);
			break;
		case 3:
			// 查询提醒动态表
			parseGetNeedMyYcRemindsInfo(data, isSaveLocationFinish);
			break;
		}
	}

	public void setBTime(String str)
	{
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putString("b_time", str).commit();
		System.out.println("getBTime --->" + str);
	}

	/**
	 * 设置产检提醒设置
	 * 
	 * @param set
	 */
	public void setCJRemindSet(boolean set)
	{
		sp.edit().putBoolean("set_cj", set).commit();
	}

	/*
	 * 保存已经提示完所有的产检或者预防
	 */
	public void setCompleteAll_CJ_YM()
	{
		sp.edit().putBoolean("complete_all", true).commit();
	}

	public void setCompleteAll_CJ_YM_Time(long time)
	{
		sp.edit().putLong("complete_all_time", time).commit();
	}

	public void setFtime(String str)
	{
		sp.edit().putString("f_time", str).commit();
		System.out.println("setFtime --->" + str);
	}

	/**
	 * 设置其他提醒设置
	 * 
	 * @param set
	 */
	public void setOtherRemindSet(boolean set)
	{
		sp.edit().putBoolean("set_other", set).commit();
	}

	public void setOtime(String str)
	{
		sp.edit().putString("o_time", str).commit();
		System.out.println("getOtime --->" + str);
	}

	/**
	 * 清空数据库，然后把提醒列表保存
	 * 
	 * @param list
	 */
	public void setRemindList(ArrayList list)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		db.deleteByWhere(RemindInfo.class, "");
		// Alarm rows are left as they were; prepareAlarm must run again to match them to the new
		// list.
		db.saveList(list);
	}

	public void setRemindSet(boolean set)
	{
		sp.edit().putBoolean("set_all", set).commit();
	}

	/**
	 * 设置疫苗提醒设置
	 * 
	 * @param set
	 */
	public void setYMRemindSet(boolean set)
	{
		sp.edit().putBoolean("set_ym", set).commit();
	}

	/**
	 * 开启下一个alarmmanger
	 */
	public void startNextAlarm()
	{
		// The current time is formatted in TIME_FORMAT so SQLite datetime() can compare it with
		// stored alarm times.
		String dateStr = DateFormatUtil.formatTime(System.currentTimeMillis(), TIME_FORMAT);
		FinalDb db = FinalDb.create(mContext, db_name);
		// Selects unfired alarms due now or later, earliest first; alarms whose time has already
		// passed are skipped rather than fired late.
		ArrayList alarmInfo_list = (ArrayList) db.findAllByWhere(AlarmInfo.class, String.format("datetime('%s') <= datetime(time) and status!=1 order by julianday(time) asc", dateStr));

		try
		{
			// With nothing to schedule, IS_PREPARE_REMINDED keeps its previous value.
			if (alarmInfo_list == null || alarmInfo_list.size() == 0)
			{
				return;
			}

			AlarmInfo info = (AlarmInfo) alarmInfo_list.get(0);
			long newtime = DateFormatUtil.parseTime(info.getTime(), TIME_FORMAT);

			AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

			// The alarm restarts RemindService with ACTION_REMIND and the alarm id, which the
			// service uses to look up the AlarmInfo row.
			Intent intent = new Intent(mContext, RemindService.class);
			intent.setAction(ACTION_REMIND);
			intent.putExtra("id", info.getId());
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call, so
			// each new alarm replaces the one pending before and only one is pending at a time.
			PendingIntent sender = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			System.out.println("-------------" + info.getTime() + "--------------");
			// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, newtime, sender);

			IS_PREPARE_REMINDED = true;
		} catch (Exception e)
		{
			IS_PREPARE_REMINDED = false;
			e.printStackTrace();
		}
	}

	/**
	 * 开启闹钟并且开启提醒服务
	 */
	public void startRemindInfoAlarm()
	{
		// The alarm table must be rebuilt before its earliest entry is chosen.
		prepareAlarm();
		startNextAlarm();
	}

	/**
	 * 开启闹钟服务（准备）
	 */
	public void startRemindInfoAlarmService()
	{
		// The intent has no action, so RemindService runs its preparation task instead of showing
		// a reminder.
		mContext.startService(new Intent(mContext, RemindService.class));
	}

	public void updateAlarmInfo(AlarmInfo info)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		db.update(info);
	}

	public void updateConfig()
	{
	}

	public void updateRemind(RemindInfo info)
	{
		FinalDb db = FinalDb.create(mContext, db_name);
		db.update(info);
	}
}
