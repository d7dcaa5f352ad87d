/*
 * Installs the crash handler as the process-wide uncaught exception handler when the application
 * starts; memory trimming only defers to the default behaviour.
 */
package com.zq.jlg.seller.app;

import android.annotation.SuppressLint;
import android.app.Application;

import com.zq.core.exception.MyCrashHandler;

public class SellerApplication extends Application {  
      
	@Override  
	public void onCreate() {  
		super.onCreate();  
		MyCrashHandler crashHandler = MyCrashHandler.getInstance();  
		crashHandler.init(getApplicationContext());  
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);  
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {  
		super.onTrimMemory(level);
	}
}
