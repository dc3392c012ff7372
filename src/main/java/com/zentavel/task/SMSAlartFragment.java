/*
 * Builds a screen with a title bar, a back button and a stack of phone-number input rows that
 * grows to at most five. init sets the title, routes the back button and the add text to onClick,
 * and creates the first row. Each tap on the add text calls createView again. createView counts
 * rows in addNum and shows a toast once five exist. Back navigation goes through
 * FragmentMrg.toBack.
 */
package com.zentavel.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

public class SMSAlartFragment extends BaseFragment implements View.OnClickListener{
    
    private Button btnSave;
    private TextView tvAddPhone;
    private LinearLayout layoutAdd;
    
    /**
     * Number of rows added so far. It starts at 0, so the first createView call from init makes
     * row 1, and it never passes 5.
     */
    private int addNum = 0;
    
    public static SMSAlartFragment newInstance(){
        SMSAlartFragment instance = new SMSAlartFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.task_smsalart, container, false);
        init();
        return mRoot;
    }
    
    private void init(){
        final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("短信提醒");
        mTitleBar.setLeftButton(R.drawable.button_back,0,this);
        tvAddPhone = (TextView) findViewById(R.id.tv_add);
        tvAddPhone.setOnClickListener(this);
        layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
        createView();
        btnSave = (Button) findViewById(R.id.btn_save);
    }
    
    private void createView(){
        // At five rows a toast reports the limit and nothing is added, so a sixth tap leaves
        // addNum at 5.
        if(addNum == 5){
            showToast("最多只能添加5个号码");
        }else{
            addNum ++ ;
            View cView = View.inflate(mContext, R.layout.item_add_phone, null);
            EditText text = (EditText) cView.findViewById(R.id.edt_mobile);
            // Only the first row gets the top-edge background. Rows 2 to 5 get the center
            // background, so the choice depends on the count after the increment.
            if(addNum == 1){
                cView.setBackgroundResource(R.drawable.edt_top_bg);
            }else{
                cView.setBackgroundResource(R.drawable.edt_center_bg);
            }
            layoutAdd.addView(cView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_top_left:
            onBackPress();
            break;
        case R.id.tv_add:
            createView();
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onBackPress() {
        // Pops this fragment through FragmentMrg and returns true both for the title-bar back
        // button and for a system back press routed here.
        FragmentMrg.toBack(this);
        return true;
    }

}
