/*
 * Drives the seller's order screens in MainActivity against the test server kept by AppTestBase,
 * and checks both what the list rows show and what requests and records the server ends up with.
 * Each order test starts with openOrders, which logs in, starts MainActivity and keeps the
 * activity and its order ListView in the shared fields main and list. The helpers order and
 * confirmDialog then read a server record or press the latest dialog's positive button. Paging is
 * checked through the pageNo and selectType of the requests recorded for LIST, and state changes
 * through orderStatus and cancelStatus on the server's orders records. The last test uses a token
 * the server refuses and expects a return to LoginActivity with the stored login cleared.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;
import com.zq.jlg.seller.activity.SearchActivity;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** The order lists, accept, reject, deliver, call, search; and a stale token. */
public class OrderTest extends AppTestBase {
	/**
	 * Request path of the seller order list. The tests read the last entry of
	 * server.requests(LIST) as the newest request sent.
	 */
	private static final String LIST = "/order/OrderInfo/sellerOrderList";
	/**
	 * Set by openOrders. Every test here except the stale-token one calls openOrders before using
	 * main or list.
	 */
	private MainActivity main;
	private ListView list;

	/**
	 * Must run first in each order test because it fills main and list. The final row lookup has
	 * its result dropped; it makes sure the first order, N1001, has been reached before the test
	 * acts.
	 */
	private void openOrders() throws Exception {
		loginAsSeller();
		main = start(MainActivity.class);
		list = (ListView) main.findViewById(R.id.orderList);
		row(list, "N1001");
	}

	/**
	 * Polls through waitFor until rows(list) equals n exactly, so a list that passes n keeps
	 * waiting too.
	 */
	private void waitRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	/**
	 * Reads the server's current orders record with this orderNo, so checks see the state after
	 * the app's request rather than what the list shows.
	 */
	private JSONObject order(String orderNo) {
		return server.data.record("orders", "orderNo", orderNo);
	}

	/**
	 * Presses the latest dialog's positive button, then idles the main looper so the work the
	 * click posts runs before the test continues.
	 */
	private static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listsLoadPageByPageAndByKind() throws Exception {
		openOrders();
		// Page one holds ten rows. The row for N1001 must show its paid state, the customer's name
		// and phone, the numbers 5 and -2, and both the accept and reject buttons.
		waitRows(list, 10);
		List<String> first = texts(row(list, "N1001"));
		assertTrue(first.containsAll(java.util.Arrays.asList("已付款", "张三", "13911112222", "5", "-2", "接单", "拒绝")));
		assertTrue(texts(row(list, "N1002")).contains("未付款"));
		// Selecting index 9, the last row of page one, asks for page 2. Its reply adds one row,
		// giving 11 rows and a newest request with pageNo 2.
		list.setSelection(9);
		waitRows(list, 11);
		assertEquals(Integer.valueOf(2), server.requests(LIST).get(server.requests(LIST).size() - 1).getInteger("pageNo"));
		// Scrolling to the new last row must not load more. After the pause and the idle the count
		// is still 11, and no recorded request asks past page 2.
		list.setSelection(10);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(11, rows(list));
		for (JSONObject r : server.requests(LIST)) {
			assertTrue(r.getIntValue("pageNo") <= 2);
		}

		// The history button changes the request's selectType to history. There N1013 shows as
		// delivered.
		main.findViewById(R.id.history_order).performClick();
		row(list, "N1012");
		assertEquals("history", server.requests(LIST).get(server.requests(LIST).size() - 1).getString("selectType"));
		waitForRow(list, "N1013", "已配送");
		// The switch back is judged by the newest request's selectType, because the reload may be
		// sent after the click returns. N1012 then shows again.
		main.findViewById(R.id.today_order).performClick();
		waitFor("today's list", new Callable<Boolean>() {
			public Boolean call() {
				return "today".equals(server.requests(LIST).get(server.requests(LIST).size() - 1).getString("selectType"));
			}
		});
		row(list, "N1012");
	}

	@Test
	public void pullingDownAtTheTopReloadsPageOne() throws Exception {
		openOrders();
		waitRows(list, 10);
		// a failed page 2 keeps page 1
		String token = SharedDataUtils.getData(app, "token");
		// Restoring the saved token afterwards lets the pull-down reload below succeed. The ten
		// rows of page one must stay through the failed scroll.
		assertEquals("获取订单失败:未登录", scrollWithStaleToken(list, 9));
		assertEquals(10, rows(list));
		SharedDataUtils.updateData(app, "token", token);
		// A pull only reloads from the top, so the list is moved to row 0 and the test waits until
		// that row is first visible.
		list.setSelection(0);
		waitFor("the top", () -> list.getFirstVisiblePosition() == 0);
		// The requests are counted now, so the first request after the gesture sits at index
		// before.
		final int before = server.requests(LIST).size();
		View frame = main.findViewById(R.id.orderLayout);
		long t = SystemClock.uptimeMillis();
		// A straight drag inside orderLayout: down at y 50, fourteen moves every 30 pixels from 60
		// to 450, each timed y milliseconds after the start, then up at 450. That is about 400
		// pixels of pull.
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 450; y += 30) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
		waitFor("a reload", new Callable<Boolean>() {
			public Boolean call() {
				return server.requests(LIST).size() > before;
			}
		});
		// The first request after the gesture must ask for page one again rather than continue
		// paging.
		assertEquals(Integer.valueOf(1), server.requests(LIST).get(before).getInteger("pageNo"));
	}

	@Test
	public void acceptedOrderLeavesTheNewList() throws Exception {
		openOrders();
		// Accepting sets orderStatus to 2 on the server and drops the order from the new list,
		// from ten rows to nine. History then shows it with a delivery label.
		row(list, "N1001").findViewById(R.id.accept_order).performClick();
		waitFor("accept", new Callable<Boolean>() {
			public Boolean call() {
				return order("N1001").getIntValue("orderStatus") == 2 && rows(list) == 9;
			}
		});
		assertFalse(texts(list).contains("N1001"));
		main.findViewById(R.id.history_order).performClick();
		waitForRow(list, "N1001", "配送");
	}

	@Test
	public void rejectedOrderShowsAsCancelledBySeller() throws Exception {
		openOrders();
		// Rejecting asks for confirmation first. The record's cancelStatus then becomes -2, and
		// history shows the seller-cancelled label.
		row(list, "N1002").findViewById(R.id.reject_order).performClick();
		confirmDialog();
		waitFor("reject", new Callable<Boolean>() {
			public Boolean call() {
				return order("N1002").getIntValue("cancelStatus") == -2 && !texts(list).contains("N1002");
			}
		});
		main.findViewById(R.id.history_order).performClick();
		waitForRow(list, "N1002", "商家取消接单");
	}

	@Test
	public void deliveredOrderMovesOn() throws Exception {
		openOrders();
		// N1012 is on today's list. Its send button moves orderStatus to 3, and its row then reads
		// delivered.
		main.findViewById(R.id.today_order).performClick();
		final View row = row(list, "N1012");
		row.findViewById(R.id.send_order).performClick();
		waitFor("delivery", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return order("N1012").getIntValue("orderStatus") == 3;
			}
		});
		waitForRow(list, "N1012", "已配送");
	}

	@Test
	public void tappingThePhoneCallsTheCustomer() throws Exception {
		openOrders();
		// The phone button confirms through a dialog, then starts ACTION_CALL with a tel URI built
		// from the customer's number on the row.
		row(list, "N1001").findViewById(R.id.sendPhone).performClick();
		confirmDialog();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());
	}

	@Test
	public void searchFindsOrdersAndActsOnThem() throws Exception {
		openOrders();
		// The action bar's right button starts SearchActivity. The test then starts that activity
		// itself from the captured intent.
		main.getActionBar().getCustomView().findViewById(R.id.right_btn).performClick();
		Intent intent = nextStarted();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = start(SearchActivity.class, intent);
		EditText box = (EditText) search.getActionBar().getCustomView().findViewById(R.id.searchEditText);
		View searchButton = search.getActionBar().getCustomView().findViewById(R.id.search_btn);
		// Searching by N1002's phone lists it. Accepting from the results updates the server and
		// the result row in place.
		box.setText("13911113333");
		searchButton.performClick();
		ListView results = (ListView) search.findViewById(R.id.searchListview);
		row(results, "N1002").findViewById(R.id.accept_order).performClick();
		waitFor("accept", new Callable<Boolean>() {
			public Boolean call() {
				return order("N1002").getIntValue("orderStatus") == 2;
			}
		});
		waitForRow(results, "N1002", "配送");

		// The reset makes waitForToast see only the no-match message of the next search.
		ShadowToast.reset();
		box.setText("9999999");
		searchButton.performClick();
		assertEquals("没有发现你想要的订单", waitForToast());

		// a search with a space reaches the stand-in as typed
		order("N1002").put("sendAddress", "人民路 8号");
		box.setText("人民路 8号");
		searchButton.performClick();
		row(results, "N1002");
	}

	@Test
	public void unknownTokenOnTheServicesTabLogsOut() throws Exception {
		loginAsSeller();
		// The token is replaced after login, so the stored one is refused by the server. Opening
		// tab 1 must then start LoginActivity and clear both token and currentLoginName.
		SharedDataUtils.updateData(app, "token", "stale-token");
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals(null, SharedDataUtils.getData(app, "token"));
		assertEquals(null, SharedDataUtils.getData(app, "currentLoginName"));
	}
}
