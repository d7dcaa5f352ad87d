/*
 * Covers the settings tab of MainActivity, tab index 3, and the screens it leads to. Each list row
 * starts its screen, logging out clears the stored login, feedback is stored for the user, a new
 * store picture is saved, and an update download is either installed or refused. The download
 * helper plays the parts the framework leaves idle. It reads the request the app queued with
 * DownloadManager, fetches the file itself, registers the archive's package name with a signature
 * equal to the app's own, and broadcasts completion. The two update tests differ only in the
 * package name they pass.
 */
package com.zq.jlg.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.seller.activity.DownloadApkActivity;
import com.zq.jlg.seller.activity.FeedbackActivity;
import com.zq.jlg.seller.activity.LoginActivity;
import com.zq.jlg.seller.activity.MainActivity;
import com.zq.jlg.seller.activity.store.SettingImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The settings tab, feedback, store picture, update, log out. */
public class SettingTest extends AppTestBase {

	private MainActivity openSettings() throws Exception {
		loginAsSeller();
		MainActivity main = start(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The settings fragment attaches after the tab change, so the log-out button is polled
		// for.
		waitFor("the settings tab", () -> main.findViewById(R.id.login_out_btn) != null);
		return main;
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogOutClearsToken() throws Exception {
		MainActivity main = openSettings();
		assertEquals("好邻居便利店", ((TextView) main.findViewById(R.id.storename)).getText().toString());
		ListView rows = (ListView) main.findViewById(R.id.listview);
		String[] titles = { "店铺图片", "意见反馈", "检查更新" };
		Class<?>[] screens = { SettingImageActivity.class, FeedbackActivity.class, DownloadApkActivity.class };
		// Rows are clicked at position i in title order, and each is checked against the next
		// started activity.
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(row(rows, titles[i]), i, i);
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// Logging out clears token and currentLoginName, starts LoginActivity and finishes main.
		main.findViewById(R.id.login_out_btn).performClick();
		assertNull(SharedDataUtils.getData(app, "token"));
		assertNull(SharedDataUtils.getData(app, "currentLoginName"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackIsStoredAndRefusedWhenEmpty() throws Exception {
		loginAsSeller();
		FeedbackActivity screen = start(FeedbackActivity.class);
		// An empty feedback is refused with a toast. A filled one is stored with the seller's
		// userId and closes the screen.
		screen.findViewById(R.id.ok).performClick();
		assertEquals("请输入类容", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.content)).setText("希望增加打印小票");
		ShadowToast.reset();
		screen.findViewById(R.id.ok).performClick();
		assertEquals("您的提交意见反馈成功，谢谢！", waitForToast());
		JSONObject opinion = server.data.record("opinions", "content", "希望增加打印小票");
		assertEquals("u-seller", opinion.getString("userId"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newStorePictureIsSavedOnTheSeller() throws Exception {
		loginAsSeller();
		SettingImageActivity screen = start(SettingImageActivity.class);
		screen.findViewById(R.id.sellerIcon).performClick();
		// Item 0 starts a picker whose returned URI must reach the crop screen unchanged. The crop
		// result's icon extra is the file id saved on the seller record and as iconStr in the
		// cached storeInfo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = nextStarted();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = nextStarted();
		assertEquals("content://media/external/images/1", crop.getDataString());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("icon", "f-new-icon"));
		assertEquals("修改图片成功", waitForToast());
		assertEquals("f-new-icon", server.data.record("sellers", "_id", "s-1").getString("icon"));
		assertEquals("f-new-icon", JSONObject.parseObject(SharedDataUtils.getData(app, "storeInfo")).getString("iconStr"));
	}

	/** the update up to the finished download, with the downloaded file's package as given */
	private File download(String packageName) throws Exception {
		loginAsSeller();
		DownloadApkActivity screen = start(DownloadApkActivity.class);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Starting the screen stores the server's newest version as serverApkVersion and queues
		// exactly one download, for that version's APK.
		waitFor("the download", () -> shadowOf(dm).getRequestCount() == 1);
		Uri url = shadowOf(shadowOf(dm).getRequest(0)).getUri();
		assertEquals("http://127.0.0.1:8001/apk_files/android_seller_1.50.apk", url.toString());
		assertEquals("1.50", SharedDataUtils.getData(app, "serverApkVersion"));

		// plays the download manager: the file fetched to where the app asked for it
		File apk = new File(Environment.getExternalStoragePublicDirectory("zzj"), "android_seller_1.50.apk");
		// Copies the response body in chunks of up to 4096 bytes until read returns no more data.
		try (InputStream in = new URL(url.toString()).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		Signature signature = new Signature("30820001");
		// The installed app and the archive get the same signature, so only the package name
		// decides between install and refusal.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		// The completion broadcast is what makes the app examine the downloaded file.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		return apk;
	}

	@Test
	public void updateDownloadsTheNewestVersionAndInstallsIt() throws Exception {
		File apk = download(app.getPackageName());
		// When the package matches, the app starts ACTION_VIEW with the package-archive MIME type
		// on the downloaded file's path.
		waitFor("the install", () -> {
			Intent next = nextStarted();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction())
					&& "application/vnd.android.package-archive".equals(next.getType()) && next.getData().getPath().equals(apk.getPath());
		});
	}

	@Test
	public void downloadOfAnotherPackageIsDeleted() throws Exception {
		// An archive of another package is refused with a toast, and the file is deleted.
		File apk = download("com.other.app");
		assertEquals("下载应用APK文件失败", waitForToast());
		assertFalse(apk.exists());
	}
}
