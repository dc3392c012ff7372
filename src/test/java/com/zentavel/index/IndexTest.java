/*
 * Checks the home screen and the two sliding menus for a mother who has both a baby and a
 * pregnancy. launchFamily seeds both records in server.store and logs in. members reads the right
 * menu's list, and taskNames reads the home task titles after skipping header rows. Tests drive
 * the menus, then compare the screen, the default-member info SettingMrg keeps and the store's
 * records.
 */
package com.zentavel.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.more.MoreFragment;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The home screen and the two sliding menus, driven from MainActivity. */
public class IndexTest extends AppTestBase {

	private static final String ACCOUNT = "13911112222";

	private Store.User user;
	private Store.Yc baby;
	private Store.Yc pregnancy;
	/**
	 * Three months and five days back, so the age text usually shows both months and days. The
	 * test works the text out again with Period rather than hard-coding it.
	 */
	private LocalDate birthday = LocalDate.now().minusMonths(3).minusDays(5);

	/** A mother with a baby (the default) and a pregnancy, logged in on the home screen. */
	private IndexFragment launchFamily() {
		user = addMother(ACCOUNT, "小米妈妈");
		// The pregnancy is added before the baby. The right-menu tests expect the baby at row 0
		// and the pregnancy at row 1.
		pregnancy = addPregnancy(user, "豆豆", 100);
		baby = addBaby(user, "小米", birthday);
		baby.sex = "1";
		return launchLoggedIn(ACCOUNT);
	}

	private ListView members() {
		return (ListView) menuView(R.id.frame_right, R.id.list_view);
	}

	private List<String> taskNames(IndexFragment f) {
		ListView list = (ListView) f.getView().findViewById(R.id.index_list);
		List<String> names = new ArrayList<String>();
		// Starts after the header views, so every position read is a TaskListInfo row.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((TaskListInfo) list.getItemAtPosition(i)).getStrTitle());
		}
		return names;
	}

	@Test
	public void homeShowsBabyAgeAndTasks() {
		final IndexFragment home = launchFamily();
		// The task list fills in from the server after launch, so the test waits for a known task
		// before reading it.
		waitUntil(() -> taskNames(home).contains("百白破疫苗第一针"));

		Period age = Period.between(birthday, LocalDate.now());
		// Days are left out when zero: 3 months 0 days gives 3个月, and 3 months 5 days gives 3个月5天.
		String ageText = age.getMonths() + "个月" + (age.getDays() == 0 ? "" : age.getDays() + "天");
		assertEquals("小米\n已经" + ageText + "啦", text(R.id.tv_baby_status));
		assertTrue(taskNames(home).contains("母乳喂养"));
		waitUntil(() -> text(R.id.tv_evalute).startsWith("宝宝3个月"));
	}

	@Test
	public void leftMenuOpensMoreAndInvite() {
		launchFamily();
		click(R.id.btn_top_left);
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		clickMenu(R.id.frame_left, R.id.btn_more);
		waitFor(MoreFragment.class);
		// Choosing a menu entry also closes the menu.
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		clickMenu(R.id.frame_left, R.id.btn_index);
		waitFor(IndexFragment.class);

		clickMenu(R.id.frame_left, R.id.btn_intro_app);
		waitFor(ShareAppFragment.class);
	}

	@Test
	public void headerOpensGrowthAssessment() {
		IndexFragment home = launchFamily();
		waitUntil(() -> !taskNames(home).isEmpty());
		home.getView().findViewById(R.id.layout_index_session).performClick();
		waitFor(WebFragment.class);
		assertEquals("成长测评", text(R.id.tv_center));
	}

	@Test
	public void rightMenuSwitchesDefaultBaby() {
		launchFamily();
		click(R.id.btn_top_right);
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		// Three rows: the two members plus the "add" row.
		waitUntil(() -> members().getCount() == 3); // two members and the "add" row

		members().performItemClick(null, 1, 1); // 豆豆 (pregnancies follow babies)
		// Waits on both the server's default and the locally saved status, 1 for a pregnancy, so
		// the assertions below do not race the switch.
		waitUntil(() -> pregnancy.id.equals(user.defaultYcId)
				&& SettingMrg.getDefBabyInfo(context).getStrStatus() == 1);
		DefBabyInfo def = SettingMrg.getDefBabyInfo(context);
		assertEquals("豆豆", def.getStrBabyName());
		assertEquals(pregnancy.id, def.getStrYcpk());
		assertEquals("已成功切换到豆豆宝宝！", ShadowToast.getTextOfLatestToast());

		final IndexFragment home = waitFor(IndexFragment.class);
		waitUntil(() -> text(R.id.tv_baby_status).startsWith("豆豆\n第"));
		// The pregnancy was seeded 100 days from its due date, which the status text repeats.
		assertTrue(text(R.id.tv_baby_status).endsWith("还有100天出生"));
	}

	@Test
	public void rightMenuDeletesMember() {
		launchFamily();
		click(R.id.btn_top_right);
		waitUntil(() -> members().getCount() == 3);

		// Calls the long-click listener directly on row 1, the pregnancy, which is not the
		// default.
		members().getOnItemLongClickListener().onItemLongClick(members(), null, 1, 1);
		clickInDialog(R.id.btn_ok);
		waitUntil(() -> members().getCount() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// The deleted record is gone from the server, not only from the list.
		assertNull(server.store.ycOf(user, pregnancy.id));
	}

	@Test
	public void defaultMemberCannotBeDeleted() {
		launchFamily();
		click(R.id.btn_top_right);
		waitUntil(() -> members().getCount() == 3);

		// Clears the recorded dialogs, so a null latestDialog proves the long click opened none.
		ShadowDialog.reset();
		members().getOnItemLongClickListener().onItemLongClick(members(), null, 0, 0); // 小米
		assertEquals("当前默认宝宝不让删除哦！", ShadowToast.getTextOfLatestToast());
		assertNull(latestDialog());
		// Both members are still stored after the refusal.
		assertEquals(2, server.store.ycsOf(user).size());
	}
}
