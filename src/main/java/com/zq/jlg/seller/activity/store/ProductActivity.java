/*
 * Menu screen with two entries, product info and product type, each of which starts its own
 * activity.
 */
package com.zq.jlg.seller.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zq.jlg.seller.R;
import com.zq.jlg.seller.activity.SellerBaseActivity;

public class ProductActivity extends SellerBaseActivity {
	private View productType;
	private View productInfo;
	
	@Override
	public void onClick(View view) {
		// super.onClick runs first so the base class still handles its own views; the two entries
		// are then told apart by comparing view references.
		super.onClick(view) ;
		if(productInfo == view){
			Intent intent = new Intent(ProductActivity.this,ProductInfoActivity.class);
			startActivity(intent);
		}else if(productType == view){
			Intent intent = new Intent(ProductActivity.this,
					ProductTypeActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		windowTitle.setText("商品管理");
		productType = findViewById(R.id.productType);
		productInfo = findViewById(R.id.productInfo);
		
		productType.setOnClickListener(this);
		productInfo.setOnClickListener(this);
	}
}
