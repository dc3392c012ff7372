/*
 * Tests the task screens reached from MainActivity: the task list by kind, the prenatal-check and
 * food task pages with their comments, praise and finish steps, and the SMS alert screen.
 * launchMother puts a mother in week 21 on the home screen and waits until the home screen shows
 * its tasks. homeRow and openHomeRow find a home row by title and tap it. myTasks, myTask and
 * comments read the adapters of the list currently on screen. commentWithPicture and
 * praiseTaskAndComment run the same steps on both task pages, and each expects a task page to be
 * showing with no comments yet.
 */
package com.zentavel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.center.PersonalCenterFragment;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.PlanListInfo;
import com.zentavel.model.TaskListInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** My task list, the prenatal check and food task screens and the SMS alert screen, from MainActivity. */
public class TaskTest extends AppTestBase {

	private static final String ACCOUNT = "13944445555";

	/**
	 * Set by launchMother and used to look up the finished tasks the server recorded for this
	 * pregnancy.
	 */
	private Store.Yc pregnancy;

	/** A mother in her 21st week of pregnancy, logged in on the home screen with its tasks. */
	private IndexFragment launchMother() {
		// 137 days before the due date means 143 days since day one; 143 / 7 = 20.4, so she is in
		// week 21, which is when "B超大排畸" is this week's task.
		pregnancy = addPregnancy(addMother(ACCOUNT, "豆豆妈妈"), "豆豆", 137);
		final IndexFragment home = launchLoggedIn(ACCOUNT);
		// The home tasks load after the fragment is shown, so the test waits for a known row
		// before going on.
		waitUntil(() -> homeRow(home, "B超大排畸") >= 0);
		return home;
	}

	/** Position of the home screen's task row with this title; -1 when not shown. */
	private int homeRow(IndexFragment home, String title) {
		ListView list = (ListView) home.getView().findViewById(R.id.index_list);
		// List positions count the header views, so the search starts after them. The index it
		// returns can go straight to the list's position-based calls.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof TaskListInfo && title.equals(((TaskListInfo) o).getStrTitle())) {
				return i;
			}
		}
		return -1;
	}

	private void openHomeRow(IndexFragment home, String title) {
		ListView list = (ListView) home.getView().findViewById(R.id.index_list);
		int pos = homeRow(home, title);
		// performItemClick is given a freshly built row view, its position and its id, as a real
		// tap would pass; idle() then lets the fragment change it starts take effect.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** The tasks MyTaskListFragment shows. */
	private List<TaskListInfo> myTasks() {
		// Only TaskListInfo items are kept; any other items in the adapter are skipped.
		ListView list = list(R.id.lv_doctor_recommend);
		List<TaskListInfo> tasks = new ArrayList<TaskListInfo>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof TaskListInfo) {
				tasks.add((TaskListInfo) o);
			}
		}
		return tasks;
	}

	/**
	 * Returns the first task whose title matches, or null; callers wait until it is non-null
	 * because the list may still be loading.
	 */
	private TaskListInfo myTask(String title) {
		for (TaskListInfo t : myTasks()) {
			if (title.equals(t.getStrTitle())) {
				return t;
			}
		}
		return null;
	}

	/** The comments a task detail screen shows. */
	private List<PlanListInfo> comments() {
		ListView list = list(R.id.lv_doctor_taskdetail);
		List<PlanListInfo> rows = new ArrayList<PlanListInfo>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof PlanListInfo) {
				rows.add((PlanListInfo) o);
			}
		}
		return rows;
	}

	/** An empty comment is refused; then a picture from the gallery and the text are sent. */
	private void commentWithPicture(String words) throws Exception {
		// External storage is marked as mounted so that the app finds it available when a picture
		// is taken from the album.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.btn_reply); // nothing written yet
		assertEquals("请输入您要回帖的内容！", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_addphoto);
		pickPictureFromAlbum();
		final LinearLayout thumbs = (LinearLayout) view(R.id.layout_img_content);
		// The thumbnail is added after the picked picture has been handled, so the test waits for
		// that single child.
		waitUntil(() -> thumbs.getChildCount() == 1);
		type(R.id.et_reply_edit, words);
		click(R.id.btn_reply);
		// The comment list only shows the new entry after the server has taken the post, hence the
		// wait.
		waitUntil(() -> comments().size() == 1);
		PlanListInfo c = comments().get(0);
		assertEquals(words, c.getFortum_content());
		assertEquals("豆豆妈妈", c.getNickname());
		// The phase is worked out from the pregnancy: 137 days before the due date gives week 21.
		assertEquals("孕21周", c.getPhase());
		// The picture URL points at the local stub server, which shows the image was uploaded and
		// not kept as a local path; the message shows the URL if the check fails.
		assertTrue(c.imgList, c.imgList.startsWith("http://127.0.0.1:"));
	}

	/** Praises the task, then the comment. */
	private void praiseTaskAndComment() {
		click(R.id.btn_task_zan);
		// The count turns to "1" only after the server answers. A second tap is then refused with
		// a toast and does not count twice.
		waitUntil(() -> text(R.id.btn_task_zan).equals("1"));
		click(R.id.btn_task_zan);
		assertEquals("已赞过了！", ShadowToast.getTextOfLatestToast());

		ListView list = list(R.id.lv_doctor_taskdetail);
		// The first comment's row sits right after the headers; getView builds that row so its
		// praise button can be clicked.
		int pos = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(R.id.tv_td_ding).performClick();
		waitUntil(() -> "1".equals(comments().get(0).getTop_num()));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTaskListByStage() {
		launchMother();
		click(R.id.btn_usercenter);
		waitFor(PersonalCenterFragment.class);
		click(R.id.pregnant_task);
		waitFor(MyTaskListFragment.class);
		// The prenatal plan has six tasks, and the list fills after the screen opens.
		waitUntil(() -> myTasks().size() == 6);
		assertEquals("产检计划", text(R.id.tv_center));
		assertEquals("第一次产检（建档）", myTasks().get(0).getStrTitle());
		assertEquals("孕6-12周", myTasks().get(0).getStrTitleTime());
		assertEquals(2, myTask("NT检查").getnStatus()); // its weeks are over, not done
		assertEquals(0, myTask("B超大排畸").getnStatus()); // this week's

		// the title opens the kinds; diet shows the diet plan of the pregnancy
		click(R.id.tv_center);
		// Tapping the title shows the kind menu (myanswer), and choosing a kind hides it again.
		assertEquals(View.VISIBLE, view(R.id.myanswer).getVisibility());
		click(R.id.task_diet);
		// The diet plan for this pregnancy has three tasks, and the mid-pregnancy one is second.
		waitUntil(() -> myTasks().size() == 3);
		assertEquals("饮食计划", text(R.id.tv_center));
		assertEquals("孕中期饮食：补铁补钙", myTasks().get(1).getStrTitle());
		assertEquals(View.GONE, view(R.id.myanswer).getVisibility());
	}

	@Test
	public void prenatalTaskCommentPraiseFinish() throws Exception {
		IndexFragment home = launchMother();
		openHomeRow(home, "B超大排畸");
		waitFor(PrenatalTaskFragment.class);
		waitUntil(() -> text(R.id.tv_center).equals("B超大排畸"));
		assertEquals("孕20到24周做系统B超，检查胎儿各器官发育情况。", text(R.id.task_preg_name));
		assertEquals("检查项目", text(R.id.tv_task_tips));
		assertEquals("注意事项", text(R.id.tv_task_item));

		commentWithPicture("医生说宝宝发育得很好！");
		praiseTaskAndComment();

		// Finishing the task returns to home, and the server records P104 for this pregnancy.
		click(R.id.task_over);
		home = waitFor(IndexFragment.class);
		assertTrue(server.store.finishedTasks.get(pregnancy.id).contains("P104"));

		// the home row's icon opens the prenatal check plan: the task is finished there
		final IndexFragment h = home;
		// Home loads its rows again after the return, so the test waits for the row before
		// building its view.
		waitUntil(() -> homeRow(h, "B超大排畸") >= 0);
		ListView list = (ListView) home.getView().findViewById(R.id.index_list);
		// The row's icon, not the row itself, opens the prenatal plan list.
		list.getAdapter().getView(homeRow(home, "B超大排畸"), null, list).findViewById(R.id.iv_icon).performClick();
		idle();
		waitFor(MyTaskListFragment.class);
		waitUntil(() -> myTask("B超大排畸") != null);
		// Status 1 marks a finished task, next to 0 (this week's) and 2 (weeks over, not done)
		// seen in myTaskListByStage.
		assertEquals(1, myTask("B超大排畸").getnStatus());
	}

	@Test
	public void foodTaskCommentPraiseFinish() throws Exception {
		IndexFragment home = launchMother();
		openHomeRow(home, "孕中期饮食：补铁补钙");
		FoodTaskFragment food = waitFor(FoodTaskFragment.class);
		waitUntil(() -> text(R.id.tv_center).equals("孕中期饮食：补铁补钙"));
		LinearLayout content = (LinearLayout) food.getView().findViewById(R.id.layout_content);
		assertEquals(4, content.getChildCount()); // summary, picture, two sections
		assertEquals(View.VISIBLE, content.getChildAt(1).findViewById(R.id.img_task_pic).getVisibility());
		assertTrue(((TextView) content.getChildAt(2).findViewById(R.id.tv_task_content)).getText().toString()
				.startsWith("推荐食物："));

		commentWithPicture("每天一杯牛奶，坚持中～");
		praiseTaskAndComment();

		click(R.id.task_over);
		waitFor(IndexFragment.class);

		click(R.id.btn_usercenter);
		waitFor(PersonalCenterFragment.class);
		click(R.id.pregnant_task);
		waitFor(MyTaskListFragment.class);
		// Waits for the prenatal list to finish loading before switching to the diet kind, the
		// same order myTaskListByStage uses.
		waitUntil(() -> myTasks().size() == 6);
		click(R.id.tv_center);
		click(R.id.task_diet);
		waitUntil(() -> myTask("孕中期饮食：补铁补钙") != null);
		assertEquals(1, myTask("孕中期饮食：补铁补钙").getnStatus());
		// Only the finished task changes; the late-pregnancy diet task stays 0.
		assertEquals(0, myTask("孕晚期饮食：控制体重").getnStatus());
	}

	@Test
	public void smsAlertScreenTakesUpToFiveNumbers() {
		IndexFragment home = launchMother();
		openHomeRow(home, "B超大排畸");
		waitFor(PrenatalTaskFragment.class);
		click(R.id.task_remind);
		SMSAlartFragment sms = waitFor(SMSAlartFragment.class);
		assertEquals("短信提醒", text(R.id.tv_center));
		LinearLayout rows = (LinearLayout) sms.getView().findViewById(R.id.layout_add);
		// The screen opens with a single number row.
		assertEquals(1, rows.getChildCount());
		// Starting from one row, the first four clicks add rows up to five, and the fifth click is
		// refused with the toast checked below.
		for (int i = 0; i < 5; i++) {
			click(R.id.tv_add);
		}
		assertEquals(5, rows.getChildCount());
		assertEquals("最多只能添加5个号码", ShadowToast.getTextOfLatestToast());

		// The top-left button goes back to the task page.
		click(R.id.btn_top_left);
		waitFor(PrenatalTaskFragment.class);
	}
}
