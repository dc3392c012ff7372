package com.zentavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravaRia.R;
import com.zentavel.tool.SettingAppMrg;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1, points the app's host setting at it
 * and launches MainActivity from its launcher intent, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Context context;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0).start();
		context = RuntimeEnvironment.getApplication();
		SettingAppMrg.setHostAddr(context, server.getBaseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches MainActivity from the launcher intent. */
	protected MainActivity launch() {
		Intent it = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		return activity;
	}

	/** Runs the main looper (advancing its clock) until the condition holds, for at most 10 s. */
	protected void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; showing " + current());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The fragment shown in the content frame. */
	protected Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_center);
	}

	/** Waits until the content frame shows a fragment of this class, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitFor(final Class<T> c) {
		waitUntil(() -> c.isInstance(current()) && current().getView() != null);
		return (T) current();
	}

	/** Clicks the view with this id in the current screen. */
	protected void click(int id) {
		View v = current().getView().findViewById(id);
		if (v == null) {
			fail("no view " + id + " in " + current());
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
