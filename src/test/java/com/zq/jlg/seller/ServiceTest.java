/*
 * Covers the services tab of MainActivity, tab index 1, against the server's services records.
 * openServices logs in, switches tabs, waits for the tab's add button, and keeps main and its
 * listview in fields for the tests. Each row's shangjia_btn toggles a service, and the row's label
 * then reads the opposite action. ServiceFormActivity adds, edits and deletes services, and its
 * result is passed back to main by hand.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.seller.activity.MainActivity;
import com.zq.jlg.seller.activity.ServiceFormActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The services tab, opening and closing, adding, editing and deleting. */
public class ServiceTest extends AppTestBase {
	private MainActivity main;
	private ListView list;

	private void openServices() throws Exception {
		loginAsSeller();
		main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab's fragment is attached after setCurrentTab returns, so its views are polled for
		// rather than read at once.
		waitFor("the services tab", () -> main.findViewById(R.id.btnAddService) != null);
		list = (ListView) main.findViewById(R.id.listview);
		row(list, "送货上门");
	}

	/**
	 * Server record by _id. It is null after the delete.
	 */
	private JSONObject service(String id) {
		return server.data.record("services", "_id", id);
	}

	@Test
	public void servicesOpenAndClose() throws Exception {
		openServices();
		assertTrue(texts(row(list, "送货上门")).contains("开通服务"));
		assertTrue(texts(row(list, "开发票")).contains("关闭服务"));
		assertTrue(texts(row(list, "水果清洗")).contains("编辑服务"));

		// Turning on 送货上门 adds s-1 to its enabledSellers, while turning on 水果清洗 sets its own
		// isEnabled. Toasts are reset between presses so each wait sees its own message.
		row(list, "送货上门").findViewById(R.id.shangjia_btn).performClick();
		assertEquals("已开通服务", waitForToast());
		assertTrue(service("sv-delivery").getJSONArray("enabledSellers").contains("s-1"));
		waitForRow(list, "送货上门", "关闭服务");

		ShadowToast.reset();
		row(list, "开发票").findViewById(R.id.shangjia_btn).performClick();
		assertEquals("已关闭服务", waitForToast());
		waitForRow(list, "开发票", "开通服务");

		ShadowToast.reset();
		row(list, "水果清洗").findViewById(R.id.shangjia_btn).performClick();
		assertEquals("已开通服务", waitForToast());
		assertTrue(service("sv-wash").getBooleanValue("isEnabled"));
	}

	@Test
	public void servicesAreAddedEditedAndDeleted() throws Exception {
		openServices();
		main.findViewById(R.id.btnAddService).performClick();
		Intent addIntent = nextStarted();
		ServiceFormActivity add = start(ServiceFormActivity.class, addIntent);
		// A form started from the add button hides the delete button. The new service is stored
		// with seller id s-1.
		assertEquals(android.view.View.GONE, add.findViewById(R.id.btnDelete).getVisibility());
		((EditText) add.findViewById(R.id.serviceName)).setText("代收快递");
		((EditText) add.findViewById(R.id.serviceDesc)).setText("帮邻居代收");
		add.findViewById(R.id.btnConfirm).performClick();
		assertEquals("编辑服务成功", waitForToast());
		JSONObject added = server.data.record("services", "name", "代收快递");
		assertEquals("帮邻居代收", added.getString("desc"));
		assertEquals("s-1", added.getString("sellerId"));
		// Handing the form's result back to main makes the list show the new service.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		row(list, "代收快递");

		row(list, "水果清洗").findViewById(R.id.desc_btn).performClick();
		Intent editIntent = nextStarted();
		ServiceFormActivity edit = start(ServiceFormActivity.class, editIntent);
		EditText name = (EditText) edit.findViewById(R.id.serviceName);
		assertEquals("水果清洗", name.getText().toString());
		name.setText("水果切块");
		ShadowToast.reset();
		edit.findViewById(R.id.btnConfirm).performClick();
		assertEquals("编辑服务成功", waitForToast());
		assertEquals("水果切块", service("sv-wash").getString("name"));

		// A fresh form from the same edit intent does the delete. The toast is reset after the
		// first click so only the message after confirming is seen.
		ServiceFormActivity delete = start(ServiceFormActivity.class, editIntent);
		delete.findViewById(R.id.btnDelete).performClick();
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除服务成功", waitForToast());
		assertNull(service("sv-wash"));
	}
}
