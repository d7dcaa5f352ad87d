/*
 * Hosts the signed-in seller's main screen, with four tabs whose content classes come from
 * fragmentArray. onCreate first registers a connectivity receiver, then sends the user to
 * LoginActivity if no token is stored. Otherwise it sets the layout, creates the progress dialog,
 * posts a notification and builds the tabs, collecting each tab's badge in the static notifiList.
 * The back key is handled by a two-press exit, each resume starts ServicePush, and onDestroy
 * unregisters the receivers.
 */
package com.zq.jlg.seller.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.activity.BaseActivity;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.StringUtil;
import com.zq.jlg.seller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	// 定义FragmentTabHost对象
	private FragmentTabHost mTabHost;
	// 定义一个布局
	private LayoutInflater layoutInflater;
	// 定义数组来存放Fragment界面
	private Class<?> fragmentArray[] = { OrderActivity.class, ServiceActivity.class, StoreActivity.class,
			SettingActivity.class };
	/**
	 * Null when the layout has no network_btn view; both the listener setup and onClick check for
	 * that.
	 */
	private LinearLayout networkStateBtn;

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.bottom_tab_chaoshi, R.drawable.bottom_tab_chaoshi,
			R.drawable.bottom_tab_chaoshi, R.drawable.bottom_tab_chaoshi };

	// Tab选项卡的文字
	private String mTextviewArray[] = { "订单", "服务", "店铺", "设置" };
	/**
	 * Static, so every instance shares it. initView empties it, then getTabItemView appends one
	 * badge view per tab in tab order, so it holds the badges of the newest instance only.
	 */
	public static List<TextView> notifiList=new ArrayList();
	public ProgressDialog mProgressDialog;
	public BroadcastReceiver receiver;
	public JSONArray catList;
	public Map<String,JSONObject> catMap=new HashMap();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the token check, so it is registered even when the activity finishes
		// at once; onDestroy unregisters networkReceiver without a check and relies on this.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));  
		String token=SharedDataUtils.getData(this, "token");
		// Without a token the layout is never set and initView never runs; the activity goes
		// straight to login.
		if(StringUtil.isEmpty(token)){
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}else{
			setContentView(R.layout.main_frament);
			networkStateBtn=(LinearLayout) findViewById(R.id.network_btn);
			if(networkStateBtn!=null){
				networkStateBtn.setOnClickListener(this);
			}

			// Not cancelable, so the back key cannot dismiss it while it is showing.
			if(mProgressDialog==null){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
			}
			// Posted with id 1, so each onCreate replaces the earlier notification instead of
			// adding one; tapping it opens MainActivity.
			Notification notification = new Notification(R.drawable.ic_launcher,
					this.getString(R.string.app_name), System.currentTimeMillis());
			// 为通知设置点击事件
			notification.setLatestEventInfo(this, "uploadservice", "请保持程序在后台运行",
					PendingIntent.getActivity(this, 0,
							new Intent(this, MainActivity.class), 0));
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			initView();
		}
	}
	/**
	 * Set by the first back press and cleared by mHandler 1200 ms later; a press while it is set
	 * finishes the activity. Presses at 0 ms and 900 ms exit; presses at 0 ms and 1500 ms just
	 * show the toast twice.
	 */
	private boolean isExit;

	/**
	 * 判断是否退出程序。
	 */
	private void exit() {
		// 如果标志为false
		if (!isExit) {
			// 将标志设置true
			isExit = true;
			// 提示用户
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 1200);
		} else {
			// 退出（销毁）程序
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for the back key, so the default back handling does not run and exit()
		// alone decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Any message clears the flag; the only one posted here is the delayed empty message from
	 * exit().
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is unregistered only when something has assigned it.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		unregisterReceiver(networkReceiver);  
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; starting a service that is already running creates no second
		// instance but delivers another start command.
		Intent i=new Intent(this, ServicePush.class);
		startService(i);
	}

	@SuppressLint({ "InflateParams", "InflateParams" })
	private void initView(){

		// 实例化布局对象
		layoutInflater = LayoutInflater.from(this);
		// Emptied before the tabs are built, so the badge at index i belongs to tab i of this
		// instance.
		notifiList.clear();

		// 实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Must run before addTab; the tab contents are placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		// 得到fragment的个数
		int count = fragmentArray.length;

		// The index reads fragmentArray, mTextviewArray and mImageViewArray alike, so the three
		// arrays must keep the same length and order.
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			Log.e("tagble", tabSpec.toString());
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

	}

	/**
	 * Inflates one tab view without a parent, fills its icon and title from the arrays at index,
	 * and appends its notifi badge to notifiList.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(mTextviewArray[index]);
		
		TextView notifi = (TextView) view.findViewById(R.id.notifi);
		notifiList.add(notifi);
		return view;
	}

	@SuppressLint("NewApi")
	public void initBar() {
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View customActionBarView = getLayoutInflater().inflate(
				R.layout.action_bar_main, null);
		getActionBar().setCustomView(customActionBarView, p);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces all flags with DISPLAY_SHOW_CUSTOM, so home and title stay
		// hidden and only the custom view shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		TextView title = (TextView) getActionBar().getCustomView()
				.findViewById(android.R.id.title);
		title.setText(R.string.app_name);
		// The title and both buttons are looked up in the custom view set above, so
		// action_bar_main must contain these ids.
		FrameLayout leftBtn = (FrameLayout) getActionBar().getCustomView()
				.findViewById(R.id.left_btn);
		ImageView rightBtn = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.right_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * No items are added, so the options menu has nothing to show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Each connectivity change broadcast passes this activity to BaseActivity.networkStateChange.
	 */
	public BroadcastReceiver networkReceiver = new BroadcastReceiver() { 
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	BaseActivity.networkStateChange(MainActivity.this);
        }  
    };
    @Override
    public void onClick(View v) {
    	// Only the network button is handled; the null check covers layouts without it.
    	if(networkStateBtn!=null && v==networkStateBtn){
    		ServicePush.openNetworkSetting(this);
    	}
    }
}
