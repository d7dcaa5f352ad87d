/*
 * Screen titled for downloading a new version; it starts the download in onCreate and only prints
 * any exception that download throws.
 */
package com.zq.jlg.seller.activity;

import android.os.Bundle;

import com.zq.core.activity.BaseActivity;

public class DownloadApkActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		windowTitle.setText("下载新版本");
		try {
			downLoadNewAPK();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
