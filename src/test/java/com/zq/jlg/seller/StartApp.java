/*
 * Boots the app the way a device launcher would and reports the screen it ends on. BackendServer
 * is started first and stopped in the finally block. The launcher activity is found through the
 * package manager, and build creates each activity from an intent with an explicit component,
 * taking it through Robolectric's full setup. Activities that finish during setup are followed to
 * the activity they started. The main looper is then pumped so queued work settles, and the
 * screen's class, title and visible texts are printed before its decor view is drawn into a PNG.
 */
package com.zq.jlg.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.BackendServer;

/**
 * The app's start here, doing the host's part: the backend stand-in on 127.0.0.1:8001, the
 * launcher activity of the manifest, then the activity it opens; prints the screen reached and
 * saves it as target/screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server is started before any activity is built, so requests made during setup
		// already have something to answer them.
		BackendServer server = BackendServer.startDefault();
		try {
			Application app = RuntimeEnvironment.getApplication();
			AppTestBase.actAsPhone(app);
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// get(0) throws IndexOutOfBoundsException when the package declares no launcher
			// activity, and it takes the first match when several are declared.
			ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
			// The query only resolved a name. Setting the component matters because build reads
			// intent.getComponent(), which would otherwise be null on an intent that carries only
			// a package.
			intent.setClassName(app, launcher.activityInfo.name);
			Activity screen = build(intent);
			Intent next;
			// For example, a launcher that finishes itself and opens a login screen is replaced by
			// that login activity. The loop stops at the first activity that stays open, or when
			// nothing further was started.
			while (screen.isFinishing() && (next = shadowOf(app).getNextStartedActivity()) != null) {
				screen = build(next);
			}
			// 50 rounds of idling plus a 20 ms sleep give about one second. During that time, work
			// posted from other threads reaches the main thread before the screen is read.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			View decor = screen.getWindow().getDecorView();
			// The title is taken from an android.R.id.title TextView inside the action bar's
			// custom view. The code falls back to the activity title when there is no action bar,
			// no custom view, or no such TextView.
			View title = screen.getActionBar() == null || screen.getActionBar().getCustomView() == null ? null
					: screen.getActionBar().getCustomView().findViewById(android.R.id.title);
			System.out.println("activity: " + screen.getClass().getName());
			System.out.println("title: " + (title instanceof TextView ? ((TextView) title).getText() : screen.getTitle()));
			System.out.println("texts shown: " + AppTestBase.texts(decor));
			// createBitmap throws for a width or height of 0, so the decor view must already be
			// laid out. The NATIVE graphics mode on the class is what makes draw put real pixels
			// into the bitmap.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream throws if the
			// target folder does not exist.
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen saved: target/screen.png");
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity build(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component. Robolectric's setup then runs
		// create, start, resume and visible on the activity before it is returned.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
