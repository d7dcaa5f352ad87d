/*
 * Seller-package activity base that adds nothing to BaseActivity.
 */
package com.zq.jlg.seller.activity;

import com.zq.core.activity.BaseActivity;

public class SellerBaseActivity extends BaseActivity {
	
}
