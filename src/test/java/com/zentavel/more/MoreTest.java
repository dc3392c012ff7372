package com.zentavel.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.center.UpdatePasswordFragment;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.SettingMrg;
import com.zentavel.weibo.OnekeyShare;
import com.zentavel.widget.ComveePageAdapter;

import java.io.File;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Json;
import stubserver.Store;

/** More, the in-app web page, inviting friends and the paid packages, from the left menu. */
public class MoreTest extends AppTestBase {

	private static final String ACCOUNT = "13911110002";

	private Store.User me;

	/** A mother with a baby of five months, logged in by the launch path, on the home screen. */
	private void start() {
		// Marks external storage as mounted so that the update download can be written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		me = addMother(ACCOUNT, "乐乐妈妈");
		addBaby(me, "乐乐", LocalDate.now().minusMonths(5));
		launchLoggedIn(ACCOUNT);
		// the home screen keeps the invite code the server sends
		waitUntil(() -> me.inviteCode.equals(SettingMrg.getInviteCode(context)));
	}

	/** Opens the left menu and taps one of its entries. */
	private void menu(int id) {
		// Shows the menu first, as a user would, before tapping an entry.
		activity.getSlidingMenu().showMenu();
		clickMenu(R.id.frame_left, id);
	}

	private void dialogOk() {
		// Fails at once if no dialog is showing, rather than clicking a stale one.
		assertTrue(latestDialog().isShowing());
		clickInDialog(R.id.btn_ok);
	}

	@Test
	public void changePasswordAndCheckForUpdates() {
		start();
		menu(R.id.btn_more);
		waitFor(MoreFragment.class);
		click(R.id.btn_change_mima);
		waitFor(UpdatePasswordFragment.class);
		back();
		waitFor(MoreFragment.class);

		click(R.id.btn_update);
		waitToast("当前版本已经是最新版本!");

		// Setting this makes the same button offer version 2 with a message and a download of
		// logo.png.
		server.store.appVersion = Json.obj().put("versionNum", 2).put("message", "新版本：妈妈圈可以发图片啦")
				.put("download", server.getRootUrl() + "/static/logo.png").put("isChange", 0);
		click(R.id.btn_update);
		waitUntil(() -> {
			// The dialog can be missing or not yet showing while the check runs, so the condition
			// tolerates both.
			Dialog d = latestDialog();
			View msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_msg);
			return msg instanceof TextView && ((TextView) msg).getText().toString().equals("新版本：妈妈圈可以发图片啦");
		});
		dialogOk();
		final File apk = new File(Environment.getExternalStorageDirectory(), ".myly/app/logo.png");
		waitUntil(() -> apk.length() == new File("stubs/server/data/static/logo.png").length());
	}

	@Test
	public void feedbackWithContactAndAbout() {
		start();
		menu(R.id.btn_more);
		waitFor(MoreFragment.class);
		click(R.id.btn_acess);
		waitFor(FeedbackFragment.class);

		click(R.id.umeng_fb_conversation_contact_entry);
		waitFor(FeedbackContactFragment.class);
		type(R.id.umeng_fb_contact_info, "QQ 10001");
		click(R.id.btn_top_right);
		waitFor(FeedbackFragment.class);

		click(R.id.umeng_fb_send);
		// Sending with no text is refused with a toast, and nothing is stored.
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		type(R.id.umeng_fb_reply_content, "希望增加宝宝睡眠记录的功能");
		click(R.id.umeng_fb_send);
		waitToast("感谢您的反馈，我们会尽快处理！");
		waitFor(MoreFragment.class);
		// The contact typed on the contact screen is sent along with the text and the user's id.
		Json.Obj sent = server.store.feedbacks.get(0);
		assertEquals("希望增加宝宝睡眠记录的功能", sent.str("content"));
		assertEquals("QQ 10001", sent.str("contact"));
		assertEquals(me.id, sent.str("userId"));

		click(R.id.btn_about);
		waitFor(AboutFragment.class);
		// The about text arrives later, so the check waits for its opening words.
		waitUntil(() -> text(R.id.about_content).startsWith("母婴乐园是一款陪伴准妈妈"));
	}

	private WebFragment.JSClient openServicePage() {
		menu(R.id.btn_service);
		WebFragment web = waitFor(WebFragment.class);
		WebView view = (WebView) web.getView().findViewById(R.id.web);
		assertEquals(server.getRootUrl() + "/static/service.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("开通", text(R.id.btn_top_right));
		// The bridge object that the page's script would call as js.
		return (WebFragment.JSClient) shadowOf(view).getJavascriptInterface("js");
	}

	@Test
	public void webPageTitleButtonsAndBridge() throws Exception {
		start();
		WebFragment.JSClient js = openServicePage();
		// the left button opens the menu; the right one the packages
		click(R.id.btn_top_left);
		// The left title button opens the sliding menu; showContent closes it again.
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.getSlidingMenu().showContent();
		click(R.id.btn_top_right);
		waitFor(AliPayFragment.class);
		back();
		waitFor(WebFragment.class);

		// what the page's script calls
		js = (WebFragment.JSClient) shadowOf((WebView) current().getView().findViewById(R.id.web))
				.getJavascriptInterface("js");
		// The bridge answers with the version name and the default baby's data as JSON.
		assertEquals("1.0", js.getAppVersionName());
		assertEquals("乐乐", new JSONObject(js.getBabyData()).getString("strName"));
		js.activityToShare("", "", "活动分享到微博", "活动分享到微信", "活动分享到朋友圈", "活动分享短信");
		waitUntil(() -> server.store.shareReports.size() == 1);
		assertEquals(SinaWeibo.NAME, OnekeyShare.lastPlatform.getName());
		assertEquals("活动分享到微博", OnekeyShare.lastShared.getText());
		// The first of the four texts goes to Sina Weibo and is reported with share type 1.
		assertEquals("1", server.store.shareReports.get(0).str("shareType"));
		assertEquals(me.id, server.store.shareReports.get(0).str("userId"));

		// Clears earlier intents so that the next started activity is the SMS composer.
		shadowOf(activity).clearNextStartedActivities();
		js.sendSMS("106500000", "开通");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:106500000", sms.getDataString());
		assertEquals("开通", sms.getStringExtra("sms_body"));

		// close with "0" leaves the page and returns to the home screen.
		js.close("0");
		idle();
		waitFor(IndexFragment.class);

		openServicePage().inviteShare();
		idle();
		waitFor(ShareAppFragment.class);
		// recreated by the system, then closed: the page kept on the back stack never made its view again
		controller.recreate().pause().stop().destroy();
	}

	@Test
	public void inviteFriends() {
		start();
		Store.User friend = server.store.addUser("13911119999", Store.md5("abc123"), "新妈妈");
		// Marking the new user as invited by the mother gives an invite count of one.
		friend.invitedBy = me.id;
		menu(R.id.btn_intro_app);
		waitFor(ShareAppFragment.class);
		assertEquals("您的邀请码：" + me.inviteCode, text(R.id.tv_invite_code));
		waitUntil(() -> text(R.id.tv_invite_num).equals("已邀请好友数：1个"));

		// The third share entry goes to WeChat, with the invite code in the text.
		click(R.id.tv_share3);
		waitUntil(() -> OnekeyShare.lastPlatform != null && Wechat.NAME.equals(OnekeyShare.lastPlatform.getName()));
		assertTrue(OnekeyShare.lastShared.getText().contains(me.inviteCode));
	}

	/** The packages page, from the service page's title button. */
	private void openPackages() {
		openServicePage();
		click(R.id.btn_top_right);
		final AliPayFragment pay = waitFor(AliPayFragment.class);
		final ViewPager pager = (ViewPager) pay.getView().findViewById(R.id.view_pager);
		waitUntil(() -> pager.getAdapter().getCount() == 4);
	}

	private View packagePage(int index) {
		ViewPager pager = (ViewPager) current().getView().findViewById(R.id.view_pager);
		// Reads the page view from the adapter by index rather than from the pager's children.
		return ((ComveePageAdapter) pager.getAdapter()).getView(index);
	}

	@Test
	public void buyingAPackageOpensItOnlyWhenPaid() {
		start();
		openPackages();
		assertEquals("￥199.0元", ((TextView) packagePage(0).findViewById(R.id.tv_price)).getText().toString());

		// the Alipay stand-in answers unpaid: nothing opens
		packagePage(0).findViewById(R.id.btn_confir).performClick();
		waitToast("您已取消支付，服务未开通");
		// An unpaid result opens no package and leaves the packages screen showing.
		assertTrue(server.store.packages.isEmpty());
		assertTrue(current() instanceof AliPayFragment);

		// paid: the yearly package opens and the app goes home
		AliPay.setNextResultForTest("9000");
		packagePage(0).findViewById(R.id.btn_confir).performClick();
		waitToast("支付成功，服务已开通");
		waitFor(IndexFragment.class);
		// One payment of the yearly package opens three package rows, each for this user with the
		// code TC199YEAR.
		assertEquals(3, server.store.packages.size());
		for (Json.Obj p : server.store.packages) {
			assertEquals(me.id, p.str("userId"));
			assertEquals("TC199YEAR", p.str("packageCode"));
		}
	}

	@Test
	public void smsPackageOpensTheSmsComposer() {
		start();
		openPackages();

		// The fourth page is the package opened by SMS.
		View cdma = packagePage(3);
		assertEquals("短信开通", ((TextView) cdma.findViewById(R.id.btn_confir_cdma)).getText().toString());
		shadowOf(activity).clearNextStartedActivities();
		cdma.findViewById(R.id.btn_confir_cdma).performClick();
		idle();
		// The SMS composer starts only after the confirmation dialog's OK.
		dialogOk();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:106500000", sms.getDataString());
		assertEquals("1", sms.getStringExtra("sms_body"));
	}

	@Test
	public void smsPackageRefusedOnceAnotherPackageIsOpen() {
		start();
		server.store.packages.add(Json.obj().put("packageOwnerId", "P1").put("userId", me.id).put("packageCode", "ONEPICASK")
				.put("packageName", "单次图文咨询").put("serverCode", "ONE_SERVER3").put("serverName", "医生留言咨询（单次）")
				.put("serverNum", 1));
		openPackages();
		shadowOf(activity).clearNextStartedActivities();
		packagePage(3).findViewById(R.id.btn_confir_cdma).performClick();
		assertEquals("已开通过其他类型套餐，此套餐不可开通！", ShadowToast.getTextOfLatestToast());
		// The refusal comes before any SMS composer is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
