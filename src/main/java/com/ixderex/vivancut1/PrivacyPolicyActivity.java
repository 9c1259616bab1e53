/*
 * Shows the privacy policy from a bundled HTML asset in a WebView and closes when the button or
 * the back key is pressed. The page and the button label are chosen by the system language: "zh"
 * gets the Chinese asset and label, any other language the English ones. The WebView is created in
 * code and placed in a container so onDestroy can detach and destroy it.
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

public class PrivacyPolicyActivity extends AppCompatActivity implements CustomAdapt {
    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    /**
     * 控件声明
     */
    private WebView web_view;
    private FrameLayout web_view_container;
    private Button bt_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the policy is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_privacy_policy);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        initView();
    }

    /**
     * 初始化配置
     */
    private void initView() {
        bt_back = (Button) findViewById(R.id.bt_back);
        web_view_container = (FrameLayout) findViewById(R.id.web_view_container);
        // Built with the application context instead of the activity and added to the container by
        // hand rather than declared in the layout.
        web_view = new WebView(getApplicationContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        web_view.setLayoutParams(params);
        // A plain WebViewClient keeps link navigation inside this WebView.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);

        String language = AppUtil.getSystemLanguage();
        Log.i(TAG, "当前语言：" + language);
        // Only the exact code "zh" selects Chinese; anything else falls back to English.
        if (language.equals("zh")) {
            web_view.loadUrl("file:///android_asset/privacy_policy_chinese.html");
            bt_back.setText(getResources().getString(R.string.read_ok_chinese));
        } else {
            web_view.loadUrl("file:///android_asset/privacy_policy.html");
            bt_back.setText(getResources().getString(R.string.read_ok));

        }

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to whichever activity opened this one.
                finish();
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 验证运行状态
     */
    private void validateAppStatus() {
        // Status -1 or a missing manager restarts the app from SplashActivity; unlike the gallery,
        // no language setting is loaded here.
        if (AppStatusManager.getInstance() != null) {
            int app_status = AppStatusManager.getInstance().getAppStatus();
            if (app_status == -1) {
                protectApp();
            }
        } else {
            protectApp();
        }

    }

    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 销毁对象
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // The WebView is detached from its container before destroy() so that it is no longer in
        // the view hierarchy when torn down.
        web_view_container.removeAllViews();
        web_view.destroy();
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    /**
     * With isBaseOnWidth false, AndroidAutoSize treats screen height as 750 dp.
     */
    @Override
    public float getSizeInDp() {
        return 750;
    }


}
