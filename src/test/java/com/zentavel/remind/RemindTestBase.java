/*
 * Shared setup for the push and reminder tests. launchMother creates the mother and her pregnancy
 * on the stub server and logs in with them, and it sets user and pregnancy. Every test must call
 * it first, because the other helpers and the subclasses' checks read those fields. deliver then
 * passes intents the app started back to the running MainActivity.
 */
package com.zentavel.remind;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zentavel.AppTestBase;
import com.zentavel.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** A mother 12 weeks pregnant (due in 200 days) who used the app before and is logged in. */
public abstract class RemindTestBase extends AppTestBase {

	/**
	 * One fixed phone number, used both to create the mother and to log in.
	 */
	protected static final String ACCOUNT = "13922223333";

	/**
	 * Null until launchMother runs.
	 */
	protected Store.User user;
	protected Store.Yc pregnancy;

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches with the default pregnancy as the right menu saved it in the earlier session. */
	protected void launchMother() {
		// 200 days before the due date puts the mother in her 12th week, which the reminder and
		// push checks count on.
		user = addMother(ACCOUNT, "豆豆妈妈");
		pregnancy = addPregnancy(user, "豆豆", 200);
		launchLoggedIn(ACCOUNT, pregnancy);
	}

	/** Lets the running MainActivity take an intent, as Android does for its singleTask launcher. */
	protected void deliver(Intent it) {
		// Only intents for MainActivity may go through here. onNewIntent is protected, so it is
		// called by reflection on the activity the base class launched.
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, it));
	}
}
