/*
 * A registration screen for a baby not yet born: the user enters a nickname and either a due date
 * or the start date of the last period, and the other date is derived and shown beside it. The two
 * tab buttons set the static ParamConfig.isRegisterIndex to 1 (due-date mode) or 2 (last-period
 * mode). onClick and the date picker callback read that flag to decide which date is edited, which
 * is shown and how saving is validated. Saving checks the name and date range, then saveInfo
 * either stores everything locally or posts it to the pregnancy endpoint. The reply comes back
 * through onSussece, which picks a parser by request code; that parser stores the returned ycId
 * and opens the index screen.
 */
package com.zentavel.registration;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDatePickDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 
* @ClassName: UnHasBabyRegFragment 
* @Description: 宝宝未出身 
*
 */
public class UnHasBabyRegFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	
	/**
	 * Request codes passed to setOnHttpListener and matched again in onSussece to choose the
	 * response parser.
	 */
	private static final int HTTP_BABY_REG = 1;
	private static final int HTTP_PREGNANT_REG = 2;
	
	/**
	 * In submitPregnant, a value of 1 sends crudFlag "1"; any other value sends "0".
	 */
	private int fromType;
	
	/**
	 * Chooses the save path in saveInfo: 1 stores locally only, 2 calls submitRegData, 3 and 4
	 * call submitPregnant, and any other value saves nothing.
	 */
	private int fromMode;
	
	private EditText edtPreBabyName;
	
	private TextView tvBreeding;
	
	/*底部适应*/
	private View vSession;
	/**
	 * expectDate and pecentlyTime hold the yyyy-MM-dd form that the picker parses, while the "2"
	 * fields hold the display form with 年, 月 and 日.
	 */
	private String strbabyName;
	private String expectDate;
	private String expectDate2;
	private String pecentlyTime = "";
	private String pecentlyTime2="";
	private TextView ycprereText;
	
	/**
	 * YCTEXT prefixes the derived last-period date in due-date mode, and ENDTEXT prefixes the
	 * derived due date in last-period mode.
	 */
	private final String YCTEXT = "根据您的预产期推出最后一次经期开始时间为";
	private final String ENDTEXT = "根据您的最后一次经期开始时间推算出预产期为";

	/**
	 * fromMode is stored under the key "fromWhere", and onCreateView reads it back under that same
	 * key.
	 */
	public static UnHasBabyRegFragment newInstance(int fromMode, int fromType) {
		UnHasBabyRegFragment instance =  new UnHasBabyRegFragment();
		Bundle bundle = new Bundle();
    	bundle.putInt("fromType", fromType);
    	bundle.putInt("fromWhere", fromMode);
    	instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.layout_unhasbaby, container, false);
		fromType = getArguments().getInt("fromType");
		fromMode = getArguments().getInt("fromWhere");
		init();
		return mRoot;
	}
	
	public void init() {
		ParamConfig.isRegisterIndex = 1;// 每次进入从预产期开始
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("宝宝未出生");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("保存", this);
		View regButtonYj = findViewById(R.id.regbuttonyj);
		View regButtonYc = findViewById(R.id.regbuttonyc);
		View babyname = findViewById(R.id.babyname);
		edtPreBabyName = (EditText)findViewById(R.id.babytext);
		tvBreeding = (TextView)findViewById(R.id.firstbreedingpreretext);
		vSession = findViewById(R.id.firstbreedingpreretext2);
		// The due date starts as today, and the last-period date is derived from it, so both
		// strings are non-empty before the user picks anything.
		expectDate = BabyGrowUtil.getCurrentDate();
		edtPreBabyName.setText(strbabyName);
		UITool.setEnterListener(edtPreBabyName);
		// The first '-' becomes 年, the remaining '-' becomes 月, and 日 is appended, turning
		// yyyy-MM-dd into yyyy年MM月dd日.
		expectDate2 = expectDate.replaceFirst("-", "年").replace('-', '月') + "日";
		
		ycprereText = (TextView)findViewById(R.id.ycpreretext);
		pecentlyTime = BabyGrowUtil.subtractionDate(expectDate);
		pecentlyTime2 = pecentlyTime.replaceFirst("-", "年").replace('-', '月') +"日";
		
		tvBreeding.setText(expectDate2);
		ycprereText.setText(YCTEXT + pecentlyTime2);
		
		babyname.setOnClickListener(this);
		vSession.setOnClickListener(this);
		regButtonYj.setOnClickListener(this);
		regButtonYc.setOnClickListener(this);
	}
	
		/**
		 * Posts the pregnancy record with an empty ycpk and status "1". The reply is routed to
		 * parsePregnantInfo, which also refreshes reminders.
		 */
		private void submitPregnant(){
			showSubmitProDialog();
			String strCrudFlag;
			if(fromType==1){	
				strCrudFlag="1";
			}else{
				strCrudFlag="0";
			}
			ComveeHttp http = new ComveeHttp(getActivity(),UrlMrg.PREGNANT_CUD);
			http.setPostValueForKey("ycpk", "");	
			http.setPostValueForKey("crudFlag", strCrudFlag);	
			http.setPostValueForKey("mmsg", "");
			http.setPostValueForKey("mmtz", "");
			http.setPostValueForKey("babyName", strbabyName);
			http.setPostValueForKey("mmycq", expectDate);
			http.setPostValueForKey("status", "1");
			http.setOnHttpListener(HTTP_PREGNANT_REG, this);		
			http.startAsynchronous();
		}
	/**
	 * Sends the same fields as submitPregnant, but crudFlag is always "0" and the request code is
	 * HTTP_BABY_REG, so parseRegInfo handles the reply and no reminder refresh follows.
	 */
	private void submitRegData() {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getActivity(),UrlMrg.PREGNANT_CUD);
		http.setPostValueForKey("ycpk", "");	
		http.setPostValueForKey("crudFlag", "0");	
		http.setPostValueForKey("mmsg", "");
		http.setPostValueForKey("mmtz", "");
		http.setPostValueForKey("babyName", strbabyName);
		http.setPostValueForKey("mmycq", expectDate);
		http.setPostValueForKey("status", "1");
		http.setOnHttpListener(HTTP_BABY_REG, this);		
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(), edtPreBabyName.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:{
			// The name is trimmed before checking, so a name made only of spaces is rejected as
			// empty.
			strbabyName = edtPreBabyName.getText().toString().trim();
			if(TextUtils.isEmpty(strbabyName)){
				showToast("宝宝名字不能为空!");
				return;
			}
			// Allows 1 to 8 characters from the CJK unified range, ASCII letters and digits.
			// "Bao1" passes, while an inner space or punctuation fails.
			String patternName = "^[\u4e00-\u9fa5a-zA-Z0-9]{1,8}$";
			Boolean bb = Pattern.matches(patternName, strbabyName);
			if(!bb){
				showToast("小名字数限制在1-8字符,支持字母、数字或汉字");
				return;
			}
			String strTime= BabyGrowUtil.getCurrentDate();
			// The date is reported missing only when both date strings are empty; the message
			// shown depends on the active mode.
			if(TextUtils.isEmpty(expectDate)&&TextUtils.isEmpty(pecentlyTime)){
				if (ParamConfig.isRegisterIndex ==2) {
					showToast("最后一次经期结束未填写！");
				}else {
					showToast("宝宝预产期未填写！");
				}		
			}else{
				if (ParamConfig.isRegisterIndex ==2) {	
					// In last-period mode the day count must lie strictly between 0 and 280, so
					// both 0 and 280 are rejected.
					int readday2 = BabyGrowUtil.dateCompareGetDay(strTime,pecentlyTime);
					if(readday2>=280||readday2<=0){
						showToast("您输入的最后一次经期结束与实际不符 ！");
					}
					else{
						// expectDate is reformatted by getFormatDate only on the accepted path,
						// just before saveInfo reads it.
						expectDate = BabyGrowUtil.getFormatDate(expectDate);
						saveInfo();
					}		
				}else {
					// In due-date mode a count of 0 is accepted, while negatives and anything from
					// 280 up are rejected.
					int readday = BabyGrowUtil.dateCompareGetDay(expectDate, strTime);
					if(readday>=280||readday<0){
						showToast("不小心手抖了，预产期输错了哦！");
					}
					else{
						expectDate = BabyGrowUtil.getFormatDate(expectDate);
						saveInfo();
					}					
				}
				
			}
		}	
			break;
		case R.id.regbuttonyc:
			// Switches to due-date mode: the background shows the left segment, tvBreeding shows
			// the due date, and the hint shows the derived last-period date.
			vSession.setBackgroundResource(R.drawable.session_left);
			ParamConfig.isRegisterIndex=1;
			tvBreeding.setText(expectDate2);
			ycprereText.setText(YCTEXT + pecentlyTime2);
			break;
		case R.id.regbuttonyj:
			// Switches to last-period mode and swaps which date is displayed and which one the
			// hint reports.
			vSession.setBackgroundResource(R.drawable.session_right);
			ParamConfig.isRegisterIndex=2;
			tvBreeding.setText(pecentlyTime2);
			ycprereText.setText(ENDTEXT + expectDate2);
			break;	
		case R.id.firstbreedingpreretext2:
			CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(getActivity());
			// The picker opens on whichever stored date belongs to the active mode.
			if(ParamConfig.isRegisterIndex==2){						
				Calendar cal = Calendar.getInstance();
				Date date = null;
				try {
					date = new SimpleDateFormat("yyyy-MM-dd").parse(pecentlyTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cal.setTime(date);
				builder.setDefaultTime(cal);
			}else{
				Calendar cal = Calendar.getInstance();
				Date date = null;
				try {
					date = new SimpleDateFormat("yyyy-MM-dd").parse(expectDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				cal.setTime(date);
				builder.setDefaultTime(cal);
			}
			builder.setOnTimeChangeListener(new CustomDatePickDialog.OnTimeChangeListener() {
				@Override
				public void onChange(Dialog mDialog, int year, int month, int day) {
					String birthday = year+"年"+month+"月"+day+"日";
					if(!birthday.equals("")){
						if(ParamConfig.isRegisterIndex==2){
							// The picked date becomes the last-period date, and the due date is
							// recomputed from it with addPregDate.
							pecentlyTime=birthday.replaceFirst("年", "-").replace('月', '-').substring(0, birthday.length()-1);
							pecentlyTime2 =pecentlyTime.replaceFirst("-", "年").replace("-", "月") +"日";
							expectDate = BabyGrowUtil.addPregDate(pecentlyTime);
							expectDate2 =expectDate.replaceFirst("-", "年").replace("-", "月") +"日";
							tvBreeding.setText(birthday);	
							ycprereText.setText(ENDTEXT + expectDate2);
						}else {
							// The picked date becomes the due date, and the last-period date is
							// recomputed from it with subtractionDate.
							expectDate=birthday.replaceFirst("年", "-").replace('月', '-').substring(0, birthday.length()-1);
							expectDate2 =expectDate.replaceFirst("-", "年").replace("-", "月") +"日";
							pecentlyTime = BabyGrowUtil.subtractionDate(expectDate);
							pecentlyTime2 =pecentlyTime.replaceFirst("-", "年").replace("-", "月") +"日";
							tvBreeding.setText(birthday);	
							ycprereText.setText(YCTEXT + pecentlyTime2);
						}	
					}
				}
			});
			builder.setLimitTime(2000, 2500);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the keyboard first. Mode 1 then writes the baby info to local settings, flags local
	 * registration and auto-login, and switches to the index screen. After that, a background
	 * thread requests the reminder list for expectDate.
	 */
	private void saveInfo() {
		UITool.closeInputMethodManager(getApplicationContext(), edtPreBabyName.getWindowToken());
		if(fromMode == 1) {
			SettingLocMrg.setLocStatus(getApplicationContext(), 1);
			SettingLocMrg.setLocBabyBirthday(getApplicationContext(), expectDate);
			SettingLocMrg.setLocBabyName(getApplicationContext(), strbabyName);
			SettingLocMrg.setLocBabySex(getApplicationContext(), "");
			
			DefBabyInfo cData = new DefBabyInfo();
			cData.setStrStatus(1);
			cData.setStrBabyName(strbabyName);
			cData.setStrBabySex("");
			cData.setStrBabyBirthday(expectDate);
			SettingMrg.setDefBabyInfo(getApplicationContext(), cData);
			
			SettingAppMrg.setLocalRegister(getApplicationContext(), true);
			SettingMrg.setAoutoLogin(getApplicationContext(), true);
			((MainActivity)getActivity()).updateRightData();
			((MainActivity)getActivity()).toIndexFragment(true);
			new Thread(new Runnable() {			
				@Override
				public void run() {
					ReqRemindList refreshRemind = ReqRemindList.newInstance(getApplicationContext());
					refreshRemind.requestRemindList("1", 1,expectDate);
				}
			}).start();
		}else if(fromMode == 2) {
			submitRegData();
		}else if(fromMode == 3) {
			submitPregnant();
		}else if(fromMode == 4) {
			submitPregnant();
		}
		
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case HTTP_BABY_REG:
			parseRegInfo(data, fromCache);
			break;
		case HTTP_PREGNANT_REG:
			parsePregnantInfo(data, fromCache);
			break;
		}
	}

	/**
	 * A result code of 1 means success; the body's ycId is then stored as the baby's ycpk. Other
	 * codes go to the error handler, and parse exceptions are only logged.
	 */
	private void parseRegInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				String strYcpk = packet.getJSONObject("body").optString("ycId");
				DefBabyInfo cData = new DefBabyInfo();
				cData.setStrStatus(1);
				cData.setStrBabyName(strbabyName);
				cData.setStrBabySex("");
				cData.setStrBabyBirthday(expectDate);
				cData.setStrYcpk(strYcpk);
				SettingMrg.setDefBabyInfo(getApplicationContext(), cData);
				
				((MainActivity)getActivity()).toIndexFragment(true);
				((MainActivity)getActivity()).updateRightData();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same handling as parseRegInfo, plus a background reminder-list refresh for expectDate after
	 * switching to the index screen.
	 */
	private void parsePregnantInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {

				String ycId = packet.getJSONObject("body").optString("ycId");
				DefBabyInfo cData = new DefBabyInfo();
				cData.setStrStatus(1);
				cData.setStrBabyName(strbabyName);
				cData.setStrBabySex("");
				cData.setStrBabyBirthday(expectDate);
				cData.setStrYcpk(ycId);
				SettingMrg.setDefBabyInfo(getApplicationContext(), cData);
				
				((MainActivity)getActivity()).toIndexFragment(true);
				((MainActivity)getActivity()).updateRightData();
				new Thread(new Runnable() {			
					@Override
					public void run() {
						ReqRemindList refreshRemind = ReqRemindList.newInstance(getApplicationContext());
						refreshRemind.requestRemindList("1", 1,expectDate);
					}
				}).start();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFialed(int what, int errorCode) {
		// Closes the progress dialog on failure before reporting the error code.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	
	

}
