/*
 * Tests the push path from login to the screen a pushed message opens. launchMother logs a mother
 * in, and the bind broadcast from PushManager.startWork leads the app to register its channel with
 * the stub server; the test reads that binding under the store's lock. push builds the JSON a
 * pushed message carries and sends it only to the app's own receivers: type "2" yields a system
 * notification and type "1" starts PushMessageRemindActivity. Each test calls launchMother first,
 * because push and deliver rely on the logged-in user and the running MainActivity it sets up.
 */
package com.zentavel.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.pushmessage.PushMessageRemindActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Json;

/**
 * Push: after login the push service binds and the app registers its channel with the server;
 * a pushed message shows a notification or a popup, which lead to the message's screen.
 */
public class PushTest extends RemindTestBase {

	/**
	 * Action of the broadcast the push service sends for a pushed message; push sends it with the
	 * payload under the "message_string" extra.
	 */
	private static final String MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	/** Sends the app the broadcast the push service sends for a pushed message. */
	private void push(String type, String busiType, String url) {
		// Payload shape: title and description for display, and custom_content with busi_type,
		// foreign_id, type, web_title and url. busi_type picks the target screen, for example "4"
		// for a web page, "1" for another page and "9" for the invite popup.
		String msg = Json.obj().put("title", "母婴乐园").put("description", "您有一条新消息")
				.put("custom_content", Json.obj().put("busi_type", busiType).put("foreign_id", "88")
						.put("type", type).put("web_title", "活动").put("url", url))
				.toString();
		// setPackage keeps the broadcast inside this app. idle() follows so that the notification
		// or started activity exists before the caller checks for it.
		app().sendBroadcast(new Intent(MESSAGE).setPackage(app().getPackageName()).putExtra("message_string", msg));
		idle();
	}

	@Test
	public void loginBindsThePushChannelWithTheServer() {
		launchMother();
		// The channel id the stub PushManager generated on the first bind and kept under
		// "baidu_push"; the empty default applies only if no bind ever happened.
		String channel = app().getSharedPreferences("baidu_push", Context.MODE_PRIVATE).getString("channel_id", "");
		String userId = user.id;

		// The channel reaches the server some time after login, so the test waits. The store is
		// also used by the server side, which is why every read here holds its lock.
		waitUntil(() -> {
			synchronized (server.store) {
				return server.store.pushBindings.containsKey(userId);
			}
		});
		synchronized (server.store) {
			// The server must hold the channel id the device was given, not some other value.
			assertEquals(channel, server.store.pushBindings.get(userId).str("channelId"));
		}
		// The app also keeps its own copy of the channel in the default preferences.
		assertEquals(channel, PreferenceManager.getDefaultSharedPreferences(app()).getString("channel_id", ""));
	}

	@Test
	public void pushedNotificationOpensItsPage() {
		launchMother();
		String url = server.getRootUrl() + "/static/motherread.html";
		// Two messages with different busi_type values, the second with no url, to show that the
		// two notifications do not share one message.
		push("2", "4", url);
		push("2", "1", "");

		// each notification keeps its own message
		List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(2, shown.size());
		Intent it = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		Intent other = shadowOf(shown.get(1).contentIntent).getSavedIntent();
		// getAllNotifications gives no order the test depends on, so the two intents are swapped
		// when needed to make `it` the busiType "4" one.
		if (!"4".equals(it.getStringExtra("busiType"))) {
			Intent t = it;
			it = other;
			other = t;
		}
		assertEquals("4", it.getStringExtra("busiType"));
		assertEquals("1", other.getStringExtra("busiType"));
		// The app appends key=android and the session id to the pushed url before opening it.
		assertTrue(it.getStringExtra("url").startsWith(url + "?key=android&sessionID="));

		// The notification's content intent goes to the running MainActivity as a new intent, and
		// busiType "4" opens the web page.
		deliver(it);
		waitFor(WebFragment.class);
	}

	@Test
	public void pushedInvitePopupLeadsToSharing() {
		launchMother();
		push("1", "9", "");

		// An invite (type "1") starts the popup activity instead of posting a notification.
		Intent it = shadowOf(app()).getNextStartedActivity();
		assertEquals(PushMessageRemindActivity.class.getName(), it.getComponent().getClassName());
		// setup() runs create, start and resume, so the popup's dialog is showing when
		// latestDialog reads it.
		PushMessageRemindActivity popup = Robolectric.buildActivity(PushMessageRemindActivity.class, it).setup().get();
		Dialog dialog = latestDialog();
		assertEquals("继续邀请", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());

		dialog.findViewById(R.id.btn_ok).performClick();
		// The ok button leaves from the popup activity, with busiType "5002" leading MainActivity
		// to the share screen.
		Intent toMain = shadowOf(popup).getNextStartedActivity();
		assertEquals("5002", toMain.getStringExtra("busiType"));
		deliver(toMain);
		waitFor(ShareAppFragment.class);
	}
}
