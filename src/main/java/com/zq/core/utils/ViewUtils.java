/*
 * Static helpers for Android views and screens: converting between dp, sp and pixels with the
 * display metrics, parsing hex colour strings, querying the activity manager and keyguard, and
 * launching system intents and dialogs to pick or take a photo, share text or an image, and edit a
 * string. The methods are independent and share no state except the icon typeface, which
 * setFontIcon loads once and keeps in a static field for every later call. The dialog and intent
 * helpers return at once; their results arrive later, through the caller's request codes in
 * onActivityResult or through the EditSaveListener's save call.
 */
package com.zq.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zq.core.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * view操作工具包
 */
public class ViewUtils {
	/**
	 * Lazily loaded by setFontIcon and shared by all views that use it, so the asset is read only
	 * once per process.
	 */
	static Typeface iconfont = null;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest, e.g. density 2.0 and
		// 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
		return (int) (dpValue * scale + 0.5f);
	}

	public static ComponentName getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to 20 tasks, but only the first entry's top activity is used; an empty or
		// null list yields null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(20);
		if (runningTaskInfos != null && runningTaskInfos.size() != 0)
			return runningTaskInfos.get(0).topActivity;
		else
			return null;
	}

	/**
	 * 将#(alpha)rrggbb换成int color值
	 */
	public static int hextoColor(String hex) {

		// A six-digit colour gets a fully opaque alpha prefix, so "#1a2b3c" becomes "#ff1a2b3c";
		// eight-digit strings pass unchanged.
		if (Pattern.matches("#[a-f0-9A-F]{6}", hex)) {
			hex = "#ff" + hex.substring(1);
		} else if (!Pattern.matches("#[a-f0-9A-F]{8}", hex)) {
			// Any other text, such as a missing '#' or a wrong length, becomes fully transparent
			// white instead of letting parseColor throw.
			hex = "#00ffffff";
		}
		return Color.parseColor(hex);
	}

	public static boolean isLock(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, i.e. the lock screen is showing.
		return km.inKeyguardRestrictedInputMode();
	}

	public static boolean isProessRunning(Context context,
			String proessName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = activityManager
				.getRunningAppProcesses();
		// Walks every process without stopping at the first match and logs each name, so the
		// result is true if any process name equals the argument exactly.
		Iterator<ActivityManager.RunningAppProcessInfo> it = lists.iterator();
		while (it.hasNext()) {
			ActivityManager.RunningAppProcessInfo taskInfo = it.next();
			Log.i(ViewUtils.class.getName(), proessName + ":"
					+ taskInfo.processName);
			if (taskInfo.processName.equals(proessName)) {
				isRunning = true;
			}
		}

		return isRunning;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Uses scaledDensity, so the result follows the user's font size setting as well as screen
		// density.
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static void selectPicOrCamera(final Activity ctx,
			final int selectPicCode, final int makePicCode) {
		final String items[] = { "选择图片", "立即拍摄" };

		// Item 0 is preselected; tapping either item starts its intent with the caller's request
		// code, so the caller tells gallery and camera results apart in onActivityResult.
		new AlertDialog.Builder(ctx)
				.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									try {
										Intent intent = new Intent();
										// 指定开启系统相册
										intent.setType("image/*");
										// From API 19 the picker uses ACTION_OPEN_DOCUMENT; older
										// versions fall back to ACTION_GET_CONTENT.
										if (Build.VERSION.SDK_INT >= 19) {
											intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
										} else {
											intent.setAction(Intent.ACTION_GET_CONTENT);
										}
										ctx.startActivityForResult(intent,
												selectPicCode);
									} catch (Exception e) {
										// A failed start, for example when no app handles the
										// intent, is only printed; the dialog still closes below.
										e.printStackTrace();
									}
									break;
								case 1:
									try {
										Intent i = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
										ctx.startActivityForResult(i,
												makePicCode);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}

								// Runs after either branch, so the chooser closes as soon as an
								// item is tapped.
								dialog.dismiss();
							}

						}).show();
	}

	public static void setFontIcon(Context context, TextView tv, String str) {
		if (iconfont == null) {
			iconfont = Typeface.createFromAsset(context.getAssets(),
					"icomoon.ttf");
		}

		tv.setTypeface(iconfont);
		tv.setText(str);

	}

	/**
	 * Existing margin-capable params are edited in place and a relayout is requested.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
			v.requestLayout();
		} else {
			// Otherwise, including when the view has no params yet, they are replaced by
			// wrap_content LinearLayout params, which drops any earlier width and height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(l, t, r, b);
			v.setLayoutParams(layoutParams);
		}

	}

	public static void shareMsg(Activity activity, String activityTitle,
			String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With no path, or a path that is not an existing file, only subject and text are shared
		// as plain text.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				// The image goes as a file URI in EXTRA_STREAM next to the subject and text.
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				intent.setType("text/plain"); // 图片不存在时只分享文字
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser lets the user pick the target app, titled with activityTitle.
		activity.startActivity(Intent.createChooser(intent, activityTitle));
	}

	public static void showInputText(final Context ctx, final String oldStr,
			final EditSaveListener listener) {
		// 初始化一个自定义的Dialog
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.edit_text, null);
		// The inflated layout must hold an EditText with id edit; a null oldStr leaves it empty.
		final EditText editText = (EditText) view.findViewById(R.id.edit);
		if (oldStr != null)
			editText.setText(oldStr);
		// 创建对话框
		AlertDialog ad = new AlertDialog.Builder(ctx).setTitle("请输入")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newstr = editText.getText().toString();
						// Empty input shows a toast and returns before the listener or the
						// explicit dismiss is reached.
						if ("".equals(newstr)) {
							Toast.makeText(ctx, "输入不能为空", Toast.LENGTH_LONG)
									.show();
							return;
						}
						try {
							// Unchanged text returns inside the try, so the finally block still
							// dismisses the dialog without calling save.
							if (newstr.equals(oldStr)) {
								return;
							}
							listener.save(oldStr, newstr);
						} catch (Exception e) {

							e.printStackTrace();
							// A throwing listener is reported with a toast; the dialog is
							// dismissed either way.
							Toast.makeText(ctx, "保存失败", Toast.LENGTH_LONG).show();
						} finally {
							dialog.dismiss();
						}
					}
				}).create();
		ad.show();
	}

	public static int sp2px(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Inverse of px2sp; with scaledDensity 3.0, 14 sp gives 42 + 0.5, which becomes 42.
		return (int) (spValue * scale + 0.5f);
	}
}
