/*
 * Covers signing in through the login screen against the test server: a good login registers the
 * device, stores the user, token and store details and opens the main screen, while empty fields,
 * a wrong password and an account with no seller record are turned away with a toast and leave no
 * token. Each test drives the screen through one helper that fills both fields and presses the
 * button, then checks the shared preferences and the server's record of requests.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Log in, and its refusals. */
public class LoginTest extends AppTestBase {

	/**
	 * Returns the screen so a test can wait for it to finish; the click starts the login, whose
	 * result comes later.
	 */
	private LoginActivity login(String name, String password) {
		LoginActivity screen = start(LoginActivity.class);
		((EditText) screen.findViewById(R.id.loginName)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login_btn).performClick();
		return screen;
	}

	@Test
	public void sellerLogsInAndMainOpens() throws Exception {
		// Gives the phone a number, so the test can check below that it never reaches the log.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13512345678");
		final LoginActivity screen = login("seller", "123456");
		// The login screen finishes itself once the main screen has been started.
		waitFor("main screen", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The device id the app stored must match a device record the server saved, and the save
		// request must have been sent exactly once.
		String deviceId = SharedDataUtils.getData(app, "deviceId");
		assertNotNull(server.data.record("devices", "_id", deviceId));
		assertEquals(1, server.requests("/common/Device/save").size());
		assertEquals("u-seller", SharedDataUtils.getData(app, "userId"));
		assertEquals("seller", SharedDataUtils.getData(app, "currentLoginName"));
		assertNotNull(SharedDataUtils.getData(app, "token"));
		// The store details are kept as JSON text and parsed back here.
		JSONObject storeInfo = JSONObject.parseObject(SharedDataUtils.getData(app, "storeInfo"));
		assertEquals("s-1", storeInfo.getString("_id"));
		assertEquals("好邻居便利店", storeInfo.getString("name"));
		// the phone's identifiers stay out of the log
		for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
			// Fails on the first log message holding either identifier, naming that message.
			assertFalse(line.msg, line.msg.contains("860000000000001") || line.msg.contains("13512345678"));
		}
	}

	@Test
	public void emptyFieldsSendNothing() throws Exception {
		// A stored device id, so the login does not stop on the device step before checking its
		// fields.
		SharedDataUtils.updateData(app, "deviceId", "test-device");
		login("", "123456");
		assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
		login("seller", "");
		assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to reach the server before checking that no login request
		// arrived.
		Thread.sleep(200);
		assertTrue(server.requests("/account/User/login").isEmpty());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// a tablet without telephony has no device id, and still registers
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		login("seller", "654321");
		// The server's refusal is shown in a toast, and no token is kept.
		assertEquals("登录失败:申请开店，请联系4000000000", waitForToast());
		assertNull(SharedDataUtils.getData(app, "token"));
	}

	@Test
	public void accountWithoutSellerRecordKeepsNoToken() throws Exception {
		// The account signs in but has no seller record, so the login is turned away.
		login("nobody", "123456");
		assertEquals("该用户不是一个商家用户，请确认！", waitForToast());
		assertNull(SharedDataUtils.getData(app, "token"));
		assertNull(SharedDataUtils.getData(app, "storeInfo"));
		// With no token stored, the main screen finishes at once instead of showing.
		MainActivity main = start(MainActivity.class);
		assertTrue(main.isFinishing());
	}
}
