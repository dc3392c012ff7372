package com.zentavel.remind;

import com.zentavel.AppTestBase;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;

import org.chenai.util.MD5Util;
import org.chenai.util.Util;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** A mother 12 weeks pregnant (due in 200 days) who used the app before and is logged in. */
public abstract class RemindTestBase extends AppTestBase {

	protected static final String ACCOUNT = "13922223333";
	protected static final String PASSWORD = "abc123";

	protected Store.User user;
	protected Store.Yc pregnancy;

	@Before
	public void freshProcess() {
		// a new process: the reminder manager and its flag start over
		ReflectionHelpers.setStaticField(RemindMrg.class, "instance", null);
		RemindMrg.IS_PREPARE_REMINDED = false;
	}

	protected void launchMother() {
		user = server.store.addUser(ACCOUNT, MD5Util.getMD5String(PASSWORD), "豆豆妈妈");
		pregnancy = server.store.addYc(user, 1);
		pregnancy.name = "豆豆";
		pregnancy.dueDate = LocalDate.now().plusDays(200).toString();
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, ACCOUNT);
		SettingMrg.setLoginPwd(context, PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		// the default pregnancy as the right menu saved it in the earlier session
		DefBabyInfo def = new DefBabyInfo();
		def.setStrStatus(1);
		def.setStrYcpk(pregnancy.id);
		def.setStrBabyName(pregnancy.name);
		def.setStrBabyBirthday(pregnancy.dueDate);
		SettingMrg.setDefBabyInfo(context, def);
		launch();
		waitFor(IndexFragment.class);
	}
}
