/*
 * Single-field editor for the profile's nickname (fromWhere 1) or email (fromWhere 2), with the
 * mode read from the arguments that newInstance sets. init seeds the field from the pending
 * ParamConfig value or the stored SettingMrg value, then opens the keyboard after a delay. On
 * confirm, CheckDataValid trims and checks the text into strName. That value is then written to
 * ParamConfig.usernichen or userEmail for UpdateUserSaveEditFragment to pick up, and nothing is
 * stored in SettingMrg here.
 */
package com.zentavel.center;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 用户资料编辑页面
 *
 */
public class UserEditInfoFragment extends BaseFragment implements View.OnClickListener {

	private EditText edtName;
	/**
	 * 1 means nickname and 2 means email; any other value seeds nothing, skips all checks and
	 * writes nothing on confirm.
	 */
	private int fromWhere;
	/**
	 * Set only by CheckDataValid, so that method must run before strName is read.
	 */
	private String strName;
	
	public static UserEditInfoFragment newInstance(int fromWhere) {
		UserEditInfoFragment instance = new UserEditInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromWhere",fromWhere);
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.grzxupdatemydata2, container,false);
		// Read before init, which branches on it.
		fromWhere = getArguments().getInt("fromWhere");
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("确认", this);
		edtName = (EditText)findViewById(R.id.babayname);
		if(fromWhere == 1){//昵称
			mTitleBar.setTitle("昵称");
			String userNichen = ParamConfig.usernichen;
			if(userNichen.equals("")){
				userNichen = SettingMrg.getUserNichen(mContext); 
			}
			edtName.setText(userNichen);
		}
		if(fromWhere == 2){//邮箱
			mTitleBar.setTitle("邮箱");
			String userEmail = ParamConfig.userEmail;
			if(TextUtils.isEmpty(userEmail)){
				userEmail = SettingMrg.getUserEmailName(mContext);
			}
			edtName.setText(userEmail);
		}
		UITool.setEditWithClearButton(edtName, R.drawable.btn_txt_clear);
		autoOpenInputMethod(getApplicationContext(), edtName , 400);
	}
	
	/**
	 * The focus calls run at once, but the keyboard call waits PendingTime ms on a java.util.Timer
	 * thread. toggleSoftInput flips the keyboard's state, so the keyboard opens only if it is
	 * hidden at that moment.
	 */
	public static void autoOpenInputMethod(final Context context,  View view, int PendingTime) {  
	    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    view.setFocusable(true);  
	    view.requestFocus();  
	    view.setFocusableInTouchMode(true);  
	    Timer timer = new Timer();  
	    timer.schedule(new TimerTask() {  
	      @Override  
	      public void run() {  
	        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
	      
	      }  
	    }, PendingTime);  
	  
	  }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(), edtName.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:
			if(CheckDataValid()){
				if(fromWhere == 1)
					ParamConfig.usernichen = strName;
				if(fromWhere == 2)
					ParamConfig.userEmail = strName;
				UITool.closeInputMethodManager(getApplicationContext(), edtName.getWindowToken());
				onBackPress();
			}
			break;
		}
	}
	
	private String nullToString(String str) {
		String resultStr = "";
		// Null, the literal "null" and blank input all become ""; anything else is trimmed, e.g. "
		// Amy " becomes "Amy".
		if (str != null && !str.equals("null") && !str.trim().equals(""))
			resultStr = str.trim();
		return resultStr;
	}

	/**
	 * The nickname rule here allows no dot (1-8 CJK chars, letters or digits); the email may be
	 * empty or must match the pattern. Errors are shown on the field itself rather than as a
	 * toast.
	 */
	public boolean CheckDataValid() {
		// 判断昵称或邮箱
		boolean result = false;
		strName = nullToString(edtName.getText().toString());
		Boolean isMatch = false;

		String patternEmail = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-]+(\\.[a-zA-Z]+){1,2}$";
		// 中文字母数字
		String patternName = "^[\u4E00-\u9FA5a-zA-Z0-9]{1,8}$";
		// 电话
		String patternMobile = "^[\0-9]{11}$";
		if(fromWhere == 1){//昵称
			if (TextUtils.isEmpty(strName)) {
				UITool.showEditError(edtName,"昵称不能为空!");
				return result;
			} else {
				isMatch = Pattern.matches(patternName, strName);
				if (!isMatch) {
					UITool.showEditError(edtName,"昵称格式长度1-8字符,支持字母、数字或者汉字");
					return result;
				}
			}
		}
		if(fromWhere == 2){//邮箱
			isMatch = Pattern.matches(patternMobile, strName);
			isMatch = Pattern.matches(patternEmail, strName);
			if (!TextUtils.isEmpty(strName) && !isMatch) {
				UITool.showEditError(edtName,"你输入的邮箱格式有误,请重新输入!");
				return result;
			}
		}
		result = true;
		return result;
	}
	
	
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
