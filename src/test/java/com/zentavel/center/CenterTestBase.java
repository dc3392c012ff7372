package com.zentavel.center;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import org.chenai.util.Util;

import stubserver.Json;
import stubserver.Store;

/** Opens the personal centre as the seed user 13800000001 (a baby of 200 days) after her login. */
public abstract class CenterTestBase extends AppTestBase {
	protected static final String ACCOUNT = "13800000001";
	protected static final String PASSWORD = "abc123";

	protected Store.User user() {
		return server.store.findUser(ACCOUNT);
	}

	/** Logs in by the launch path (name and password saved), then taps the home screen's user button. */
	protected PersonalCenterFragment openHub() {
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, ACCOUNT);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		launch();
		waitFor(IndexFragment.class);
		waitUntil(() -> !TextUtils.isEmpty(SettingMrg.getDefBabyInfo(context).getStrBabyName()));
		click(R.id.btn_usercenter);
		return waitFor(PersonalCenterFragment.class);
	}

	protected View view(int id) {
		return current().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void type(int id, String s) {
		((EditText) view(id)).setText(s);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A question of the user in the ask area's store, as asking it leaves it. */
	protected Json.Obj addQuestion(Store.User asker, String text) {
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
		Json.Obj a = Json.obj().put("replyId", server.store.newId()).put("questionId", q.str("questionId"))
				.put("userId", by.id).put("answerNickName", by.nickName).put("photoUrl", "").put("ansContent", text)
				.put("ansTime", "2026-01-05 11:00").put("origin", "福州").put("isAdviserAnswer", "0").put("isAccept", "0")
				.put("phase", "孕20周").put("voiceAttachList", Json.arr()).put("continueList", Json.arr());
		server.store.answers.add(a);
		return a;
	}
}
