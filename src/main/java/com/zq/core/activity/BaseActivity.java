/*
 * Serves as a base activity that builds a custom action bar, shows a no-network button and toast,
 * starts the push service, and checks for and installs newer APKs. An update starts in
 * downLoadNewAPK, whose background thread calls getVersionByServer to read the APK listing page
 * and then posts the result to getServerVersionHandlder, which runs doDownload on the main thread.
 * doDownload either installs a matching file that is already present or queues a DownloadManager
 * request, and AllReceiver installs or deletes that file when the completion broadcast arrives.
 * apkFile and mProgressDialog are shared across these steps, so onCreate must have run first.
 */
package com.zq.core.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zq.core.R;
import com.zq.core.network.HttpClientExecutor;
import com.zq.core.network.RESP_TYPE;
import com.zq.core.service.ServicePush;
import com.zq.core.utils.PatternUtils;
import com.zq.core.utils.SharedDataUtils;
import com.zq.core.utils.ViewUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class BaseActivity extends Activity implements View.OnClickListener{
	/**
	 * Registered in onCreate for download, connectivity and service broadcasts, and unregistered
	 * in onDestroy.
	 */
	private AllReceiver  allReceiver;
	/**
	 * Target file of the latest doDownload call; AllReceiver reads it on completion, so only the
	 * most recently requested APK is handled.
	 */
	private File apkFile;
	private DownloadManager downloadManager;
	/**
	 * Put in arg1 of the message checkVersion posts, so a shared handler can tell the update
	 * result apart from other messages.
	 */
	public static final int UPDATE_VERSION =1000;
	protected TextView windowTitle;
	/** left \uea40*/
	protected TextView leftBtn;
	/** right button */
	protected TextView rightBtn;
	/** 等待窗口*/
	public  ProgressDialog mProgressDialog;
	 /**  显示无网络的按钮 */
	public LinearLayout networkStateBtn;
	
	/**
	 * Base URL of the listing page, overridable through the seller.apkListUrl system property; APK
	 * names are appended to it directly, so it relies on its trailing slash.
	 */
	private static String apkListUrl=System.getProperty("seller.apkListUrl", "http://downloads.example/apk_files/");
	/** 获取服务器网络最新版本handler */
	public Handler getServerVersionHandlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1==1) {
				String newServerVersion=(String) msg.obj;
				doDownload(newServerVersion);
			} else if (msg.arg1==2) {
				Toast.makeText(BaseActivity.this, "下载应用APK文件失败", Toast.LENGTH_LONG).show();
			}
		}
	};
   /**
    * Always dismisses the wait dialog first, then passes the message to hadleMsg; an exception
    * thrown by a subclass's hadleMsg becomes a failure toast instead of a crash.
    */
   public Handler handler = new Handler() {
     @Override
	public void handleMessage(Message msg) {
    	 mProgressDialog.dismiss();
    	 if (msg.arg1==RESP_TYPE.NOT_LOGIN.getCode()) {//未登录
    	 }else if (msg.arg1==RESP_TYPE.CAN_NOT_ACCESS.getCode()) {//无权限
    		 Toast.makeText(BaseActivity.this, "无访问权限", Toast.LENGTH_LONG).show();
    	 }else if (msg.arg1==RESP_TYPE.OPEATE_ERROR.getCode()) {//业务操作错误
    	 }else if (msg.arg1==RESP_TYPE.ERROR.getCode()) {//其他错误
    	 }
    	 
       try {
    		 hadleMsg(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(BaseActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
		}
	}
  };
  
  /**  检查服务器是否有新的版本 */
	public static void checkVersion(final Handler handler,final Context ctx) {
		new Thread() {
			public void run() {
				// needUpdate stays 0 on any exception, such as a failed request, a null server
				// version or a version that is not a number; app 1.5 against server 2.00 compares
				// 1.5 < 2.0 and sets 1.
				int needUpdate = 0;
				String serverVersion = null;
				try {
					String appVersion = getVersionName(ctx);
					serverVersion=getVersionByServer(ctx);
					if (Double.valueOf(appVersion)<Double.valueOf(serverVersion)) {
						needUpdate=1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Built in finally, so the caller gets an answer even when the check fails.
					Message message = new Message();
					message.arg1 = UPDATE_VERSION;
					message.arg2 = needUpdate;
					message.obj =serverVersion;
					handler.sendMessage(message);
				}				
			}
		}.start();
	}
	
	  
	  /** 真正调用的下载APK的地方*/
		private void doDownload(String serverVersion) {
			// The app name is the last package segment, so package a.b.wiapp with version 2.00
			// gives android_wiapp_2.00.apk, the pattern getVersionByServer searches for.
			String pgName=getPackageName();
			String appName=pgName.substring(pgName.lastIndexOf(".")+1);
			String apkName="android_"+appName+"_"+serverVersion+".apk";
			String  fullUrl=apkListUrl+apkName;
			Log.i("Download APK",fullUrl);
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fullUrl));  
	        //设置下载的路径  
	        File file = Environment.getExternalStoragePublicDirectory("zzj");
	        if (!file.exists() || file.isFile()) {
	      	  file.mkdirs();
			}
	        apkFile=new File(file.getPath()+File.separator+apkName);
	        // An existing file with this name is reused only if its package name and signatures
	        // match the installed app; otherwise it is removed so a fresh copy is downloaded.
	        if (apkFile.exists() && !matchesInstalledPackage(apkFile)) {
				apkFile.delete();
			}
	        if (apkFile.exists()) {
				installApk(apkFile);
			}else {
				// The dialog stays up until AllReceiver sees the completion broadcast.
				mProgressDialog.setMessage("开始下载APK...");
				mProgressDialog.show();
				// Android 10 and later refuse "zzj" as a public directory type; the file is named directly.
				request.setDestinationUri(Uri.fromFile(apkFile));
				request.setTitle("在线更新: "+apkName);
				request.setDescription("下载新版APK文件...");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				downloadManager.enqueue(request);
			}
			
		}
	  /** 获取服务器上最新的APK版本 即：xx.x.apk*/
  	public static String getVersionByServer(Context ctx) throws Exception{
  		String htmlContent=HttpClientExecutor.getInstance().executeGet(apkListUrl, null);
  		// Collects the href texts of the page's links as PatternUtils returns them.
  		String patternstr="href=[\\s\"']*([^\\>\\s\"])*[\"'[^\\>\\s]]";//全部的链接
  		List<String> apkList=PatternUtils.getStrings(patternstr, htmlContent);
  		Double appServerVersion=0.0;
  		String appServerVersionText=null;
  		String pgName=ctx.getPackageName();
		String appName=pgName.substring(pgName.lastIndexOf(".")+1);
  		//倒序排列
  		Collections.reverse(apkList);
  		for (String url : apkList) {
			// Five characters are removed from the third underscore-separated field: the .apk
			// extension and the single closing character the pattern ends with. A field that is
			// not a number makes Double.valueOf throw, which fails the whole lookup.
			if (url.length()>5 && url.indexOf("_")>1 && url.indexOf("android_"+appName) >-1) {//android_wiapp_2.00.apk
				String tmpVersionStr=url.split("_")[2];
				tmpVersionStr=tmpVersionStr.substring(0,tmpVersionStr.length()-5);
				Double tmp=Double.valueOf(tmpVersionStr);
				if (appServerVersion<tmp) {
					appServerVersion=tmp;
					appServerVersionText=tmpVersionStr;
				}
			}
		}
  		String version=null;
		// The version is kept as the link writes it ("2.00" stays "2.00"), so the download names
		// that very file. Stays null when no link matched, and that null is also what gets stored
		// under "serverApkVersion".
		if (appServerVersion>0) {
			version=appServerVersionText;
		}
		SharedDataUtils.updateData(ctx,"serverApkVersion", version);
		return version;
     }
	  
    /** 校验APK文件的包名和签名是否与当前应用一致*/
	private boolean matchesInstalledPackage(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    /** 获取应用版本名称*/
	public static String getVersionName(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				context.getPackageName(),  0);
		return packInfo.versionName;
	}
  
	/**  网络状态改变时*/
	public static void networkStateChange(Activity act){
		boolean connected=ServicePush.isNetworkAvlible(act);
		View  networkBtn=act.findViewById(R.id.network_btn);
		if (networkBtn!=null) {
			int vis=connected?View.GONE:View.VISIBLE;
			networkBtn.setVisibility(vis);
		}
		if (!connected) {
			Toast.makeText(act, "网络未连接，请检查", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Subclasses override this to handle results sent to handler; it runs after the dialog has
	 * been dismissed.
	 */
	protected void hadleMsg(Message msg) {}
	
	/**
	 * Receives broadcasts with the package-based send_msg_service_to_activity action through
	 * AllReceiver.
	 */
	protected void hadleNotifiMsg(Intent intent) {}
       
  /** initActionBar*/
	@SuppressLint("NewApi")
	protected void initBar() {
		 LayoutParams  lp=new LayoutParams(
				 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				 Gravity.CENTER);
		 View titeView = getLayoutInflater().inflate(R.layout.action_bar_activity,null);
		 getActionBar().setCustomView(titeView, lp);
		 getActionBar().setDisplayShowHomeEnabled(false);
		 getActionBar().setDisplayShowTitleEnabled(false);
		 getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 getActionBar().setDisplayShowCustomEnabled(true);
		 windowTitle=(TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
		 leftBtn=(TextView) getActionBar().getCustomView().findViewById(R.id.left_btn);
		 ViewUtils.setFontIcon(this, leftBtn, "\uea40");
		 rightBtn=(TextView) getActionBar().getCustomView().findViewById(R.id.right_btn);
		 leftBtn.setOnClickListener(this);
	}
	
 /** 安装APK的方法*/
	protected void installApk(File file) {
		// A null file is ignored; the install is handed to the system package installer through
		// ACTION_VIEW with the APK MIME type.
		if (file!=null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	 /**  调用系统的网络设置界面*/
	@Override
	public void onClick(View v) {
		// The network button opens the system network settings, and the left action bar button
		// finishes the activity.
		if (networkStateBtn!=null && v.getId()==networkStateBtn.getId()) {
			ServicePush.openNetworkSetting(this);
		}else if (v==leftBtn) {
			finish();
		}
	}
	/** 目前首先界面的公共配置类*/
    public void setCommonView(){
    	
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initBar();
		// The dialog is created before the receiver is registered, because AllReceiver and both
		// handlers dismiss it.
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
		}
		
	    allReceiver = new AllReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The action is built from the package name, matching the check in AllReceiver.
		filter.addAction(getPackageName()+ ".send_msg_service_to_activity");
		registerReceiver(allReceiver,filter );
		
		if (networkStateBtn==null) {
			networkStateBtn = (LinearLayout) findViewById(R.id.network_btn);
			if (networkStateBtn!=null) {
				networkStateBtn.setOnClickListener(this);
			}
	    }
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(allReceiver);
		mProgressDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the network button on each start and starts the push service; starting a
		// service that is already running only delivers another start command.
		networkStateChange(this);
		Intent localIntent = new Intent(this, ServicePush.class);
	    startService(localIntent);
		
	}
	
	@SuppressLint("NewApi") class AllReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String  action=intent.getAction();
			// Only apkFile is checked, not the download id, so each completion broadcast acts on
			// the last file doDownload chose; when apkFile is null, installApk receives null and
			// does nothing.
			if (action.equals("extra_download_id" ) || action.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
				intent.getLongExtra("extra_download_id", -1);
				mProgressDialog.setMessage("APK下载成功！");
				mProgressDialog.dismiss();
				// A download that left no file, or a file that does not match this app's package
				// and signatures, is a failure; such a file is deleted instead of installed.
				if (apkFile!=null && (!apkFile.exists() || !matchesInstalledPackage(apkFile))) {
					apkFile.delete();
					Toast.makeText(BaseActivity.this, "下载应用APK文件失败", Toast.LENGTH_LONG).show();
				} else {
					installApk(apkFile);
				}
			}else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkStateChange(BaseActivity.this);
			}else if (action.equals(getPackageName()+ ".send_msg_service_to_activity")) {
				hadleNotifiMsg(intent);
			}
			
		}
		
	}
	
	/**
	 * Entry point of the update flow; the lookup runs off the main thread because it does network
	 * I/O, and failures inside the thread arrive at getServerVersionHandlder as arg1 2.
	 */
	public void downLoadNewAPK() throws Exception{
		new Thread(){
			public void run() {
				String serverVersion = null;
				try {
					serverVersion=getVersionByServer(BaseActivity.this);
					Message  message=new Message();
					// No matching link is a failed lookup (arg1 2), not a version to download.
					message.arg1=serverVersion!=null?1:2;
					message.obj=serverVersion;
					getServerVersionHandlder.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message  message=new Message();
					message.arg1=2;
					getServerVersionHandlder.sendMessage(message);
				}
				
			};
		}.start();
		
	}

}
