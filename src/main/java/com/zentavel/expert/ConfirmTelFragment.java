/*
 * Confirms a phone consultation with an expert, then either places the booking at once or first
 * runs a payment and package-opening step. Tapping submit checks the mobile number, and
 * checkSubmitData chooses the route. A VIP owner, or a package with at least one call left, goes
 * straight to toAddOrder (request 1). Otherwise the chain is requestSignMsg (request 2), then Pay
 * on a worker thread, then mHandler, then requestOpenTc (request 3), and finally toAddOrder.
 * onSussece routes each response by its request number. newInstance must be used, because init
 * reads mTimeInfo, and setPayInfo must be called before a paid submit.
 */
package com.zentavel.expert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zentavel.center.ShowReservationFragment;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.ExpertTimeInfo;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import org.json.JSONObject;

/**
 * 确认信息、支付界面
 * 
 * 
 * <br>
 * 确认信息、支付找专家tel界面
 * 
 *
 */
public class ConfirmTelFragment extends BaseFragment implements View.OnClickListener, OnHttpListener  {

	private EditText edtTelNumber;//手机号码
	private String payMoney;//支付金额
	/**
	 * Text shown in the money view; payMoney is the value sent to the server.
	 */
	private String payUnit;
	private String strDocName;
	private String serverSub,serverBody;//包括支付的标题和说明------用于支付
	/**
	 * Fixed packageCode sent with every sign request.
	 */
	private static final String PACKAGE_CODE = "ONEPHONEASK";
	private int dictCode;
	/**
	 * Set in checkSubmitData from dictCode just before a sign request.
	 */
	private String SERVER_CODE = ""; 
	/**
	 * Calls left in the package; shown as "N次", and a value of 1 or more lets submit skip payment.
	 */
	private int serverNum = 0;
	private TextView tvLeftAskNum;
	private String strMobie = "";
	/**
	 * "vip" marks a monthly VIP, and an empty value means no package. It is replaced by the
	 * server's packageOwnerId once payment opens a package.
	 */
	private String strPkOwnId = "";
	/**
	 * The "temp" value from the sign response, held until the payment result arrives and then sent
	 * back in requestOpenTc.
	 */
	private String OrderId="";
	private static final int RQF_PAY = 1;
	/**
	 * When true, a successful package opening closes this screen instead of placing the order.
	 */
	private  boolean isCurrentTime;
	private  ExpertTimeInfo mTimeInfo;
	
	public void setIsCurTime(boolean isCurrentTime){
		this.isCurrentTime = isCurrentTime;
	}
	
	
	/**
	 * dictCode 1 selects ONE_SERVER1 and any other value selects ONE_SERVER2; subject and body
	 * become the payment title and description.
	 */
	public void setPayInfo(int dictCode,String serverSub,String serverBody){
		
		this.dictCode = dictCode;
		this.serverSub = serverSub;
		this.serverBody = serverBody;
	}
	public static ConfirmTelFragment newInstance(ExpertTimeInfo timeInfo, int serverNum,String payMoney,String payUnit,String strDocName,String pkOwnId){
		ConfirmTelFragment confirmTelFragment = new ConfirmTelFragment();
		confirmTelFragment.setConfirmInfo(timeInfo, serverNum, payMoney, payUnit,strDocName,pkOwnId);
		return confirmTelFragment;
	}
	
	/**
	 * Private so the fields are filled only through newInstance, before the view is built.
	 */
	private void setConfirmInfo(ExpertTimeInfo timeInfo,int serverNum,String payMoney,String payUnit,String strDocName,String pkOwnId){
		
		this.mTimeInfo = timeInfo;
		this.serverNum = serverNum;
		this.payMoney = payMoney;
		this.payUnit = payUnit;
		this.strDocName = strDocName;
		this.strPkOwnId = pkOwnId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.confirm_reservation_activity, container, false);
		init();
		return mRoot;
	}
	
	protected void init() {
		
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("预约通话");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		
		View btnSubmit = findViewById(R.id.btn_confirm_reservation_confirm);
		TextView tvTime = (TextView) findViewById(R.id.tv_confirm_reservation_time);
		TextView tvDocName = (TextView) findViewById(R.id.tv_confirm_reservation_doctor_name);
		TextView tvMoney = (TextView) findViewById(R.id.tv_confirm_reservation_money);
		tvLeftAskNum = (TextView) findViewById(R.id.tv_left_ask_num);
		edtTelNumber = (EditText) findViewById(R.id.et_confirm_reservation_tel_num);
		View vTime = findViewById(R.id.layout_time);
		View vLine = findViewById(R.id.v_line);
		View vLeft = findViewById(R.id.layout_left);
		
		// Guarded because reading the stored mobile needs the fragment's context.
		if(isAdded()){
			strMobie = SettingMrg.getUserMobile(getApplicationContext());
			edtTelNumber.setText(strMobie);
		}
		// mTimeInfo must be non-null here, or building the view throws.
		tvTime.setText(mTimeInfo.getStrPlanDate()+" "+mTimeInfo.getStrStartTime()+"-"+mTimeInfo.getStrOverTime());
		tvDocName.setText(strDocName);
		tvMoney.setText(payUnit);
		
		// Calls equals on strPkOwnId, so it must not be null. VIP hides the remaining-calls row
		// and its divider.
		if(strPkOwnId.equals("vip")){//包月vip
			
			vLeft.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
			vTime.setBackgroundResource(R.drawable.loginbottom_bg);
		}else{
			
			tvLeftAskNum.setText(serverNum+"次");
		}
		
		btnSubmit.setOnClickListener(this);
	}
	/**
	 * Request 2 leads to parseSignMsgInfo. No progress dialog is shown for it, unlike requests 1
	 * and 3.
	 */
	private void requestSignMsg(String subject,String totalFee,String body,String serverCode ,	String packageCode){
		
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.PAY_SIGN_TRADE);
		http.setPostValueForKey("subject", subject);
		http.setPostValueForKey("totalFee",totalFee);
		http.setPostValueForKey("body",body);
		http.setPostValueForKey("serverCode",serverCode);
		http.setPostValueForKey("packageCode",packageCode);
		
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	
	/**
	 * Sends the raw string returned by AliPay with the saved OrderId; request 3 leads to
	 * parseOpenTcInfo.
	 */
	private void requestOpenTc(String result,String temp){
		
		showSubmitProDialog();
		ComveeHttp comveeHttp = new ComveeHttp(getApplicationContext(),UrlMrg.PAY_RETURN_OPEN_PK);
		comveeHttp.setPostValueForKey("responseStr",result);
		comveeHttp.setPostValueForKey("temp",temp);
		comveeHttp.setOnHttpListener(3, this);
		comveeHttp.startAsynchronous();
	}
	
	/**
	 * 专家预约
	 * @param packageOwnerId
	 * @param docId
	 * @param docWorkId
	 * @param money
	 * @param orderNum
	 * @param mobile
	 */
	private void toAddOrder(String packageOwnerId,String docId,String docWorkId,String money,String orderNum,String mobile){
		
		showSubmitProDialog();
		ComveeHttp http= new ComveeHttp( getApplicationContext(),UrlMrg.TEL_EXPERT_ORDER);
		http.setPostValueForKey("type", "0");//0表示常规预  1.表示当前预约  2表示快速预约
		// VIP orders omit packageOwnerId entirely.
		if(!packageOwnerId.equals("vip")){
			
			http.setPostValueForKey("packageOwnerId", packageOwnerId);
		}
		http.setPostValueForKey("docId",docId);
		http.setPostValueForKey("docWorkId",docWorkId);
		http.setPostValueForKey("money",money);
		http.setPostValueForKey("orderNum",orderNum);
		http.setPostValueForKey("mobile",mobile);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm_reservation_confirm:
			UITool.closeInputMethodManager(getApplicationContext(),edtTelNumber.getWindowToken());
			if (!TextUtils.isEmpty(edtTelNumber.getText()
					.toString())) {
				// Only the length is checked, so any 11 characters pass.
				if (edtTelNumber.getText().toString().length()==11) {
					checkSubmitData();
				}else{
					showToast("您输入的手机号码有误，请重新输入！");
				}
			} else {
				showToast("请输入您的手机号！");
			}
			
			break;
			
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(),edtTelNumber.getWindowToken());
			onBackPress();
			break;
		}
	}
	/**
	 * Example: "vip" orders directly; "x1" with serverNum 2 orders directly; "" or serverNum 0
	 * with dictCode 1 requests a signature using ONE_SERVER1.
	 */
	private void checkSubmitData(){
		
		if(strPkOwnId.equals("vip")){//包月vip
			
			toAddOrder(strPkOwnId, mTimeInfo.getStrDocrId(), mTimeInfo.getStrSid(), payMoney, "1", edtTelNumber.getText().toString());
		}else{
			if(!TextUtils.isEmpty(strPkOwnId)&&serverNum>=1){//有套餐id（包月）并且次数大于等于1
				
				toAddOrder(strPkOwnId, mTimeInfo.getStrDocrId(), mTimeInfo.getStrSid(), payMoney, "1", edtTelNumber.getText().toString());
			}else{
				
				if(dictCode==1){
					SERVER_CODE = "ONE_SERVER1";
				}else{
					SERVER_CODE = "ONE_SERVER2";
				}
				
				this.requestSignMsg(serverSub, payMoney, serverBody, SERVER_CODE,PACKAGE_CODE);
			}
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean isCache) {
		switch (what) {
		
		case 1:
			closeProDialog();
			this.parseOrder(data, isCache);//预约
			break;
			
		case 2:
			parseSignMsgInfo(data, isCache);//签名
			break;
			
		case 3:
			closeProDialog();
			parseOpenTcInfo(data, isCache);//确认返回
			break;
		}
	}
	
	private void parseOpenTcInfo(byte[] data, boolean isCache){

		try {
			
			ComveePacket bodyRoot = ComveePacket.fromJsonString(data);
			if (bodyRoot.getResultCode() == 1) {
				
				showToast(bodyRoot.getResultMsg());
				// optString gives "" if the key is missing, which leaves strPkOwnId empty.
				strPkOwnId = bodyRoot.getJSONObject("body").optString("packageOwnerId");
				// Counts the call bought by this payment so the label and later checks see it.
				serverNum++;
				tvLeftAskNum.setText(serverNum+"次");
				
				if(isCurrentTime){
					onBackPress();
				}else{
					// Books with the new packageOwnerId, so the payment and the booking both come
					// from one submit.
					toAddOrder(strPkOwnId, mTimeInfo.getStrDocrId(), mTimeInfo.getStrSid(), payMoney, "1", edtTelNumber.getText().toString());
				}
				
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), bodyRoot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	private void parseSignMsgInfo(byte[] data, boolean isCache){//解析签名并发起支付
		
		try{
			
			ComveePacket bodyRoot = ComveePacket.fromJsonString(data);
			if(bodyRoot.getResultCode()==1){

				JSONObject jbody = bodyRoot.getJSONObject("body");
				String orderInfo = jbody.optString("result");
				// Kept in a field because the payment result comes back later through mHandler.
				OrderId = jbody.optString("temp");
				Pay(orderInfo);
			}else {
				ComveeHttpErrorControl.parseError(getActivity(), bodyRoot);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void parseOrder(byte[] data, boolean isCache) {
		try {
			ComveePacket bodyRoot = ComveePacket.fromJsonString(data);
			if (bodyRoot.getResultCode() == 1) {
				showToast(bodyRoot.getResultMsg());
				// Removes this screen before showing the reservation list, so back does not return
				// to the paid form.
				FragmentMrg.toBack(this);
				toFragment(ShowReservationFragment.newInstance(1), true, true);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), bodyRoot);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Runs for every request number, including request 2, which opened no dialog.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	/**
	 * alipay.pay runs on a new thread, and its returned string is posted to mHandler, so
	 * requestOpenTc runs on the handler's thread.
	 */
	public void Pay(final String orderInfo) {
		
		try {
			// start the pay.
			Thread payThread = new Thread() {

				@Override
				public void run() {
					AliPay alipay = new AliPay(getActivity(), mHandler);

					// start pay for this order.
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			};

			payThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			showToast(R.string.remote_call_failed);
		}
	}

	/**
	 * Only RQF_PAY messages are acted on; the result string is paired with OrderId from the sign
	 * step.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;

			switch (msg.what) {
			case RQF_PAY:
				requestOpenTc(strRet, OrderId);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onBackPress() {
		
		FragmentMrg.toBack(this);
		return true;
	}
}
