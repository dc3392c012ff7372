/*
 * Tests the ask form. The first test attaches a picture from the gallery, asks a doctor while free
 * quota remains, and checks the stored question, its image file and the return to the list. The
 * second uses up the free consultation with an earlier doctor question through call(), so
 * submitting opens a dialog whose OK leads to the paid packages, and no second question is stored.
 * Both tests reach the form from the ask list through messageexpert.
 */
package com.zentavel.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dravaRia.R;
import com.zentavel.center.ShowAnswerFragment;
import com.zentavel.more.AliPayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;

/** Asking a question: a picture, the doctor quota and, when it is used up, the paid packages. */
public class AskQuestionTest extends AskTestBase {

	private static final String QUESTION = "宝宝五个月，最近晚上总是哭闹，是不是缺钙？";

	private AskQuestionFragment openAskQuestion() {
		openAskList();
		click(R.id.messageexpert);
		return waitFor(AskQuestionFragment.class);
	}

	private RadioButton doctor() {
		return (RadioButton) view(R.id.radio_doc);
	}

	/** A picture chosen in the gallery. */
	private void pickPicture() throws Exception {
		click(R.id.btn_img);
		// The gallery intent must target the external images collection.
		Intent pick = answerGallery(Uri.fromFile(pictureFile()));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
	}

	@Test
	public void askDoctorWithPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openAskQuestion();
		// Waits for the quota text filled in from the server's reply.
		waitUntil(() -> doctor().getText().toString().equals("向医生提问（还剩150个公共咨询号）"));

		type(R.id.ask_question_content_edit, QUESTION);
		pickPicture();
		LinearLayout thumbs = (LinearLayout) view(R.id.layout_img_content);
		// One thumbnail shows once the picked picture has been added.
		waitUntil(() -> thumbs.getChildCount() == 1);
		doctor().setChecked(true);
		click(R.id.btn_top_right);

		waitFor(ShowAnswerFragment.class);
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		Json.Obj q = server.store.questions.get(server.store.questions.size() - 1);
		assertEquals(QUESTION, q.str("questionInfo"));
		// The store records the current user as asker, 1 for a doctor question and the free
		// payment way.
		assertEquals(me().id, q.str("askUid"));
		assertEquals("1", q.str("isAdviser"));
		assertEquals("free", q.str("payWay"));
		assertEquals(1, q.arr("imgList").size());
		// The picture was uploaded: its attUrl names a file in the store.
		assertNotNull(server.store.file(q.arr("imgList").obj(0).str("attUrl")));
		waitUntil(() -> findText(current().getView(), QUESTION) != null); // among "my questions"
		back();
		// waitForOnly also checks that the frame holds the list alone.
		waitForOnly(AskListFragment.class);
	}

	@Test
	public void usedUpQuotaLeadsToPackages() {
		openAskList();
		// isAdviser 1 makes this earlier question a doctor question, which leaves the free count
		// at 0.
		call(me(), "/yewd/askDoc", "questionContents", "宝宝湿疹反反复复，需要用药吗？", "questionType", "3", "isAdviser", "1");
		click(R.id.messageexpert);
		waitFor(AskQuestionFragment.class);
		waitUntil(() -> doctor().getText().toString().equals("向医生提问（您还剩0次免费咨询次数）"));

		type(R.id.ask_question_content_edit, QUESTION);
		doctor().setChecked(true);
		// Reset so that latestDialog below can only be a dialog this click opened.
		ShadowDialog.reset();
		click(R.id.btn_top_right);
		assertNotNull(latestDialog());
		clickInDialog(R.id.btn_ok);
		waitFor(AliPayFragment.class);
		// Still only one question from me: the refused one was not stored.
		assertEquals(1, server.store.questions.stream().filter(q -> q.str("askUid").equals(me().id)).count());
	}
}
