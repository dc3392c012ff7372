/*
 * Shows a four-page swipeable intro on a ViewPager, where each page takes its title, text and
 * background color from the three arrays at the same position. Only the last page shows the start
 * button. Its click reaches this fragment's onClick, which replaces the center pane with the login
 * screen without a back-stack entry, so back cannot return here. Back presses go to
 * MainActivity.tryExit, so two presses within two seconds close the app.
 */
package com.zentavel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.framework.BaseFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.widget.ComveePageAdapter;

/**
 * 第一次运行时的引导页, 最后一页点击"立即体验"回到启动流程
 */
public class GuideFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * TITLES, CONTENTS and COLORS are read at the same index, and TITLES.length sets the page
	 * count, so all three must keep the same length.
	 */
	private static final String[] TITLES = { "孕育任务", "问医生", "成长曲线", "妈妈圈" };
	private static final String[] CONTENTS = {
			"孕期产检、饮食、胎教\n育儿喂养、疫苗、早教\n每天按时提醒",
			"专业医生在线解答孕育问题\n还可预约专家电话咨询",
			"记录宝宝身高体重\n与标准曲线对比，成长一目了然",
			"和千万妈妈一起\n分享孕育心得" };
	private static final int[] COLORS = { 0xFFFF82A9, 0xFF7EC8E3,
			0xFF8BC34A, 0xFFFFA726 };

	public static Fragment newInstance() {
		return new GuideFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_guide, container, false);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new GuidePagerAdapter(inflater));
		return mRoot;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			toFragment(UserLoginFragment.newInstance(1), false, true);
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		((MainActivity) getActivity()).tryExit();
		// Returning true tells MainActivity.onKeyDown that the back key has been consumed.
		return true;
	}

	class GuidePagerAdapter extends ComveePageAdapter {
		private LayoutInflater inflater;

		GuidePagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public View getView(int position) {
			View page = inflater.inflate(R.layout.fragment_guide1, null);
			page.setBackgroundColor(COLORS[position]);
			((TextView) page.findViewById(R.id.tv_title))
					.setText(TITLES[position]);
			((TextView) page.findViewById(R.id.tv_content))
					.setText(CONTENTS[position]);
			// Only the last page gets the button, and its listener is the outer fragment, not the
			// adapter.
			if (position == TITLES.length - 1) {
				View btnStart = page.findViewById(R.id.btn_start);
				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(GuideFragment.this);
			}
			return page;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}
}
