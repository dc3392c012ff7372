/*
 * Builds the personal center screen. It reads the stored default baby record and user settings,
 * fills the profile, baby and pregnancy views, and routes every clickable row to one click
 * handler. After setup, init fires two asynchronous requests. Their replies return through
 * onSussece by listener id: 1 for user-center counts and 2 for the service-package check. That
 * package reply sets isMember and pkStatus, which choose the visible VIP button and are passed on
 * when the member VIP button is tapped. A guide layer is shown while a stored first-visit flag
 * equals 1, and dismissing it clears the flag to 0.
 */
package com.zentavel.center;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.comvee.ui.viewbadger.BadgeView;
import com.zentavel.MainActivity;
import com.zentavel.curve.CurveMainFragment;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.order.OrderMainFragment;
import com.zentavel.registration.HasBabyRegFragment;
import com.zentavel.task.MyTaskListFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {

    private ImageView imgHeadView;

    private View grzxmyhappyplace_user;

    private TextView tvOrderNew, tvCollectNew, tvShareNew, tvAskNew;

    private TextView answerNumText, askNumText, yyNumText, storeNumText;

    private TextView btnVip, btnVip1;

    private View animView;

    /**
     * Copied from the stored default baby record in initCenterData. strBirthday feeds both the
     * pregnancy-week calculation and the task list.
     */
    private String strBabyImgUrl, strBabyName, strBabySex, strBirthday;

    /**
     * ndefStatus picks the branch used throughout; 1 selects the due-date label and task type "1".
     * nIsAlter equal to 0 hides the baby's sex and, with status 0, shows the has-baby button.
     */
    private int ndefStatus, nIsAlter;

    private RoundedImageView imgView;

    /**
     * Set only by the package reply. Until it arrives, tapping the member VIP button passes an
     * empty isMember.
     */
    private String isMember = "", pkStatus = "";

    private DefBabyInfo cData;

    public static PersonalCenterFragment newInstance() {
        PersonalCenterFragment instance = new PersonalCenterFragment();
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before anything else because initCenterData may look up the guide layer and
        // init looks up every view in this layout.
        mRoot = inflater.inflate(R.layout.layout_center, container, false);
        initCenterData();
        init();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        super.onDestroyView();
    }

    /**
     * 孕期相关数据
     */
    private void initCenterData() {
        // The record is read once and kept in fields. Changes made elsewhere show only when the
        // view is rebuilt.
        cData = SettingMrg.getDefBabyInfo(getApplicationContext());
        ndefStatus = cData.getStrStatus();
        strBabyImgUrl = cData.getStrBabyImgUrl();
        strBabyName = cData.getStrBabyName();
        strBabySex = cData.getStrBabySex();
        strBirthday = cData.getStrBabyBirthday();
        nIsAlter = cData.getStrOverdue();

        // 判断是否显示引导页
        if (SettingAppMrg.getFirstCenter(getApplicationContext()) == 1) {
            initAnimView();
        }
    }

    private void initAnimView() {
        // animView stays null unless the guide is shown, which is why both close handlers check
        // it.
        animView = findViewById(R.id.anim_layout);
        animView.setVisibility(View.VISIBLE);
        animView.setOnClickListener(this);

        View vClose = findViewById(R.id.iv_close);
        vClose.setOnClickListener(this);

        TextView tvBody = (TextView) findViewById(R.id.tv_dialog_body);
        // The configured message replaces the layout's body text only when it is non-empty.
        String strMsg = SettingAppMrg.getConfig(getApplicationContext(), "keeper6");
        if (!TextUtils.isEmpty(strMsg)) {
            tvBody.setText(strMsg);
        }

        View btnExperise = findViewById(R.id.btn_experise);
        btnExperise.setOnClickListener(this);
    }

    private void init() {
        // Loading and failure placeholders both use the same default head image for the avatar
        // loaded below.
        MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
        MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
        final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("个人中心");
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
        mTitleBar.setRightButton(R.drawable.button_indextop_right, 0, this);
        final TextView tvNikeName = (TextView) findViewById(R.id.grzxmyhappyplace_name);
        String nikeName = SettingMrg.getUserNichen(getApplicationContext());
        // Names longer than nine characters keep two characters at each end. For example, a
        // ten-character name abcdefghij becomes ab...ij.
        if (nikeName.length() > 9) {
            nikeName = nikeName.substring(0, 2) + "..." + nikeName.substring(nikeName.length() - 2);
        }
        tvNikeName.setText(nikeName);

        imgHeadView = (ImageView) findViewById(R.id.grzxmyhappyplace_header);
        MainActivity.IMG_LOADER.display(imgHeadView, SettingMrg.getUserPhotoUrl(mContext));
        grzxmyhappyplace_user = findViewById(R.id.grzxmyhappyplace_user);

        answerNumText = (TextView) findViewById(R.id.grzxmyplace_myanswer_num);
        askNumText = (TextView) findViewById(R.id.grzxmyplace_myask_num);
        yyNumText = (TextView) findViewById(R.id.grzxmyplace_myyy_num);
        storeNumText = (TextView) findViewById(R.id.grzxmyplace_mysc_num);
        btnVip = (TextView) findViewById(R.id.grzxmyhappyplace_vip);
        btnVip.setOnClickListener(this);
        btnVip1 = (TextView) findViewById(R.id.happyplace_vip);
        btnVip1.setOnClickListener(this);
        View btnVoucher = findViewById(R.id.grzx_voucher);
        btnVoucher.setOnClickListener(this);

        // 宝宝信息
        initBabyInfo();

        View myAskLayout = findViewById(R.id.myhappyplace_my_r1);
        View myAnswerLayout = findViewById(R.id.myhappyplace_my_r2);
        View myAppointmentLayout = findViewById(R.id.myhappyplace_my_r3);
        View myScLayout = findViewById(R.id.myhappyplace_my_r4);

        TextView tvHasBaby = (TextView) findViewById(R.id.btn_hasBaby);

        // Status 0 shows the has-baby button only when nIsAlter is 0. Any other status computes a
        // pregnancy week from the birthday and shows the button for registered users in weeks 32
        // to 40.
        if (ndefStatus == 0) {
            if (nIsAlter == 0) {
                tvHasBaby.setText(getResources().getString(R.string.baby_had_born));
                tvHasBaby.setVisibility(View.VISIBLE);
            }
        } else {
            tvHasBaby.setText(getResources().getString(R.string.baby_has_born));
            int nWeekNum = 0;
            int xcDay = 0;
            xcDay = BabyGrowUtil.dateCompareGetDay(BabyGrowUtil.getCurrentDate(), strBirthday);
            // A day difference from -280 to -1 maps to (xcDay + 280) / 7. For example, -56 gives
            // 224 days and week 32, the first week that shows the button. Values below -280, and
            // values of 0 or more, count as week 40.
            if (xcDay < 0 && xcDay >= -280) {
                int pregnancyDay = xcDay + 280;
                nWeekNum = pregnancyDay / 7;
            } else if (xcDay < -280) {
                nWeekNum = 40;
            } else if (xcDay >= 0) {
                nWeekNum = 40;
            }
            if (nWeekNum >= 32 && nWeekNum <= 40 && ParamConfig.IS_REGISTER_USER) {
                tvHasBaby.setVisibility(View.VISIBLE);
            }
        }

        View babyName = findViewById(R.id.babyname);
        View babySex = findViewById(R.id.babysex);
        View babyBirthday = findViewById(R.id.babybirthday);
        View pregnantTask = findViewById(R.id.pregnant_task);
        View growCurveView = findViewById(R.id.growCurve);
        View order = findViewById(R.id.member_order);
        grzxmyhappyplace_user.setOnClickListener(this);
        myAskLayout.setOnClickListener(this);
        myAnswerLayout.setOnClickListener(this);
        myAppointmentLayout.setOnClickListener(this);
        myScLayout.setOnClickListener(this);
        tvHasBaby.setOnClickListener(this);
        babyName.setOnClickListener(this);
        babySex.setOnClickListener(this);
        babyBirthday.setOnClickListener(this);
        pregnantTask.setOnClickListener(this);
        growCurveView.setOnClickListener(this);
        order.setOnClickListener(this);
        // Both requests start only after every view exists, because their replies write to the
        // count views and VIP buttons.
        requestUserCenter();
        toService();
    }

    /**
     * 宝宝信息显示数据
     */
    private void initBabyInfo() {
        TextView tvBabyBirth = (TextView) findViewById(R.id.tv_baby_birth);
        // Status 1 labels the date as the due date; every other status labels it as the birthday.
        if (ndefStatus == 1) {
            tvBabyBirth.setText("预产期:");
        } else {
            tvBabyBirth.setText("生日:");
        }

        imgView = (RoundedImageView) findViewById(R.id.babyImage);
        imgView.setOval(true);
        // An empty image URL falls back to the bundled baby avatar instead of loading.
        if (!TextUtils.isEmpty(strBabyImgUrl)) {
            MainActivity.mImageLoader.displayImage(strBabyImgUrl, imgView);
        } else {
            imgView.setImageResource(R.drawable.babytouxiang);
        }
        TextView tvBabyName = (TextView) findViewById(R.id.tvBabyName);
        tvBabyName.setText(strBabyName);
        TextView tvBabySex = (TextView) findViewById(R.id.tvBabySex);
        // Sex "1" shows female and "0" shows male. An empty or other value, or nIsAlter of 0,
        // shows unknown.
        if (TextUtils.isEmpty(strBabySex) || nIsAlter == 0) {
            tvBabySex.setText("未知");
        } else {
            if (strBabySex.equals("1")) {
                tvBabySex.setText("女");
            } else if (strBabySex.equals("0")) {
                tvBabySex.setText("男");
            } else {
                tvBabySex.setText("未知");
            }
        }
        TextView tvBabyBirthday = (TextView) findViewById(R.id.babybirthdaytext);
        // An empty birthday leaves the layout's own text in place.
        if (!TextUtils.isEmpty(strBirthday)) {
            tvBabyBirthday.setText(strBirthday);
        }
    }

    /**
     * 用户中心
     */
    private void requestUserCenter() {
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_CENTER);
        // Listener id 1 routes the reply to parseUserCenter.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * 判断用户服务状态
     */
    private void toService() {
        // Joins fourteen service codes into one comma-separated string: three ONE codes and eleven
        // TC codes. One request then checks all of them.
        String serverCode = ParamConfig.ServerCode.ONE_SERVER1 + "," + ParamConfig.ServerCode.ONE_SERVER2 + ","
                + ParamConfig.ServerCode.ONE_SERVER3 + "," + ParamConfig.ServerCode.TC_SERVER1 + ","
                + ParamConfig.ServerCode.TC_SERVER2 + "," + ParamConfig.ServerCode.TC_SERVER3 + ","
                + ParamConfig.ServerCode.TC_SERVER4 + "," + ParamConfig.ServerCode.TC_SERVER5 + ","
                + ParamConfig.ServerCode.TC_SERVER6 + "," + ParamConfig.ServerCode.TC_SERVER7 + ","
                + ParamConfig.ServerCode.TC_SERVER8 + "," + ParamConfig.ServerCode.TC_SERVER9 + ","
                + ParamConfig.ServerCode.TC_SERVER10 + "," + ParamConfig.ServerCode.TC_SERVER11;
        requestCheckPackage(serverCode);
    }

    /**
     * 是否购买相关课程
     */
    private void requestCheckPackage(String serverCode) {
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.FEE_PACKAGE_CANDO);
        // Listener id 2 routes the reply to parseService.
        http.setPostValueForKey("serverCode", serverCode);
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // * 引导页关闭操作
            case R.id.iv_close:
                // Both dismiss paths hide the guide and store 0, so initCenterData skips the guide
                // on later visits.
                if (animView != null) {
                    animView.setVisibility(View.GONE);
                    SettingAppMrg.setFirstCenter(getApplicationContext(), 0);
                }
                break;
            case R.id.btn_experise:
                if (animView != null) {
                    animView.setVisibility(View.GONE);
                    SettingAppMrg.setFirstCenter(getApplicationContext(), 0);
                }
                break;
            case R.id.grzxmyhappyplace_user:
                toFragment(UpdateUserSaveEditFragment.newInstance(), true, true);
                break;
            case R.id.grzxmyhappyplace_vip:
                MobclickAgent.onEvent(mContext, "401_VIP");
                ((MainActivity) getActivity()).toServiceInfo(true, true, false, 0);
                break;
            // 会员Vip
            case R.id.happyplace_vip:
                MobclickAgent.onEvent(mContext, "401_VIP");
                // Falls back to the login name when no mobile number is stored. isMember is
                // whatever the package reply set, or empty if it has not arrived.
                String strMobile = SettingMrg.getUserMobile(getApplicationContext());
                if (TextUtils.isEmpty(strMobile)) {
                    strMobile = SettingMrg.getLoginName(getApplicationContext());
                }
                ((MainActivity) getActivity()).toPackageVipInfo(true, true, false, strMobile, isMember);
                break;

            // * 代金券页面
            case R.id.grzx_voucher:
                ((MainActivity) getActivity()).toVoucherInfo(true, true, false);
                break;

            // * 我的问答
            case R.id.myhappyplace_my_r1:
                MobclickAgent.onError(mContext, "403-MyQA");
                toFragment(ShowAnswerFragment.newInstance(), true, true);
                break;

            // * 我的发帖
            case R.id.myhappyplace_my_r2:
                MobclickAgent.onError(mContext, "404-MyPosts");
                toFragment(ShareFragment.newInstance(), true, true);
                break;

            // * 我的预约
            case R.id.myhappyplace_my_r3:
                MobclickAgent.onError(getActivity(), "410-MyAppointment");
                toFragment(ShowReservationFragment.newInstance(1), true, true);
                break;

            // * 我的收藏
            case R.id.myhappyplace_my_r4:
                // 页面跳转
                MobclickAgent.onError(mContext, "405-MyCollection");
                toFragment(ShowFavFragment.newInstance(), true, true);
                break;

            // * 宝宝信息
            case R.id.babyname:
                // The name, sex and birthday rows all open the same edit screen.
                toFragment(ModifyBabyFragment.newInstance(), true, true);
                break;
            case R.id.babysex:
                toFragment(ModifyBabyFragment.newInstance(), true, true);
                break;
            case R.id.babybirthday:
                toFragment(ModifyBabyFragment.newInstance(), true, true);
                break;

            // * 我的任务
            case R.id.pregnant_task:
                MobclickAgent.onError(mContext, "408-MyMission");
                MyTaskListFragment taskList = MyTaskListFragment.newInstance();
                // Only status 1 gets task type "1"; status 0 and every other value get "2".
                if (ndefStatus == 0) {
                    taskList.setTaskInitData("2", ndefStatus, strBirthday);
                } else if (ndefStatus == 1) {
                    taskList.setTaskInitData("1", ndefStatus, strBirthday);
                } else {
                    taskList.setTaskInitData("2", ndefStatus, strBirthday);
                }
                toFragment(taskList, true, true);
                break;

            // * 成长曲线
            case R.id.growCurve:
                MobclickAgent.onError(mContext, "407-Curve");
                toFragment(CurveMainFragment.newInstance(), true, true);
                break;

            // 我的订单
            case R.id.member_order:
                toOrder();
                break;

            // 该月宝宝信息
            case R.id.btn_hasBaby:
                // Status 0 opens the registration screen with first argument 6. Other statuses log
                // the birth event and pass 5.
                if (ndefStatus == 0) {
                    // 修改为已出生
                    toFragment(HasBabyRegFragment.newInstance(6, 2), true, true);
                } else {
                    // 进入新的注册页面---已出生注册页面
                    MobclickAgent.onEvent(getActivity(), "409-Birth");
                    toFragment(HasBabyRegFragment.newInstance(5, 2), true, true);
                }
                break;

            // * 左上角点击事件
            case R.id.btn_top_left:
                onBackPress();
                break;

            case R.id.btn_top_right:
                // If the right-hand data check fails, the data is refreshed first. The secondary
                // menu opens in both cases.
                if (((MainActivity) getActivity()).getRgithFragment().checkRightData()) {
                    ((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
                } else {
                    ((MainActivity) getActivity()).updateRightData();
                    ((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入订单页面
     */
    private void toOrder() {
        // 友盟
        MobclickAgent.onEvent(getActivity(), "503-Register");
        MobclickAgent.onEvent(getActivity(), "412-Register");
        toFragment(OrderMainFragment.newInstance(), true, true);
    }

    @Override
    public boolean onBackPress() {
        FragmentMrg.toBack(this);
        return true;
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // Dispatches on the listener id set when each request was built; unknown ids are ignored.
        switch (what) {
            case 1:
                parseUserCenter(b, fromCache);
                break;
            case 2:
                parseService(b, fromCache);
                break;
            default:
                break;
        }
    }

    /**
     * 是否购买服务包
     */
    private void parseService(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            // A result code other than 1 goes to the error control. Exceptions are only printed,
            // so the buttons keep their previous visibility.
            if (packet.getResultCode() == 1) {
                JSONObject jsonBody = packet.getJSONObject("body");
                isMember = jsonBody.optString("isVip");
                pkStatus = jsonBody.optString("statu");
                // Member flag "1", or package status "2", shows btnVip1 and hides btnVip. Any
                // other pair of values shows btnVip instead.
                if (isMember.equals("1")) {
                    btnVip.setVisibility(View.GONE);
                    btnVip1.setVisibility(View.VISIBLE);
                } else if (pkStatus.equals("2")) {
                    btnVip.setVisibility(View.GONE);
                    btnVip1.setVisibility(View.VISIBLE);
                } else {
                    btnVip.setVisibility(View.VISIBLE);
                    btnVip1.setVisibility(View.GONE);
                }
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUserCenter(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                JSONObject obj = packet.getJSONObject("body");
                obj.optInt("appointNum");
                obj.optInt("answerNum");
                obj.optInt("collectNum");
                obj.optInt("askNum");
                obj.optString("nickName");
                // 新增
                int newAskNum = obj.optInt("newYewd");
                int newAnswerNum = obj.optInt("newYefx");
                int newAppointNum = obj.optInt("newAppoint");
                int newCollectNum = obj.optInt("newCollect");

                checkNewView(askNumText, newAskNum);
                checkNewView(answerNumText, newAnswerNum);
                checkNewView(yyNumText, newAppointNum);
                checkNewView(storeNumText, newCollectNum);
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Closes any progress dialog before reporting the network error code.
        closeProDialog();
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
    }

    private void checkNewView(View target, int count) {
        // Zero or negative counts add nothing. Each positive count creates a new BadgeView holding
        // a single space, on every call.
        if (count > 0) {
            BadgeView badge = new BadgeView(getApplicationContext(), target);

            badge.setText(" ");

            badge.setTextSize(8.0F);

            badge.setBadgePosition(2);

            badge.show();
        }
    }

}
