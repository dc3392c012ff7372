/*
 * Exercises the centre's list screens: my questions and answers, my posts and replies, favourites
 * and bookings. Their data is put in the stub server's store before the hub opens. Each test opens
 * a tab, waits for the screen's own rows to reach a count, and checks the model objects taken from
 * the adapter. Where a row is tapped or deleted, it then checks the next screen or the store. The
 * title bar's right button switches delete mode, which must be on before a row's delete icon
 * shows.
 */
package com.zentavel.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravaRia.R;
import com.zentavel.ask.AskDetailFragment;
import com.zentavel.model.MomInfo;
import com.zentavel.model.QuestionInfo;
import com.zentavel.model.ReservationInfo;
import com.zentavel.model.TaskInfo;
import com.zentavel.model.TelBookingInfo;
import com.zentavel.mothercircle.MomDetailFragment;
import com.zentavel.order.YYGH_TaskActivity;

import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

public class MyListsTest extends CenterTestBase {

	private ListView list() {
		return (ListView) view(R.id.listview);
	}

	/** The screen's own adapter (without the list's header and footer). */
	private ListAdapter rows() {
		// Unwraps the HeaderViewListAdapter so counts and items skip the header and footer rows;
		// the cast holds only while the list has a header or footer.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private Store.User other() {
		return server.store.findUser("13800000002");
	}

	@Test
	public void myQuestionsAndAnswers() {
		// Her question is answered by the other user, and the other user's question is answered by
		// her, so each tab must show exactly one of them.
		Json.Obj mine = addQuestion(user(), "宝宝六个月了还不会翻身正常吗？");
		addAnswer(mine, other(), "多让宝宝趴着练习。");
		Json.Obj hers = addQuestion(other(), "孕晚期腿抽筋怎么办？");
		addAnswer(hers, user(), "睡前热敷小腿，记得补钙。");
		openHub();
		click(R.id.myhappyplace_my_r1);
		waitFor(ShowAnswerFragment.class);
		waitUntil(() -> rows().getCount() == 1);
		QuestionInfo q = (QuestionInfo) rows().getItem(0);
		assertEquals("宝宝六个月了还不会翻身正常吗？", q.getAskQuestionInfo());
		// The stored question says replyNum "0", so the 1 shown here comes from the answer added
		// above, not from the stored field.
		assertEquals("1", q.getAskReplyNum());
		// Once she has opened the list, no unseen count under newYewd is left for her.
		assertEquals(0, server.store.count("newYewd", user()));

		click(R.id.myanswer);
		waitUntil(() -> rows().getCount() == 1);
		QuestionInfo a = (QuestionInfo) rows().getItem(0);
		assertEquals("睡前热敷小腿，记得补钙。", a.getAskAnsContent());
		assertEquals("孕晚期腿抽筋怎么办？", a.getAskQuestionInfo());

		// Tapping her answer opens the question it belongs to.
		clickRow(list(), 0);
		waitFor(AskDetailFragment.class);
	}

	@Test
	public void myPostsAndReplies() {
		openHub();
		click(R.id.myhappyplace_my_r2);
		waitFor(ShareFragment.class);
		waitUntil(() -> rows().getCount() == 2); // her two seed posts, newest first
		assertTrue(((MomInfo) rows().getItem(0)).getContent().startsWith("宝宝这几天晚上总是醒"));
		// The same holds for the posts list under newYefx.
		assertEquals(0, server.store.count("newYefx", user()));

		click(R.id.myanswer);
		waitUntil(() -> rows().getCount() == 1);
		MomInfo reply = (MomInfo) rows().getItem(0);
		assertTrue(reply.getAskContent().startsWith("我当时每天一杯牛奶"));
		assertEquals("准妈妈", reply.getName());

		clickRow(list(), 0);
		waitFor(MomDetailFragment.class);
	}

	/** Three tabs; delete mode un-collects the tapped item on the server and in the list. */
	@Test
	public void favouritesWithDeleteMode() {
		// One favourite of each kind, all hers; the posts tab uses the first seed post.
		Json.Obj q = addQuestion(other(), "孕晚期腿抽筋怎么办？");
		server.store.favQuestions.add(Json.obj().put("userId", user().id).put("questionId", q.str("questionId")));
		Json.Obj post = server.store.posts.get(0);
		server.store.favPosts.add(Json.obj().put("userId", user().id).put("shareId", post.str("shareId")));
		server.store.favDoctors.add(Json.obj().put("userId", user().id).put("doctorID", "D1").put("doctorName", "林医生")
				.put("hospitalName", "妇幼保健院").put("departmentName", "儿科").put("docPosition", "主任医师"));
		openHub();
		click(R.id.myhappyplace_my_r4);
		waitFor(ShowFavFragment.class);
		waitUntil(() -> rows().getCount() == 1);
		assertEquals("孕晚期腿抽筋怎么办？", ((QuestionInfo) rows().getItem(0)).getAskQuestionInfo());

		// Delete icons stay hidden until delete mode is switched on.
		assertEquals(View.GONE, row(list(), 0).findViewById(R.id.iv_del).getVisibility());
		click(R.id.btn_top_right);
		View del = row(list(), 0).findViewById(R.id.iv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitUntil(() -> rows().getCount() == 0);
		// Tapping the icon removes the favourite from the server, not only the row, and the empty
		// list shows its hint.
		assertEquals(0, server.store.favQuestions.size());
		assertEquals("收藏问答吧~", text(R.id.tvrecordtips));

		click(R.id.myposts);
		waitUntil(() -> rows().getCount() == 1);
		assertEquals(post.str("shareDescribe"), ((MomInfo) rows().getItem(0)).getContent());

		click(R.id.mydoctor);
		waitUntil(() -> rows().getCount() == 1);
		clickRow(list(), 0); // the doctor's booking steps
		// The tap starts YYGH_TaskActivity for a result, with the doctor passed as a TaskInfo
		// under "obj".
		Intent it = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(YYGH_TaskActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("林医生", ((TaskInfo) it.getSerializableExtra("obj")).dName);
		click(R.id.btn_top_right);
		// Doctor rows use btn_del, not iv_del, as their delete control.
		row(list(), 0).findViewById(R.id.btn_del).performClick();
		waitUntil(() -> rows().getCount() == 0);
		assertEquals(0, server.store.favDoctors.size());
		// The post favourite is still there, so each delete removed only its own tab's item.
		assertEquals(1, server.store.favPosts.size());
	}

	/** A phone booking and a hospital registration, each opened and cancelled; gone on return. */
	@Test
	public void bookingsCancelled() {
		// The phone booking shows on the first tab; the hospital registration only under
		// my_order_paper.
		server.store.telOrders.add(Json.obj().put("orderId", "T1").put("userId", user().id).put("doctorName", "王医生")
				.put("docHospital", "妇幼保健院").put("docDepart", "产科").put("planDate", "2026-02-01")
				.put("startTime", "09:00").put("endTime", "09:30").put("unit", "30元/次").put("mobile", SEED_ACCOUNT));
		server.store.hospitalOrders.add(Json.obj().put("RegNoteId", "R1").put("userId", user().id).put("DocName", "林医生")
				.put("HostName", "儿童医院").put("depName", "儿科").put("preDate", "2026-02-03").put("RegName", "上午")
				.put("waitTime", "08:30-09:00").put("UserName", "小雨妈妈").put("paperId", "350203199001011234"));
		openHub();
		click(R.id.myhappyplace_my_r3);
		waitFor(ShowReservationFragment.class);
		waitUntil(() -> rows().getCount() == 1);
		clickRow(list(), 0);
		waitFor(TelOrderDetailFragment.class);
		assertEquals("王医生", text(R.id.tv_doc));
		click(R.id.btn_cancel);
		waitForDialog(R.id.btn_ok); // 退订成功
		clickInDialog(R.id.btn_ok);
		// Cancelling in the detail screen removes the order from the store, and the list is empty
		// when shown again.
		assertTrue(server.store.telOrders.isEmpty());
		waitFor(ShowReservationFragment.class);
		assertEquals(0, rows().getCount());
		assertEquals("您还未预约咨询~", text(R.id.tvrecordtips));

		click(R.id.my_order_paper);
		waitUntil(() -> rows().getCount() == 1);
		assertEquals("林医生", ((ReservationInfo) rows().getItem(0)).getDocName());
		clickRow(list(), 0);
		waitFor(ReservationDetailFragment.class);
		assertEquals("R1", text(R.id.tv_noteid));
		assertEquals("08:30-09:00", text(R.id.tv_time));
		assertEquals("上午", text(R.id.tv_src));
		click(R.id.btn_cancel);
		waitForDialog(R.id.btn_ok); // 退订成功
		clickInDialog(R.id.btn_ok);
		assertTrue(server.store.hospitalOrders.isEmpty());
		waitFor(ShowReservationFragment.class);
		assertEquals(0, rows().getCount());
	}

	/** The title bar's delete button shows a delete icon on each booking; tapping it cancels that one. */
	@Test
	public void bookingDeletedInDeleteMode() {
		// Two phone orders that differ only in their ids.
		for (String id : new String[] { "T1", "T2" }) {
			server.store.telOrders.add(Json.obj().put("orderId", id).put("userId", user().id).put("doctorName", "王医生")
					.put("planDate", "2026-02-01").put("startTime", "09:00").put("endTime", "09:30"));
		}
		openHub();
		click(R.id.myhappyplace_my_r3);
		waitFor(ShowReservationFragment.class);
		waitUntil(() -> rows().getCount() == 2);
		click(R.id.btn_top_right);
		View del = row(list(), 0).findViewById(R.id.iv_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitUntil(() -> rows().getCount() == 1);
		assertEquals(1, server.store.telOrders.size());
		// T1 remains, so row 0 was T2, the order added last.
		assertEquals("T1", ((TelBookingInfo) rows().getItem(0)).getOrderId());
	}
}
