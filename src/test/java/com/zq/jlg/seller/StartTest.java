package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 1: the launcher activity. */
public class StartTest extends AppTestBase {

	@Test
	public void withoutTokenLoginOpensAndMainFinishes() {
		MainActivity main = start(MainActivity.class);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withTokenFourTabsShow() throws Exception {
		loginAsSeller();
		final MainActivity main = start(MainActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		String[] names = { "订单", "服务", "店铺", "设置" };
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
		assertEquals("设置", texts(main.getActionBar().getCustomView()).get(1));
	}
}
