package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.ProgressWebView;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 自定义图案上传到机器页面
 *
 */
public class UploadPictureWebActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

	/**
	 * Gives access to the print IP, the language state and other settings for the URL built in
	 * loadUrlToView.
	 */
	private ParmUtil getParam = new ParmUtil();
	private CommonTool getComm;
	private ProgressWebView mWebView;
	private LinearLayout LinearLayout_back;
	private MyHandler mHandler;
	/**
	 * This is false from onStop until the next onResume, and again after onDestroy. MyHandler
	 * drops every message while it is false.
	 */
	private boolean isInpage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		// This runs before the layout is set. finish() inside protectApp does not stop onCreate,
		// so the remaining setup steps still run afterwards.
		validateAppStatus();
		setContentView(R.layout.activity_upload);
		initParm();
		initView();
		loadUrlToView();
		// mHandler is created in initParm, before this call, so the receiver's first broadcast
		// already has a handler to post to.
		registerBoradcastReceiver();
	}

	private void initParm() {
		CrashHandler.getInstance().init(getApplicationContext(), UploadPictureWebActivity.this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(this);
		mHandler = new MyHandler(this);
	}

	@Override
	protected void onStop() { // 进入其他页面
		super.onStop();
		isInpage = false;
	}

	/** 回到当前页 **/
	@Override
	public void onResume() {
		super.onResume();
		isInpage = true;
	}

	private void initView() {
		LinearLayout_back = (LinearLayout) findViewById(R.id.layout_back);
		LinearLayout_back.setOnClickListener(this);
		mWebView = (ProgressWebView) findViewById(R.id.webView1);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Below API 23 only this legacy callback reports errors, and it treats every error
				// as a main-page failure. From API 23 the WebResourceRequest overload below does
				// the handling instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					getParam.setPrintIp("0");
					Toast.makeText(UploadPictureWebActivity.this, getString(R.string.faile_load_tip),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
					startActivity(intent);
					finish();
				}
			}

			@RequiresApi(api = Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Failures of sub-resources such as scripts or images are ignored. Only a failed
				// top-level page resets the print IP and leaves this screen.
				if (request.isForMainFrame()) { // 仅针对主页面处理的错误页  other：加载网页的JS
					getParam.setPrintIp("0");
					Toast.makeText(UploadPictureWebActivity.this, getString(R.string.faile_load_tip),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(UploadPictureWebActivity.this, CustomPicPrintServerActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	// 加载图案的URL
	private void loadUrlToView() {
		String finalUrl = "http://" + getParam.getPrintIp() + ":8081";
		if (getParam.getEnglishState()) {
			mWebView.loadUrl(finalUrl + "/en");
		} else {
			mWebView.loadUrl(finalUrl);
		}
	}

	/**
	 * 系统文件选择返回值判断
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped before the request code is even checked.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Request code 2 is the only one handled. A missing Intent is ignored, and an Intent
		// without a Uri shows a "data null!" toast.
		case 2:
			if (data == null) { // 返回为空，不处理
				return;
			}
			Uri uri = data.getData();
			if (uri != null) { // 图片地址不为空
				mWebView.onActivityCallBack(uri);
			} else {
				Toast.makeText(UploadPictureWebActivity.this, "data null!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.layout_back:
		        startActivity(new Intent(this, CustomPicPrintServerActivity.class));
                finish();
    			break;
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Whatever orientation is requested, portrait is always applied.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏
	}

	private void registerBoradcastReceiver() {
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		this.registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	/**
	 * 监听物理返回按钮
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// The back key opens CustomPicPrintServerActivity and finishes this screen. The method
		// returns false for every key, back included.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, CustomPicPrintServerActivity.class));
            finish();
		}
		return false;
	}

	/**
	 * 验证APP状态
	 */
	private void validateAppStatus() {
		if (AppStatusManager.getInstance() != null) {
			int appStatus = AppStatusManager.getInstance().getAppStatus();
			// Status -1 closes the app down through protectApp. Status 1 loads the language state
			// that getEnglishState later reports, and any other status changes nothing.
			if (appStatus == -1) { // 无效授权
				protectApp();
			} else if (appStatus == 1) {
				getParam.initLanguageState(this);
			}
		} else {
			protectApp();
		}
	}

	/**
	 * 保护APP不被使用
	 */
	private void protectApp() {
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isInpage = false;
		// activity结束时
		AppManager.getAppManager().finishActivity(this);
		if (stateChangeReceiver != null) {
			// This pairs with registerBoradcastReceiver in onCreate. The field is assigned at
			// construction, so this branch is always taken.
			unregisterReceiver(stateChangeReceiver);
		}
		if (mHandler != null) {
			// Clears pending messages so that none of them reach handleMessage after the activity
			// is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Built in onCreate, so it runs on the main thread's Looper. It holds the activity only
	 * weakly, so a queued message cannot keep a destroyed activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<UploadPictureWebActivity> mWeakReference;
		private String backData;

		public MyHandler(UploadPictureWebActivity activity) {
			mWeakReference = new WeakReference<UploadPictureWebActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			UploadPictureWebActivity activity = mWeakReference.get();
			if (activity != null) {
				if (activity.isInpage) {
					switch (msg.what) {
					// Code 9 shows the load-failure toast and returns to
					// CustomPicPrintServerActivity, the same as a main-frame load error.
					case 9:
						Toast.makeText(activity, activity.getString(R.string.faile_load_tip), Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(activity, CustomPicPrintServerActivity.class);
						activity.startActivity(intent);
						activity.finish();
						break;
					case 6:
						backData = (String) msg.obj;
						// A payload of "BREAK;" marks the Wi-Fi link as down and shows
						// tip_wifi_close. Any other string is ignored.
						if (backData.equals("BREAK;")) { // Wifi连接已断开
							ParmUtil.isConnectWifi = false;
							activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
						}
						break;
					// Codes 0 and 1 come from stateChangeReceiver and set the Bluetooth flag to
					// false and true respectively.
					case 0:
						ParmUtil.isConnectBle = false;
						activity.getComm.showText(activity.getString(R.string.tip_ble_close));
						break;
					case 1:
						ParmUtil.isConnectBle = true;
						activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
						break;
					}
				}
			}
		}
	}

	@Override
	public float getSizeInDp() {
		// Because isBaseOnWidth returns false, AndroidAutoSize scales this screen's layouts
		// against a design height of 750 dp.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}

	/**
	 * Converts ACL broadcasts into handler messages, with 0 for disconnected and 1 for connected,
	 * so that the flag update and the tip happen in MyHandler under its isInpage check.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) { // 蓝牙设备断开连接
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { // 已连接
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	};
}
