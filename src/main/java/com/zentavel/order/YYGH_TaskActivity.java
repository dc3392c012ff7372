/*
 * Hosts the four-step booking flow (hospital, department, doctor, method) as pages in a ViewPager
 * under four tabs and a sliding cursor image. TaskInfo.progress says how far the user has got:
 * setupFragments builds progress+1 pages, and tabs up to progress open their page. When a fragment
 * reports a choice, showStep1 to showStep3 cut the page list back and append the next step. Opened
 * from the store list, only the method page is shown and the tabs take no clicks. Leaving goes
 * through returnResult or onGoBack, which hand TaskInfo back under "obj".
 */
package com.zentavel.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentavel.framework.ActivityFragmentable;
import com.zentavel.model.TaskInfo;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.ArrayList;

public class YYGH_TaskActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener, ActivityFragmentable {
	/**
	 * Page list shared with pagerAdapter; the showStep methods edit it in place and then notify
	 * the adapter.
	 */
	private ArrayList fragments;
	/**
	 * Index of the page the cursor stands on; moveCursor animates from it and then replaces it.
	 */
	private int currentIndex;
	private ViewPager viewPager;
	/**
	 * Pixels the cursor moves per tab, set in initViews to about a quarter of the screen width.
	 */
	int cursorStep;

	private TaskFragment firstFragment;
	private TaskFragment secondFragment;
	private TaskFragment thirdFragment;
	private TaskFragment fourthFragment;
	private ImageView cursorImage;
	private int cursorWidth;
	private TaskInfo taskInfo;
	private TitleBarView topView;
	private TaskPagerAdapter pagerAdapter;
	private ProgressDialog loadingDialog;
	private boolean fromStore;
	/**
	 * 滑动图片偏移量
	 */
	private int cursorOffset = 0;

	/**
	 * Tab text views in page order: entry i is the tab for page i.
	 */
	final int[] tabIds = { R.id.text0, R.id.text1, R.id.text2, R.id.text3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_yygh_task);

		// The "index" extra picks the starting page; taskInfo must be present because initViews
		// and setupFragments read its progress.
		currentIndex = getIntent().getIntExtra("index", 0);
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("obj");
		fromStore = getIntent().getBooleanExtra("isfromstore", false);

		initViews();
	}

	private void initViews() {
		topView = (TitleBarView) findViewById(R.id.layout_top);
		topView.setTitle("预约挂号");
		topView.setLeftButton(R.drawable.button_back, 0, this);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		cursorImage = (ImageView) findViewById(R.id.cursor);
		fragments = new ArrayList();
		pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Each of the four tabs takes a quarter of the screen, so the cursor is sized to width /
		// 4.
		cursorImage.setLayoutParams(new RelativeLayout.LayoutParams(width / 4, RelativeLayout.LayoutParams.MATCH_PARENT));

		cursorWidth = cursorImage.getMeasuredWidth();
		// Centers the cursor image in its quarter: with width 1080 and cursor 70, offset is (270 -
		// 70) / 2 = 100, and the step below is 100 * 2 + 70 = 270, one tab.
		cursorOffset  = ((width / 4) - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);

		cursorStep = cursorOffset * 2 + cursorWidth;

		// From the store there is only the method page, no page listener and no tab clicks;
		// moveCursor(3) sets currentIndex to 3 before the loop, so tab 3 is always the blue one
		// here.
		if (fromStore) {
			topView.setRightButton("收藏", this);
			fourthFragment = new YYGH_Method();
			fourthFragment.setTaskInfo(taskInfo);
			fragments.add(fourthFragment);
			pagerAdapter.notifyPagesAdded();
			moveCursor(3);

			for (int i = 0; i < tabIds.length; i++) {
				TextView tv = (TextView) findViewById(tabIds[i]);
				if (currentIndex == i) {
					tv.setTextColor(getResources().getColor(R.color.blue));
				} else {
					tv.setTextColor(getResources().getColor(
							R.color.txt_gray));
				}
			}
		} else {

			// Registered before setupFragments so the page change made there updates cursor and
			// tabs.
			viewPager.setOnPageChangeListener(this);

			setupFragments();

			for (int i = 0; i < tabIds.length; i++) {
				((TextView) findViewById(tabIds[i])).setOnClickListener(this);
			}
		}
	}

	/**
	 * 移动滚动条
	 * 
	 * @param newIndex 目标页序号
	 */
	private void moveCursor(int newIndex) {
		/*
		 * 动画效果
		 */
		Animation animation = new TranslateAnimation(cursorStep * currentIndex,
				cursorStep * newIndex, 0, 0);
		// The start position uses the old currentIndex, so it is replaced only after the animation
		// is built: from page 1 to page 3 with step 270 the cursor slides from 270 to 810.
		currentIndex = newIndex;
		// 动画图片在当前效果结束后停留在最后一帧
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorImage.startAnimation(animation);
	}

	private void setupFragments() {
		// Builds pages 0 through progress: progress 2 gives hospital, department and doctor;
		// values above 3 add no further page.
		for (int i = 0; i < this.taskInfo.progress + 1; i++) {
			switch (i) {
			case 0:
				firstFragment = new YYGH_Hospital();
				firstFragment.setTaskInfo(taskInfo);
				fragments.add(firstFragment);
				break;
			case 1:
				secondFragment = new YYGH_KS();
				secondFragment.setTaskInfo(taskInfo);
				fragments.add(secondFragment);
				break;
			case 2:
				thirdFragment = new YYGH_Doctor();
				thirdFragment.setTaskInfo(taskInfo);
				fragments.add(thirdFragment);
				break;
			case 3:
				fourthFragment = new YYGH_Method();
				fourthFragment.setTaskInfo(taskInfo);
				fragments.add(fourthFragment);
				break;
			}
		}

		pagerAdapter.notifyPagesAdded();
		viewPager.setCurrentItem(currentIndex, true);
		// For a non-zero index setCurrentItem changes page and onPageSelected colors the tabs;
		// page 0 is already current, so it is colored here.
		if (currentIndex == 0) {
			highlightTab(currentIndex);
		}
	}

	/**
	 * Selected tab blue, tabs already reached (up to progress) black, the rest gray: with progress
	 * 2 and index 1, tabs 0 and 2 are black and tab 3 gray.
	 */
	private void highlightTab(int index) {
		for (int i = 0; i < tabIds.length; i++) {
			TextView tv = (TextView) findViewById(tabIds[i]);
			if (index == i) {
				tv.setTextColor(getResources().getColor(R.color.blue));
			} else if (i <= taskInfo.progress) {
				tv.setTextColor(Color.BLACK);
			} else {
				tv.setTextColor(getResources().getColor(R.color.txt_gray));
			}
		}
	}

	/**
	 * Returns RESULT_OK with the current TaskInfo but no "towhere", then closes.
	 */
	public void returnResult() {
		Intent data = new Intent();
		data.putExtra("obj", taskInfo);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * 返回预约主页，towhere: 1000 返回, 2000 登录, 3000 我的预约, 4000 确认预约
	 */
	public void onGoBack(int towhere) {
		// 结果在第一次 finish 时已交出（系统如此），之后的调用不再改它
		if (isFinishing())
			return;
		Intent data = new Intent();
		data.putExtra("obj", taskInfo);
		data.putExtra("towhere", towhere);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		moveCursor(index);
		highlightTab(index);
		// Only the method page shows the 收藏 button, which onClick sends to requestToStoreDoctor.
		if (index == 3) {
			topView.setRightButton("收藏", this);
		} else {
			topView.hideRightButton();
		}
	}

	/** 此页不承载其他fragment（如重新登录）：交回预约主页去打开 */
	@Override
	public void toFragment(Fragment fragment, boolean animate, boolean back) {
		onGoBack(2000);
	}

	public void showStep1(TaskInfo tasks) {
		// Setting progress to 1 and trimming to one page drops steps chosen earlier: with four
		// pages, three are removed and the new department page becomes the second.
		this.taskInfo = tasks;
		this.taskInfo.progress = 1;

		secondFragment = new YYGH_KS();
		secondFragment.setTaskInfo(tasks);
		while (fragments.size() > tasks.progress) {
			fragments.remove(fragments.size() - 1);
		}
		fragments.add(secondFragment); // 显示排班
		pagerAdapter.notifyPagesChanged();
		viewPager.setCurrentItem(1, true);
	}

	@Override
	public void showProgressDialog(String msg) {
		// One dialog is created lazily and reused; later calls only change its message, and show
		// is skipped while it is already up.
		if (this.loadingDialog == null) {
			this.loadingDialog = new ProgressDialog(this);
			this.loadingDialog.setCanceledOnTouchOutside(false);
		}
		this.loadingDialog.setMessage(msg);
		if (!this.loadingDialog.isShowing()) {
			this.loadingDialog.show();
		}
	}

	@Override
	public void closeProgressDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	public void showStep2(TaskInfo tasks) {
		this.taskInfo = tasks;
		this.taskInfo.progress = 2;

		thirdFragment = new YYGH_Doctor();
		thirdFragment.setTaskInfo(tasks);
		// Same trimming at progress 2: pages beyond hospital and department are removed before the
		// doctor page is added.
		while (fragments.size() > tasks.progress) {
			fragments.remove(fragments.size() - 1);
		}
		fragments.add(thirdFragment); // 显示确认预约信息
		pagerAdapter.notifyPagesChanged();
		viewPager.setCurrentItem(2, true);
	}

	public void showStep3(TaskInfo tasks) {
		this.taskInfo = tasks;
		this.taskInfo.progress = 3;

		fourthFragment = new YYGH_Method();
		fourthFragment.setTaskInfo(tasks);
		// At progress 3 any old method page is dropped and replaced with a new one bound to tasks.
		while (fragments.size() > tasks.progress) {
			fragments.remove(fragments.size() - 1);
		}
		fragments.add(fourthFragment); // 显示预约 结果页
		pagerAdapter.notifyPagesChanged();
		viewPager.setCurrentItem(3, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a screen started from here returns RESULT_OK, this one closes too.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_top_left:
			returnResult();
			break;
		case R.id.text0:
			// A tab opens its page only once progress has reached it, so tabs for unreached steps
			// do nothing.
			if (this.taskInfo.progress >= 0) {
				viewPager.setCurrentItem(0, true);
			}
			break;
		case R.id.text1:
			if (this.taskInfo.progress >= 1) {
				viewPager.setCurrentItem(1, true);
			}
			break;
		case R.id.text2:
			if (this.taskInfo.progress >= 2) {
				viewPager.setCurrentItem(2, true);
			}
			break;
		case R.id.text3:
			if (this.taskInfo.progress >= 3) {
				viewPager.setCurrentItem(3, true);
			}
			break;
		case R.id.btn_top_right:
			// Null until the method page has been built, so the button does nothing before then.
			if (fourthFragment != null) {
				((YYGH_Method) fourthFragment).requestToStoreDoctor();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Key code 4 goes back to the first page, or returns the result when already there; the
		// key is consumed either way, while other keys get the default handling.
		if (keyCode == 4) {
			if (viewPager.getCurrentItem() == 0) {
				returnResult();
			} else {
				viewPager.setCurrentItem(0, true);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
