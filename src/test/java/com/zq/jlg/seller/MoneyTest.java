/*
 * Tests the seller's money screens against the test server: the withdrawal overview with balance
 * and history, setting the cash password with a check code sent to the safe phone, applying for a
 * withdrawal and binding a bank account. Every test signs in first, and those that move money set
 * the cash password through the same screen flow, since the server requires it. Results are read
 * from toasts, from the screen's result intent and from the server's stored seller and cash
 * records.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.activity.store.CashApplyActivity;
import com.zq.jlg.seller.activity.store.CashBankActivity;
import com.zq.jlg.seller.activity.store.CashRuleActivity;
import com.zq.jlg.seller.activity.store.TixianActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdraw overview, cash password, withdrawal, bank account, rules. */
public class MoneyTest extends AppTestBase {
	/**
	 * The safe phone of the seeded seller; the server keeps the check code it sends to this
	 * number.
	 */
	private static final String PHONE = "13900001111";

	/**
	 * Reads the seeded seller record straight from the server, to check what a screen changed.
	 */
	private JSONObject seller() {
		return server.data.record("sellers", "_id", "s-1");
	}

	private static void set(android.app.Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Clearing old toasts first means the wait sees only the toast caused by this click.
	 */
	private String toastAfterClick(android.app.Activity screen, int id) throws Exception {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		return waitForToast();
	}

	/** Sets the cash password with the check code that the safe phone received. */
	private CashApplyActivity setCashPassword(String password) throws Exception {
		CashApplyActivity screen = start(CashApplyActivity.class);
		// The check code must be requested before it can be read back from the server.
		assertEquals("验证码已发送，请注意查收", toastAfterClick(screen, R.id.get_check_code));
		set(screen, R.id.set_code, server.data.checkCodeSentTo(PHONE));
		set(screen, R.id.set_cash_password, password);
		// Only after this toast has the server saved the password.
		assertEquals("设置交易密码成功", toastAfterClick(screen, R.id.confirm_password));
		return screen;
	}

	@Test
	public void withdrawOverviewShowsBalanceAndHistory() throws Exception {
		loginAsSeller();
		TixianActivity screen = start(TixianActivity.class);
		// The seeded balance is 500, shown with two decimals.
		waitFor("the balance", () -> "500.00".equals(((TextView) screen.findViewById(R.id.rest_money)).getText().toString()));
		ListView history = (ListView) screen.findViewById(R.id.listview);
		// Each history row shows its amount and its status.
		assertTrue(texts(row(history, "提现:30.00元")).contains("处理中"));
		assertTrue(texts(row(history, "提现:50.00元")).contains("已拒绝"));
		assertTrue(texts(row(history, "提现:100.00元")).contains("已提现"));
		screen.findViewById(R.id.apply_cash).performClick();
		assertEquals(CashApplyActivity.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.go_set_rule).performClick();
		assertEquals(CashRuleActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cashPasswordNeedsCodeAndRules() throws Exception {
		loginAsSeller();
		CashApplyActivity screen = start(CashApplyActivity.class);
		// The safe phone is shown with its middle four digits masked.
		assertEquals("绑定安全手机号为:139****1111", ((TextView) screen.findViewById(R.id.sellerPhone)).getText().toString());
		// The checks run in a fixed order: check code first, then password present, then password
		// format, and only then the server call.
		assertEquals("请输入效验码", toastAfterClick(screen, R.id.confirm_password));
		set(screen, R.id.set_code, "000000");
		assertEquals("请输入提现密码", toastAfterClick(screen, R.id.confirm_password));
		set(screen, R.id.set_cash_password, "ab12");
		// A four-character password fails the local format check before anything is sent.
		assertEquals("密码只能是字母、数字，并且不少于6位", toastAfterClick(screen, R.id.confirm_password));
		set(screen, R.id.set_cash_password, "abc123");
		// All local checks pass, but the server refuses the made-up code.
		assertEquals("设置交易密码失败:验证码错误", toastAfterClick(screen, R.id.confirm_password));

		// On success the screen finishes, the server stores the password and the stored store
		// details record that one is set.
		screen = setCashPassword("abc123");
		assertTrue(screen.isFinishing());
		assertEquals("abc123", seller().getString("cashPassword"));
		assertTrue(JSONObject.parseObject(SharedDataUtils.getData(app, "storeInfo")).getBooleanValue("hasPassword"));
	}

	@Test
	public void withdrawalChecksBalanceAndPassword() throws Exception {
		loginAsSeller();
		setCashPassword("abc123");
		CashApplyActivity screen = start(CashApplyActivity.class);
		waitFor("the balance", () -> "500.00".equals(((TextView) screen.findViewById(R.id.rest_money)).getText().toString()));
		// An empty amount is refused first.
		assertEquals("请输入正确金额", toastAfterClick(screen, R.id.apply_cash_Btn));
		set(screen, R.id.apply_cash, "600");
		set(screen, R.id.cash_password, "abc123");
		// 600 is more than the 500 balance, so it is refused even with the right password.
		assertEquals("提现不能超过现有资金", toastAfterClick(screen, R.id.apply_cash_Btn));
		set(screen, R.id.apply_cash, "120.5");
		set(screen, R.id.cash_password, "wrong1");
		// A wrong password is refused by the server, and its message is shown.
		assertEquals("获取提现记录失败:交易密码错误", toastAfterClick(screen, R.id.apply_cash_Btn));
		set(screen, R.id.cash_password, "abc123");
		assertEquals("提现申请已提交成功,请等待处理", toastAfterClick(screen, R.id.apply_cash_Btn));
		// 500 - 120.5 leaves 379.5 on the server.
		assertEquals(379.5, seller().getDoubleValue("restMoney"), 0.001);
		JSONObject record = server.data.record("cash", "cashStatus", 0);
		// The new withdrawal record has status 0 and stores the amount as negative.
		assertEquals(-120.5, record.getDoubleValue("money"), 0.001);
		// The screen returns a flag so that the screen that opened it can reload.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("applyed", false));
	}

	@Test
	public void bankAccountNeedsAllFieldsAndThePassword() throws Exception {
		loginAsSeller();
		setCashPassword("abc123");
		CashBankActivity screen = start(CashBankActivity.class);
		set(screen, R.id.bank_name, "工商银行");
		set(screen, R.id.bank_user, "王老板");
		// Without the account number the form is refused before the password is asked.
		assertEquals("请输入完整", toastAfterClick(screen, R.id.confirm_bank));
		set(screen, R.id.bank_id, "6222000011112222");
		// With every field filled, the click opens a dialog that asks for the cash password.
		screen.findViewById(R.id.confirm_bank).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("abc123");
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted to the main thread before waiting for the result toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设置银行账户成功", waitForToast());
		assertEquals("6222000011112222", seller().getString("bankId"));
		assertEquals("工商银行", JSONObject.parseObject(SharedDataUtils.getData(app, "storeInfo")).getString("bankName"));
		// Result code 2 with the account number tells the caller which account was saved.
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals("6222000011112222", shadowOf(screen).getResultIntent().getStringExtra("bankId"));
	}

	@Test
	public void rulesPageLoadsInTheWebView() throws Exception {
		loginAsSeller();
		CashRuleActivity screen = start(CashRuleActivity.class);
		// The rules page is loaded from the test server's address with a query parameter added.
		String url = shadowOf((WebView) screen.findViewById(R.id.webview_openshop)).getLastLoadedUrl();
		assertTrue(url.startsWith("http://127.0.0.1:8001/myinfo/cashrule.jsp?xxx="));
		// The web view is stubbed in tests, so the page is fetched directly to check it exists and
		// holds the rules.
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("提现规则"));
	}
}
