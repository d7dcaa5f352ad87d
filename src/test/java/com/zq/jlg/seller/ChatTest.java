/*
 * Drives the seller app's messaging features end to end against the test server: the push
 * service's websocket, the relay of chat messages to the screens, notifications and vibration, the
 * unread badge, order pushes that reload the order list, the chat list and the conversation
 * screen. Most tests sign in first, start the push service themselves and wait for exactly one
 * socket before opening a screen, because the screens only react to what the service relays. The
 * push service is kept in a field so that it is torn down after every test, whether the test
 * passed or failed.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.core.network.WebSocketTest;
import com.zq.core.service.ServicePush;
import com.zq.jlg.seller.activity.ImListActivity;
import com.zq.jlg.seller.activity.ImTalkActivity;
import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Unread badge, order pushes, chats, the push service. */
public class ChatTest extends AppTestBase {
	/**
	 * Set only by startPush, so tests that never start the service leave it null and the teardown
	 * skips it.
	 */
	private ServiceController<ServicePush> push;

	/** plays Android's part: runs the push service the screens start */
	private void startPush() throws Exception {
		// Calls create and then onStartCommand with flags 0 and start id 1, as the system would
		// when a screen starts the service; the test runner does not run services on its own.
		push = Robolectric.buildService(ServicePush.class).create().startCommand(0, 1);
	}

	private void waitConnected() throws Exception {
		// Exactly one socket, so a second connection from the service would also keep this wait
		// from passing.
		waitFor("the websocket", () -> server.socketCount() == 1);
	}

	/**
	 * Runs after every test, so a service from one test never keeps its socket open into the next.
	 */
	@After
	public void stopPush() {
		if (push != null) {
			push.destroy();
		}
	}

	private String lastNotificationTitle() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is the notification id being read; each new push replaces it, which is why later
		// checks see only the newest title.
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void serviceConnectsAfterLoginAndRelaysPushes() throws Exception {
		startPush();
		// Gives a service started before login time to try to connect, so that the zero count
		// below shows it waits for a login rather than merely not having got there yet.
		Thread.sleep(300);
		assertEquals(0, server.socketCount());
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginName)).setText("seller");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitConnected();
		// The app speaks first: one heartbeat from the client must arrive before the server sends
		// its own.
		waitFor("the app's first heartbeat", () -> server.heartbeatsReceived() == 1);
		// A heartbeat from the server must be answered, raising the received count from 1 to 2.
		server.heartbeat();
		waitFor("the heartbeat answered", () -> server.heartbeatsReceived() == 2);
		server.data.buyerSays("在吗");
		waitFor("the relayed message", () -> {
			// Scans every broadcast sent so far for the service-to-screen action that carries the
			// buyer's text with the event code this test expects.
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				if ((app.getPackageName() + ".send_msg_service_to_activity").equals(i.getAction())
						&& i.getIntExtra("event", 0) == 1004 && i.getStringExtra("content").contains("在吗")) {
					return true;
				}
			}
			return false;
		});
		waitFor("the notification", () -> "新消息".equals(lastNotificationTitle()));
		// Along with the notification, the new message makes the phone vibrate for 1000 ms.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void closedSocketStaysClosed() throws Exception {
		// A bare client that talks to the same server without the app's service.
		WebSocketTest socket = new WebSocketTest();
		socket.connect();
		// the client sends its first heartbeat once its own connect handling is done
		waitFor("the app's first heartbeat", () -> server.heartbeatsReceived() == 1);
		// Closing is deliberate here, unlike a dropped line, so the client must not open a new
		// socket afterwards.
		socket.close();
		waitFor("the close", () -> server.socketCount() == 0);
		// longer than the client's pause before it reconnects
		Thread.sleep(2500);
		assertEquals(0, server.socketCount());
	}

	@Test
	public void badgeCountsUnreadMessages() throws Exception {
		loginAsSeller();
		startPush();
		waitConnected();
		MainActivity main = start(MainActivity.class);
		TextView badge = (TextView) main.getActionBar().getCustomView().findViewById(R.id.notifi);
		// The server's seed data starts with one unread message, so the badge must show before any
		// new message is sent.
		waitFor("one unread", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
		server.data.buyerSays("多少钱一斤？");
		// A new buyer message pushed over the socket raises the count without reopening the
		// screen.
		waitFor("two unread", () -> "2".equals(badge.getText().toString()));
	}

	@Test
	public void orderPushesReloadTheListAndNotify() throws Exception {
		loginAsSeller();
		startPush();
		waitConnected();
		MainActivity main = start(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.orderList);
		// Waits for the first page to load, seen by one known order's row.
		row(list, "N1001");
		// Scrolling near the end of the first ten rows loads the next page, which makes 11 rows.
		list.setSelection(9);
		waitFor("page 2", () -> rows(list) == 11);
		String orderNo = server.data.placeOrder("新顾客", "13700000000", "新村1号").getString("orderNo");
		// A new order makes the list reload from its first page: page 2 is dropped (back to 10
		// rows) and the new order comes first.
		waitFor("the new order on top of page 1", () -> rows(list) == 10
				&& orderNo.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("orderNo")));
		waitFor("the notification", () -> "有新的预订单,请检查！".equals(lastNotificationTitle()));
		// Cancels and urges reach the app by push as well, each replacing the notification title.
		server.data.cancelOrder(orderNo);
		waitFor("the cancel notice", () -> "用户取消订单".equals(lastNotificationTitle()));
		server.data.urgeOrder("N1001");
		waitFor("the urge notice", () -> "用户催单".equals(lastNotificationTitle()));
	}

	@Test
	public void chatListShowsLastTextTimeAndUnread() throws Exception {
		// logged out: the login screen opens in its place
		ImListActivity loggedOut = start(ImListActivity.class);
		// Opening the chat list without a login starts the login screen and finishes the chat
		// list.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(loggedOut.isFinishing());
		loginAsSeller();
		ImListActivity screen = start(ImListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.imList);
		// The buyer's row must show an unread count of 1.
		waitForRow(list, "张三", "1");
		assertTrue(texts(row(list, "张三")).contains("有苹果吗"));
		long fiveMinutesAgo = server.data.record("messages", "content", "有苹果吗").getLongValue("createTime");
		// A message from minutes ago shows only its time of day, while the older one below shows
		// month and day.
		assertTrue(texts(row(list, "张三")).contains(new SimpleDateFormat("HH:mm").format(new Date(fiveMinutesAgo))));
		long daysAgo = server.data.record("messages", "content", "请问几点关门？").getLongValue("createTime");
		assertTrue(texts(row(list, "路人")).contains(new SimpleDateFormat("MM月dd日").format(new Date(daysAgo))));
		// A chat with no unread messages hides its badge rather than showing zero.
		assertEquals(View.GONE, row(list, "路人").findViewById(R.id.notifi).getVisibility());

		list.performItemClick(row(list, "张三"), list.getPositionForView(row(list, "张三")), 0);
		Intent talk = nextStarted();
		// The row click passes the other side's user id, under the extra name the screens use.
		assertEquals("u-buyer", talk.getStringExtra("reciverId"));

		list.performItemClick(row(list, "路人"), list.getPositionForView(row(list, "路人")), 0);
		ImTalkActivity noPicture = start(ImTalkActivity.class, nextStarted());
		View said = row((ListView) noPicture.findViewById(R.id.msgList), "请问几点关门？");
		// This buyer has no picture, so the bundled default image is shown for their messages.
		assertEquals(R.drawable.default_image, shadowOf(((ImageView) said.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void conversationSendsAndReceives() throws Exception {
		loginAsSeller();
		startPush();
		waitConnected();
		// The screen needs the receiver id, display name and picture as extras; an empty picture
		// is accepted.
		ImTalkActivity screen = start(ImTalkActivity.class, new Intent(app, ImTalkActivity.class)
				.putExtra("reciverId", "u-buyer").putExtra("name", "张三").putExtra("icon", ""));
		ListView list = (ListView) screen.findViewById(R.id.msgList);
		// Earlier messages from the server's seed data load into the list.
		row(list, "老板在吗？");
		row(list, "在的");
		waitFor("the connected panel", () -> screen.findViewById(R.id.connCon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.notConnCon).getVisibility());
		assertEquals("好邻居便利店", texts(screen.getActionBar().getCustomView()).get(1));

		((EditText) screen.findViewById(R.id.connCon).findViewById(R.id.content)).setText("有的，要几斤？");
		screen.findViewById(R.id.submit).performClick();
		// A message shows its sending marker right after the click, until the server echoes it
		// back.
		assertEquals(View.VISIBLE, row(list, "有的，要几斤？").findViewById(R.id.sending).getVisibility());
		waitFor("the echo", () -> row(list, "有的，要几斤？").findViewById(R.id.sending).getVisibility() == View.GONE);
		// The server stored the message addressed to the receiver id the screen was opened with.
		assertEquals("u-buyer", server.data.record("messages", "content", "有的，要几斤？").getString("reciver"));

		server.data.buyerSays("两斤");
		// A reply pushed by the server shows up in the open conversation.
		row(list, "两斤");
	}
}
