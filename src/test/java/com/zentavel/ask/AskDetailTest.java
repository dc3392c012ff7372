/*
 * Tests the question detail screen against the stub server. Each test seeds the question through
 * call(), as another phone would, opens the ask list, refreshes it so the new question comes
 * first, opens that question and checks both the screen and server.store. Who asks decides what
 * the screen offers: a question from another user shows the answer bar, while one asked by me()
 * hides it and offers accept and follow-up links on answers.
 */
package com.zentavel.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import com.dravaRia.R;
import com.zentavel.imagelook.ImagePagerActivity;
import com.zentavel.model.QuestionInfo;
import com.zentavel.weibo.OnekeyShare;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Json;
import stubserver.Store;

/** The question detail: answering, sharing, favourites, accepting and following up an answer, pictures. */
public class AskDetailTest extends AskTestBase {

	private static final String QUESTION = "宝宝八个月了还不爱吃辅食，怎么办？";

	/** The list refreshed and the newest question of the 备孕 tab opened. */
	private void openNewest() {
		ListView l = list(R.id.listview);
		// The first page of 10 rows must load before the refresh; pulling down then brings the
		// seeded question to the top.
		waitUntil(() -> rows(l) == 10);
		pullDown(l);
		// Reads the data item at the first position after the headers, not the row's view.
		waitUntil(() -> QUESTION.equals(((QuestionInfo) l.getItemAtPosition(l.getHeaderViewsCount())).getAskQuestionInfo()));
		clickRow(l, 0);
		waitFor(AskDetailFragment.class);
		waitUntil(() -> text(R.id.tv_ask_content).equals(QUESTION));
	}

	private Json.Obj question() {
		// Finds the question in the store by its text to get its generated questionId; returns
		// null if no question matches.
		for (Json.Obj q : server.store.questions) {
			if (q.str("questionInfo").equals(QUESTION)) {
				return q;
			}
		}
		return null;
	}

	@Test
	public void answerShareAndFavourite() {
		// Storage is reported as mounted for the share below, whose picture path is checked for a
		// non-empty file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openAskList();
		// Asked by a different user, so the current user may answer and the answer bar shows.
		call(addMother("13700000002", "果果妈妈"), "/yewd/askDoc", "questionContents", QUESTION, "questionType", "1");
		openNewest();
		assertEquals(View.VISIBLE, view(R.id.questionBouttom).getVisibility());

		type(R.id.et_question_edit, "可以试试把辅食做得更软烂一些，少量多次。");
		click(R.id.btn_question_commit);
		waitToast("回答成功");
		waitUntil(() -> rows(list(R.id.list)) == 1);
		assertNotNull(findText(row(list(R.id.list), 0), "可以试试把辅食做得更软烂一些，少量多次。"));
		// The header's answer count follows the new answer.
		assertTrue(text(R.id.tv_ask_time).startsWith("1个回答"));

		// Cleared so the wait below can only end on this share.
		OnekeyShare.lastShared = null;
		row(list(R.id.list), 0).findViewById(R.id.img_share).performClick();
		waitUntil(() -> OnekeyShare.lastShared != null);
		assertEquals("#母婴乐园# " + QUESTION, OnekeyShare.lastShared.getText());
		// with the Weibo picture of the config that the login loaded, saved on the phone
		assertTrue(new File((String) OnekeyShare.lastShared.toMap().get("imagePath")).length() > 0);

		click(R.id.btn_top_right);
		assertEquals("已收藏", text(R.id.btn_top_right));
		waitToast("收藏成功");
		// Favouriting is checked in the server's store, not only on the button.
		assertEquals(1, server.store.favQuestions.size());
		click(R.id.btn_top_right);
		waitToast("取消收藏成功");
		assertEquals("收藏", text(R.id.btn_top_right));
		assertEquals(0, server.store.favQuestions.size());
	}

	@Test
	public void blankAnswerIsRefused() {
		openAskList();
		call(addMother("13700000002", "果果妈妈"), "/yewd/askDoc", "questionContents", QUESTION, "questionType", "1");
		openNewest();

		type(R.id.et_question_edit, "   ");
		click(R.id.btn_question_commit);
		waitToast("回答内容不能为空");
		// No answer to this question's id reached the store.
		assertEquals(0, server.store.answers.stream().filter(a -> a.str("questionId").equals(question().str("questionId"))).count());
	}

	@Test
	public void askerAcceptsAnswerAndFollowsUp() {
		openAskList();
		// me() asks, so the current user is the asker: the answer bar is gone and other users'
		// answers offer 采纳.
		call(me(), "/yewd/askDoc", "questionContents", QUESTION, "questionType", "1");
		Store.User other = addMother("13700000003", "乐乐妈");
		call(other, "/yewd/answer", "questionId", question().str("questionId"), "answerContents", "先从米糊开始慢慢加。");
		openNewest();
		assertEquals(View.GONE, view(R.id.questionBouttom).getVisibility());
		waitUntil(() -> findText(row(list(R.id.list), 0), "采纳") != null);

		findText(row(list(R.id.list), 0), "采纳").performClick();
		waitToast("采纳成功");
		// The accept link disappears once the answer is accepted, and the store then shows
		// questionState 1 and isAccept 1 on the latest answer.
		waitUntil(() -> findText(row(list(R.id.list), 0), "采纳") == null);
		assertEquals("1", question().str("questionState"));
		assertEquals("1", server.store.answers.get(server.store.answers.size() - 1).str("isAccept"));

		findText(row(list(R.id.list), 0), "追问").performClick();
		waitFor(ReplyFragment.class);
		// The follow-up hint names the answerer.
		assertEquals("@乐乐妈:", ((EditText) view(R.id.et_reply)).getHint().toString());
		type(R.id.et_reply, "米糊一天吃几次合适？");
		click(R.id.btn_top_right);
		waitToast("回复成功");
		waitFor(AskDetailFragment.class);
		waitUntil(() -> findText(row(list(R.id.list), 0), "米糊一天吃几次合适？") != null);
		// After returning, the accepted answer still offers no accept link.
		assertNull(findText(row(list(R.id.list), 0), "采纳"));
	}

	@Test
	public void pictureOpensFullScreen() {
		openAskList();
		// putFile returns the key that the question's imgParam refers to as attUrl.
		String key = server.store.putFile("198", "belly.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		call(addMother("13700000002", "果果妈妈"), "/yewd/askDoc", "questionContents", QUESTION, "questionType", "1",
				"imgParam", "[{\"attUrl\":\"" + key + "\",\"isPrivate\":0}]");
		openNewest();
		waitUntil(() -> view(R.id.img0).getVisibility() == View.VISIBLE);

		click(R.id.img0);
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), it.getComponent().getClassName());
		// The pager receives the store's full URL for that key as a one-element list.
		assertEquals(Collections.singletonList(server.store.fileUrl(key)), it.getSerializableExtra("obj"));
		// Building the pager from the same intent checks that it shows exactly one picture.
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, it).setup().get();
		assertEquals(1, ((Gallery) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
