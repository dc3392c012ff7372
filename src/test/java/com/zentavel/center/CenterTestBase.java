/*
 * Gives the centre tests the seed account and a way into the personal centre after launch. Its
 * builders put questions and answers straight into the stub server's store, so the centre's lists
 * have data to show. Build a question before its answers, since an answer copies its question's
 * questionId.
 */
package com.zentavel.center;

import android.text.TextUtils;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.tool.SettingMrg;

import stubserver.Json;
import stubserver.Store;

/** Opens the personal centre as the seed user 13800000001 (a baby of 200 days) after her login. */
public abstract class CenterTestBase extends AppTestBase {
	protected Store.User user() {
		return server.store.findUser(SEED_ACCOUNT);
	}

	/** Logs in by the launch path (name and password saved), then taps the home screen's user button. */
	protected PersonalCenterFragment openHub() {
		launchLoggedIn(SEED_ACCOUNT);
		// The hub is tapped only after the default baby saved on the device has a name, so the hub
		// opens with that baby loaded.
		waitUntil(() -> !TextUtils.isEmpty(SettingMrg.getDefBabyInfo(context).getStrBabyName()));
		click(R.id.btn_usercenter);
		return waitFor(PersonalCenterFragment.class);
	}

	/** A question of the user in the ask area's store, as asking it leaves it. */
	protected Json.Obj addQuestion(Store.User asker, String text) {
		// questionTitle repeats the question text, and replyNum is stored as "0" no matter how
		// many answers are added later.
		Json.Obj q = Json.obj().put("questionId", server.store.newId()).put("askUid", asker.id)
				.put("nickName", asker.nickName).put("photoUrl", "").put("questionInfo", text).put("askTime", "2026-01-05 10:00")
				.put("from", "厦门").put("phase", "6个月").put("replyNum", "0").put("isAdviser", "0").put("hasAdviserAns", "0")
				.put("questionState", "0").put("attachmentNum", "0").put("imgList", Json.arr()).put("voiceList", Json.arr())
				.put("questionType", "3").put("questionTitle", text);
		server.store.questions.add(q);
		return q;
	}

	/** An answer to a question in the ask area's store. */
	protected Json.Obj addAnswer(Json.Obj q, Store.User by, String text) {
		// The answer is linked to its question only by copying q's questionId, so q must already
		// hold one.
		Json.Obj a = Json.obj().put("replyId", server.store.newId()).put("questionId", q.str("questionId"))
				.put("userId", by.id).put("answerNickName", by.nickName).put("photoUrl", "").put("ansContent", text)
				.put("ansTime", "2026-01-05 11:00").put("origin", "福州").put("isAdviserAnswer", "0").put("isAccept", "0")
				.put("phase", "孕20周").put("voiceAttachList", Json.arr()).put("continueList", Json.arr());
		server.store.answers.add(a);
		return a;
	}
}
