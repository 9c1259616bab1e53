/*
 * Shows the terms page in a WebView that is built in code and placed in a layout container. The
 * system language picks either the Chinese or the default HTML asset, and the close button's label
 * is set to match. Pressing that button or the hardware back key closes the screen. onDestroy
 * drops the activity from AppManager's list, detaches the WebView and destroys it.
 */
package com.ixderex.vivancut1;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.AppUtil;
import com.ixderex.util.StatusBarUtil;

import me.jessyan.autosize.internal.CustomAdapt;

public class TermsActivity extends AppCompatActivity implements CustomAdapt {

	private final static String TAG = TermsActivity.class.getSimpleName();
	private Button bt_back;
	private WebView web_view;
	private FrameLayout web_view_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
		// This must run before setContentView, because requesting a window feature after content
		// has been added throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms);
		AppManager.getAppManager().addActivity(this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		initView();
	}

	// 初始化页面
	private void initView() {
		bt_back = (Button) findViewById(R.id.bt_back);
		web_view_container = (FrameLayout) findViewById(R.id.web_view_container);
		// The WebView is created with the application context and added to web_view_container by
		// hand, so onDestroy has to remove it from the container and destroy it itself.
		web_view = new WebView(getApplicationContext());
		ViewGroup.LayoutParams web_view_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		web_view.setLayoutParams(web_view_params);
		web_view.setWebViewClient(new WebViewClient());
		web_view_container.addView(web_view);
		String nowL = AppUtil.getSystemLanguage();
		Log.i(TAG, "当前语言：" + nowL);
		// Only the exact code "zh" selects terms_chinese.html and read_ok_chinese. "en" or any
		// other value gets terms.html and read_ok.
		if (nowL.equals("zh")) {
			web_view.loadUrl("file:///android_asset/terms_chinese.html");
			bt_back.setText(getResources().getString(R.string.read_ok_chinese));
		} else {
			web_view.loadUrl("file:///android_asset/terms.html");
			bt_back.setText(getResources().getString(R.string.read_ok));
		}
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 监听物理返回按钮
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(KeyCode, event);
		}
	}

	/**
	 * 验证APP状态
	 */
	private void validateAppStatus() {
		// A missing AppStatusManager instance and a status of -1 both lead to protectApp, which
		// finishes every activity AppManager tracks and starts SplashActivity.
		if (AppStatusManager.getInstance() != null) {
			int appStatus = AppStatusManager.getInstance().getAppStatus();
			if (appStatus == -1) { // 无效授权
				protectApp();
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

	protected void onDestroy() {
		super.onDestroy();
		// activity结束时
		AppManager.getAppManager().finishActivity(this);
		// The WebView is detached first so that it has no parent when destroy() is called on it.
		web_view_container.removeAllViews();
		web_view.destroy();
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
}
