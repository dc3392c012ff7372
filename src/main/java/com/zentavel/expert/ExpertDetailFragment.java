/*
 * Shows one expert's profile header and a grid of that expert's consultation time slots for one
 * day, and lets the user step day by day from the first-entry date up to six days after the day
 * init ran. On view creation it copies fields from the ExpertInfo given through setExpertInfo and
 * fills the header. It then asks the server which service packages the user can use, and that
 * reply sets VIP status and the remaining consultation count before it chains into the day's
 * schedule request. The schedule reply fills mListItems, which ImageAdapter renders; tapping a
 * slot either opens ConfirmTelFragment or posts an order whose success places a phone call. Every
 * network reply returns through onSussece, routed by the listener number passed with each request,
 * and setExpertInfo must be called before the view is created because init reads expertInfo
 * directly.
 */
package com.zentavel.expert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.ExpertInfo;
import com.zentavel.model.ExpertTimeInfo;
import com.zentavel.model.PackageDetail;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import org.chenai.util.TimeUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertDetailFragment extends BaseFragment implements
        OnHttpListener, View.OnClickListener {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7)
     * maps to index 6.
     */
    private static final String[] WEEK_NAMES = {
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };
    /**
     * isOK holds the date six days after the current day in yyyy-MM-dd form and is the upper bound
     * for toNextDay; isOnduiy equal to "1" selects the online icon; doctorId is sent with every
     * schedule request.
     */
    private String isOnduiy, isGood, doctorId = "", isOK;
    /**
     * Current time to the minute, captured once in init; getView and the slot click compare slots
     * against this snapshot rather than the live clock, so a screen left open keeps classifying
     * slots by the time it was built.
     */
    private String strTime;
    private String URLPHOTO, strDoctorDecs, strHosName,
            strPerBriefIntro, strDoctorSpec, strDocName;
    private Button btnToYesterday, btnToNextday;
    private ImageView expertListUser, expertlistDocOnline;
    private TextView expertlistDocName, recommenddoc_decs, tv_hospital,
            tv_spec, expertlistgood, expertindexweek, expertlistmoney;
    private GridView mGridView;
    private View expertList, expertindexlistbg2, expertindexlistbg;
    private Button expertindexlistbutton;
    private int year, month, day;
    /**
     * Shared scratch calendars reused by getView and the slot click: c1 takes the slot start, c2
     * the slot end, c3 the strTime snapshot; their values are only meaningful right after being
     * set.
     */
    private Calendar c1, c2, c3;
    private LinkedList<ExpertTimeInfo> mListItems = new LinkedList<ExpertTimeInfo>();//存放每天的数据集合
    //当前维护的实例化的时间
    private String curDate1;
    //首次进入时的日期
    private String curDate2;
    private ImageAdapter adapter;
    /**
     * Results of comparing the snapshot with slot start and slot end; overwritten for each slot,
     * so they only hold for the slot just computed.
     */
    private int result1, result2;
    private ArrayList<PackageDetail> pkList = new ArrayList<PackageDetail>();
    /**
     * True until init first runs; when the view is created again the else branch in init keeps
     * curDate1 and curDate2 instead of resetting them to today.
     */
    private boolean mFirstLuanch = true;
    /**
     * phoneNum and the pay fields come from the schedule reply; strIsVip comes from the package
     * reply, where "1" selects the VIP path in the slot click, and stays "0" until then.
     */
    private String phoneNum = "", payCode, payMoney, payUnit, strIsVip = "0";
    /**
     * Number of packages in the last package reply; a non-VIP user with at least one package
     * orders an in-progress slot directly.
     */
    private int tcSerSize = 0;
    /**
     * packageOwnerId of the first package in the last non-empty package reply; the slot click may
     * replace an empty value with "vip".
     */
    private String pkOwnId = "";
    private int pkServerNum = 0;
    /**
     * Default pay texts, replaced in parseExpert by the reply's body and subject, which become
     * empty strings when absent because optString is used.
     */
    private String msgBody = "主任医生电话咨询";
    private String msgSubject = "单次电话咨询服务";

    private ExpertInfo expertInfo;

    private String UserMobile;

    public static ExpertDetailFragment newInstance() {
        ExpertDetailFragment fragment = new ExpertDetailFragment();
        return fragment;
    }

    public void setExpertInfo(ExpertInfo expertInfo) {
        this.expertInfo = expertInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot and findViewById come from BaseFragment, so init must run after the layout is
        // inflated and assigned here.
        mRoot = inflater.inflate(R.layout.expertindex2, container, false);
        init();
        return mRoot;
    }

    private void init() {
        TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("专家首页");
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
        MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
        MainActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
        // Mobile number sent with orders placed from the slot click.
        UserMobile = SettingMrg.getUserMobile(getApplicationContext());
        expertList = findViewById(R.id.expertlist);
        expertList.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.view_grid);
        adapter = new ImageAdapter(getApplicationContext());
        mGridView.setAdapter(adapter);
        // Header and detail-dialog data are copied into fields once here; later changes to
        // expertInfo are not reflected except for the dict code, which is read again on each call.
        doctorId = expertInfo.getPerId();
        URLPHOTO = expertInfo.getPerPhoto();
        strDocName = expertInfo.getPerName();
        strDoctorDecs = expertInfo.getPerPosition();
        strHosName = expertInfo.getPerHospital();
        strDoctorSpec = expertInfo.getPerSpec();
        isOnduiy = String.valueOf(expertInfo.getPerDuty());
        isGood = expertInfo.getPerSpecial();
        strPerBriefIntro = expertInfo.getPerBriefIntro();
        //初始化头部控件
        expertListUser = (ImageView) findViewById(R.id.expertlistuser);
        expertlistDocName = (TextView) findViewById(R.id.recommenddocname);
        recommenddoc_decs = (TextView) findViewById(R.id.recommenddoc_decs);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_spec = (TextView) findViewById(R.id.tv_spec);
        expertlistDocOnline = (ImageView) findViewById(R.id.expertlistonline);
        expertlistgood = (TextView) findViewById(R.id.expertlistgood);
        expertlistmoney = (TextView) findViewById(R.id.expertlistmoney);
        expertindexweek = (TextView) findViewById(R.id.expertindexweek);
        btnToYesterday = (Button) findViewById(R.id.expertindexyesterday);
        btnToYesterday.setOnClickListener(this);
        btnToNextday = (Button) findViewById(R.id.expertindextomorrow);
        btnToNextday.setOnClickListener(this);
        expertindexlistbg = findViewById(R.id.expertindexlistbg);
        expertindexlistbg2 = findViewById(R.id.expertindexlistbg2);
        expertindexlistbutton = (Button) findViewById(R.id.expertindexlistbutton);
        expertindexlistbutton.setOnClickListener(this);
        // Snapshot used for every slot classification until the view is created again.
        strTime = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        c1 = Calendar.getInstance();
        c2 = Calendar.getInstance();
        c3 = Calendar.getInstance();
        // 24 * 60l * 60 * 1000 * 6 is 518,400,000 ms, six days; the long literal 60l makes the
        // product long. If the current day is the 10th, isOK is the 16th, so seven days can be
        // viewed.
        isOK = TimeUtil.fomateTime(System.currentTimeMillis() + 24 * 60l * 60 * 1000 * 6, "yyyy-MM-dd");
        createHeadView();
        // Drops any slots from a previous view before new data arrives.
        mListItems.clear();
        // First creation starts at today and fixes curDate2 as the lower bound for toYesterday.
        if (mFirstLuanch) { // 第一次运行时从今天开始
            curDate1 = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd");
            curDate2 = curDate1;
            checkCandoService();
            mFirstLuanch = false;
        } else {
            checkCandoService();
            // On re-creation the day label is rebuilt from the kept curDate1; if parsing fails
            // timeMillis stays 0, so the label shows the epoch date.
            long timeMillis = 0l;
            try {
                timeMillis = TimeUtil.getUTC(curDate1, "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            expertindexweek.setText(TimeUtil.fomateTime(timeMillis, "MM月dd日")
                    + " " + WEEK_NAMES[dayOfWeek]);
            int i = Integer.valueOf(payMoney) / 100;
            // Shows the remaining count held from the previous package reply until the new one
            // arrives.
            if (pkServerNum > 0) {
                expertlistmoney.setText(String.format("您可使用的剩余咨询次数为%s次", pkServerNum));
                expertlistmoney.setVisibility(View.VISIBLE);
            } else {
                expertlistmoney.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        // Both list backgrounds stay hidden until parseExpert shows exactly one of them.
        expertindexlistbg.setVisibility(View.GONE);
        expertindexlistbg2.setVisibility(View.GONE);
    }

    /**
     * Dict code 1 or 2 selects a comma-joined pair of server codes for the package check; any
     * other value sends no request, so no schedule is loaded through this path.
     */
    private void checkCandoService() {
        int dictCode = expertInfo.getPerDictCode();
        if (dictCode == 1) {
            requestCheckPackage(ParamConfig.ServerCode.ONE_SERVER1 + ","
                    + ParamConfig.ServerCode.TC_SERVER4);
        } else if (dictCode == 2) {
            requestCheckPackage(ParamConfig.ServerCode.ONE_SERVER2 + ","
                    + ParamConfig.ServerCode.TC_SERVER3);
        }
    }

    /**
     * 判断是否是vip，是否可以继续服务
     */
    private void requestCheckPackage(String serverCode) {
        // The dialog opened here is closed by the schedule reply (tag 1), by a package error, or
        // by onFialed; a successful package reply chains into requestExpert without closing it.
        showRequestProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.FEE_PACKAGE_CANDO);
        http.setPostValueForKey("serverCode", serverCode);
        // Tag 6 routes the reply to parseCheckPackageInfo.
        http.setOnHttpListener(6, this);
        http.startAsynchronous();
    }

    /**
     * 专家下单
     */
    private void submitOrder(String pk_own_id, String doc_id, String s_id, String money, String orderNum, String mobile) {
        // Tag 7 routes the reply to parseOrder, which dials phoneNum when the order succeeds.
        showSubmitProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(),
                UrlMrg.TEL_EXPERT_ORDER);
        http.setPostValueForKey("type", "1");
        // The literal "vip" stands for no package owner, and then packageOwnerId is left out of
        // the post; pk_own_id must be non-null here.
        if (!pk_own_id.equals("vip")) {
            http.setPostValueForKey("packageOwnerId", pk_own_id);
        }
        http.setPostValueForKey("docId", doc_id);
        http.setPostValueForKey("docWorkId", s_id);
        http.setPostValueForKey("money", money);
        http.setPostValueForKey("orderNum", orderNum);
        http.setPostValueForKey("mobile", mobile);
        http.setOnHttpListener(7, this);
        http.startAsynchronous();
    }

    /**
     * Fills the header with truncated text: names over 3 chars keep 3 plus "..", hospital over 7
     * and specialty over 6 keep that many plus "...", and "擅长" text over 20 keeps 20 plus "...". A
     * 5-char name shows its first 3 chars followed by "..".
     */
    private void createHeadView() {//添加headview
        // A null field throws inside this block, so every header view after it is left unset and
        // the exception is only printed.
        try {
            MainActivity.IMG_LOADER.display(expertListUser, URLPHOTO);
            if (strDocName.length() > 3) {
                expertlistDocName.setText(strDocName.substring(0, 3) + "..");
            } else {
                expertlistDocName.setText(strDocName);
            }
            recommenddoc_decs.setText(strDoctorDecs);
            if (strHosName.length() > 7) {
                tv_hospital.setText(strHosName.substring(0, 7) + "...");
            } else {
                tv_hospital.setText(strHosName);
            }
            if (strDoctorSpec.length() > 6) {
                tv_spec.setText(strDoctorSpec.substring(0, 6) + "...");
            } else {
                tv_spec.setText(strDoctorSpec);
            }
            // Only "1" shows the online icon; any other duty value shows offline.
            expertlistDocOnline
                    .setImageResource(isOnduiy.equals("1") ? R.drawable.online
                            : R.drawable.offline);
            if (isGood.length() > 20) {
                expertlistgood
                        .setText("擅长：" + isGood.substring(0, 20) + "...");
            } else {
                expertlistgood.setText("擅长：" + isGood);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens no progress dialog itself and relies on the one from requestCheckPackage; tag 1 routes
     * the reply to parseExpert.
     */
    private void requestExpert(String curDate) {
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.EXPERT_DETAIL);
        http.setPostValueForKey("doctorId", doctorId);
        http.setPostValueForKey("dateStr", curDate);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {
        // Routes header taps to the detail dialog, the two arrows to day paging, and both the list
        // button and the title bar back button to leaving the screen.
        switch (v.getId()) {
            case R.id.expertlist:
                showDetailDocInfo();
                break;
            case R.id.expertindexyesterday:
                try {
                    // A ParseException from the stored date only prints, leaving the current day
                    // shown.
                    toYesterday();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expertindextomorrow:
                try {
                    toNextDay();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expertindexlistbutton:
                FragmentMrg.toBack(this);
                break;
            case R.id.btn_top_left:
                onBackPress();
                break;
        }
    }

    /**
     * Shows the full, untruncated name, specialty and introduction in a full-screen dialog; empty
     * specialty or introduction falls back to "暂无信息".
     */
    private void showDetailDocInfo() {
        try {
            Dialog dialg = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            dialg.setContentView(R.layout.window_spec_detail);
            dialg.getWindow().setGravity(Gravity.CENTER);
            dialg.setCanceledOnTouchOutside(true);
            dialg.show();
            // The listener only handles the close button and cancels the dialog it was built for.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    switch (id) {
                        case R.id.btn_close:
                            dialg.cancel();
                            break;
                    }
                }
            };
            View btnClose = dialg.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(onClick);
            TextView tvName = (TextView) dialg.findViewById(R.id.tv_name);
            TextView tvDecs = (TextView) dialg.findViewById(R.id.tv_decs);
            TextView tvContent = (TextView) dialg.findViewById(R.id.tv_content);
            final String name = strDocName;
            final String decs = isGood;
            final String content = strPerBriefIntro;
            tvName.setText(name);
            if (!TextUtils.isEmpty(decs)) {
                // Html.fromHtml colors the label part of the text while the value keeps the
                // default color.
                tvDecs.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生擅长", decs)));
            } else {
                tvDecs.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生擅长", "暂无信息")));
            }
            if (!TextUtils.isEmpty(content)) {
                tvContent.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生简介", content)));
            } else {
                tvContent.setText(Html.fromHtml(String.format("<font color=\"#5dbfef\">%s：</font>%s", "医生简介", "暂无信息")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the slot, remaining count, pay data and package owner to ConfirmTelFragment;
     * isCurTime is true only when the slot has already started.
     */
    private void toAddOrder(ExpertTimeInfo info, int serverNum,
                            String payMoney, String payUnit, String doctorName,
                            String pkOwnId, int dictCode, String subject, String body, boolean isCurTime) {
        ConfirmTelFragment confirTel = ConfirmTelFragment.newInstance(info, serverNum, payMoney, payUnit, doctorName, pkOwnId);
        confirTel.setIsCurTime(isCurTime);
        confirTel.setPayInfo(dictCode, subject, body);
        toFragment(confirTel, true, true);
    }

    /**
     * Pages forward one day unless curDate1 already equals isOK, compared as strings in the same
     * yyyy-MM-dd format.
     */
    private void toNextDay() throws ParseException {
        if (!curDate1.equals(isOK)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(TimeUtil.getUTC(curDate1, "yyyy-MM-dd"));
            // Calendar.add rolls over month and year ends, so the last day of a month becomes the
            // first of the next.
            cal.add(Calendar.DATE, 1);
            curDate1 = TimeUtil
                    .fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd");
            //清空上一天的专家时间段  listView控件visibilty的设置
            mListItems.clear();
            expertindexlistbg.setVisibility(View.GONE);
            expertindexlistbg2.setVisibility(View.GONE);
            requestExpert(curDate1);
        }
    }

    private void toYesterday() throws ParseException {
        // Cannot page before curDate2, the date of first entry.
        if (!curDate1.equals(curDate2)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(TimeUtil.getUTC(curDate1, "yyyy-MM-dd"));
            cal.add(Calendar.DATE, -1);
            curDate1 = TimeUtil
                    .fomateTime(cal.getTimeInMillis(), "yyyy-MM-dd");
            //清空上一天的专家时间段  listView控件visibilty的设置
            mListItems.clear();
            expertindexlistbg.setVisibility(View.GONE);
            expertindexlistbg2.setVisibility(View.GONE);
            requestExpert(curDate1);
        }
    }

    /**
     * Rebuilds curDate1 as yyyy-MM-dd from the year, month and day fields, zero-padding single
     * digits; month 3 and day 7 give "-03-07" after the year. The month is used as stored, with no
     * offset applied.
     */
    public void monthDay() { // 得到mount,day的y的值



        if ((month < 10) && (day < 10)) {

            curDate1 = String.valueOf(year) + "-" + 0 + String.valueOf(month)
                    + "-" + 0 + String.valueOf(day);

        } else if ((month < 10) && (day >= 10)) {

            curDate1 = String.valueOf(year) + "-" + 0 + String.valueOf(month)
                    + "-" + String.valueOf(day);

        } else if ((month >= 10) && (day < 10)) {

            curDate1 = String.valueOf(year) + "-" + String.valueOf(month) + "-"
                    + 0 + String.valueOf(day);

        } else if ((month >= 10) && (day >= 10)) {

            curDate1 = String.valueOf(year) + "-" + String.valueOf(month) + "-"
                    + String.valueOf(day);

        }

    }

    /**
     * Logs the analytics event, starts a direct ACTION_CALL intent, then runs checkCandoService
     * again so the remaining count and schedule are reloaded after the call.
     */
    public void intentTel(String phoneNum) {
        MobclickAgent.onEvent(getActivity(), "212-Call");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
        checkCandoService();
    }

    /**
     * The day label is updated before the result code is checked, so it changes even when the
     * reply is an error.
     */
    private final void parseExpert(byte[] b, boolean fromCache) {
        try {
            long timeMillis = TimeUtil.getUTC(curDate1, "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            expertindexweek.setText(TimeUtil.fomateTime(timeMillis, "MM月dd日")
                    + " " + WEEK_NAMES[dayOfWeek]);
            // Result code 1 is success; any other code goes to the shared error handler.
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONObject jsonObjs = packet.getJSONObject("body");
                msgBody = jsonObjs.optString("body");
                msgSubject = jsonObjs.optString("subject");
                phoneNum = jsonObjs.optString("phoneNum");
                payCode = jsonObjs.optString("payCode").trim();
                payMoney = jsonObjs.optString("payMoney").trim();
                payUnit = jsonObjs.optString("unit").trim();
                int i = Integer.valueOf(payMoney) / 100;
                if (pkServerNum > 0) {
                    expertlistmoney.setText(String.format("您可使用的剩余咨询次数为%s次", pkServerNum));
                    expertlistmoney.setVisibility(View.VISIBLE);
                } else {
                    expertlistmoney.setVisibility(View.GONE);
                }
                // getJSONArray throws when "list" is missing; the catch below then leaves the grid
                // without a refresh.
                JSONArray jsonThemeArray = jsonObjs.getJSONArray("list");
                int len = jsonThemeArray.length();
                // Replaces rather than appends, so repeated replies for a day do not duplicate
                // slots.
                mListItems.clear();
                // A non-empty day shows the slot background and a day with no slots shows the
                // second background.
                if (len != 0) {
                    for (int i1 = 0; i1 < len; i1++) {
                        JSONObject obj = jsonThemeArray.optJSONObject(i1);
                        ExpertTimeInfo info = new ExpertTimeInfo();
                        info.setStrDocrId(obj.optString("docId"));
                        info.setStrPlanDate(obj.optString("planDate"));
                        info.setStrStartTime(obj.optString("startTime"));
                        info.setStrOverTime(obj.optString("endTime"));
                        info.setStrSid(obj.optString("sid"));
                        info.setStrPlanId(obj.optString("planId"));
                        // use and total give the free places as total minus use, which getView and
                        // the click test for being above zero.
                        info.setnHasUse(obj.optInt("use"));
                        info.setnTotal(obj.optInt("total"));
                        mListItems.addLast(info);
                    }
                    adapter.notifyDataSetChanged();
                    expertindexlistbg.setVisibility(View.VISIBLE);
                    expertindexlistbg2.setVisibility(View.GONE);
                } else {
                    expertindexlistbg.setVisibility(View.GONE);
                    expertindexlistbg2.setVisibility(View.VISIBLE);
                }
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // Tags 1 and 7 close the progress dialog; tag 6 leaves it open because its handler chains
        // into the schedule request.
        switch (what) {
            case 1:
                closeProDialog();
                parseExpert(b, fromCache);
                break;
            case 4:
                parseCheckServiceInfo(b, fromCache);
                break;
            case 6:
                parseCheckPackageInfo(b, fromCache);
                break;
            case 7:
                closeProDialog();
                parseOrder(b, fromCache);
                break;
        }
    }

    /**
     * A successful order dials the expert number taken from the last schedule reply.
     */
    private void parseOrder(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                intentTel(phoneNum);
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the list and the summed count on every reply, so the reloads after each call do not
     * accumulate. For two packages with serverNum 3 and 2, pkServerNum becomes 5 and pkOwnId is
     * the first package's owner id.
     */
    private void parseCheckPackageInfo(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONObject jbody = packet.getJSONObject("body");
                strIsVip = jbody.optString("isVip");
                // A missing "list" throws and reaches the catch, which closes the dialog, so the
                // schedule is not requested.
                JSONArray jArray = jbody.getJSONArray("list");
                pkList.clear();
                pkServerNum = 0;
                tcSerSize = jArray.length();
                for (int i = 0; i < tcSerSize; i++) {
                    JSONObject jobt = jArray.optJSONObject(i);
                    PackageDetail pkInfo = new PackageDetail();
                    pkInfo.setPackageName(jobt.optString("packageName"));
                    pkInfo.setPackageOwnerId(jobt.optString("packageOwnerId"));
                    pkInfo.setServerName(jobt.optString("serverName"));
                    pkInfo.setServerNum(jobt.optInt("serverNum"));
                    pkList.add(pkInfo);
                }
                // An empty list leaves pkOwnId at its previous value, initially the empty string.
                for (int j = 0; j < pkList.size(); j++) {
                    pkServerNum = pkServerNum + pkList.get(j).getServerNum();
                    pkOwnId = pkList.get(0).getPackageOwnerId();
                }
                // The schedule is requested only after package data is known, so slot clicks use
                // the current VIP state and count.
                requestExpert(curDate1);
            } else {
                closeProDialog();
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            closeProDialog();
            e.printStackTrace();
        }
    }

    /**
     * Result 1 dials the expert, -3 shows a toast limiting supported phone numbers, -4 is dropped
     * silently, and any other code goes to the shared error handler.
     */
    private void parseCheckServiceInfo(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            int resCode = packet.getResultCode();
            if (resCode == 1) {
                intentTel(phoneNum);
            } else if (resCode == -3) {
                showToast("当前仅支持福建地区联通和电信手机号码！");
            } else if (resCode != -4) {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        closeProDialog();
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public boolean onBackPress() {
        // Returning true marks the back press as handled after leaving this fragment.
        FragmentMrg.toBack(this);
        return true;
    }

    // 为了防止错乱,ViewHolder
    class ViewHolder {
        /**
         * Caches the two views of a grid cell so recycled cells skip findViewById.
         */
        public TextView expertIndexButton, expertIndexTime;
    }

    // GridView时间段适配器
    class ImageAdapter extends BaseAdapter {
        /**
         * Inflater from the application context passed in init.
         */
        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the fragment's mListItems directly, so any change to that list must be
            // followed by notifyDataSetChanged.
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // BaseAdapter's observable throws IllegalArgumentException on a null observer, so null
            // is ignored here.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ExpertTimeInfo info = mListItems.get(position);
            if (convertView == null) {
                // Inflated without a parent, so the layout's root layout params are not applied.
                convertView = mInflater.inflate(R.layout.expertindexlist2, null);
                holder = new ViewHolder();
                holder.expertIndexButton = (TextView) convertView
                        .findViewById(R.id.expertindexlistbutton);
                holder.expertIndexTime = (TextView) convertView
                        .findViewById(R.id.expertindexlisttime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                String PlanDate = info.getStrPlanDate();
                String startTime = info.getStrStartTime();
                String overTime = info.getStrOverTime();
                String time = startTime + "-" + overTime;
                // Joining date and time produces the "yyyy-MM-dd HH:mm" form the parse pattern
                // expects.
                String PlanDate1 = PlanDate + " " + startTime;
                String PlanDate2 = PlanDate + " " + overTime;
                c1.setTimeInMillis(TimeUtil.getUTC(PlanDate1, "yyyy-MM-dd HH:mm"));
                c2.setTimeInMillis(TimeUtil.getUTC(PlanDate2, "yyyy-MM-dd HH:mm"));
                c3.setTimeInMillis(TimeUtil.getUTC(strTime, "yyyy-MM-dd HH:mm"));
                result1 = c3.compareTo(c1);
                result2 = c3.compareTo(c2);
                holder.expertIndexTime.setText(time);
                // 可预约
                if (result1 <= 0) {
                    if ((info.getnTotal() - info.getnHasUse()) > 0) { // 可预约不用变化
                        holder.expertIndexButton.setText("立即预约");
                        holder.expertIndexButton
                                .setBackgroundResource(R.drawable.button_expert_time_bg);
                        holder.expertIndexButton.setTextColor(Color.WHITE);
                    } else { // 预约已满
                        holder.expertIndexButton.setText("预约已满");
                        holder.expertIndexButton
                                .setBackgroundResource(R.drawable.expert_time_bg);
                        holder.expertIndexButton.setTextColor(getResources()
                                .getColor(R.color.black));
                    }
                    // 可以提交订单
                } else if (result1 > 0 && result2 <= 0) {
                    if ((info.getnTotal() - info.getnHasUse()) > 0) {
                        holder.expertIndexButton.setText("立即咨询");
                        holder.expertIndexButton
                                .setBackgroundResource(R.drawable.button_expert_time_bg);
                        holder.expertIndexButton.setTextColor(Color.WHITE);
                    } else { // 预约已满
                        holder.expertIndexButton.setText("预约已满");
                        holder.expertIndexButton
                                .setBackgroundResource(R.drawable.expert_time_bg);
                        holder.expertIndexButton.setTextColor(getResources()
                                .getColor(R.color.black));
                    }
                } else if (result2 > 0) {
                    holder.expertIndexButton.setText("已过期");
                    holder.expertIndexButton
                            .setBackgroundResource(R.drawable.expert_time_bg);
                    holder.expertIndexButton.setTextColor(getResources()
                            .getColor(R.color.black));
                }
                // The position tag is read back by mOnclick to find the slot that was tapped.
                holder.expertIndexButton.setTag(position);
                holder.expertIndexButton.setOnClickListener(mOnclick);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Repeats the getView classification on tap. Before the start every free slot opens
         * ConfirmTelFragment with isCurTime false; during the slot a VIP or a user with packages
         * posts the order at once, others open ConfirmTelFragment with isCurTime true; after the
         * end only a toast is shown.
         */
        View.OnClickListener mOnclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Fetches the slot through the adapter, which returns the mListItems entry at that
                // position.
                ExpertTimeInfo linkedList = (ExpertTimeInfo) mGridView.getAdapter().getItem(position);
                String PlanDate = linkedList.getStrPlanDate();
                String startTime = linkedList.getStrStartTime();
                String overTime = linkedList.getStrOverTime();
                String PlanDate1 = PlanDate + " " + startTime;
                String PlanDate2 = PlanDate + " " + overTime;
                try {
                    c1.setTimeInMillis(TimeUtil.getUTC(PlanDate1,
                            "yyyy-MM-dd HH:mm"));
                    c2.setTimeInMillis(TimeUtil.getUTC(PlanDate2,
                            "yyyy-MM-dd HH:mm"));
                    c3.setTimeInMillis(TimeUtil.getUTC(strTime,
                            "yyyy-MM-dd HH:mm"));
                    result1 = c3.compareTo(c1);
                    result2 = c3.compareTo(c2);
                    if (result1 <= 0) {
                        if ((linkedList.getnTotal() - linkedList.getnHasUse()) > 0) {
                            // A VIP without a package id gets "vip", so submitOrder leaves out
                            // packageOwnerId; the field keeps "vip" until a package reply with at
                            // least one entry replaces it.
                            if (strIsVip.equals("1")) {
                                if (TextUtils.isEmpty(pkOwnId)) {
                                    pkOwnId = "vip";
                                }
                                toAddOrder(linkedList, pkServerNum, payMoney,
                                        payUnit, strDocName, pkOwnId, expertInfo.getPerDictCode(), msgSubject, msgBody, false);
                            } else {
                                if (tcSerSize > 0) {
                                    toAddOrder(linkedList, pkServerNum, payMoney,
                                            payUnit, strDocName, pkOwnId, expertInfo.getPerDictCode(), msgSubject, msgBody, false);
                                } else {
                                    toAddOrder(linkedList, pkServerNum, payMoney,
                                            payUnit, strDocName, pkOwnId, expertInfo.getPerDictCode(), msgSubject, msgBody, false);
                                }
                            }
                        } else {
                            showToast("亲，该时段预约人数已满，无法咨询！");
                        }
                    } else if (result1 > 0 && result2 <= 0) {
                        if ((linkedList.getnTotal() - linkedList.getnHasUse()) > 0) {
                            if (strIsVip.equals("1")) {
                                if (TextUtils.isEmpty(pkOwnId)) {
                                    pkOwnId = "vip";
                                }
                                // Orders with orderNum "1" and the mobile number from settings; a
                                // successful reply dials the expert.
                                submitOrder(pkOwnId, linkedList.getStrDocrId(),
                                        linkedList.getStrSid(), payMoney, "1", UserMobile);
                            } else {
                                if (tcSerSize > 0) {
                                    submitOrder(pkOwnId,
                                            linkedList.getStrDocrId(),
                                            linkedList.getStrSid(), payMoney, "1", UserMobile);
                                } else {
                                    // Without VIP status or packages, an in-progress slot goes
                                    // through the confirmation screen to pay instead of ordering
                                    // directly.
                                    toAddOrder(linkedList, pkServerNum, payMoney,
                                            payUnit, strDocName, pkOwnId, expertInfo.getPerDictCode(), msgSubject, msgBody, true);
                                }
                            }
                        } else {
                            showToast("亲，该时段预约人数已满，无法咨询！");
                        }
                    } else if (result2 > 0) {
                        // Past slots are shown as expired and only give a toast on tap.
                        showToast("亲，该咨询段已过期，无法咨询！");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
