/*
 * Holds the server endpoint URLs the app calls, as mutable static strings that each append a fixed
 * path to HOST. At class load every endpoint is built from the live base, and IMAGE_UPLOADER
 * starts on a server of its own. When HOST changes, initUrl has to run so every HOST-derived field
 * is rebuilt from the new value, and the uploader address is rebuilt from HOST's scheme and
 * authority. checkHostAddr reads a saved base, applies it when it differs from LINE_HOST and
 * offers a switch dialog. showChangeAddrDialog lets the user pick a base, then persists it, clears
 * the HTTP cache and rebuilds the URLs.
 */
package com.zentavel.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.http.ComveeHttp;

/**
 * Every endpoint is a public static that callers read by name at request time. A caller that
 * copies a field into its own variable keeps the old base after a switch, because only these
 * fields are reassigned.
 */
public class UrlMrg {
	/**
	 * These are the base addresses offered in showChangeAddrDialog. Each ends in the same service
	 * path, so the endpoint suffixes below fit any of them without change.
	 */
	private static final String TEST_HOST = "http://203.0.113.10:8999/mamibinterface/mobile";

	private static final String YU_HOST = "http://192.168.9.71:8080/mamibinterface/mobile";

	private static final String HUA_HOST = "http://192.168.9.74:8080/mamibinterface/mobile";

	private static final String XUAN_HOST = "http://192.168.9.76:8080/mamibinterface/mobile";

	/**
	 * This is the default HOST and the only base that checkHostAddr accepts without a prompt. Any
	 * other non-empty saved value makes it show the switch dialog.
	 */
	private static final String LINE_HOST = "https://mobile.app-host.example/mamibinterface/mobile";

	private static final String JIE_HOST = "http://192.168.9.83:8080/mamibinterface/mobile";

	public static final String IAMGE_CODE = "198";

	/**
	 * This starts on a separate server. initUrl overwrites it with HOST's scheme and authority
	 * plus the uploader path, so after any initUrl call uploads go to whatever server HOST names.
	 */
	public static String IMAGE_UPLOADER = "http://img.app-host.example:8080/fileuploader/uploader.do";
	
	/**
	 * This is the current base for every endpoint. It must stay declared above the fields that
	 * read it, because static initializers run in textual order. Assigning a new value later
	 * changes none of those fields until initUrl runs.
	 */
	public static String HOST = LINE_HOST;

	/**
	 * Each field like this is built once at class load from the value HOST held then. initUrl
	 * repeats the same concatenation for it.
	 */
	public static String FIRST_USING = HOST + "/userCenter/firstUsing";
	
	//医院预约
	public static String CITY_LIST = HOST + "/yygh/loadAreaCity"; //省份城市列表
	public static String ORDER_HOSPITAL_LIST = HOST + "/yygh/getAreaHospList"; //医院列表
	public static String ORDER_HOSPITAL_DETAIL = HOST + "/yygh/getAreaHospInfo"; //医院详情
	public static String ORDER_SPEC_LIST = HOST + "/yygh/getAreaSpecList"; //科室列表
	public static String ORDER_SPEC_DETAIL = HOST + "/yygh/getAreaSpecInfo"; //科室详情
	public static String ORDER_DOCTAL_LIST = HOST + "/yygh/getAreaDocList"; //医生列表
	public static String ORDER_DOCTAL_DETAIL = HOST + "/yygh/getAreaDocInfo"; //医生详情
	public static String ORDER_SOURCE = HOST + "/yygh/getDocSource"; //号源
	public static String ORDER_DOCTAL_STORE = HOST + "/yygh/addRegDoc"; //收藏医生
	public static String ORDER_USER_LIST = HOST + "/yygh/getUsersInfoByComveeui"; //就诊人列表
	public static String ORDER = HOST + "/yygh/bookReg"; //预约挂号

	//提醒接口
	public static String REMIND_LIST = HOST + "/yytx/remindList";//提醒列表
	public static String REMIND_DELETE = HOST + "/yytx/deleteRemind";
	public static String REMIND_MODIFY = HOST + "/yytx/createAndEditRemindContent";
	public static String REMIND_COMPLETE = HOST + "/yytx/finishRemind";
	public static String REMIND_COMPLETE_CONTENT = HOST + "/yytx/getFinishRemind";//获取已完成内容
	public static String REMIND_GUIDE = HOST + "/yytx/readGuide";//引导接口
	public static String REMIND_GET_SETTING = HOST + "/yytx/loadButton";//获取开关设置
	public static String REMIND_SUBMIT_SETTING = HOST + "/yytx/setButton";//提交开关设置
	public static String REMIND_GETNEED_MYYCREMINDS = HOST + "/yytx/getNeedMyYcReminds"; // 获取最近的提醒
	
	//找回密码接口
	public static String USER_PWD_SMS = HOST + "/extension/sendMobileCheck";// 发送短信
	public static String CHECK_SMS = HOST + "/member/checkMobileSmsCode";// 验证短信验证码
	public static String FORGET_PWD_SET = HOST + "/extension/userEditPwdFor";

	/**
	 * The doctor-path expert fields follow HOST like the rest. The phone-expert order fields
	 * further down use the yewd path instead, and initUrl rebuilds both sets.
	 */
	public static String EXPERT_LIST = HOST + "/doctor/loadAdvisoryList";
	public static String EXPERT_DETAIL = HOST
			+ "/doctor/loadAdvisoryConsult";
	public static String EXPERT_TELL = HOST + "/doctor/tellCounsel";

	public static String USER_CENTER = HOST + "/userCenter/getMyLeyuan";

	public static String PREGNANT_LIST = HOST + "/yckz/loadPrengList";
	public static String PREGNANT_LOG_LIST = HOST + "/yckz/loadPregLogList";
	public static String PREGNANT_STANDARD_DATA_LIST = HOST
			+ "/yckz/loadStandardDataList";
	public static String PREGNANT_EXPERT_SUGGEST = HOST
			+ "/yckz/loadSuggestion";
	public static String PREGNANT_LOG_CUD = HOST + "/yckz/pregLogCud";
	public static String PREGNANT_CUD = HOST + "/yckz/pregCud";
	public static String PREGNANT_UPDATE_DEFAULT = HOST
			+ "/yckz/updateDefaultYc";
	public static String NEWS_LIST = HOST + "/mmbd/getWeekRead";

	public static String LOGIN = HOST + "/member/login";
	public static String SEND_SMS = HOST + "/member/sendMobileRegCheck";//注册发送短信
	public static String REGIST = HOST + "/member/mobileUserReg";
	public static String BIND_PUSH = HOST + "/extension/setPushKey";
	
	public static String MORE_TEXT_INFO = HOST+"/info/textInfo";//资讯详情
	
	//问大夫
	public static String ASK_ANSWER_ACCEPT = HOST+"/yewd/answerAccept";//采纳答案
	public static String ASK_QUESTION_INFO = HOST+"/yewd/quesInfo";//问题详情页
	public static String ASK_QUESTION_FAV = HOST+"/yewd/addCollectQuestion";//收藏或取消问题
	public static String ASK_QUESTION_ADD = HOST+"/yewd/addQuestionAdd";//追加评论
	public static String ASK_QUESTION_REPLY = HOST+"/yewd/answer";//回答问题
	public static String ASK_QUESTION_REPEAT = HOST+"/yewd/addContinueQuestion";//追问

	public static String ASK_QUESTION_LIST = HOST+"/yewd/questions";//问题列表
	public static String ASK_FAV = HOST+"/yewd/collectQuestions";//收藏的问题列表
	public static String ASK_QUESTION = HOST+"/yewd/askDoc";

	public static String MORE_ABOUT = HOST + "/extension/getAboutMessage";
	public static String MORE_SUGGEST = HOST + "/extension/upMessage";
	public static String MORE_UPDATE_APP = HOST + "/extension/checkVersion";
	public static String MORE_LOAD_REMIND_SET = HOST
			+ "/extension/loadRemindSet";
	public static String MORE_MODIFY_REMIND_SET = HOST + "/extension/setRemind";
	public static String MORE_BUSINESS = HOST
			+ "/extension/getMYLYAboutMessage";

	public static String USER_VIP_INTRODUCE = HOST
			+ "/userCenter/getVipIntroduce";
	public static String USER_SMS_FOR_VIP = HOST
			+ "/userCenter/sendMylyDXYZM";
	public static String USER_OPENMYLY_VIP = HOST
			+ "/userCenter/checkMylyYZM";
	public static String USER_CHANGE_PWD = HOST
			+ "/extension/userEditPwd";
	public static String USER_SAVE_EDIT = HOST + "/userCenter/userSaveEdit";
	public static String USER_CHECKBIND_MOBILE = HOST
			+ "/userCenter/checkBindingMobile";
	public static String USER_BIND_MOBILE = HOST
			+ "/userCenter/bindingMobile";
	public static String USER_MY_ASK = HOST + "/yewd/myAsk";
	public static String USER_MY_ANSWER = HOST + "/yewd/userAnswer";

	// 添加收藏、移除收藏
	public static String USER_COLLECT_DOCTORLIST = HOST
			+ "/yygh/collectDoctorList";// 收藏医生列表
	public static String USER_REMOVE_COLLECT_DOCTOR = HOST
			+ "/yygh/removeCollectDoctor";// 移除收藏医生

	// 已预约 取消预约
	public static String USER_GET_ORDER_LIST = HOST
			+ "/yygh/getOrderList";// 获取已预约列表
	public static String USER_CANCEL_ORDER = HOST
			+ "/yygh/cancelBook";// 取消预约

	public static String USER_HEALTHY_TIPS = HOST
			+ "/extension/myHealthyTips";
	public static String UPDATE_USECOUNT = HOST + "/userCenter/updateUseCount";
	public static String PREGNANT_BABYBOWN = HOST + "/yckz/babyBown";
	public static String PREGNANT_BABYTOREAL = HOST + "/yckz/babyToReal";

	public static String MOM_LIST = HOST + "/yefx/shares";
	public static String MOM_DETAIL = HOST + "/yefx/shareInfo";
	public static String MOM_REPLY = HOST + "/yefx/replyShare";
	public static String MOM_REPLY1 = HOST + "/yefx/addContinueShare";
	public static String MOM_SEND_POINT = HOST + "/yefx/share";
	public static String MOM_FAV = HOST + "/yefx/addCollectShare";
	public static String MOM_FAV_LIST = HOST + "/yefx/collectShares";
	public static String MOM_MY_POSTS = HOST + "/yefx/myShare";
	public static String MOM_PRAISE = HOST + "/yefx/addPraiseShare";
	public static String MOM_MY_ANSWER = HOST + "/yefx/myShareAnswer";
	
	//首页信息
	public static String INDEX_HOMEPAGE = HOST + "/member/homePage";
	//任务列表
	public static String TASK_LIST = HOST + "/yerw/getTaskList";
	// 任务读取引导接口
	public static String TASK_READ_GUIDE = HOST + "/yerw/readGuideF";
	// 标记为已完成接口
	public static String TASK_FINISH = HOST + "/yerw/finishTaskF";
	//建议接口
    public static String INDEX_ADVISE = HOST+"/info/getAdvise";
    
    //孕期宝、生长发育获取评估内容接口
    public static String EVALUTE_STARD = HOST+"/grow/loadAssessmentTip";
    //生长发育评估数据确认
    public static String EVALUTE_DATA = HOST+"/grow/enterAssessment";
	//电话专家预约
	public static String TEL_EXPERT_ORDER = HOST + "/yewd/addOrder";
	// 加载预约列表
	public static String LOAD_EXPERT_ORDER = HOST + "/yewd/loadUserOrder";
	// 删除预约
	public static String DELETE_EXPERT_ORDER = HOST + "/yewd/deleteOrder";
	//专享服务列表
    public static String FEE_PACKAGE = HOST+"/feePackage/getPackageList";
	//是否能服务
	public static String FEE_PACKAGE_CANDO = HOST+"/feePackage/canDoServer";
	//点击购买用HTTP请求请出sign
	public static String PAY_SIGN_TRADE = HOST+"/pay/rSATrade";
	//返还接口
	public static String PAY_RETURN_OPEN_PK = HOST + "/feePackage/openFeePackage";
	//邀请码
	public static String USER_INVITE_CODE = HOST + "/member/invite";
	//我的代金券个数
	public static String USER_INVITE_NUM = HOST + "/member/getVoucherNum";
	//分享成功接口
	public static String USER_SHARE_SUCCESS = HOST + "/extension/shareSuccess";
	//成长曲线获取标准数据，宝宝数据（身高，体重，头围）
	public static String CURVE_STANDARD_DATA = HOST + "/czqx/loadStandardDatas";
	/**
	 * initUrl rebuilds this block with identical suffixes. A new endpoint added here needs a
	 * matching line there too, or it stays on the base from class load after a switch.
	 */
	public static String CURVE_HISTORY_DATA = HOST + "/czqx/loadHistoryRecords";
	public static String CURVE_YCRECORDS_DATA = HOST + "/czqx/loadYcRecords";
	public static String CURVE_ADDF_DATA = HOST + "/grow/insertOrUpdateAssessment";
	public static String CURVE_LOAD_AUTO_DATA = HOST + "/czqx/loadAutoDatas";
	public static String TASK_MAKE_FORTUM = HOST + "/sytask/makeFortum";
	public static String TASK_PRAISE = HOST + "/sytask/praiseTaskOrFortum";
	public static String CURVE_HAS_ASSESS = HOST + "/grow/isHaveAssessment";
	// 保存的地址不是正式地址时，提示是否切换并改用保存的地址
	public static boolean checkHostAddr(final Activity act){
		// The value is whatever showChangeAddrDialog last persisted. TextUtils.isEmpty treats null
		// and the empty string alike, so both skip the prompt and return true.
		final String url = SettingAppMrg.getHostAdrr(act);
		if(!TextUtils.isEmpty(url) && !url.equals(LINE_HOST)){
			CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(act);
			builder.setTitle("提醒");
			builder.setMessage("当前并不是正式线上地址，是否切换地址？");
			builder.setNegativeButton("否", null);
			// Answering yes only opens the picker. The saved base is applied below whatever the
			// answer, so answering no keeps that non-live base for this run.
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The picker opens on the same Activity. Its own click handler does the
					// saving, cache clearing and rebuilding.
					showChangeAddrDialog(act);
				}
			});
			// show() returns at once, so the lines after it run while the dialog is still on
			// screen. By the time the user answers, HOST has already switched.
			builder.create().show();
			// Assigning HOST alone would leave every derived field on the previous base. initUrl
			// has to follow this assignment, not come before it.
			HOST = url;
			initUrl();
			// A false result tells the caller the app is now running on a saved base that is not
			// LINE_HOST.
			return false;
		}
		return true;
	}
	public static void showChangeAddrDialog(final Activity act){
		// The index passed to onClick matches these positions: 0 gives LINE_HOST, 1 TEST_HOST, 2
		// YU_HOST, 3 HUA_HOST and 4 XUAN_HOST.
		String[] str = new String[]{"正式","测试","接口人员(甲)","接口人员(乙)","接口人员（丙）"};
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("切换地址");
		builder.setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For example, tapping the third entry gives which = 2, so HOST becomes YU_HOST
				// and the matching toast appears.
				switch (which) {
				case 0:
					HOST = LINE_HOST;
					Toast.makeText(act, "已经切换正式地址", Toast.LENGTH_LONG).show();
					break;
				case 1:
					HOST = TEST_HOST;
					Toast.makeText(act, "已经切换测试地址(218)", Toast.LENGTH_LONG).show();
					break;
				case 2:
					HOST = YU_HOST;
					Toast.makeText(act, "已经切换接口人员(甲)地址", Toast.LENGTH_LONG).show();
					break;
				case 3:
					HOST = HUA_HOST;
					Toast.makeText(act, "已经切换接口人员(乙)地址", Toast.LENGTH_LONG).show();
					break;
				case 4:
					HOST = XUAN_HOST;
					Toast.makeText(act, "已经切换接口人员(丙)地址", Toast.LENGTH_LONG).show();
					break;
				case 5:
					HOST = JIE_HOST;
					break;
				// An index with no case leaves HOST unchanged. The steps after the switch still
				// run and save that unchanged value again.
				default:
					break;
				}
				// Persisting here lets checkHostAddr find this choice on a later call. Picking the
				// first entry saves LINE_HOST, which that check then accepts without a prompt.
				SettingAppMrg.setHostAddr(act, HOST);
				// This runs for every pick, including one that reselects the current base, and it
				// runs before the URLs are rebuilt.
				ComveeHttp.clearAllCache(act);
				// The rebuild comes last, once HOST holds the choice, so every derived field and
				// IMAGE_UPLOADER reflect the new base.
				initUrl();
			}
		});
		builder.create().show();
	}
	/**
	 * Reassigns every HOST-derived field, plus IMAGE_UPLOADER, from the current HOST, using the
	 * same suffixes as the declarations except the one noted below. It never touches HOST itself,
	 * so callers assign HOST first. Calling it twice with the same HOST gives the same strings.
	 */
	public static void initUrl(){
		USER_INVITE_NUM = HOST + "/member/getVoucherNum";
		USER_INVITE_CODE = HOST + "/member/invite";
		INDEX_ADVISE = HOST+"/info/getAdvise";
		PAY_RETURN_OPEN_PK = HOST + "/feePackage/openFeePackage";
		PAY_SIGN_TRADE = HOST+"/pay/rSATrade";
		FEE_PACKAGE_CANDO = HOST+"/feePackage/canDoServer";
		FEE_PACKAGE = HOST+"/feePackage/getPackageList";
		DELETE_EXPERT_ORDER = HOST + "/yewd/deleteOrder";
		LOAD_EXPERT_ORDER = HOST + "/yewd/loadUserOrder";
		TEL_EXPERT_ORDER = HOST + "/yewd/addOrder";
		EVALUTE_DATA = HOST + "/grow/enterAssessment";
		PREGNANT_BABYTOREAL = HOST + "/yckz/babyToReal";
		EVALUTE_STARD = HOST+"/grow/loadAssessmentTip";
		MOM_DETAIL = HOST + "/yefx/shareInfo";
		MOM_PRAISE = HOST + "/yefx/addPraiseShare";
		TASK_LIST = HOST + "/yerw/getTaskList";
		TASK_FINISH = HOST + "/yerw/finishTaskF";
		TASK_READ_GUIDE = HOST + "/yerw/readGuideF";
		MOM_MY_ANSWER = HOST + "/yefx/myShareAnswer";
		MOM_MY_POSTS = HOST + "/yefx/myShare";
		MOM_FAV_LIST = HOST + "/yefx/collectShares";
		MOM_FAV = HOST + "/yefx/addCollectShare";
		MOM_SEND_POINT = HOST + "/yefx/share";
		MOM_REPLY1 = HOST + "/yefx/addContinueShare";
		MOM_REPLY = HOST + "/yefx/replyShare";
		MOM_LIST = HOST + "/yefx/shares";
		FIRST_USING = HOST + "/userCenter/firstUsing";
		//医院预约
		CITY_LIST = HOST + "/yygh/loadAreaCity"; //省份城市列表
		ORDER_HOSPITAL_LIST = HOST + "/yygh/getAreaHospList"; //医院列表
		ORDER_HOSPITAL_DETAIL = HOST + "/yygh/getAreaHospInfo"; //医院详情
		ORDER_SPEC_LIST = HOST + "/yygh/getAreaSpecList"; //科室列表
		ORDER_SPEC_DETAIL = HOST + "/yygh/getAreaSpecInfo"; //科室详情
		ORDER_DOCTAL_LIST = HOST + "/yygh/getAreaDocList"; //医生列表
		ORDER_DOCTAL_DETAIL = HOST + "/yygh/getAreaDocInfo"; //医生详情
		ORDER_SOURCE = HOST + "/yygh/getDocSource"; //号源
		ORDER_DOCTAL_STORE = HOST + "/yygh/addRegDoc"; //收藏医生
		ORDER_USER_LIST = HOST + "/yygh/getUsersInfoByComveeui"; //就诊人列表
		ORDER = HOST + "/yygh/bookReg"; //预约挂号
		REMIND_LIST = HOST + "/yytx/remindList";//提醒列表
		REMIND_DELETE = HOST + "/yytx/deleteRemind";
		REMIND_MODIFY = HOST + "/yytx/createAndEditRemindContent";
		REMIND_COMPLETE = HOST + "/yytx/finishRemind";
		REMIND_COMPLETE_CONTENT = HOST + "/yytx/getFinishRemind";//获取已完成内容
		REMIND_GUIDE = HOST + "/yytx/readGuide";//引导接口
		REMIND_GET_SETTING = HOST + "/yytx/loadButton";//获取开关设置
		REMIND_SUBMIT_SETTING = HOST + "/yytx/setButton";//提交开关设置
		REMIND_GETNEED_MYYCREMINDS = HOST + "/yytx/getNeedMyYcReminds"; // 获取最近的提醒
		USER_PWD_SMS = HOST + "/extension/sendMobileCheck";// 发送短信
		CHECK_SMS = HOST + "/member/checkMobileSmsCode";// 验证短信验证码
		FORGET_PWD_SET = HOST + "/extension/userEditPwdFor";
		EXPERT_LIST = HOST + "/doctor/loadAdvisoryList";
		EXPERT_DETAIL = HOST + "/doctor/loadAdvisoryConsult";
		EXPERT_TELL = HOST + "/doctor/tellCounsel";
		USER_CENTER = HOST + "/userCenter/getMyLeyuan";
		PREGNANT_LIST = HOST + "/yckz/loadPrengList";
		PREGNANT_LOG_LIST = HOST + "/yckz/loadPregLogList";
		PREGNANT_STANDARD_DATA_LIST = HOST+ "/yckz/loadStandardDataList";
		PREGNANT_EXPERT_SUGGEST = HOST+ "/yckz/loadSuggestion";
		PREGNANT_LOG_CUD = HOST + "/yckz/pregLogCud";
		PREGNANT_CUD = HOST + "/yckz/pregCud";
		PREGNANT_UPDATE_DEFAULT = HOST+ "/yckz/updateDefaultYc";
		NEWS_LIST = HOST + "/mmbd/getWeekRead";
		LOGIN = HOST + "/member/login";
		SEND_SMS = HOST + "/member/sendMobileRegCheck";//注册发送短信
		REGIST = HOST + "/member/mobileUserReg";
		BIND_PUSH = HOST + "/extension/setPushKey";
		MORE_TEXT_INFO = HOST+"/info/textInfo";//资讯详情
		//问大夫
		ASK_ANSWER_ACCEPT = HOST+"/yewd/answerAccept";//采纳答案
		ASK_QUESTION_INFO = HOST+"/yewd/quesInfo";//问题详情页
		ASK_QUESTION_FAV = HOST+"/yewd/addCollectQuestion";//收藏或取消问题
		ASK_QUESTION_ADD = HOST+"/yewd/addQuestionAdd";//追加评论
		ASK_QUESTION_REPLY = HOST+"/yewd/answer";//回答问题
		ASK_FAV = HOST+"/yewd/collectQuestions";//收藏的问题列表
		ASK_QUESTION_REPEAT = HOST+"/yewd/addContinueQuestion";//追问
		ASK_QUESTION_LIST = HOST+"/yewd/questions";//问题列表
		ASK_QUESTION = HOST+"/yewd/askDoc";
		MORE_ABOUT = HOST + "/extension/getAboutMessage";
		MORE_SUGGEST = HOST + "/extension/upMessage";
		MORE_UPDATE_APP = HOST + "/extension/checkVersion";
		MORE_LOAD_REMIND_SET = HOST+ "/extension/loadRemindSet";
		MORE_MODIFY_REMIND_SET = HOST + "/extension/setRemind";
		MORE_BUSINESS = HOST+ "/extension/getMYLYAboutMessage";
		USER_VIP_INTRODUCE = HOST+ "/userCenter/getVipIntroduce";
		USER_SMS_FOR_VIP = HOST+ "/userCenter/sendMylyDXYZM";
		USER_OPENMYLY_VIP = HOST+ "/userCenter/checkMylyYZM";
		USER_CHANGE_PWD = HOST+ "/extension/userEditPwd";
		USER_SAVE_EDIT = HOST + "/userCenter/userSaveEdit";
		USER_CHECKBIND_MOBILE = HOST + "/userCenter/checkBindingMobile";
		USER_BIND_MOBILE = HOST+ "/userCenter/bindingMobile";
		USER_MY_ASK = HOST + "/yewd/myAsk";
		USER_MY_ANSWER = HOST + "/yewd/userAnswer";
		USER_COLLECT_DOCTORLIST = HOST + "/yygh/collectDoctorList";// 收藏医生列表
		USER_REMOVE_COLLECT_DOCTOR = HOST + "/yygh/removeCollectDoctor";// 移除收藏医生
		USER_GET_ORDER_LIST = HOST + "/yygh/getOrderList";// 获取已预约列表
		USER_CANCEL_ORDER = HOST + "/yygh/cancelBook";// 取消预约
		USER_HEALTHY_TIPS = HOST + "/extension/myHealthyTips";
		UPDATE_USECOUNT = HOST + "/userCenter/updateUseCount";
		PREGNANT_BABYBOWN = HOST + "/yckz/babyBown";
		// This gets the homePageF suffix, not the homePage suffix from its declaration. Its value
		// after any initUrl call therefore differs from its class-load value even when HOST is
		// unchanged.
		INDEX_HOMEPAGE = HOST + "/member/homePageF";
		USER_SHARE_SUCCESS = HOST + "/extension/shareSuccess";
		CURVE_STANDARD_DATA = HOST + "/czqx/loadStandardDatas";
		CURVE_HISTORY_DATA = HOST + "/czqx/loadHistoryRecords";
		CURVE_YCRECORDS_DATA = HOST + "/czqx/loadYcRecords";
		CURVE_ADDF_DATA = HOST + "/grow/insertOrUpdateAssessment";
		CURVE_LOAD_AUTO_DATA = HOST + "/czqx/loadAutoDatas";
		TASK_MAKE_FORTUM = HOST + "/sytask/makeFortum";
		TASK_PRAISE = HOST + "/sytask/praiseTaskOrFortum";
		CURVE_HAS_ASSESS = HOST + "/grow/isHaveAssessment";
		// URI.create throws IllegalArgumentException for a malformed HOST. Because this step runs
		// last, all the fields above are already rebuilt when that happens, and IMAGE_UPLOADER
		// keeps its previous value.
		java.net.URI uri = java.net.URI.create(HOST);
		IMAGE_UPLOADER = uri.getScheme() + "://" + uri.getRawAuthority() + "/fileuploader/uploader.do";
	}
}
