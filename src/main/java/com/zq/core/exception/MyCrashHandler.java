package com.zq.core.exception;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记录崩溃日志，再交给原来的处理器，进程照常结束。
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = MyCrashHandler.class.getName();
	private static MyCrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context ctx;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		this.ctx = ctx;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e(TAG, "crash in " + thread.getName() + "\n" + sw);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
