/*
 * Collects one baby growth record (length, head circumference, weight) plus a record time, and
 * posts it to the server. onCreate reads the default baby's profile, then onCreateView builds the
 * screen: it picks one of two input layouts from the baby's age and asks the server for suggested
 * values and standard ranges (request 2, cached per birthday and baby id). Tapping the title bar's
 * right button validates the fields, then asks whether a record already exists for that time
 * (request 3). Either a confirm dialog or a direct call leads to the submit (request 1). onSussece
 * routes each reply to its parser by that request number.
 */
package com.zentavel.curve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDateTimePickDialog;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.dialog.CustomNumPickDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.text.ParseException;
import java.util.Calendar;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

/**
 * Acts as both the click handler for every tappable view and the HTTP listener for all three
 * requests, telling the requests apart by the numbers 1, 2 and 3 passed to setOnHttpListener.
 */
public class CurveAddFdataFragment extends BaseFragment implements View.OnClickListener, OnHttpListener
{

	/** 时间 */
	private TextView tvRecordTime;
	/** 身长 */
	private TextView tvBodyLength;
	/** 头围 */
	private TextView tvHeardCircle;
	/** 体重 */
	private TextView tvWeigth;

	
	/** 周期 */
	private TextView tvPhase;
	/**
	 * These five lines are filled only by parseAutoDataInfo: a notice, a fixed heading, then the
	 * standard length, weight and head ranges.
	 */
	private TextView con1;
	private TextView con2;
	private TextView con3;
	private TextView con4;
	private TextView con5;

	/**
	 * A second set of input fields, used instead of the first set when isOverTwoYear is true; they
	 * sit in layout_addf_set2.
	 */
	private TextView tvHeardCircle2;
	private TextView tvWeigth2;
	private TextView tvBodyLength2;

	private String strBabyName;
	private String strBirthday;
	private String strBabyPhoto;

	/**
	 * ycId and nStatus are sent as ycId and ycStatus in both the duplicate check and the submit.
	 */
	private String ycId;// 当前宝宝id
	private int nStatus;

	/**
	 * Set by checkShowView, then read by checkSubmitInfo and submitData to decide which set of
	 * three fields to validate and send.
	 */
	private boolean isOverTwoYear;

	/**
	 * These three strings seed a number picker when its field is still empty; parseAutoDataInfo
	 * replaces them with server values when the reply's type is "0".
	 */
	private String babyWeight = "8";// 自动填充的体重
	private String babyTouwei = "40";// 自动填充的头围
	private String babyHeight = "50";// 自动填充的身高

	/**
	 * Read only when the submit reply arrives, so it can be set any time before then.
	 */
	private boolean isToShare = false;
	/**
	 * Read in init during onCreateView, so setTitle only takes effect if it is called before the
	 * view is created; an empty title falls back to the built-in one.
	 */
	private String strTitle = "";

	public static CurveAddFdataFragment newInstance()
	{
		CurveAddFdataFragment instance = new CurveAddFdataFragment();
		return instance;
	}
	
	/**
	 * 设置是否需要跳转分享(true需要。false不需要返回)
	 */
	public void isToShareFrag(boolean share){
		this.isToShare = share;
	}
	
	public void setTitle(String title){
		this.strTitle = title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Loads the profile here, before onCreateView, because init needs the name, photo and
		// birthday already in the fields.
		initData();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.fragment_curve_addf, container, false);
		// Runs after inflation because it looks up and configures the views of the new layout.
		init();
		return mRoot;
	}
	
	private void initData()
	{
		// The record ties to the default baby only; the id, status, name, birthday and photo URL
		// are all copied from it.
		DefBabyInfo mdbi = SettingMrg.getDefBabyInfo(getApplicationContext());
		ycId = mdbi.getStrYcpk();
		nStatus = mdbi.getStrStatus();
		strBabyName = mdbi.getStrBabyName();
		strBirthday = mdbi.getStrBabyBirthday();
		strBabyPhoto = mdbi.getStrBabyImgUrl();
	}
	
	
	private void init()
	{

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		if(TextUtils.isEmpty(strTitle)){
			mTitleBar.setTitle("成长测评");
		}else{
			mTitleBar.setTitle(strTitle);
		}
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("完成",this);
		
		RoundedImageView riview = (RoundedImageView) findViewById(R.id.riv_addf_babypic);
		riview.setOval(true);
		MainActivity.mImageLoader.displayImage(strBabyPhoto, riview);

		TextView tvName = (TextView) findViewById(R.id.tv_addf_babyname);
		tvName.setText(strBabyName);

		tvPhase = (TextView) findViewById(R.id.tv_addf_babyphase);

		findViewById(R.id.layout_addf_time).setOnClickListener(this);

		tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
		// Fills in the current time as the starting record time; setTime's future check passes,
		// because its own "now" is taken later.
		setTime(Calendar.getInstance());

		tvBodyLength = (TextView) findViewById(R.id.tv_addf_height);
		tvBodyLength.setOnClickListener(this);

		tvBodyLength2 = (TextView) findViewById(R.id.tv_addf_height2);
		tvBodyLength2.setOnClickListener(this);

		tvHeardCircle = (TextView) findViewById(R.id.tv_addf_headwidth);
		tvHeardCircle.setOnClickListener(this);
		
		tvHeardCircle2 = (TextView) findViewById(R.id.tv_addf_headwidth2);
		tvHeardCircle2.setOnClickListener(this);
		
		tvWeigth = (TextView) findViewById(R.id.tv_addf_weigth);
		tvWeigth.setOnClickListener(this);
		
		tvWeigth2 = (TextView) findViewById(R.id.tv_addf_weigth2);
		tvWeigth2.setOnClickListener(this);


		// 显示出由宝宝生日算处的时间块
		checkShowView(strBirthday);

		
		con1 = (TextView) findViewById(R.id.tv_addf_con1);
		con2 = (TextView) findViewById(R.id.tv_addf_con2);
		con3 = (TextView) findViewById(R.id.tv_addf_con3);
		con4 = (TextView) findViewById(R.id.tv_addf_con4);
		con5 = (TextView) findViewById(R.id.tv_addf_con5);
		
		requestAutoData();
	}
	
	private void checkShowView(String birthday){
		// The negated result is treated as a count of days and divided by 365. For example, 730
		// gives 2.0 and selects the second layout, while 729 gives about 1.997 and keeps the
		// first.
		int day = -BabyGrowUtil.getThWeekNum(birthday);
		
		float year =day/365f;
		if (year >= 2){
	    	isOverTwoYear = true;		
			findViewById(R.id.layout_addf_set).setVisibility(View.GONE);
			findViewById(R.id.layout_addf_set2).setVisibility(View.VISIBLE);
	    }else{
	    	isOverTwoYear = false;
	    	findViewById(R.id.layout_addf_set).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_addf_set2).setVisibility(View.GONE);
	    }
	}
	
	/**
	 * 检测重复录入
	 */
	private void requestCheckTime(String insertDate){
		// Sends the record time exactly as shown in tvRecordTime, in the yyyy-MM-dd HH:mm form
		// written by setTime.
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.CURVE_HAS_ASSESS);
		http.setPostValueForKey("ycStatus", nStatus + "");
		http.setPostValueForKey("ycId", ycId);
		http.setPostValueForKey("insertDate", insertDate);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}
	

	private void requestAutoData()
	{
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_LOAD_AUTO_DATA);
		// The cache key joins the URL, birthday and baby id, so another baby or birthday never
		// reuses a cached reply.
		http.setNeedGetCache(true, UrlMrg.CURVE_LOAD_AUTO_DATA + strBirthday
				+ ycId);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * The isOverTwoYear and ycId parameters shadow the fields of the same name. Both callers pass
	 * the field values and "0" for typeFlag, which is posted as todayFlag.
	 */
	private void submitData(boolean isOverTwoYear, String typeFlag, String ycId,
			String ycStatus)
	{
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_ADDF_DATA);

		http.setPostValueForKey("ycId", ycId);
		http.setPostValueForKey("ycStatus", ycStatus);
		http.setPostValueForKey("todayFlag", typeFlag);
		http.setPostValueForKey("operateDate", tvRecordTime.getText()
				.toString());
		// Either way the same three keys are posted; only the source views differ, matching the
		// layout checkShowView made visible.
		if (!isOverTwoYear)
		{
			http.setPostValueForKey("babyWeight", tvWeigth.getText().toString());// 体重
			http.setPostValueForKey("babyHeight", tvBodyLength.getText().toString());// 身高
			http.setPostValueForKey("babyTouwei", tvHeardCircle.getText().toString());// 头围
		}
		else
		{
			http.setPostValueForKey("babyWeight", tvWeigth2.getText().toString());// 体重
			http.setPostValueForKey("babyHeight", tvBodyLength2.getText().toString());// 身高
			http.setPostValueForKey("babyTouwei", tvHeardCircle2.getText().toString());// 头围
		}

		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 数据初步校验
	 */
	private void checkSubmitInfo(boolean isOverTwoYear)
	{
		// Checks run in order, and the first empty field shows its toast and stops. Only when the
		// time and all three values are filled does it go on to the duplicate check, not straight
		// to the submit.
		if (TextUtils.isEmpty(tvRecordTime.getText().toString()))
		{
			showToast("请输入记录时间!");
			return;
		}

		if (!isOverTwoYear)
		{
			if (TextUtils.isEmpty(tvBodyLength.getText().toString()))
			{
				showToast("请输入身长!");
				return;
			}
			if (TextUtils.isEmpty(tvHeardCircle.getText().toString()))
			{
				showToast("请输入头围!");
				return;
			}
			if (TextUtils.isEmpty(tvWeigth.getText().toString()))
			{
				showToast("请输入体重!");
				return;
			}
		}
		else
		{
			if (TextUtils.isEmpty(tvBodyLength2.getText().toString()))
			{
				showToast("请输入身长!");
				return;
			}
			if (TextUtils.isEmpty(tvHeardCircle2.getText().toString()))
			{
				showToast("请输入头围!");
				return;
			}
			if (TextUtils.isEmpty(tvWeigth2.getText().toString()))
			{
				showToast("请输入体重!");
				return;
			}
		}

		requestCheckTime(tvRecordTime.getText().toString());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The field value is passed in, so validation matches the layout chosen when the view
			// was built.
			checkSubmitInfo(isOverTwoYear);
			break;
		case R.id.layout_addf_time:
			showSetTimeDialog();
			break;
		case R.id.tv_addf_height:
		{
			// The picker starts at the field's current value, or at the suggested height when the
			// field is empty. For example, with an empty field and no server reply yet, it starts
			// at 50.
			float height = TextUtils.isEmpty(tvBodyLength.getText().toString()) ? Float.valueOf(babyHeight) : Float.valueOf(tvBodyLength.getText().toString());
			CustomNumPickDialog.Builder heightBuilder = new CustomNumPickDialog.Builder(getActivity());
			heightBuilder.setDefualtNum(height);
			heightBuilder.setFloat(true);
			heightBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
			{
				@Override
				public void onChange(Dialog dialog, float num)
				{
					// num + "" writes the float's string form, so a pick of 50 shows as "50.0";
					// later opens parse that text back.
					tvBodyLength.setText(num + "");
				}
			});
			heightBuilder.setLimit(0, 199);
			heightBuilder.create().show();
		}
			break;
		case R.id.tv_addf_headwidth:
		{
			float headwidth = TextUtils.isEmpty(tvHeardCircle.getText().toString()) ? Float.valueOf(babyTouwei) : Float.valueOf(tvHeardCircle.getText().toString());
			CustomNumPickDialog.Builder headBuilder = new CustomNumPickDialog.Builder(getActivity());
			headBuilder.setDefualtNum(headwidth);
			headBuilder.setFloat(true);
			headBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
			{
				@Override
				public void onChange(Dialog dialog, float num)
				{
					tvHeardCircle.setText(num + "");
				}
			});
			// Head circumference is limited to 1–99, while height allows 0–199.
			headBuilder.setLimit(1, 99);
			headBuilder.create().show();
		}
			break;
		case R.id.tv_addf_weigth:
		{
			float nWeight = TextUtils.isEmpty(tvWeigth.getText().toString()) ? Float.valueOf(babyWeight) : Float.valueOf(tvWeigth.getText().toString());
			CustomNumPickDialog.Builder weightBuilder = new CustomNumPickDialog.Builder(getActivity());
			weightBuilder.setDefualtNum(nWeight);
			weightBuilder.setFloat(true);
			weightBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
			{
				@Override
				public void onChange(Dialog dialog, float num)
				{
					tvWeigth.setText(num + "");
				}
			});
			// Weight under two years is limited to 0–99; the over-two weight picker below allows
			// 0–199.
			weightBuilder.setLimit(0, 99);
			weightBuilder.create().show();
		}
			break;

			case R.id.tv_addf_headwidth2:
			{
				float headwidth = TextUtils.isEmpty(tvHeardCircle2.getText().toString()) ? Float.valueOf(babyTouwei) : Float.valueOf(tvHeardCircle2.getText().toString());
				CustomNumPickDialog.Builder headBuilder = new CustomNumPickDialog.Builder(getActivity());
				headBuilder.setDefualtNum(headwidth);
				headBuilder.setFloat(true);
				headBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
				{
					@Override
					public void onChange(Dialog dialog, float num)
					{
						tvHeardCircle2.setText(num + "");
					}
				});
				headBuilder.setLimit(1, 99);
				headBuilder.create().show();
			}
				break;
			case R.id.tv_addf_height2:
			{
				float height = TextUtils.isEmpty(tvBodyLength2.getText().toString()) ? Float.valueOf(babyHeight) : Float.valueOf(tvBodyLength2.getText().toString());
				CustomNumPickDialog.Builder heightBuilder = new CustomNumPickDialog.Builder(getActivity());
				heightBuilder.setDefualtNum(height);
				heightBuilder.setFloat(true);
				heightBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
				{
					@Override
					public void onChange(Dialog dialog, float num)
					{
						tvBodyLength2.setText(num + "");
					}
				});
				heightBuilder.setLimit(0, 199);
				heightBuilder.create().show();
			}
				break;
			case R.id.tv_addf_weigth2:
			{
				float nWeight = TextUtils.isEmpty(tvWeigth2.getText().toString()) ? Float.valueOf(babyWeight) : Float.valueOf(tvWeigth2.getText().toString());
				CustomNumPickDialog.Builder weightBuilder = new CustomNumPickDialog.Builder(getActivity());
				weightBuilder.setDefualtNum(nWeight);
				weightBuilder.setFloat(true);
				weightBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener()
				{
					@Override
					public void onChange(Dialog dialog, float num)
					{
						tvWeigth2.setText(num + "");
					}
				});
				weightBuilder.setLimit(0, 199);
				weightBuilder.create().show();
			}
				break;
		default:
			break;
		}
	}

	private void showSetTimeDialog()
	{
		CustomDateTimePickDialog.Builder builder = new CustomDateTimePickDialog.Builder(
				getActivity());
		builder.setDefaultTime(Calendar.getInstance());
		builder.setOnTimeChangeListener(new CustomDateTimePickDialog.OnTimeChangeListener()
		{

			@Override
			public void onChange(Dialog dialog, Calendar cal)
			{
				setTime(cal);
			}
		});
		Calendar startTime = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		builder.setDefaultTime(cal);
		// A start one year back is only the fallback range. When the birthday parses, the earliest
		// selectable time becomes the birthday, and the latest is now.
		startTime.add(Calendar.YEAR, -1);
		long startMillis = startTime.getTimeInMillis();
		
		try
		{
			startMillis = TimeUtil.getUTC(strBirthday, "yyyy-MM-dd");
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		long endMillis = cal.getTimeInMillis();
		builder.setLimitTime(startMillis, endMillis);
		builder.create().show();
	}

	private void setTime(Calendar cal)
	{
		// A future time shows a toast and returns, so the field keeps its previous value.
		if (Calendar.getInstance().getTimeInMillis() < cal.getTimeInMillis())
		{
			showToast("亲，此处要选择过去的时间哦！");
			return;
		}

		String time = TimeUtil.fomateTime(cal.getTimeInMillis(),"yyyy-MM-dd HH:mm");
		tvRecordTime.setText(time);
	}

	@Override
	public boolean onBackPress()
	{
		// Returns true to show that the back press was handled here.
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache)
	{
		switch (what)
		{
		case 1:
			parseAddDataInfo(data, fromCache);
			break;
		case 2:
			parseAutoDataInfo(data, fromCache);
			break;
		case 3:
			parseCheckTimeInfo(data, fromCache);
			break;
		}
	}

	private void parseCheckTimeInfo(byte[] data, boolean fromCache){
		try
		{
			ComveePacket packet = ComveePacket
					.fromJsonString(data);
			if (packet.getResultCode() == 1)
			{
				JSONObject obj = packet.getJSONObject("body");
				// A flag of "1" means a record already exists, and per the tip text it would be
				// overwritten, so the user must confirm first. Any other flag submits at once.
				if(obj.optString("flag").equals("1")){
					//有重复记录(弹出确认提示框)
					TipDialog(getActivity());
				}else{
					//无重复记录
					submitData(isOverTwoYear, "0", ycId, nStatus + "");
				}
				
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void parseAutoDataInfo(byte[] data, boolean fromCache)
	{
		try
		{
			ComveePacket packet = ComveePacket
					.fromJsonString(data);
			if (packet.getResultCode() == 1)
			{
				JSONObject obj = packet.getJSONObject("body").getJSONObject(
						"autoValue");

				// Only a type of "0" updates the phase, notice, ranges and picker defaults; other
				// types leave the screen as it is but are still cached below.
				if (obj.optString("type").equals("0"))
				{
					String prase = obj.optString("phase");
					tvPhase.setText(prase);

					babyWeight = obj.optString("babyWeight");
					babyTouwei = obj.optString("babyTouwei");
					babyHeight = obj.optString("babyHeight");

					String babyNotice = obj.optString("babyNotice");
					String babyWeightStand = obj.optString("babyWeightStand");
					String babyTouweiStand = obj.optString("babyTouweiStand");
					String babyHeightStand = obj.optString("babyHeightStand");

					con1.setText(babyNotice);
					con2.setText("该时期宝宝标准生长数值范围为");
					con3.setText("身长：" + babyHeightStand + "cm");
					con4.setText("体重：" + babyWeightStand + "kg");
					con5.setText("头围：" + babyTouweiStand + "cm");
				}
				
				// Only replies fresh from the network are stored, for two hours (1000 × 60 × 60 ×
				// 2 = 7,200,000 ms), so a cached reply is never written back again.
				if(!fromCache){
					ComveeHttp
							.setCache(
									getApplicationContext(),
									UrlMrg.CURVE_LOAD_AUTO_DATA + strBirthday
											+ ycId,
									1000L * 60 * 60 * 2, data);
				}
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void parseAddDataInfo(byte[] data, boolean fromCache)
	{
		try
		{
			ComveePacket packet = ComveePacket
					.fromJsonString(data);
			if (packet.getResultCode() == 1)
			{
				String url  = packet.getJSONObject("body").optString("url");
				// With sharing on, the returned url opens the share page in this page's place on
				// the back stack. Otherwise the page closes and the global flag is raised for
				// whoever checks it next.
				if(isToShare){
					// The share page gets the url from the reply body and a fixed title.
					CurveShareFragment csf = CurveShareFragment.newInstance(url,"标题");
					FragmentMrg.toBack(this);
					toFragment(csf, true, true);
				}else{
					onBackPress();
					// The flag is raised after this page is removed from the stack.
					ParamConfig.SHOW_CURVE_DIALOG = true;
				}
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode)
	{
		// Closes any progress dialog before reporting the error code, whichever request failed.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	/**
	 * Confirming takes the same submit path as the no-duplicate case; cancelling only dismisses,
	 * leaving the form as it is.
	 */
	private void TipDialog(Context context) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("当天的测评以最后一次为准，前面的测评结果会被覆盖哦，亲！");

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						submitData(isOverTwoYear, "0", ycId, nStatus + "");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
