/*
 * Drives the mothers' circle end to end under Robolectric: a seeded mother is logged in, opens the
 * circle from the home screen, and the tests read the post list, open a post, reply, praise,
 * favourite, share and write new posts. openCircle is the shared entry point. posts, list, replies
 * and openPost read or tap ListView rows, skipping rows that hold no post or unwrapping the
 * HeaderViewListAdapter. CityGeocoder shadows Geocoder for the whole class so any place resolves
 * to one fixed city, and storageMounted marks external storage as mounted before each test.
 * Assertions compare the screens with what server.store recorded, so every test relies on the
 * store's three seeded posts.
 */
package com.zentavel.mothercircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.center.ShareFragment;
import com.zentavel.imagelook.ImagePagerActivity;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.MomInfo;
import com.zentavel.model.MomReplyInfo;
import com.zentavel.tool.LocationMrg;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.weibo.OnekeyShare;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import stubserver.Json;
import stubserver.Store;

/** The mothers' circle from the home screen: the post list, a post, replies, praise, a new post. */
@Config(shadows = MomTest.CityGeocoder.class)
public class MomTest extends AppTestBase {

	/** The device's address lookup answers this city for any place. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Reports a geocoder as available, so a presence check in the app passes and the address
		 * lookup below is used.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and maxResults and always answers a single address with only its
		 * locality set; the new-post test expects exactly this locality as the post's area.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("福州市");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Phone number of the mother that openCircle seeds and logs in; every circle test acts as this
	 * account.
	 */
	private static final String ACCOUNT = "13911110001";
	/**
	 * Opening text of a seeded post that already has one reply from another user; tests find the
	 * post by this prefix, not by its position.
	 */
	private static final String SEED_POST = "分享一下给宝宝添加辅食的经验";

	/**
	 * Runs before each test so that the app sees external storage as mounted when it checks the
	 * storage state.
	 */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A mother with a baby of five months, logged in by the launch path, opens the circle from home. */
	private MomFragment openCircle() {
		// The birthday is computed from today, so the baby is five months old on whatever day the
		// test runs.
		addBaby(addMother(ACCOUNT, "乐乐妈妈"), "乐乐", LocalDate.now().minusMonths(5));
		launchLoggedIn(ACCOUNT);
		click(R.id.btn_mothercircle);
		// The list loads after the fragment appears; waiting for exactly three posts ties every
		// test to the store's seeded posts and makes indexes 0 to 2 valid afterwards.
		final MomFragment circle = waitFor(MomFragment.class);
		waitUntil(() -> posts(circle).size() == 3);
		return circle;
	}

	/**
	 * MomFragment, MomDetailFragment and ShareFragment all use R.id.listview, so this one lookup
	 * serves each of them.
	 */
	private static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/**
	 * Rows whose item is not a MomInfo, such as header rows, are skipped, so index 0 here is the
	 * first post rather than the list's first row.
	 */
	private static List<MomInfo> posts(Fragment f) {
		ListView list = list(f);
		List<MomInfo> out = new ArrayList<MomInfo>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof MomInfo) {
				out.add((MomInfo) list.getItemAtPosition(i));
			}
		}
		return out;
	}

	/**
	 * Clicks the first post whose content starts with the prefix, building its row with getView so
	 * the click carries a view; throws an AssertionError when no post matches.
	 */
	private void openPost(MomFragment circle, String start) {
		ListView list = list(circle);
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof MomInfo && ((MomInfo) o).getContent().startsWith(start)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no post " + start);
	}

	/**
	 * The detail list's adapter is a HeaderViewListAdapter, and the cast fails otherwise. The
	 * unwrapped reply adapter puts the newest reply at item 0, as the reply test shows.
	 */
	private static MomDetailFragment.MomAdapter replies(MomDetailFragment detail) {
		ListView list = list(detail);
		return (MomDetailFragment.MomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Another phone: a request to the stand-in as that user, which it takes. */
	private void postAs(Store.User u, String path, String... keyValues) {
		String reply = request(u, path, keyValues);
		assertTrue(reply, reply.contains("\"resultCode\":1"));
	}

	/**
	 * Last element of the store's postReplies, which the reply test reads right after its own
	 * reply is sent.
	 */
	private Json.Obj lastReply() {
		return server.store.postReplies.get(server.store.postReplies.size() - 1);
	}

	@Test
	public void listShowsPostsAndOpensOne() {
		MomFragment circle = openCircle();
		// the first visit shows the guide once
		assertTrue(circle.getView().findViewById(R.id.anim_layout).isShown());
		// Dismissing the guide must clear the first-visit flag, so the guide is not shown on the
		// next visit.
		click(R.id.btn_experise);
		assertEquals(0, SettingAppMrg.getFirstMom(context));

		List<MomInfo> list = posts(circle);
		// Checks the seeded posts in list order: the first by its text, and the second by its type
		// and praise count.
		assertTrue(list.get(0).getContent().startsWith("宝宝这几天晚上总是醒"));
		assertEquals(1, list.get(1).getType());
		assertEquals(12, list.get(1).getPraiseNum());

		// praise from the list
		row(list(circle), 2).findViewById(R.id.tv_praise).performClick();
		waitUntil(() -> posts(circle).get(2).getPraiseNum() == 4);
		assertEquals(1, posts(circle).get(2).getIsPraiseShare());

		openPost(circle, SEED_POST);
		final MomDetailFragment detail = waitFor(MomDetailFragment.class);
		waitUntil(() -> replies(detail).getCount() == 1);
		// The detail page shows the full post text at the top, and the single seeded reply in the
		// adapter.
		assertTrue(text(R.id.tv_content).startsWith(SEED_POST));
		assertEquals("准妈妈", replies(detail).getItem(0).answerUserName);

		// leaving the circle keeps the list for the next visit
		back();
		waitFor(MomFragment.class);
		back();
		waitFor(IndexFragment.class);
		// The list saved under "momInfoList" still holds the three posts after the circle closes.
		assertEquals(3, SettingAppMrg.getMomLinkedList(context, "momInfoList").size());
	}

	@Test
	public void replyWithPictureReplyToReplyPraiseFavouriteShare() throws Exception {
		openPost(openCircle(), SEED_POST);
		final MomDetailFragment detail = waitFor(MomDetailFragment.class);
		waitUntil(() -> replies(detail).getCount() == 1);

		// an empty reply is refused; a reply to the post with a picture
		click(R.id.btn_reply);
		assertEquals("请输入您要回帖的内容！", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_addphoto);
		pickPictureFromAlbum();
		final LinearLayout thumbs = (LinearLayout) detail.getView().findViewById(R.id.layout_img_content);
		// The thumbnail appears only once the picked picture has loaded; waiting for it ensures
		// the picture goes out with the reply.
		waitUntil(() -> thumbs.getChildCount() == 1);
		type(R.id.et_reply_edit, "谢谢分享，很实用！");
		click(R.id.btn_reply);
		// Two replies means the seeded one plus the new one, now at item 0; the store records one
		// uploaded picture for it.
		waitUntil(() -> replies(detail).getCount() == 2);
		assertEquals("谢谢分享，很实用！", replies(detail).getItem(0).replyInfo);
		assertEquals(1, lastReply().arr("imgList").size());
		assertTrue(replies(detail).getItem(0).imgs.startsWith("http://127.0.0.1:"));

		// a reply to the other mother's reply
		ListView list = list(detail);
		// Item 1 is now the seeded reply. Its reply-to button prefills the field with the
		// addressee, so append keeps that prefix in front of the text.
		replies(detail).getView(1, null, list).findViewById(R.id.btn_reply_to).performClick();
		assertEquals("回复@准妈妈:", text(R.id.et_reply_edit));
		((EditText) detail.getView().findViewById(R.id.et_reply_edit)).append("等宝宝出生就能用上啦");
		click(R.id.btn_reply);
		// A reply to a reply is stored with the addressee's name and the text of the reply it
		// answers.
		waitUntil(() -> replies(detail).getCount() == 3);
		MomReplyInfo toReply = replies(detail).getItem(0);
		assertEquals("等宝宝出生就能用上啦", toReply.replyInfo);
		assertEquals("准妈妈", toReply.atWho);
		assertEquals("收藏了，谢谢分享！等宝宝出生后照着做。", toReply.atWhoInfo);

		// praise, once
		click(R.id.tv_praise);
		// The praise label joins the praise text and the new count. A second tap is refused by a
		// toast without waiting for the server.
		waitUntil(() -> text(R.id.tv_praise).equals("赞13"));
		click(R.id.tv_praise);
		assertEquals("已赞过了！", ShadowToast.getTextOfLatestToast());

		// favourite and share from the "更多" menu
		click(R.id.btn_top_right);
		// Menu row 1 is favourite and row 0 is share; each needs the menu opened again first.
		menuItem(1);
		waitToast("收藏成功");
		assertEquals(1, server.store.favPosts.size());
		click(R.id.btn_top_right);
		menuItem(0);
		// OnekeyShare keeps the last share in static fields, which show both the chosen platform
		// and the shared text.
		waitUntil(() -> OnekeyShare.lastShared != null);
		assertEquals(SinaWeibo.NAME, OnekeyShare.lastPlatform.getName());
		assertTrue(OnekeyShare.lastShared.getText().contains(SEED_POST));
	}

	/**
	 * Clicks the given row in the latest popup window's list. It asserts that the popup is
	 * showing, so call it only after opening the menu.
	 */
	private void menuItem(int index) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.listView);
		items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
		idle();
	}

	@Test
	public void newPostWithPictureAndCityThenMyPostsAndAnotherMothersReply() throws Exception {
		// Location permissions and a last known GPS fix must exist before the circle opens, so the
		// new-post screen can find a place for the post.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.08);
		here.setLongitude(119.30);
		here.setTime(System.currentTimeMillis());
		shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MomFragment circle = openCircle();
		click(R.id.btn_top_right);
		waitFor(MomSendPostsFragment.class);
		// Waits until LocationMrg holds the location, so the post is sent with the geocoded city.
		waitUntil(() -> LocationMrg.getInstance(context).getLastKnownLocation() != null);

		type(R.id.et_content, "宝宝六个月了");
		click(R.id.btn_top_right);
		// Six characters are below the fifteen-character minimum, so a toast refuses the post and
		// the store still has only the three seeded posts.
		assertEquals("发帖内容不能小于15个字", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.store.posts.size());

		String content = "宝宝六个月了，开始添加辅食，每天一次米粉，大家都是怎么安排的？";
		type(R.id.et_content, content);
		click(R.id.btn_add_img);
		pickPictureFromAlbum();
		final LinearLayout thumbs = (LinearLayout) current().getView().findViewById(R.id.layout_img_content);
		waitUntil(() -> thumbs.getChildCount() == 1);
		click(R.id.btn_top_right);

		// After sending, the app shows the user's own posts. The new post is the store's fourth
		// record (index 3) and carries the geocoded city and one picture.
		final ShareFragment mine = waitFor(ShareFragment.class);
		waitUntil(() -> posts(mine).size() == 1);
		assertEquals(content, posts(mine).get(0).getContent());
		Json.Obj post = server.store.posts.get(3);
		assertEquals("福州市", post.str("area"));
		assertEquals(1, post.arr("imgList").size());

		// another mother replies and praises; the writer sees both in the circle
		Store.User other = server.store.findUser("13800000001");
		// These requests go straight to the server as the other mother, so the writer's screens
		// learn of the reply and the praise only by reloading.
		postAs(other, "/yefx/replyShare", "shareId", post.str("shareId"), "replyContents", "我家也是");
		postAs(other, "/yefx/addPraiseShare", "shareId", post.str("shareId"));
		back();
		circle = waitFor(MomFragment.class);
		// onRefresh reloads the list; the new post then comes first, with its reply and praise
		// counted, and a toast reports one new post.
		circle.onRefresh();
		// A final copy is needed because circle is reassigned above, and a lambda can only capture
		// effectively final locals.
		final MomFragment list = circle;
		waitUntil(() -> posts(list).get(0).getContent().equals(content));
		assertEquals("亲，有1条新帖子哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, posts(list).get(0).getShareNum());
		assertEquals(1, posts(list).get(0).getPraiseNum());
		// its picture opens in the gallery
		shadowOf(activity).clearNextStartedActivities();
		row(list(list), 0).findViewById(R.id.img0).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
		// The "obj" extra carries the picture list, with one entry for the one picture posted.
		assertEquals(1, ((List<?>) gallery.getSerializableExtra("obj")).size());
		openPost(circle, content);
		final MomDetailFragment detail = waitFor(MomDetailFragment.class);
		waitUntil(() -> replies(detail).getCount() == 1);
		assertEquals("我家也是", replies(detail).getItem(0).replyInfo);
		assertEquals("福州市", text(R.id.tv_area));
		back();
		// Leaving the detail must return to the circle.
		waitForOnly(MomFragment.class);
	}

	@Test
	public void unsentPostIsKeptAsDraft() {
		openCircle();
		click(R.id.btn_top_right);
		waitFor(MomSendPostsFragment.class);
		type(R.id.et_content, "写了一半的帖子");
		back();
		// Back with text typed does not leave at once; a dialog appears, and after its OK the
		// typed text is shown again when the new-post screen reopens.
		assertFalse(current() instanceof MomFragment);
		clickInDialog(R.id.btn_ok);
		idle();
		waitFor(MomFragment.class);
		click(R.id.btn_top_right);
		waitFor(MomSendPostsFragment.class);
		assertEquals("写了一半的帖子", text(R.id.et_content));
	}
}
