package com.zq.jlg.seller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.BackendServer;

/** Starts the backend stand-in for each test and drives the app's screens in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.startDefault();
		app = RuntimeEnvironment.getApplication();
		actAsPhone(app);
	}

	/** the device values a phone has and Robolectric leaves empty: ANDROID_ID, IMEI, SIM serial */
	public static void actAsPhone(Application app) {
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE));
		phone.setDeviceId("860000000000001");
		phone.setSimSerialNumber("89860000000000000001");
	}

	/**
	 * The app's requests run on plain threads ("Thread-N"): those still running end before the
	 * stand-in stops, or their failure would reach the next test as a toast.
	 */
	@After
	public void stopBackend() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().matches("Thread-\\d+")) {
				t.join(3000);
			}
		}
		server.stop();
	}

	/** runs the main looper until the condition holds (10 s at most) */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** the toast shown last, once one is shown */
	protected String waitForToast() throws Exception {
		waitFor("a toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** scrolls a list to a row while the stored token is unknown to the stand-in, so the page it asks for fails; the toast shown */
	protected String scrollWithStaleToken(android.widget.ListView list, int position) throws Exception {
		SharedDataUtils.updateData(app, "token", "stale-token");
		ShadowToast.reset();
		list.setSelection(position);
		return waitForToast();
	}

	/** stores what the login screen stores after the seller logs in */
	protected JSONObject loginAsSeller() throws Exception {
		JSONObject login = server.data.signIn("seller", "123456");
		SharedDataUtils.updateData(app, "deviceId", "test-device");
		SharedDataUtils.updateData(app, "token", login.getString("token"));
		SharedDataUtils.updateData(app, "userId", login.getString("_id"));
		SharedDataUtils.updateData(app, "currentLoginName", login.getString("loginName"));
		SharedDataUtils.updateData(app, "storeInfo", login.getJSONObject("storeInfo").toJSONString());
		return login;
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** the activity the app asked Android to start next */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** the shown row of a list that holds a view with this text, scrolled to as a user would */
	protected View row(final android.widget.ListView list, final String text) throws Exception {
		final View[] found = new View[1];
		waitFor("a row with " + text, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					if (texts(list.getChildAt(i)).contains(text)) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				android.widget.ListAdapter adapter = list.getAdapter();
				for (int p = 0; p < adapter.getCount(); p++) {
					Object item = adapter.getItem(p);
					if (item instanceof java.util.Map && ((java.util.Map<?, ?>) item).containsValue(text)) {
						list.setSelection(p);
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** runs the main looper until a shown row with the first text also shows the second */
	protected void waitForRow(final android.widget.ListView list, final String text, final String shown) throws Exception {
		waitFor(text + " showing " + shown, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return texts(row(list, text)).contains(shown);
			}
		});
	}

	/** the number of rows a list's adapter holds, footers left out */
	protected static int rows(android.widget.ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** the texts of the visible TextViews under a view, in order */
	public static List<String> texts(View view) {
		List<String> ret = new ArrayList<String>();
		collect(view, ret);
		return ret;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
