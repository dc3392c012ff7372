/*
 * Shows the signed-in user's babies and pregnancy entries in a side-panel list, and lets the user
 * switch the default member, delete members or go on to add one. At creation, init wires up the
 * list, the footer and the listeners. Then setRightLocalData either shows one locally stored baby,
 * or replays the cached server list and asks the server for a fresh one. Each ComveeHttp request
 * carries a code (1 list, 3 delete, 4 switch default) that onSussece uses to pick the parser.
 * isEdit, curPosition, tempPosition and mDefaultMemberID are shared by the list callbacks, the
 * adapter's row drawing and the response parsers.
 */
package com.zentavel.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.MemberInfo;
import com.zentavel.registration.FirstRegisterFragment;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.RoundedImageView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 主侧栏成员信息总界面
 * 
 */
public class RightFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, OnHttpListener {

	private ListView mListView;

	private MemberAdapter mAdapter;

	private TextView btnEdit;

	/**
	 * This same list instance is handed to the adapter by setData, so clearing or appending to it
	 * changes what the adapter reads even before notifyDataSetChanged runs.
	 */
	private LinkedList<MemberInfo> mInfos = new LinkedList<MemberInfo>();

	/**
	 * When true, rows show delete icons and both switching and adding are refused. toEdit toggles
	 * it, and the handler forces it back to false when fewer than two members remain.
	 */
	private boolean isEdit;

	/**
	 * Index in mInfos of the default member, whose row is drawn with a check mark. tempPosition
	 * holds a tapped index until the switch request (code 4) succeeds, and only then is it copied
	 * here.
	 */
	private int curPosition = 0;
	// 临时位置
	private int tempPosition = 0;

	/**
	 * bid of the default member, taken from defPregBean in the last parsed list response. Item
	 * clicks and long clicks compare tapped rows against it.
	 */
	private String mDefaultMemberID;
	// 0 代表宝贝 1 代表备孕
	private int nStatus;

	/**
	 * Base preference key; init appends the session id so that each session caches its own list
	 * response.
	 */
	private String KEY_MEMBER_CACHE = "member_cache";

	public static RightFragment newInstance() {
		RightFragment fragment = new RightFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_right, container, false);
		init();
		return mRoot;
	}

	/**
	 * 设置编辑状态 true 为编辑 false 为浏览
	 * 
	 * @param b
	 */
	public void setEditStatus(boolean b) {
		// Needs mAdapter from init; the redraw makes getView show or hide the delete icons.
		isEdit = b;
		mAdapter.notifyDataSetChanged();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void init() {
		KEY_MEMBER_CACHE += SettingMrg.getSessionId(getApplicationContext());

		mListView = (ListView) findViewById(R.id.list_view);
		mAdapter = new MemberAdapter(getApplicationContext());
		btnEdit = (TextView) findViewById(R.id.btn_edt);
		View layoutAddMember = View.inflate(getApplicationContext(),
				R.layout.layout_add_member, null);

		// Gives the inflated footer the id that the shared onClick switch checks for, so taps on
		// it are routed to the add-member branch.
		layoutAddMember.setId(R.id.btn_add_member);

		btnEdit.setOnClickListener(this);

		layoutAddMember.setOnClickListener(this);

		// The footer is added before setAdapter and is not selectable, so it does not trigger item
		// clicks. Because it sits after the items, list positions 0..n-1 map straight to adapter
		// positions.
		mListView.addFooterView(layoutAddMember, null, false);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);

		mListView.setOnItemLongClickListener(this);
		/** 设置本地存储的宝宝数据 */
		setRightLocalData();
	}

	/**
	 * 右侧菜单宝宝列表
	 */
	private void requestPregnantList() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_LIST);
		// Code 1 routes the response to parsePregantListInfo through onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * http请求成功返回
	 */
	public void onSussece(int what, byte[] bytes, boolean toCache) {
		// Codes 3 and 4 opened a progress dialog before their request, so it is closed here. Code
		// 1 opened none.
		switch (what) {
		case 1:
			// 解析列表数据
			parsePregantListInfo(bytes, toCache);
			break;
		case 3:
			closeProDialog();
			parsePregnantCud(bytes, toCache);

			break;
		case 4:
			closeProDialog();
			parseChangePregnant(bytes, toCache);
			break;
		default:
			break;
		}
	}

	private void parseChangePregnant(byte[] bytes, boolean toCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(bytes);
			if (packet.getResultCode() == 1) {
				// The tapped row becomes current only once the server confirms the switch; on
				// failure curPosition keeps the old default.
				curPosition = tempPosition;

				showToast("已成功切换到" + mAdapter.getItem(curPosition).mBabyName
						+ "宝宝！");
				// The new default is saved locally from the chosen row right away, before the
				// refetched list arrives and saves it again from defPregBean.
				DefBabyInfo cData = new DefBabyInfo();

				cData.setStrBabyBirthday(mAdapter.getItem(curPosition).mBabyBirthDay);
				cData.setStrBabyName(mAdapter.getItem(curPosition).mBabyName);
				cData.setStrYcpk(mAdapter.getItem(curPosition).mBabyId);
				cData.setStrStatus(mAdapter.getItem(curPosition).mBabyStatus);
				cData.setStrBabyImgUrl(mAdapter.getItem(curPosition).mBabyPhoto);
				cData.setStrBabySex(mAdapter.getItem(curPosition).mBabySex);
				cData.setStrOverdue( mAdapter.getItem(curPosition).mBabyOverdue);
				SettingMrg.setDefBabyInfo(getApplicationContext(), cData);
           
				requestPregnantList();
				((MainActivity)getActivity()).toIndexFragment(false);
				// Refreshes reminders off the UI thread. It reads mAdapter and curPosition when
				// the thread runs, not when it is started. A status of 0 sends "2", any other
				// status sends "1".
				new Thread(new Runnable() {
					                                                                				
					/**
					 * 刷新提醒列表
					 */

					public void run() {
						ReqRemindList refreshRemind = ReqRemindList
								.newInstance(getApplicationContext());

						if (mAdapter.getItem(curPosition).mBabyStatus == 0) {

							refreshRemind.requestRemindList("2",
									mAdapter.getItem(curPosition).mBabyStatus,
									mAdapter.getItem(curPosition).mBabyBirthDay);
						} else {
							refreshRemind.requestRemindList("1",
									mAdapter.getItem(curPosition).mBabyStatus,
									mAdapter.getItem(curPosition).mBabyBirthDay);
						}
					}
				}).start();

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Redraws on both success and failure, so the check mark moves or stays where it was.
		mAdapter.notifyDataSetChanged();
	}

	private void parsePregnantCud(byte[] bytes, boolean toCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(bytes);
			// Result code 1 means the delete succeeded, which triggers a toast and a refetch of
			// the list.
			if (packet.getResultCode() == 1) {
				// 重新获取怀孕列表
				onDeleteSuccse();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAdapter.notifyDataSetChanged();

	}

	/**
	 * http请求失败返回
	 */
	public void onFialed(int what, int errorCode) {

		// Runs for every failed request, including the list request, which opened no dialog.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	private void parsePregantListInfo(byte[] bytes, boolean toCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(bytes);
			if (packet.getResultCode() == 1) {

				// Empties the shared list and redraws, so stale rows are not shown while the list
				// is rebuilt.
				mInfos.clear();

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				JSONObject jsonBody = packet.getJSONObject("body");

				JSONObject defJson = jsonBody
						.getJSONObject("defPregBean");

				// defStatus 1 reads pregnancy fields (expectDate, babyName, overdue). defStatus 0
				// reads baby fields (birthdayString, trueName, isAlter, sex). Any other value
				// leaves everything empty or 0 apart from the fallback name.
				nStatus = defJson.optInt("defStatus");
				mDefaultMemberID = defJson.optString("bid");
				// 设置默认信息
				String strBabyBirthday = "";
				String strBabyName = "";
				String strBabySex = "";
				String strBabyImgUrl = "";
				int strOverdue = 0;
				if (nStatus == 1) {
					strBabyImgUrl = defJson.optString("babyImgUrl");

					strBabyBirthday = defJson.optString("expectDate");

					strBabyName = defJson.optString("babyName");
					strOverdue = defJson.optInt("overdue");
				} else if (nStatus == 0) {
					strBabySex = defJson.optString("sex");
					strBabyBirthday = defJson
							.optString("birthdayString");
					strBabyImgUrl = defJson.optString("babyImgUrl");
					strBabyName = defJson.optString("trueName");
					strOverdue = defJson.optInt("isAlter");
				}

				// An unnamed entry falls back to the generic name "宝宝", both here and for every
				// list row below.
				if (TextUtils.isEmpty(strBabyName)) {
					strBabyName = "宝宝";
				}

				// 更新本地缓存宝宝数据
				DefBabyInfo defInfo = new DefBabyInfo();
				defInfo.setStrStatus(nStatus);
				defInfo.setStrYcpk(mDefaultMemberID);
				defInfo.setStrBabyBirthday(strBabyBirthday);
				defInfo.setStrBabyName(strBabyName);
				defInfo.setStrBabySex(strBabySex);
				defInfo.setStrBabyImgUrl(strBabyImgUrl);
				defInfo.setStrOverdue(strOverdue);
				SettingMrg.setDefBabyInfo(getApplicationContext(), defInfo);

				// 宝宝列表
				MemberInfo info = null;
				String babyList = jsonBody.optString("babyList");
				// optString returns the array's JSON text, so "[]" marks an empty list and the
				// loop is skipped.
				if (!babyList.equals("[]")) {
					JSONArray jsonBabyList = jsonBody
							.getJSONArray("babyList");
					int length = jsonBabyList.length();
					for (int i = 0; i < length; i++) {
						info = new MemberInfo();
						JSONObject item = jsonBabyList.optJSONObject(i);
						info.mBabyId = item.optString("bid");
						info.mBabyName = item.optString("trueName");
						info.mBabyStatus = item.optInt("status");
						info.mBabyPhoto = item
								.optString("babyImgUrl");
						info.mBabyBirthDay = item
								.optString("birthdayString");
						info.mBabySex = item.optString("sex");
						info.mBabyOverdue = item.optInt("isAlter");
						if (TextUtils.isEmpty(info.mBabyName)) {
							info.mBabyName = "宝宝";
						}
						// A row becomes current only when both bid and status match the default.
						// Its index is the size of mInfos before the add. Example: with three
						// babies already added, a matching second pregnancy entry gets curPosition
						// 4.
						if (info.mBabyId.equals(mDefaultMemberID)
								&& info.mBabyStatus == nStatus) {

							curPosition = mInfos.size();
						}

						mInfos.add(info);
					}
				}

				// 待孕列表
				String PregingList = jsonBody
						.optString("PregingList");
				if (!PregingList.equals("[]")) {
					JSONArray jsonPregingList = jsonBody
							.getJSONArray("PregingList");
					int length = jsonPregingList.length();
					for (int i = 0; i < length; i++) {
						info = new MemberInfo();
						JSONObject item = jsonPregingList.optJSONObject(i);
						info.mBabyStatus = item.optInt("status");
						info.mBabyId = item.optString("bid");
						info.mBabyName = item.optString("babyName");
						info.mBabyBirthDay = item
								.optString("expectDate");
						// Pregnancy entries carry no sex, so it is set to empty; the overdue flag
						// fills the same mBabyOverdue slot that isAlter fills for babies.
						info.mBabySex = "";
						info.mBabyPhoto = item
								.optString("babyImgUrl");
						// 预产期标志
						info.mBabyOverdue = item.optInt("overdue");

						if (TextUtils.isEmpty(info.mBabyName)) {
							info.mBabyName = "宝宝";
						}
						
						if (info.mBabyId.equals(mDefaultMemberID)
								&& info.mBabyStatus == nStatus) {

							curPosition = mInfos.size();
						}

						mInfos.add(info);
					}
				}

				mAdapter.setData(mInfos);
				mAdapter.notifyDataSetChanged();
				// The handler pass also sets edit-button visibility from the member count.
				Message msg = mHandler.obtainMessage(1, mInfos);
				mHandler.sendMessage(msg);

				// Caches the raw response under the session key. setRightLocalData later replays
				// it through this same parser, with toCache set to true.
				String s = new String(bytes, "utf-8");
				SettingMrg.setStrContent(getApplicationContext(),
						KEY_MEMBER_CACHE, s);
			} else {

				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				LinkedList<MemberInfo> mInfos = (LinkedList<MemberInfo>) msg.obj;
				// With fewer than two members the edit button is hidden and edit mode is left.
				// This matches the long-click rule that at least one member must remain.
				if (mInfos.size() < 2) {
					btnEdit.setVisibility(View.GONE);
					setEditStatus(false);
				} else {
					btnEdit.setVisibility(View.VISIBLE);
				}
				mAdapter.setData(mInfos);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 切换编辑状态
	 */
	public void toEdit() {
		// Unregistered users are sent to login instead of entering edit mode.
		if (!ParamConfig.IS_REGISTER_USER) {
			toFragment(UserLoginFragment.newInstance(2), true, false);
		} else {
			if (mAdapter == null || mAdapter.getCount() < 1)
				return;
			isEdit = !isEdit;
			mAdapter.notifyDataSetChanged();
			if (isEdit) {
				btnEdit.setText("完成");
			} else {
				btnEdit.setText("编辑");
			}
		}
	}

	/**
	 * 检查是否有数据
	 * 
	 * @return 有数据返回true
	 */
	public boolean checkRightData() {
		boolean hasData = false;
		// Redraws as a side effect whenever there is data.
		if (mAdapter.getCount() > 0) {
			mAdapter.notifyDataSetChanged();
			hasData = true;
		}

		return hasData;
	}

	/**
	 * 设置本地存储的宝宝信息
	 */
	private void setRightLocalData() {
		// A locally stored birthday takes precedence and shows one entry with id "1" and no photo.
		// Otherwise, with a session, the cached list is shown at once and then refreshed from the
		// server. With neither, the list is left as it was.
		if (!TextUtils.isEmpty(SettingLocMrg.getLocBabyBirthday(this
				.getApplicationContext()))) {
			mInfos.clear();

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			MemberInfo info = new MemberInfo();
			info.mBabyId = "1";
			info.mBabyName = SettingLocMrg
					.getLocBabyName(getApplicationContext());
			info.mBabyBirthDay = SettingLocMrg
					.getLocBabyBirthday(getApplicationContext());
			info.mBabyPhoto = "";
			mInfos.add(info);
			curPosition = 0;
			mAdapter.setData(mInfos);
			mAdapter.notifyDataSetChanged();
			Message msg = mHandler.obtainMessage(1, mInfos);
			mHandler.sendMessage(msg);
		} else if (!TextUtils.isEmpty(SettingMrg
				.getSessionId(getApplicationContext()))) {
			// 读取列表缓存
			String data = SettingMrg.getStrContent(getApplicationContext(),
					KEY_MEMBER_CACHE);
			if (!TextUtils.isEmpty(data)) {
				byte[] bytes = data.getBytes();
				parsePregantListInfo(bytes, true);
			}
			requestPregnantList();
		}
	}

	/**
	 * 刷新
	 */
	public void refreshRightData() {
		// 注册用户时设置
		if (ParamConfig.IS_REGISTER_USER) {

			requestPregnantList();
		} else {
			/** 设置本地存储的宝宝信息 */
			setRightLocalData();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_edt:
			toEdit();
			break;
		case R.id.btn_add_member:
			// 编辑状态下干掉本事件
			if (!isEdit) {
				// The limit of five counts babies and pregnancy entries together.
				if (mAdapter.getCount() >= 5) {
					showToast("最多只能添加五个宝宝哦！");
				} else {
					if (ParamConfig.IS_REGISTER_USER) {
						MobclickAgent.onEvent(getActivity(), "106-AddBaby");
						toCreateMember();
					} else {
						MobclickAgent.onEvent(getActivity(), "105-Login");
						toFragment(UserLoginFragment.newInstance(2), true,
								false);
					}
				}
			} else {
				showToast("您正处于编辑状态");
			}
			break;
		default:
			break;
		}
	}

	private void loadDataDefault(String bid, int status) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_UPDATE_DEFAULT);
		// ycpk and status identify the member. The response comes back under code 4.
		http.setPostValueForKey("ycpk", bid);
		http.setPostValueForKey("status", status + "");
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	/**
	 * 跳转到添加宝宝
	 */
	private void toCreateMember() {
		toFragment(FirstRegisterFragment.newInstance(3), false, false);
	}

	/**
	 * 删除宝宝
	 */
	public void requestDeldBaby(String bid) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		// Both delete requests send crudFlag "2" and differ only in status: 0 here, 1 in
		// requestDelBabying. Their responses share code 3.
		http.setPostValueForKey("crudFlag", "2");
		http.setPostValueForKey("ycpk", bid);
		http.setPostValueForKey("status", 0 + "");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * 删除待孕
	 */
	private void requestDelBabying(String bid) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		http.setPostValueForKey("crudFlag", "2");
		http.setPostValueForKey("ycpk", bid);
		http.setPostValueForKey("status", 1 + "");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * 删除成功
	 */
	protected void onDeleteSuccse() {
		showToast("删除成功！");
		/**
		 * 重新获取list数据
		 */
		requestPregnantList();
	}

	class MemberAdapter extends BaseAdapter implements OnClickListener {

		private LayoutInflater mInflater;
		private LinkedList<MemberInfo> mList;

		public MemberAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setData(LinkedList<MemberInfo> mTempList) {
			mList = mTempList;
		}

		@Override
		public int getCount() {
			// Reports 0 until setData has supplied a list.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public MemberInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their looked-up views in a ViewHolder tag. Every state-dependent
		 * property is set again on each call, because a recycled row may carry another row's
		 * state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberInfo info = mList.get(position);

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_member, null);
				holder = new ViewHolder();

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);

				holder.ivPhoto = (RoundedImageView) convertView
						.findViewById(R.id.img_photo);

				holder.btnDel = (ImageView) convertView
						.findViewById(R.id.btn_del);

				holder.btnToCenter = convertView.findViewById(R.id.btn_tocenter);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置名字
			holder.tvName.setText(info.mBabyName);

			// In browse mode the delete icon is hidden and disabled, and the header label is reset
			// to "编辑".
			if (isEdit) {
				holder.btnDel.setVisibility(View.VISIBLE);
				holder.btnDel.setEnabled(true);
				holder.btnDel.setImageResource(R.drawable.btn_del);
			} else {
				holder.btnDel.setEnabled(false);
				holder.btnDel.setVisibility(View.INVISIBLE);
				btnEdit.setText("编辑");
			}
			// The default row reuses the delete icon as a disabled check mark in either mode, so
			// the default member cannot be deleted from its own row.
			if (curPosition == position) {
				holder.btnDel.setImageResource(R.drawable.btn_check);
				holder.btnDel.setVisibility(View.VISIBLE);
				holder.btnDel.setEnabled(false);
			}
			if (isEdit) {
				holder.btnToCenter.setEnabled(false);
			} else {
				holder.btnToCenter.setEnabled(true);
			}

			// The position tag is read back in onClick to find the row that was tapped.
			holder.btnDel.setTag(position);
			holder.btnDel.setOnClickListener(this);

			holder.btnToCenter.setTag(position);
			holder.btnToCenter.setOnClickListener(this);

			if (!TextUtils.isEmpty(info.mBabyPhoto)) {
				MainActivity.mImageLoader.displayImage(info.mBabyPhoto,
						holder.ivPhoto);
			} else {
				holder.ivPhoto.setImageResource(R.drawable.babytouxiang);
			}

			return convertView;
		}

		public void onClick(View v) {
			int id = v.getId();
			// Taps on btnToCenter also arrive here, but they match no case.
			int position = (Integer) v.getTag();

			switch (id) {
			case R.id.btn_del:
				toDel(position);
				break;
			}
		}

		class ViewHolder {

			private TextView tvName;

			private RoundedImageView ivPhoto;

			private ImageView btnDel;

			private View btnToCenter;
		}

	}

	private void toDel(final int position) {
		new CustomAcessDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("确定要删除该宝宝账号吗？一旦删除，则所有和该宝宝账号相关的记录都不再显示了哦~！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Status 0 sends the baby delete; any other status sends the
								// pregnancy delete.
								if (mAdapter.getItem(position).mBabyStatus == 0) {
									requestDeldBaby(mAdapter.getItem(position).mBabyId);
								} else {
									requestDelBabying(mAdapter.getItem(position).mBabyId);
								}
							}
						}).setNegativeButton("取消", null).create().show();
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// 处理编辑中状态
		if (isEdit) {
			showToast("处于编辑状态中，无法切换宝宝！");
		} else {
			if (ParamConfig.IS_REGISTER_USER) {

				// The position is kept in tempPosition until the switch request succeeds.
				tempPosition = arg2;
				// Only bid is compared here. Tapping the current default just closes the panel;
				// any other row sends a switch-default request.
				if (!mDefaultMemberID
						.equalsIgnoreCase(mAdapter.getItem(tempPosition).mBabyId)) {
					// 切换宝宝
					mAdapter.notifyDataSetChanged();
					loadDataDefault(mAdapter.getItem(tempPosition).mBabyId,
							mAdapter.getItem(tempPosition).mBabyStatus);
				} else {
					((MainActivity) getActivity()).closeRight();
				}
			} 
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long id) {
		if (isEdit) {

		} else {
			// Deletion needs at least two members and refuses the current default. Guests and edit
			// mode do nothing.
			if (ParamConfig.IS_REGISTER_USER) {
				// @ 处理删除
				if (mAdapter.getCount() < 2) {
					showToast("至少保留一个宝宝哦！");
					mAdapter.notifyDataSetChanged();
				} else if (!mDefaultMemberID.equalsIgnoreCase(mAdapter
						.getItem(arg2).mBabyId)) {
					toDel(arg2);
				} else {
					showToast("当前默认宝宝不让删除哦！");
					mAdapter.notifyDataSetChanged();

				}
			} 
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
