/*
 * Tests the ask list from end to end: the first-visit guide is dismissed, the 备孕 tab pages 10 rows
 * at a time, the pregnancy tab is switched to, a question from another user appears after a
 * refresh, and its row opens the detail. Rows are read through their QuestionInfo items, so checks
 * do not depend on row layouts.
 */
package com.zentavel.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dravaRia.R;
import com.zentavel.model.QuestionInfo;
import com.zentavel.tool.SettingAppMrg;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The question list: guide, tabs, load more, pull to refresh, a row opens the detail. */
public class AskListTest extends AskTestBase {

	private ListView questions() {
		return list(R.id.listview);
	}

	private String rowText(int index) {
		ListView l = questions();
		// Reads the data item after the headers; index 0 is the newest question.
		return ((QuestionInfo) l.getItemAtPosition(l.getHeaderViewsCount() + index)).getAskQuestionInfo();
	}

	@Test
	public void tabsLoadMoreRefreshAndOpenDetail() {
		openAskList();
		assertEquals("问医生", text(R.id.tv_center));
		assertEquals(View.VISIBLE, view(R.id.anim_layout).getVisibility());
		click(R.id.btn_experise);
		assertEquals(View.GONE, view(R.id.anim_layout).getVisibility());
		// Dismissing the guide is saved as 0 in the app settings.
		assertEquals(0, SettingAppMrg.getFirstAsk(context));

		// 备孕 (first week of pregnancy): 13 seed questions, 10 a page, newest first
		waitUntil(() -> rows(questions()) == 10);
		assertEquals("备孕期间每天运动多久合适？跑步可以吗？", rowText(0));
		// The load-more footer fetches the second page: 3 more rows, 13 in all.
		clickLoadMore(questions());
		waitUntil(() -> rows(questions()) == 13);
		assertEquals("备孕期间需要补充叶酸吗？一般提前多久开始吃比较合适？", rowText(12));

		click(R.id.pregnancy);
		waitUntil(() -> rows(questions()) == 2 && rowText(1).startsWith("怀孕20周"));

		// Asked as another user with questionType 2, the type that appears in the pregnancy tab
		// now shown.
		call(addMother("13700000001", "晴天妈妈"), "/yewd/askDoc", "questionContents", "孕晚期总是睡不好，有什么好办法吗？",
				"questionType", "2", "isAdviser", "0");
		pullDown(questions()); // reloads as many rows as are shown, newest first
		waitUntil(() -> rowText(0).equals("孕晚期总是睡不好，有什么好办法吗？"));
		// Still 2 rows, so the older of the two questions is no longer listed.
		assertEquals(2, rows(questions()));
		assertEquals("亲，有1条新问答哦！", ShadowToast.getTextOfLatestToast());

		clickRow(questions(), 0);
		waitFor(AskDetailFragment.class);
		waitUntil(() -> text(R.id.tv_ask_content).equals("孕晚期总是睡不好，有什么好办法吗？"));
		assertEquals("晴天妈妈", text(R.id.tv_ask_name));
		// A fresh question has no answers yet.
		assertTrue(text(R.id.tv_ask_time).startsWith("0个回答"));
	}
}
