/*
 * Registers a mobile number for the user: it shows the stored number, checks the typed number,
 * asks the server to send an SMS code, then submits the number and code together. Both check
 * methods copy the typed text into strTelValue (and strYzmValue), and the request methods post
 * those fields, so a check must run right before each request. Responses return through onSussece
 * or onFialed, where request id 1 means the code request and id 2 means the bind request. When
 * binding succeeds, the number is saved through SettingMrg and the fragment goes back.
 */
package com.zentavel.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.regex.Pattern;

import org.chenai.util.StringUtil;

/**
 * 关联手机
 * @Path com.zentavel.center.ConnectTelFragment.java
 */
public class ConnectTelFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
   

    /**
     * The phone input. Both check methods read it, and its window token is used to hide the
     * keyboard on every click.
     */
    private EditText telEdit;
    private EditText yzmEdit;
    /**
     * Set only by CheckValidPhoneAndCode, and only after the phone number has passed, so it holds
     * the code from the latest submit attempt.
     */
    private String strYzmValue;
    /**
     * Holds the number from the most recent check. parseBindMobile saves this value, not the
     * current text of the field.
     */
    private String strTelValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.grzxconnecttel, container, false);
        // Runs after the layout is inflated into mRoot, because init looks up views from that
        // layout.
        init();

        return mRoot;
    }

    private void init() {
        TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("登记手机");
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

        String strUserMobile = SettingMrg.getUserMobile(getApplicationContext());

        TextView tvTelText = (TextView) findViewById(R.id.grzxconnecttel_tel);
        tvTelText.setText(strUserMobile);
        // A stored number of length zero makes the label show a not-yet-registered message instead
        // of an empty line.
        if (strUserMobile.length() <= 0) {
            tvTelText.setText("尚未登记手机号");
        }

        telEdit = (EditText) findViewById(R.id.grzxconnecttel_teltext);
        if (strUserMobile.length() <= 0) {
            SettingMrg.getLineNo(getApplicationContext());
        }

        yzmEdit = (EditText) findViewById(R.id.grzxconnecttel_yzmtextputin);

        View btnSubmit = findViewById(R.id.grzxconnecttel_submit);
        btnSubmit.setOnClickListener(this);

        View btnYzm = findViewById(R.id.grzxconnecttel_yzmpic);
        btnYzm.setOnClickListener(this);
        
        // Opens the keyboard on the phone field so the user can start typing at once.
        UITool.autoOpenInputMethod(getApplicationContext(), telEdit);
    }

    /**
     * 请求发送验证码
     */
    private void requestCheckYZM() {
        showSubmitProDialog();

        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_CHECKBIND_MOBILE);
        http.setPostValueForKey("mobile", strTelValue);
        // Id 1 makes onSussece send the reply to parseCheckYZM.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * 检验验证码
     */
    private void checkValidCode() {
        showProDialog("绑定号码中,请稍侯...");

        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_BIND_MOBILE);
        http.setPostValueForKey("mobile", strTelValue);
        http.setPostValueForKey("smsValidCode", strYzmValue);
        // Id 2 makes onSussece send the reply to parseBindMobile.
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {
        // Each button case hides the keyboard before it validates or navigates. A failed check
        // only shows a toast and sends no request.
        switch (v.getId()) {
        case R.id.grzxconnecttel_yzmpic:
            // 验证
            UITool.closeInputMethodManager(getApplicationContext(), telEdit.getWindowToken());
            if (CheckValidPhone()) {
                requestCheckYZM();
            }
            break;
        case R.id.grzxconnecttel_submit:
            // 检查验证码是否在服务器上是一致
            UITool.closeInputMethodManager(getApplicationContext(), telEdit.getWindowToken());
            if (CheckValidPhoneAndCode()) {
                checkValidCode();
            }
            break;
        case R.id.btn_top_left:
            UITool.closeInputMethodManager(getApplicationContext(), telEdit.getWindowToken());
            FragmentMrg.toBack(this);
            break;
        default:
            break;
        }
    }

    /**
     * 检查手机号是否有效
     */
    public boolean CheckValidPhone() {
        strTelValue = telEdit.getText().toString();
        strTelValue = StringUtil.nullToString(strTelValue);
        boolean bResult = true;

        // Accepts exactly eleven ASCII digits. For example, "13800000000" passes, while a
        // ten-digit number or one with a leading "+" fails.
        String patternTel = "^[0-9]{11}$"; // 正则表达式

        // 检查号码是否为空
        if (TextUtils.isEmpty(strTelValue)) {
            showToast("手机号码不能为空!");
            bResult = false;
        } else {
            // 再检查11位数字
            bResult = Pattern.matches(patternTel, strTelValue);
            if (!bResult) {
                showToast("手机号为11位数字!");
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * 检查手机号和验证串是不是有效
     */
    public boolean CheckValidPhoneAndCode() {
        // Runs the same phone check as CheckValidPhone. The code field is read only once the phone
        // passes, and the code is checked only for being non-empty, not for its format.
        boolean bResult = true;

        String patternTel = "^[0-9]{11}$"; // 正则表达式
        strTelValue = telEdit.getText().toString();
        strTelValue = StringUtil.nullToString(strTelValue);

        // 检查号码是否为空
        if (TextUtils.isEmpty(strTelValue)) {
            showToast("手机号码不能为空!");
            bResult = false;
        } else {
            // 再检查11位数字
            bResult = Pattern.matches(patternTel, strTelValue);
            if (!bResult) {
                showToast("手机号为11位数字!");
                bResult = false;
            } else {
                strYzmValue = yzmEdit.getText().toString();
                strYzmValue = StringUtil.nullToString(strYzmValue);
                if (TextUtils.isEmpty(strYzmValue)) {
                    showToast("验证码不能为空!");
                    bResult = false;
                }
            }
        }
        return bResult;
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        closeProDialog();
        // A what value other than 1 or 2 only closes the dialog.
        switch (what) {
        case 1:
            parseCheckYZM(b, fromCache);
            break;
        case 2:
            parseBindMobile(b, fromCache);
            break;
        }
    }

    /**
     * 解析绑定手机是否成功
     */
    private void parseBindMobile(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            // Result code 1 counts as success. Any other code goes to ComveeHttpErrorControl, and
            // the user stays on this screen.
            if (packet.getResultCode() == 1) {
                SettingMrg.setUserMobile(getApplicationContext(), strTelValue);
                showToast("绑定手机成功!");
                FragmentMrg.toBack(this);
                return;
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析发送验证码是否成功
     */
    private void parseCheckYZM(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            // On success the user stays here to type the received code and then press submit.
            if (packet.getResultCode() == 1) {
                showToast("发送成功,请查收短信!");
                return;
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Failures from either request are handled the same way, with no retry; the error code is
        // passed to the shared error handler.
        closeProDialog();
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
    }
}
