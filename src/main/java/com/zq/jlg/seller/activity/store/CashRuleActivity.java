/*
 * Shows the withdrawal rules as a web page in a WebView with JavaScript, DOM storage and database
 * support enabled.
 */
package com.zq.jlg.seller.activity.store;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.SellerBaseActivity;

public class CashRuleActivity extends SellerBaseActivity{

	/**
	 * Taken from the seller.cashRuleUrl system property, with the built-in value used when that
	 * property is unset.
	 */
	private static String cashRuleUrl = System.getProperty("seller.cashRuleUrl", "http://www.seller.example:8001/myinfo/cashrule.jsp");
	WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashrule);
		windowTitle.setText("提现规则") ;
		
		webview = (WebView) findViewById(R.id.webview_openshop);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.setWebChromeClient(new WebChromeClient());
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// This call replaces the style set on the line before, so the scroll bars end up inside
		// the content.
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The current time in milliseconds is appended as a query value, so each load requests a
		// different URL and a copy cached under an earlier URL is not reused.
		webview.loadUrl(cashRuleUrl + "?xxx=" + System.currentTimeMillis());
	}
}
