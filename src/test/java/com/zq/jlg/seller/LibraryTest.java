/*
 * Exercises the shared library code on its own, outside the app's screens: bordered and rounded
 * custom views drawn to real pixels, the flying-cart animation, a pager that reports taps and a
 * list that shows every row, string, colour, size and margin helpers, shared preferences, service
 * start, the wheel adapter, the version check and the HTTP helpers against the test server.
 * Drawing runs in native graphics mode at xhdpi, so pixels are real and one dip is two pixels.
 * Each test builds its own plain activity as a host for views, so none depends on an app screen.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.widget.time.ListWheelAdapter;
import com.zq.core.activity.BaseActivity;
import com.zq.core.network.ApiRequestService;
import com.zq.core.network.HttpClientExecutor;
import com.zq.core.network.URL_DEF;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.CarAnimation;
import com.zq.core.utils.ListViewForScrollView;
import com.zq.core.utils.ServiceUtil;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.core.utils.ViewPagerForScrollView;
import com.zq.core.utils.ViewUtils;
import com.zq.core.view.CustomImageView;
import com.zq.core.view.CustomLinearLayout;
import com.zq.core.view.CustomTextView;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The library parts the app does not call yet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class LibraryTest extends AppTestBase {

	/**
	 * Lays the view out at an exact size and draws it into a new bitmap, so tests can read single
	 * pixels; measure must come before layout and layout before draw, or the view draws at size
	 * zero.
	 */
	private static Bitmap render(View view, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void customViewsDrawBordersAndRoundedCorners() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A 4 px red border on every side and 6 px rounded corners, given as XML attributes.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.border, "4 #ff0000").addAttribute(R.attr.radius, "6px").build();
		CustomTextView text = new CustomTextView(host, attrs);
		text.setBackground(new ColorDrawable(Color.WHITE));
		Bitmap b = render(text, 100, 50);
		// Row 1 lies inside the 4 px top border and column 1 inside the left one.
		assertEquals(Color.RED, b.getPixel(50, 1));
		assertEquals(Color.RED, b.getPixel(1, 25));
		assertEquals(Color.WHITE, b.getPixel(50, 25));
		// The corner pixel falls outside the 6 px rounding, so it is clipped to fully transparent.
		assertEquals(0, Color.alpha(b.getPixel(0, 0)));

		CustomLinearLayout layout = new CustomLinearLayout(host);
		layout.setBackground(new ColorDrawable(Color.WHITE));
		// Set in code instead of by attribute: a 3 px blue border on the bottom edge only, so the
		// top row keeps the white background.
		layout.setBorder("Bottom", 3, Color.BLUE);
		b = render(layout, 100, 50);
		assertEquals(Color.BLUE, b.getPixel(50, 49));
		assertEquals(Color.WHITE, b.getPixel(50, 1));
		FrameLayout parent = new FrameLayout(host);
		// The view gets its size from a parent here, to show that the attribute-given border still
		// draws when a layout sets the size.
		parent.addView(new CustomLinearLayout(host, attrs));
		assertEquals(Color.RED, render(parent, 100, 50).getPixel(50, 1));

		// a border all round, and one on the top only with every corner rounded
		for (String side : new String[] { "", "Top" }) {
			CustomImageView image = new CustomImageView(host);
			image.setBackground(new ColorDrawable(Color.WHITE));
			// An empty side name means all corners: a 10 px radius on each.
			image.setRadius("", 10);
			image.setBorder(side, 2, Color.GREEN);
			b = render(image, 60, 60);
			assertEquals(Color.GREEN, b.getPixel(30, 0));
			// The bottom-right corner is transparent in both rounds, so the rounding covers all
			// corners even when the border is on the top only.
			assertEquals(0, Color.alpha(b.getPixel(59, 59)));
			assertEquals(Color.WHITE, b.getPixel(30, 30));
		}

		// a background that is not a plain colour is drawn too, under the border
		for (View view : new View[] { new CustomTextView(host, attrs), new CustomLinearLayout(host, attrs), new CustomImageView(host, attrs) }) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(Color.YELLOW);
			view.setBackground(shape);
			// The gradient fills the middle while the red border stays on top at row 1, for all
			// three view kinds.
			b = render(view, 100, 50);
			assertEquals(Color.YELLOW, b.getPixel(50, 25));
			assertEquals(Color.RED, b.getPixel(50, 1));
		}
	}

	@Test
	public void carAnimationFliesToTheTargetAndEmptiesItsOverlay() {
		// real frames drive the flights and their ends
		ShadowView.setUseRealViewAnimations(true);
		// Both switches are global to the test runner, which is why the finally block turns them
		// off again for the tests that follow.
		ShadowView.setUseRealDrawTraversals(true);
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			View target = new View(host);
			host.setContentView(target);
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
			// Counted before the animation so that any overlay the animation adds to the window's
			// decor can be found after it.
			int before = decor.getChildCount();
			CarAnimation car = new CarAnimation();
			car.doAnim(host, new ColorDrawable(Color.RED), new int[] { 10, 10 }, target);
			// The first flight added its own overlay to the decor, holding one moving view with an
			// animation set.
			FrameLayout overlay = (FrameLayout) decor.getChildAt(before);
			assertEquals(1, overlay.getChildCount());
			assertNotNull(overlay.getChildAt(0).getAnimation());
			// A second flight starts while the first is still running.
			car.doAnim(host, new ColorDrawable(Color.BLUE), new int[] { 20, 20 }, target);
			// Twenty steps of 100 ms play two seconds of frames, enough for both flights to
			// finish.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			// After the flights end, every overlay added since the count above must be empty.
			for (int i = before; i < decor.getChildCount(); i++) {
				assertEquals(0, ((ViewGroup) decor.getChildAt(i)).getChildCount());
			}
		} finally {
			ShadowView.setUseRealViewAnimations(false);
			ShadowView.setUseRealDrawTraversals(false);
		}
	}

	@Test
	public void pagerReportsSingleTapsAndListShowsAllRows() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(host);
		ViewPagerForScrollView pager = new ViewPagerForScrollView(host);
		parent.addView(pager);
		final int[] taps = new int[1];
		// The counter is an array so the lambda can change it.
		pager.setOnSingleTouchListener(() -> taps[0]++);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make one tap.
		pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		assertEquals(1, taps[0]);
		// A drag of 80 px between down and up is not a tap, so the count stays at 1.
		pager.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 40, 40, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 120, 40, 0));
		pager.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 120, 40, 0));
		assertEquals(1, taps[0]);

		String[] rows = new String[20];
		Arrays.fill(rows, "row");
		ListView full = new ListViewForScrollView(host);
		ListView plain = new ListView(host);
		int rowHeight = 0;
		for (ListView list : new ListView[] { full, plain }) {
			list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, rows));
			// Both lists get an unlimited height spec, which is how a list nested in a scroll view
			// is measured.
			list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			View row = list.getAdapter().getView(0, null, list);
			row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Both lists use the same row layout and text, so the height left by the last round
			// fits both.
			rowHeight = row.getMeasuredHeight();
		}
		// The scroll-view list grows tall enough for all 20 rows.
		assertTrue(full.getMeasuredHeight() >= 20 * rowHeight);
		// A plain list under an unlimited height shows about one row; 10 px leaves room for
		// padding and dividers.
		assertTrue(plain.getMeasuredHeight() < 2 * rowHeight + 10);
	}

	@Test
	public void stringAndViewHelpers() throws Exception {
		// The expected text formats the millisecond count in local time, so the "+0800" in the
		// input does not shift the result.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1234567890000L), StringUtil.showDataTime("/Date(1234567890000+0800)/"));
		assertEquals("", StringUtil.showDataTime(""));
		// Plain doubles give 0.3 - 0.1 = 0.19999999999999998; the helper must return exactly 0.2.
		assertEquals(0.2, StringUtil.sub(0.3, 0.1), 0);
		// Letters and digits only pass; the hyphen makes the batch number bad.
		assertFalse(StringUtil.BatchNoError("AB12cd"));
		assertTrue(StringUtil.BatchNoError("AB-12"));

		// Six hex digits get full alpha; eight keep the given alpha of 0x80.
		assertEquals(0xff12ab34, ViewUtils.hextoColor("#12ab34"));
		assertEquals(0x8012ab34, ViewUtils.hextoColor("#8012ab34"));
		// A colour name is not parsed, and gives white with zero alpha.
		assertEquals(0x00ffffff, ViewUtils.hextoColor("red"));
		// At xhdpi the density is 2: 10.3 dip makes 20.6 px, rounded to 21, and 21 px back makes
		// 10.5 dip, rounded to 11.
		assertEquals(21, ViewUtils.dip2px(app, 10.3f));
		assertEquals(11, ViewUtils.px2dip(app, 21));
		// The text scale is also 2 here: 10 sp makes 20 px, and 21 px makes 10.5 sp, rounded to
		// 11.
		assertEquals(20, ViewUtils.sp2px(app, 10));
		assertEquals(11, ViewUtils.px2sp(app, 21));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View inLinear = new View(host);
		// Layout params from a LinearLayout already carry margins, so the helper keeps the 50 px
		// width and only sets the margins.
		new LinearLayout(host).addView(inLinear, new LinearLayout.LayoutParams(50, 60));
		ViewUtils.setMargins(inLinear, 1, 2, 3, 4);
		assertEquals(50, inLinear.getLayoutParams().width);
		assertEquals(2, ((ViewGroup.MarginLayoutParams) inLinear.getLayoutParams()).topMargin);
		View plain = new View(host);
		plain.setLayoutParams(new ViewGroup.LayoutParams(50, 60));
		// Plain layout params have no margins, so they are replaced by margin params, whose width
		// comes back as wrap content and drops the 50 px.
		ViewUtils.setMargins(plain, 1, 2, 3, 4);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, plain.getLayoutParams().width);
		assertEquals(3, ((ViewGroup.MarginLayoutParams) plain.getLayoutParams()).rightMargin);

		// With no image path the share is plain text, wrapped in a chooser intent whose target is
		// read from EXTRA_INTENT.
		ViewUtils.shareMsg(host, "分享", "标题", "内容", null);
		Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("内容", share.getStringExtra(Intent.EXTRA_TEXT));
		// An existing image file turns the share into an image share with the file attached as a
		// stream.
		File img = File.createTempFile("share", ".jpg");
		ViewUtils.shareMsg(host, "分享", "标题", "内容", img.getPath());
		share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void storageServiceAndWheelHelpers() throws Exception {
		// Values are stored as strings, so the getters below parse them.
		SharedDataUtils.updateData(app, "cart_a", "1.5");
		SharedDataUtils.updateData(app, "cart_b", "x");
		SharedDataUtils.updateData(app, "other", "7");
		// Only keys starting with the prefix are returned: two of the three.
		assertEquals(2, SharedDataUtils.getAllData(app, "cart_").size());
		assertEquals(1.5, SharedDataUtils.getDouble(app, "cart_a"), 0);
		// A value that is not a number reads as 0.
		assertEquals(0, SharedDataUtils.getDouble(app, "cart_b"), 0);
		assertEquals(7, SharedDataUtils.getInt(app, "other"));
		SharedDataUtils.deleteData(app, "other");
		assertNull(SharedDataUtils.getData(app, "other"));
		// A deleted key reads as null as a string and as 0 as a number.
		assertEquals(0, SharedDataUtils.getInt(app, "other"));

		ServiceUtil.startService(ServicePush.class.getName(), app);
		assertEquals(ServicePush.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		try {
			// The service is named by class name, so a name with no class behind it fails with
			// ClassNotFoundException.
			ServiceUtil.startService("com.zq.NoSuchService", app);
			throw new AssertionError("an unknown service started");
		} catch (ClassNotFoundException expected) {
		}

		// Integer items are read back as text.
		ListWheelAdapter wheel = new ListWheelAdapter(Arrays.asList(8, 9, 10));
		assertEquals(3, wheel.getItemsCount());
		assertEquals("10", wheel.getItem(2));
		// Positions outside 0 to 2 give null instead of throwing.
		assertNull(wheel.getItem(3));
		assertNull(wheel.getItem(-1));
		// The adapter reports 0 as its maximum length.
		assertEquals(0, wheel.getMaximumLength());
	}

	@Test
	public void versionCheckAndRequestHelpers() throws Exception {
		final Message[] answer = new Message[1];
		BaseActivity.checkVersion(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles a message once handleMessage returns, which
				// would clear its fields before the asserts read them.
				answer[0] = Message.obtain(msg);
			}
		}, app);
		waitFor("the version check", () -> answer[0] != null);
		assertEquals(BaseActivity.UPDATE_VERSION, answer[0].arg1);
		assertEquals(1, answer[0].arg2);
		assertEquals("1.50", answer[0].obj);

		// Every API call starts from this frame: process and method names, source 2 and an empty
		// parameter array.
		JSONObject req = ApiRequestService.genBaseReqParam("OrderService", "query");
		assertEquals("OrderService", req.getString("ProcessName"));
		assertEquals("query", req.getString("MethodName"));
		assertEquals("2", req.getString("Source"));
		assertTrue(req.getJSONArray("Param").isEmpty());

		// A 30 by 20 picture is uploaded as PNG bytes, then fetched back by its file id and
		// decoded, checking that the width survives the round trip.
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Map<String, String> cookies = new HashMap<String, String>();
		// The upload needs the seller's token, sent in the cookie name the server reads.
		cookies.put("___USER_TOKEN", server.data.signIn("seller", "123456").getString("token"));
		String reply = HttpClientExecutor.getInstance().executePost(URL_DEF.baseUrl + "/services/api/file/FileItem/uploadByte_byteIn",
				new ByteArrayEntity(png.toByteArray()), cookies);
		String fileId = JSONObject.parseObject(reply).getJSONObject("content").getString("fileId");
		Bitmap served = ApiRequestService.getHttpBitmap(URL_DEF.imageUrl + "icon.jpg?_id=" + fileId);
		assertEquals(30, served.getWidth());
		// a Chinese reply over many reads comes back whole, by POST and by PUT
		String notice = String.join("", java.util.Collections.nCopies(10000, "今日八折"));
		// The text is 10000 copies of four characters, 40000 characters in all, each three bytes
		// in UTF-8, so 120000 bytes that need many reads; a character split between two reads must
		// still decode whole.
		String save = URL_DEF.baseUrl + "/services/api/crm/Seller/save";
		String body = new JSONObject().fluentPut("_id", "s-1").fluentPut("notify", notice).toJSONString();
		// The same body is sent once by POST and once by PUT, and each reply must echo the text
		// unchanged.
		for (String sent : new String[] { HttpClientExecutor.getInstance().executePost(save, body, cookies), HttpClientExecutor.getInstance().executePut(save, body, cookies) }) {
			assertTrue("reply garbled", notice.equals(JSONObject.parseObject(sent).getJSONObject("content").getString("notify")));
		}
		// An unknown file id gives null rather than a broken bitmap.
		assertNull(ApiRequestService.getHttpBitmap(URL_DEF.imageUrl + "icon.jpg?_id=unknown"));
	}
}
