/*
 * Collects free-text contact details plus an age group and a gender picked from two spinners, and
 * saves them as the feedback agent's user info. onCreateView inflates the layout and calls init,
 * which creates the agent, wires the title bar, shows when the info was last saved and fills both
 * spinners. The spinner listeners keep the age and gender fields current. The right title button
 * merges those fields and the text box into the stored contact map and saves it, and both title
 * buttons hide the keyboard and leave through onBackPress.
 */
package com.zentavel.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackContactFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Extra map key that repeats the raw contact text beside the labelled entries written in
	 * onClick.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	
	/**
	 * These are the values saved if no spinner selection has been reported; each listener
	 * overwrites its field with the chosen array entry.
	 */
	private String age="20";
	private String gender="男";
	
	/**
	 * Created in init, so onClick depends on the view having been built first.
	 */
	private FeedbackAgent agent;
	private EditText contactInfoEdit;
	private TextView lastUpdateAtText;
	
	public static FeedbackContactFragment newInstance(){
		FeedbackContactFragment ins = new FeedbackContactFragment();
		return ins;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.umeng_fb_activity_contact, container,false);
		init();
		return mRoot;
	}
	
	private Spinner ageSpinner,genderSpinner;
	private void init() {
		agent = new FeedbackAgent(getActivity());
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("填写联系信息");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("确认",this);
		
		contactInfoEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
		lastUpdateAtText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
		
		// A value of zero or less means no user info has been saved yet, so the row is hidden
		// rather than showing a date for time 0.
		long time = agent.getUserInfoLastUpdateAt();
		if (time > 0) {
			Date date = new Date(time);
			String prefix = getResources().getString(R.string.umeng_fb_contact_update_at);
			lastUpdateAtText.setText(prefix + SimpleDateFormat.getDateTimeInstance().format(date));
			lastUpdateAtText.setVisibility(View.VISIBLE);
		} else {
			lastUpdateAtText.setVisibility(View.GONE);
		}
		UITool.autoOpenInputMethod(getApplicationContext(), contactInfoEdit);
		
		ageSpinner=(Spinner)findViewById(R.id.umeng_fb_age_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.age_group_list, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setAdapter(adapter);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built from this same array resource, so position indexes it
				// directly; for example, position 2 picks the third age group.
				String[]arrStr=getResources().getStringArray(R.array.age_group_list);
				age=arrStr[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {   
			}
	     });
		
		genderSpinner=(Spinner)findViewById(R.id.umeng_fb_gender_spinner);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.gender_group_list, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter2);
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[]arrStr=getResources().getStringArray(R.array.gender_group_list);
				gender=arrStr[position];
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {   
			}
	     });
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			// The keyboard is hidden before leaving because init opened it for the text box.
			UITool.closeInputMethodManager(getApplicationContext(), contactInfoEdit.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:
			UITool.closeInputMethodManager(getApplicationContext(), contactInfoEdit.getWindowToken());
			try {
				// Starts from any stored info so keys from earlier saves survive; a missing info
				// object or contact map is replaced by an empty one.
				UserInfo info = agent.getUserInfo();
				if (info == null){
					info = new UserInfo();
				}
				
				Map<String, String> contact = info.getContact();
				if (null == contact){
					contact = new HashMap<String, String>();
				}
				
				String contact_info = contactInfoEdit.getEditableText().toString();
				
				// Each put replaces any earlier value under the same key, so saving twice keeps
				// only the latest contact text, gender and age group.
				contact.put("联系方式", contact_info);
				contact.put("性别", gender);
				contact.put("年龄", age);
				
				contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
				info.setContact(contact);
				
				agent.setUserInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			onBackPress();
			break;

		default:
			break;
		}
	}
	
}
