package com.zentavel.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.more.MoreFragment;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.chenai.util.MD5Util;
import org.chenai.util.Util;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The home screen and the two sliding menus, driven from MainActivity. */
public class IndexTest extends AppTestBase {

	private static final String ACCOUNT = "13911112222";
	private static final String PASSWORD = "abc123";

	private Store.User user;
	private Store.Yc baby;
	private Store.Yc pregnancy;
	private LocalDate birthday = LocalDate.now().minusMonths(3).minusDays(5);

	/** A mother with a baby (the default) and a pregnancy, logged in on the home screen. */
	private IndexFragment launchFamily() {
		user = server.store.addUser(ACCOUNT, MD5Util.getMD5String(PASSWORD), "小米妈妈");
		pregnancy = server.store.addYc(user, 1);
		pregnancy.name = "豆豆";
		pregnancy.dueDate = LocalDate.now().plusDays(100).toString();
		baby = server.store.addYc(user, 0);
		baby.name = "小米";
		baby.sex = "1";
		baby.birthday = birthday.toString();
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, ACCOUNT);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		launch();
		return waitFor(IndexFragment.class);
	}

	private View menuView(int frameId, int id) {
		return activity.getSupportFragmentManager().findFragmentById(frameId).getView().findViewById(id);
	}

	private void clickMenu(int frameId, int id) {
		menuView(frameId, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView members() {
		return (ListView) menuView(R.id.frame_right, R.id.list_view);
	}

	private List<String> taskNames(IndexFragment f) {
		ListView list = (ListView) f.getView().findViewById(R.id.index_list);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((TaskListInfo) list.getItemAtPosition(i)).getStrTitle());
		}
		return names;
	}

	private String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsBabyAgeAndTasks() {
		final IndexFragment home = launchFamily();
		waitUntil(() -> taskNames(home).contains("百白破疫苗第一针"));

		Period age = Period.between(birthday, LocalDate.now());
		String ageText = age.getMonths() + "个月" + (age.getDays() == 0 ? "" : age.getDays() + "天");
		assertEquals("小米\n已经" + ageText + "啦", text(home, R.id.tv_baby_status));
		assertTrue(taskNames(home).contains("母乳喂养"));
		waitUntil(() -> text(home, R.id.tv_evalute).startsWith("宝宝3个月"));
	}

	@Test
	public void leftMenuOpensMoreAndInvite() {
		launchFamily();
		click(R.id.btn_top_left);
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		clickMenu(R.id.frame_left, R.id.btn_more);
		waitFor(MoreFragment.class);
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
		assertEquals("成长测评", text(waitFor(WebFragment.class), R.id.tv_center));
	}

	@Test
	public void leftMenuLogsOut() {
		launchFamily();
		assertEquals("退     出", ((TextView) menuView(R.id.frame_left, R.id.btn_unregist)).getText().toString());
		click(R.id.btn_top_left);
		clickMenu(R.id.frame_left, R.id.btn_unregist);
		waitFor(UserLoginFragment.class);
	}

	@Test
	public void rightMenuSwitchesDefaultBaby() {
		launchFamily();
		click(R.id.btn_top_right);
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		waitUntil(() -> members().getCount() == 3); // two members and the "add" row

		members().performItemClick(null, 1, 1); // 豆豆 (pregnancies follow babies)
		waitUntil(() -> pregnancy.id.equals(user.defaultYcId)
				&& SettingMrg.getDefBabyInfo(context).getStrStatus() == 1);
		DefBabyInfo def = SettingMrg.getDefBabyInfo(context);
		assertEquals("豆豆", def.getStrBabyName());
		assertEquals(pregnancy.id, def.getStrYcpk());
		assertEquals("已成功切换到豆豆宝宝！", ShadowToast.getTextOfLatestToast());

		final IndexFragment home = waitFor(IndexFragment.class);
		waitUntil(() -> text(home, R.id.tv_baby_status).startsWith("豆豆\n第"));
		assertTrue(text(home, R.id.tv_baby_status).endsWith("还有100天出生"));
	}

	@Test
	public void rightMenuDeletesMember() {
		launchFamily();
		click(R.id.btn_top_right);
		waitUntil(() -> members().getCount() == 3);

		members().getOnItemLongClickListener().onItemLongClick(members(), null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> members().getCount() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.ycOf(user, pregnancy.id));
	}

	@Test
	public void defaultMemberCannotBeDeleted() {
		launchFamily();
		click(R.id.btn_top_right);
		waitUntil(() -> members().getCount() == 3);

		ShadowDialog.reset();
		members().getOnItemLongClickListener().onItemLongClick(members(), null, 0, 0); // 小米
		assertEquals("当前默认宝宝不让删除哦！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, server.store.ycsOf(user).size());
	}
}
