/*
 * Exercises the store's products against the test server. It covers the ProductInfoActivity list
 * with its category column type_1 and sub-category bar type_2, the per-row actions, the
 * ProductInfoSaveActivity form with its pickers, and the two category screens. Dialogs are driven
 * through the latest AlertDialog: click presses a button, input types into the dialog's edit field
 * and confirms, choose picks an item by its text, and openPicker waits past the wait dialog for
 * the real choice list. Results are checked both on screen and in the server's products and types
 * records.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.activity.store.ProductInfoActivity;
import com.zq.jlg.seller.activity.store.ProductInfoSaveActivity;
import com.zq.jlg.seller.activity.store.ProductTypeActivity;
import com.zq.jlg.seller.activity.store.ProductTypeSubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Product list, product actions, the product form, categories. */
public class ProductTest extends AppTestBase {

	/**
	 * Looks up the server's products record by any key. The delete checks rely on it returning
	 * null once the record is gone.
	 */
	private JSONObject product(String key, Object value) {
		return server.data.record("products", key, value);
	}

	/**
	 * which is a DialogInterface button constant. Idling the main looper runs the work the click
	 * posts before the caller reads results.
	 */
	private static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** types into the latest input dialog and confirms it */
	private static void input(String text) {
		// Needs a dialog whose layout holds an EditText with id edit. The positive button confirms
		// it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(text);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/** picks an entry of the latest choice dialog */
	private static void choose(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The position is looked up by item text, so tests do not depend on list order. An item
		// that is not listed gives index -1.
		shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** taps a field of the form and waits for the picker it opens once its list is read (the wait dialog shows first) */
	private void openPicker(ProductInfoSaveActivity form, int field) throws Exception {
		// The dialog shown before the tap is kept so the wait can tell a new one from it. A
		// ProgressDialog is the wait dialog and is passed over.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(field).performClick();
		waitFor("the picker", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	/** fills one field of the form, taps 保存 and checks the refusal shown */
	private static void saveRefused(ProductInfoSaveActivity form, int field, String text, String toast) {
		((TextView) form.findViewById(field)).setText(text);
		// The toast is read right after the click with no waiting, so each refusal must be raised
		// by the form synchronously.
		form.findViewById(R.id.save).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Matches type_2's children by exact text and assumes each child is a TextView. It returns
	 * null while nothing matches, and waiting callers poll on that.
	 */
	private View subCategory(ProductInfoActivity screen, String name) {
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.type_2);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (name.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
				return bar.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Opens the product list while logged in. The lookup of 散装糖 has its result dropped; it makes
	 * sure the first reply is shown before returning.
	 */
	private ProductInfoActivity openList() throws Exception {
		loginAsSeller();
		ProductInfoActivity screen = start(ProductInfoActivity.class);
		ListView products = (ListView) screen.findViewById(R.id.productList);
		row(products, "散装糖");
		return screen;
	}

	/**
	 * The main category is clicked as an item click on type_1, which rebuilds the sub bar. The
	 * sub-category view is waited for before it is clicked.
	 */
	private void pickCategory(ProductInfoActivity screen, String main, String sub) throws Exception {
		ListView categories = (ListView) screen.findViewById(R.id.type_1);
		View row = row(categories, main);
		categories.performItemClick(row, categories.getPositionForView(row), 0);
		waitFor("sub-category " + sub, () -> subCategory(screen, sub) != null);
		subCategory(screen, sub).performClick();
	}

	@Test
	public void listGoesThroughCategoriesAndPages() throws Exception {
		ProductInfoActivity screen = openList();
		ListView products = (ListView) screen.findViewById(R.id.productList);
		// Before any category is picked, the list shows one product and the bar holds the notice
		// that uncategorised products cannot go on sale.
		assertEquals(1, rows(products));
		assertNotNull(subCategory(screen, "注意：未分类商品不能上架"));

		// Picking 零食 queries with _productTypeList set to t-snack, and page one ends with 18 rows.
		pickCategory(screen, "食品", "零食");
		row(products, "薯片");
		waitFor("page 1", () -> rows(products) == 18);
		assertEquals("t-snack", server.requests("/product/ProductInfo/query").get(0).getString("_productTypeList"));
		// a failed page 2 keeps page 1 and steps back
		String token = SharedDataUtils.getData(app, "token");
		// The failed page 2 must also leave screen.pageNo at 1, so the next scroll asks for page 2
		// again.
		assertEquals("获取商品信息失败:未登录", scrollWithStaleToken(products, 17));
		assertEquals(18, rows(products));
		assertEquals(1, screen.pageNo);
		SharedDataUtils.updateData(app, "token", token);

		// 全部 uses a different request, getProductsByDirId, keyed by the main category id t-food.
		subCategory(screen, "全部").performClick();
		row(products, "苹果");
		assertEquals("t-food", server.requests("/product/ProductInfo/getProductsByDirId").get(0).getString("typeId"));
		// the rows of 全部 leave the list on the next layout, before the reply
		subCategory(screen, "零食").performClick();
		// A manual measure and layout at the window's current size runs that layout pass without
		// waiting for a frame.
		View decor = screen.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		assertFalse(texts(products).contains("苹果"));
		waitFor("page 1", () -> rows(products) == 18);
		// Selecting index 17, the last row of page one, loads page 2 and brings the count to 20.
		products.setSelection(17);
		waitFor("page 2", () -> rows(products) == 20);
		// 水果 replaces the rows rather than appending, which leaves two.
		subCategory(screen, "水果").performClick();
		waitFor("the fruit", () -> rows(products) == 2);

		pickCategory(screen, "饮料", "全部");
		waitFor("the drinks", () -> rows(products) == 1 && texts(products).contains("可乐"));
	}

	@Test
	public void productFlagsAreSavedAndDeleteRemoves() throws Exception {
		ProductInfoActivity screen = openList();
		ListView products = (ListView) screen.findViewById(R.id.productList);
		// Putting an uncategorised product on sale is refused locally with a toast, and isDeploy
		// stays absent on the server.
		row(products, "散装糖").findViewById(R.id.shangjia_btn).performClick();
		assertEquals("未设置类别的商品不能上架,\n请先修改此商品添加类别后执行本操作!", ShadowToast.getTextOfLatestToast());
		assertNull(product("_id", "p-misc").get("isDeploy"));

		pickCategory(screen, "食品", "水果");
		// Each toggle is checked on the row label and on its server flag: isDeploy, te and tui.
		row(products, "梨").findViewById(R.id.shangjia_btn).performClick();
		waitForRow(products, "梨", "销售中");
		assertTrue(product("_id", "p-pear").getBooleanValue("isDeploy"));
		row(products, "梨").findViewById(R.id.te).performClick();
		waitForRow(products, "梨", "取消特价");
		assertTrue(product("_id", "p-pear").getBooleanValue("te"));
		row(products, "梨").findViewById(R.id.tui).performClick();
		waitForRow(products, "梨", "取消推荐");
		assertTrue(product("_id", "p-pear").getBooleanValue("tui"));
		// In these dialogs the action sits on the negative button. Here it takes 苹果 off sale;
		// further down it deletes 梨.
		row(products, "苹果").findViewById(R.id.shangjia_btn).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		waitForRow(products, "苹果", "未上架");

		row(products, "梨").findViewById(R.id.delete).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		// Deleting 梨 leaves one of the two fruit rows, and the server record is gone.
		waitFor("the delete", () -> rows(products) == 1);
		assertNull(product("_id", "p-pear"));
	}

	@Test
	public void formChecksEachFieldThenSaves() throws Exception {
		loginAsSeller();
		// Started without productId, so the form begins empty and saving creates a new product.
		ProductInfoSaveActivity form = start(ProductInfoSaveActivity.class, new Intent(app, ProductInfoSaveActivity.class).putExtra("typeId", "0"));
		// Fields are checked in order: name, category, sub-category, stock, price. Each save tap
		// is refused by the first empty or invalid field.
		saveRefused(form, R.id.name, "", "必须填写商品名称");
		saveRefused(form, R.id.name, "矿泉水", "必须选择类别");
		// The category picker needs the category list read first. The extra pause lets the reply
		// be handled after the request is recorded.
		waitFor("the categories", () -> server.requests("/product/ProductType/query").size() > 0);
		Thread.sleep(200);
		form.findViewById(R.id.type).performClick();
		choose("食品");
		openPicker(form, R.id.typeSub);
		choose("水果");
		// A category added from the form is top level, with pid -1, and becomes the selection. The
		// earlier 水果 choice then no longer satisfies the save.
		form.findViewById(R.id.addType).performClick();
		input("酒水");
		waitFor("the new category", () -> "酒水".equals(((TextView) form.findViewById(R.id.type)).getText().toString()));
		JSONObject category = server.data.record("types", "name", "酒水");
		assertEquals("-1", category.getString("pid"));
		form.findViewById(R.id.save).performClick();
		assertEquals("必须选择子类别", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.addTypeSub).performClick();
		input("饮用水");
		waitFor("the new sub-category", () -> "饮用水".equals(((TextView) form.findViewById(R.id.typeSub)).getText().toString()));
		form.findViewById(R.id.save).performClick();
		assertEquals("必须填写商品库存", ShadowToast.getTextOfLatestToast());
		// A negative stock is refused as not a positive integer. 2,5 is refused as not a number.
		saveRefused(form, R.id.stock, "-3", "商品库存必须为大于0的整数");
		saveRefused(form, R.id.stock, "24", "必须填写商品价格");
		saveRefused(form, R.id.price, "2,5", "商品价格必须为数字");
		((TextView) form.findViewById(R.id.price)).setText("2.5");
		// The reset makes waitForToast report the save's own success message.
		ShadowToast.reset();
		form.findViewById(R.id.save).performClick();
		assertEquals("保存商品信息成功！", waitForToast());
		JSONObject saved = product("name", "矿泉水");
		// stockNum is stored as the integer 24, and the first productTypeList entry is the new
		// sub-category.
		assertEquals(24, saved.get("stockNum"));
		assertEquals(server.data.record("types", "name", "饮用水").getString("_id"), saved.getJSONArray("productTypeList").getJSONObject(0).getString("_id"));

		// the saved product's sub-category can still be picked
		openPicker(form, R.id.typeSub);
		// The form stays open after saving. Its sub-category picker still lists 饮用水, and adding
		// another sub-category keeps the typed name, stock and price.
		choose("饮用水");
		form.findViewById(R.id.addTypeSub).performClick();
		input("气泡水");
		waitFor("the new sub-category", () -> "气泡水".equals(((TextView) form.findViewById(R.id.typeSub)).getText().toString()));
		assertEquals(java.util.Arrays.asList("矿泉水", "24", "2.5"), java.util.Arrays.asList(((TextView) form.findViewById(R.id.name)).getText().toString(),
				((TextView) form.findViewById(R.id.stock)).getText().toString(), ((TextView) form.findViewById(R.id.price)).getText().toString()));
	}

	@Test
	public void formEditsAProductWithItsCategories() throws Exception {
		loginAsSeller();
		// With productId the form loads the product and then its categories, so both waits are
		// needed before editing. Only the price changes, and the name must survive the save.
		ProductInfoSaveActivity form = start(ProductInfoSaveActivity.class, new Intent(app, ProductInfoSaveActivity.class).putExtra("productId", "p-chips"));
		TextView name = (TextView) form.findViewById(R.id.name);
		waitFor("the product", () -> "薯片".equals(name.getText().toString()));
		waitFor("its categories", () -> "零食".equals(((TextView) form.findViewById(R.id.typeSub)).getText().toString()));
		assertEquals("食品", ((TextView) form.findViewById(R.id.type)).getText().toString());
		assertEquals("30", ((TextView) form.findViewById(R.id.stock)).getText().toString());
		((TextView) form.findViewById(R.id.price)).setText("9.9");
		form.findViewById(R.id.save).performClick();
		waitFor("the save", () -> product("_id", "p-chips").getDoubleValue("price") == 9.9);
		assertEquals("薯片", product("_id", "p-chips").getString("name"));
	}

	@Test
	public void categoriesAreAddedRenamedAndDeleted() throws Exception {
		loginAsSeller();
		ProductTypeActivity screen = start(ProductTypeActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		row(list, "饮料");
		// The right button adds a top-level category, edit renames t-drink in place, and delete
		// confirms on the negative button.
		screen.findViewById(R.id.right_btn).performClick();
		input("日用品");
		row(list, "日用品");
		assertEquals("-1", server.data.record("types", "name", "日用品").getString("pid"));
		row(list, "饮料").findViewById(R.id.edit).performClick();
		input("酒水饮料");
		row(list, "酒水饮料");
		assertEquals("酒水饮料", server.data.record("types", "_id", "t-drink").getString("name"));
		row(list, "酒水饮料").findViewById(R.id.delete).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		waitFor("the delete", () -> !texts(list).contains("酒水饮料"));
		assertNull(server.data.record("types", "_id", "t-drink"));

		// Tapping a category's name opens ProductTypeSubActivity with that category's id as pid.
		// Sub-categories added there get that pid.
		row(list, "食品").findViewById(R.id.name).performClick();
		Intent subIntent = nextStarted();
		assertEquals("t-food", subIntent.getStringExtra("pid"));
		ProductTypeSubActivity sub = start(ProductTypeSubActivity.class, subIntent);
		ListView subs = (ListView) sub.findViewById(R.id.listview);
		row(subs, "水果");
		sub.findViewById(R.id.add).performClick();
		input("蔬菜");
		row(subs, "蔬菜");
		assertEquals("t-food", server.data.record("types", "name", "蔬菜").getString("pid"));
	}
}
