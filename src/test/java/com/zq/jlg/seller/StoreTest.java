/*
 * Checks the store screens (the store tab, monthly and daily finance, store settings, opening
 * hours, shipping and comments) against the in-memory backend of AppTestBase. Each test logs in as
 * the seller and starts its screen, then drives dialogs and lists through Robolectric shadows. The
 * helpers waitText and waitFor poll for results that arrive later from the backend. seller reads
 * the backend's stored seller record directly, so the save tests check what the backend actually
 * kept and not only what the screen shows.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.jlg.seller.activity.MainActivity;
import com.zq.jlg.seller.activity.store.CaiwuActivity;
import com.zq.jlg.seller.activity.store.CaiwuDetailActivity;
import com.zq.jlg.seller.activity.store.CommentActivity;
import com.zq.jlg.seller.activity.store.StoreInfoActivity;
import com.zq.jlg.seller.activity.store.StoreShippingActivity;
import com.zq.jlg.seller.activity.store.StoreTimeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** Store overview, finance, store settings, comments. */
public class StoreTest extends AppTestBase {

	/**
	 * The view with the given id must exist and be a TextView whenever the condition is polled,
	 * otherwise findViewById's null or the cast throws inside the condition.
	 */
	private void waitText(final android.app.Activity screen, final int id, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
	}

	/**
	 * Backend.record returns the last matching record, or null. A null here would make getString
	 * throw, so the seller with _id s-1 must exist in the loaded data.
	 */
	private String seller(String key) {
		return server.data.record("sellers", "_id", "s-1").getString(key);
	}

	/**
	 * DatePickerDialog and TimePickerDialog are AlertDialogs, so this method also confirms the
	 * pickers. The idle afterwards runs whatever the click posted to the main thread.
	 */
	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storeTabShowsTodayAndTotals() throws Exception {
		loginAsSeller();
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Index 2 is the third tab, 店铺, in the order StartTest checks.
		waitFor("the store tab", () -> main.findViewById(R.id.today_total) != null);
		waitText(main, R.id.today_total, "¥328.00");
		assertEquals("13", ((TextView) main.findViewById(R.id.today_order)).getText().toString());
		waitText(main, R.id.name, "好邻居便利店");
		assertEquals("营业中", ((TextView) main.findViewById(R.id.sellStatus)).getText().toString());
		ListView rows = (ListView) main.findViewById(R.id.listview);
		// The sales total counts only orders whose cancelStatus is 0, with totalPrice rounded to
		// cents by Backend.total.
		assertTrue(texts(rows).contains("总销售: 403.00元"));
		// Withdrawals are stored with negative money, and getStoreTotal negates those whose
		// cashStatus is 1, so 100 withdrawn shows as 100.00 and not -100.00.
		assertTrue(texts(rows).contains("累积提现: 100.00元"));
	}

	@Test
	public void financeFollowsThePickedMonth() throws Exception {
		loginAsSeller();
		CaiwuActivity screen = start(CaiwuActivity.class);
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		assertEquals(thisMonth, ((TextView) screen.findViewById(R.id.year)).getText().toString());
		// Waiting for exactly one request confirms that opening the screen sent one statistics
		// request, for the current month.
		waitFor("this month's request", () -> server.requests("/order/OrderInfo/getOrderStatistics").size() == 1);
		assertEquals(thisMonth, server.requests("/order/OrderInfo/getOrderStatistics").get(0).getString("yearStr"));

		Calendar earlier = Calendar.getInstance();
		// Going back 35 days always lands outside the current month, because no month is longer
		// than 31 days. The picked month therefore differs from the one the first request used.
		earlier.add(Calendar.DAY_OF_MONTH, -35);
		String month = new SimpleDateFormat("yyyy-MM").format(earlier.getTime());
		screen.findViewById(R.id.year).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The day is set to 1 because the field shows only yyyy-MM. Calendar.MONTH is zero-based,
		// which is also what the picker expects.
		picker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), 1);
		clickPositive();
		assertEquals(month, ((TextView) screen.findViewById(R.id.year)).getText().toString());
		// getOrderStatistics counts the month's valid orders per day. Waiting on the count
		// confirms that the second answer has arrived before the price and rows are read.
		waitText(screen, R.id.total_count, "1");
		assertEquals("¥25.00", ((TextView) screen.findViewById(R.id.total_price)).getText().toString());
		// Index 1 is the request sent after the pick, and its yearStr carries the picked month.
		assertEquals(month, server.requests("/order/OrderInfo/getOrderStatistics").get(1).getString("yearStr"));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(earlier.getTime());
		ListView days = (ListView) screen.findViewById(R.id.listview);
		assertTrue(texts(row(days, day)).contains("25.00元"));

		days.performItemClick(row(days, day), 0, 0);
		Intent detail = nextStarted();
		assertEquals(CaiwuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(day, detail.getStringExtra("timeStr"));
	}

	@Test
	public void dayDetailListsThatDaysOrdersPaged() throws Exception {
		loginAsSeller();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// timeStr selects the day. The backend's everyDay filter compares it with each order's
		// yyyy-MM-dd creation day.
		CaiwuDetailActivity screen = start(CaiwuDetailActivity.class, new Intent(app, CaiwuDetailActivity.class).putExtra("timeStr", today));
		final ListView list = (ListView) screen.findViewById(R.id.orderList);
		row(list, "褚四");
		// Backend.page takes pageSize from the request, so the first 10 rows mean the app asked
		// for pages of 10. The 13 rows after the next page mean the day has 3 more orders.
		waitFor("page 1", () -> rows(list) == 10);
		assertEquals(today, server.requests("/order/OrderInfo/sellerOrderList").get(0).getString("dayStr"));
		// The test relies on selecting row 9, the last row of page 1, to make the screen request
		// page 2.
		list.setSelection(9);
		waitFor("page 2", () -> rows(list) == 13);
		assertTrue(texts(row(list, "陈三")).contains("新单"));

		// a failed page 2 keeps page 1 and steps back
		CaiwuDetailActivity again = start(CaiwuDetailActivity.class, new Intent(app, CaiwuDetailActivity.class).putExtra("timeStr", today));
		ListView list2 = (ListView) again.findViewById(R.id.orderList);
		waitFor("page 1 again", () -> rows(list2) == 10);
		// The message combines the screen's prefix with the backend's 401 text 未登录, which the
		// backend returns whenever a token is not in its token map.
		assertEquals("获取订单失败:未登录", scrollWithStaleToken(list2, 9));
		assertEquals(10, rows(list2));
		// pageNo is read straight from the activity. A value of 1 means the increment made for
		// page 2 was undone when that page failed.
		assertEquals(1, again.pageNo);
	}

	@Test
	public void storeSettingsSaveFieldByField() throws Exception {
		loginAsSeller();
		StoreInfoActivity screen = start(StoreInfoActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		waitForRow(list, "店铺地址", "幸福路1号");
		assertTrue(texts(row(list, "营业状态")).contains("营业中"));

		// The position and id of 1 are only passed through. The row view is what identifies the
		// 营业状态 row.
		list.performItemClick(row(list, "营业状态"), 1, 1);
		// Item 0 of the status dialog is the closed state. The wait that follows expects the row
		// to read 休息中.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForRow(list, "营业状态", "休息中");
		// Backend's save converts sellStatus with String.valueOf, so the stored value compares as
		// the string "0" even if the app sends a number.
		assertEquals("0", seller("sellStatus"));

		list.performItemClick(row(list, "店铺公告"), 2, 2);
		// The notice dialog's input field is found by R.id.edit inside the dialog's own view tree.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.edit)).setText("今日八折");
		clickPositive();
		waitForRow(list, "店铺公告", "今日八折");
		assertEquals("今日八折", seller("notify"));
		// Phone and hours were not edited. Their rows must still show the loaded values after the
		// two saves.
		assertTrue(texts(row(list, "店铺电话")).contains("13800000000"));
		assertTrue(texts(row(list, "营业时间")).contains("00:00 - 23:59"));
	}

	@Test
	public void openingHoursArePickedAndSaved() throws Exception {
		loginAsSeller();
		// An explicit null extra starts the screen with no hours. Confirming at once must show the
		// toast and leave the screen open.
		StoreTimeActivity screen = start(StoreTimeActivity.class, new Intent(app, StoreTimeActivity.class).putExtra("daySellTime", (String) null));
		screen.findViewById(R.id.confirm_time).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());

		// updateTime(9, 5) followed by the positive button must show as the zero-padded 09:05.
		screen.findViewById(R.id.start_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
		clickPositive();
		screen.findViewById(R.id.end_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(21, 30);
		clickPositive();
		assertEquals("09:05", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());
		screen.findViewById(R.id.confirm_time).performClick();
		waitFor("the save", () -> screen.isFinishing());
		// The saved form is "HH:mm - HH:mm". Backend.sellerView splits this string on "-" and
		// trims each part to work out sellTimeStatus, so the format matters.
		assertEquals("09:05 - 21:30", seller("daySellTime"));
		// The same string is handed back to the caller in the result intent.
		assertEquals("09:05 - 21:30", shadowOf(screen).getResultIntent().getStringExtra("daySellTime"));

		StoreTimeActivity again = start(StoreTimeActivity.class, new Intent(app, StoreTimeActivity.class).putExtra("daySellTime", "09:05 - 21:30"));
		// No time is picked this time. Saving succeeds only because the screen filled both fields
		// from the daySellTime extra.
		again.findViewById(R.id.confirm_time).performClick();
		waitFor("the second save", () -> again.isFinishing());
		assertEquals("09:05 - 21:30", seller("daySellTime"));
	}

	@Test
	public void shippingIsRefilledAndSaved() throws Exception {
		loginAsSeller();
		// The shipping extra has the form "start - end=>fee". The three assertions that follow
		// show it split into its three fields.
		StoreShippingActivity screen = start(StoreShippingActivity.class, new Intent(app, StoreShippingActivity.class).putExtra("shipping", "20 - 50=>5"));
		EditText start = (EditText) screen.findViewById(R.id.start_price);
		EditText end = (EditText) screen.findViewById(R.id.end_price);
		EditText fee = (EditText) screen.findViewById(R.id.shipping);
		assertEquals("20", start.getText().toString());
		assertEquals("50", end.getText().toString());
		assertEquals("5", fee.getText().toString());
		// Clearing just the fee is enough to block the save with the 请填写完整 toast.
		fee.setText("");
		screen.findViewById(R.id.confirm_price).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		start.setText("10");
		end.setText("60");
		fee.setText("8");
		screen.findViewById(R.id.confirm_price).performClick();
		waitFor("the save", () -> screen.isFinishing());
		// The edited fields are written back in the same "start - end=>fee" form.
		assertEquals("10 - 60=>8", seller("shipping"));
	}

	@Test
	public void commentsShowWithStarsAndCount() throws Exception {
		loginAsSeller();
		CommentActivity screen = start(CommentActivity.class);
		// The count is the backend's totalNum, the number of comments stored for the seller id the
		// screen sends.
		waitText(screen, R.id.commentCount, "2");
		ListView list = (ListView) screen.findViewById(R.id.commentList);
		android.view.View first = row(list, "送货很快");
		assertTrue(texts(first).contains("张三"));
		LinearLayout serviceStars = (LinearLayout) first.findViewById(R.id.servicestar);
		assertEquals(5, serviceStars.getChildCount());
		// Child 3, the fourth star, has the colour 0xFFFF7939 and child 4 has 0xFFDDDDDD, so the
		// change of colour falls after the fourth of the five stars.
		assertEquals(0xFFFF7939, ((TextView) serviceStars.getChildAt(3)).getCurrentTextColor());
		assertEquals(0xFFDDDDDD, ((TextView) serviceStars.getChildAt(4)).getCurrentTextColor());
	}
}
