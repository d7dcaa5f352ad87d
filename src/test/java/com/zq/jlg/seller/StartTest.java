/*
 * Checks app start and app-wide behaviour of MainActivity through the AppTestBase helpers. Without
 * a login, MainActivity hands over to LoginActivity. With a seller login it shows four tabs, two
 * Back presses within a short window exit the app, and a lost network shows a button that leads to
 * wireless settings. A separate test checks that the installed crash handler logs an uncaught
 * exception and passes it on to the handler that was installed before it. Most tests log in or
 * not, start MainActivity and drive it through Robolectric shadows.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zq.core.exception.MyCrashHandler;

import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.concurrent.Callable;

/** The launcher activity, exit by Back, network state, crash record. */
public class StartTest extends AppTestBase {

	@Test
	public void withoutTokenLoginOpensAndMainFinishes() {
		// No loginAsSeller here. The test expects MainActivity to finish during its own startup
		// and to record LoginActivity as the next started activity.
		MainActivity main = start(MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withTokenFourTabsShow() throws Exception {
		loginAsSeller();
		// This first start precedes the one under test. MainActivity.notifiList is static, so the
		// size check of 4 proves that a second creation replaces the first one's entries instead
		// of adding to them.
		start(MainActivity.class);
		final MainActivity main = start(MainActivity.class);
		// the badges of the newest tabs only
		assertEquals(4, MainActivity.notifiList.size());
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		String[] names = { "订单", "服务", "店铺", "设置" };
		// Each id is a view that only that tab's content holds. waitFor polls until the view is in
		// the hierarchy, because a tab's content may attach after setCurrentTab returns.
		final int[] content = { R.id.orderList, R.id.btnAddService, R.id.sellStatus, R.id.login_out_btn };
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			final int id = content[i];
			waitFor("tab " + names[i], new Callable<Boolean>() {
				public Boolean call() {
					return main.findViewById(id) != null;
				}
			});
			assertEquals(names[i], tabs.getCurrentTabTag());
		}
		assertNotNull(main.getActionBar().getCustomView());
		// The loop ends on index 3, so the second text in the custom action bar view must be the
		// name of the tab left current.
		assertEquals("设置", texts(main.getActionBar().getCustomView()).get(1));
	}

	@Test
	public void backTwiceWithinTheWindowExits() throws Exception {
		loginAsSeller();
		MainActivity main = start(MainActivity.class);
		// The same ACTION_DOWN event is reused for all three presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 1300 ms on the looper clock outlasts the exit window. The second press therefore counts
		// as a first press again and shows the toast without finishing, and only the third press,
		// inside the new window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineShowsTheNetworkButtonThatOpensSettings() throws Exception {
		loginAsSeller();
		MainActivity main = start(MainActivity.class);
		View button = main.findViewById(R.id.network_btn);
		assertEquals(View.GONE, button.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored at the end.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Changing the shadow alone leaves the screen as it was. The activity only reacts to the
		// connectivity broadcast, and the following idle is what delivers it to the receiver.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("网络未连接，请检查", ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void crashIsRecordedAndHandedOn() throws Exception {
		// The application is expected to have installed MyCrashHandler already. It is put back in
		// finally so that later tests run with it.
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(installed instanceof MyCrashHandler);
		final Throwable[] handedOn = new Throwable[1];
		try {
			// The lambda records what it receives. init runs after it is installed, so
			// MyCrashHandler sees the lambda as the handler to pass exceptions on to.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
			// as at a process start where a handler was already there
			MyCrashHandler.getInstance().init(app);
			Thread.setDefaultUncaughtExceptionHandler(MyCrashHandler.getInstance());
			// The throw happens on a new thread, so the default handler gets it rather than the
			// test's runner.
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			worker.start();
			// join returns only after the dying thread has run its uncaught handler. That makes
			// handedOn and the log safe to read afterwards.
			worker.join();
			assertEquals("boom", handedOn[0].getMessage());
			boolean logged = false;
			// The check passes if any ERROR-level log line contains the exception's message.
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				logged |= item.type == Log.ERROR && item.msg.contains("boom");
			}
			assertTrue(logged);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}
}
