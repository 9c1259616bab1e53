/*
 * Lets a logged-in user redeem a 16- or 32-character serial code, typed in or filled in from a
 * scan, and shows each outcome as text through CommonTool. The confirm button checks the input,
 * opens a loading dialog and passes the code, user, token and a version flag to
 * ServerDataRequestUtil together with mHandler. Replies come back as messages to MyHandler, which
 * sends the use-key reply to handleUseKeyData. A success there requests the usable balance, and
 * that reply goes to handleGetUsableData, which stores the balance and closes the dialog.
 * MyHandler also reports Bluetooth and network events, but only while isInpage is true.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.activity.CaptureActivity;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeAccountActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

	private final String  TAG   = "Recharge";

	private LinearLayout layout_back;
	private EditText  ed_recharge;
	private Button    bt_ok;  //确定按钮
	private Button    bt_scan; //扫描按钮
	private Dialog    proDialog;

	private ServerReturnErrorUtil showError;
	private CommonTool     getComm;
	private MyHandler      mHandler;

	private ParmUtil           getParam          = new ParmUtil();
	private ServerDataRequestUtil getNewOrder       = new ServerDataRequestUtil();


	private BroadcastReceiver stateChangeReceiver;

	/**
	 * Overwritten on every confirm press with the trimmed text field content; it is the value sent
	 * to the server.
	 */
	private String key; //存取界面中临时获取的序列号

	//标志当前页面是否可见，若不可见禁止Handler去更新UI
	private boolean isInpage = true;

	/**
	 * onActivityResult matches this code to tell the scanner's result apart from other results.
	 */
	private static final int REQUEST_CODE_SCAN = 0;


	public RechargeAccountActivity() {
		// The receiver only posts what=0 or what=1 to mHandler, so the UI work goes through the
		// isInpage check. mHandler is null until initParm runs, which is why onCreate registers
		// the receiver only after initParm.
		stateChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
					Message msg = new Message();
					msg.what = 0;  //发送蓝牙断开连接消息
					mHandler.sendMessage(msg);
				} else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {   //蓝牙重新连接
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		};

	}

	/**
	 * The order matters: requestWindowFeature must come before setContentView, and initParm must
	 * create mHandler before the receiver that uses it is registered.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//设置软键盘模式：默认隐藏，弹出时不改变界面元素布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //隐藏标题，屏蔽顶部绿条
		AppManager.getAppManager().addActivity(this);

		// protectApp may finish this activity here, but onCreate still goes on to set the layout
		// and register the receiver; onDestroy unregisters it again.
		validateAppStatus();

		setContentView(R.layout.activity_recharge);

		initParm();
		initView();
		registerBoradcastReceiver();
	}


	//初始化参数
	private void initParm() {
		CrashHandler.getInstance().init(this.getApplicationContext(), this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(this);
		// The handler is created on the main thread, so a Handler built with no arguments delivers
		// messages on the UI looper.
		mHandler = new MyHandler(this);
		showError = new ServerReturnErrorUtil(this);
	}


	//从其他界面切换到当前界面时，强制充值当前界面状态为可见
	@Override
	public void onResume() {
		super.onResume();
		isInpage = true;
	}

	//从当前界面切换到其他界面时，同时充值当前界面状态为不可见
	@Override
	protected void onStop() {
		super.onStop();
		isInpage = false;
	}

	//初始化组件和部分数据
	private void initView() {
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_scan = (Button) findViewById(R.id.bt_scan);
		ed_recharge = (EditText) findViewById(R.id.ed_recharge_code);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);

		//设置监听
		bt_scan.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		layout_back.setOnClickListener(this);
	}

	//按键监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back:  //返回
				this.finish();
				break;

			case R.id.bt_ok: //充值
				handlerRechargeAccount(); //处理充值信息
				break;

			case R.id.bt_scan: //扫码
				Intent intent = new Intent(RechargeAccountActivity.this, CaptureActivity.class);
				// The scan result comes back in onActivityResult under REQUEST_CODE_SCAN and only
				// fills the field; the user must still press confirm.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
				break;


			default:
				break;
		}
	}


	// 当用户点击了确定充值按钮后，界面处理的内容
	private void handlerRechargeAccount() {
		//获取序列号
		key = ed_recharge.getText().toString().trim();

		//非空处理
		if (key == null || key.length() <= 0) {
			getComm.showText(getString(R.string.tip_input_empty));
			return;
		}

		//输入格式处理
		if (key.length() != 32 && key.length() != 16) {
			// Reached for any trimmed length other than 16 or 32; for example, a 20-character code
			// shows this tip and sends no request.
			getComm.showText(getString(R.string.consumable_code_tip1));
			return;
		}

		//开始充值
		proDialog = LoadingDialog.getLoadingDialog(RechargeAccountActivity.this, getString(R.string.show_state35) + "...", true);
		proDialog.show();

		// The two calls differ only in the fourth argument, "1" or "2", chosen by
		// getUseVersionState. The reply is handled by MyHandler case 1002.
		if(getParam.getUseVersionState()) {     //true--正式
			getNewOrder.useKey(mHandler, getParam.getUser(), getParam.getToken(), "1", key);
		}else{
			getNewOrder.useKey(mHandler, getParam.getUser(), getParam.getToken(), "2", key);
		}
	}

	/**
	 * 监听物理键事件
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the key, so the default back handling does not run after
				// finish().
				this.finish();  //按物理返回键后，退出当前界面
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//处理扫描结果（在界面上显示）
		if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				//获取result的值，界面展示
				String result = data.getStringExtra("result");
				ed_recharge.setText(result);
			}
		}
	}

	//固定为竖屏
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Every orientation request is replaced with portrait, whatever value the caller passes.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	//充值结果数据处理
	private void handleGetUsableData(String data) {
		// Called from MyHandler case 1001, the reply to getUserUsable that handleUseKeyData sends
		// after a successful redemption.
		JSONObject getObj = null;

		if (data != null) {
			try {
				getObj = new JSONObject(data);
				int code = getObj.getInt("code");   //服务器返回码
				switch (code) {
					case 100:    //成功
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}

						//更新可用点数，因为充值后剩余的点数有变化
						getParam.setUsable(getObj.getString("money")); //剩余点数
						ParmUtil.isGetAccoutSucc = true;

						getComm.showText(getString(R.string.show_state60));
						ed_recharge.setText("");
						break;

					case 107:    //当前登录信息过期
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						ParmUtil.isGetAccoutSucc = false;
						String show108 = getString(R.string.login_info_expired);
						getComm.showText(show108);
						break;

					default:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		//全球出货数量共享更新
		getNewOrder.getAllNum(mHandler, "http://cutter-data.example/app/teneth/num.txt");
	}

	//使用序列码数据处理（服务器返回成功后，本地再次获取可用点数）
	private void handleUseKeyData(String data) {
		// Called from MyHandler case 1002 with a non-null payload.
		JSONObject getObj = null;

		try {
			getObj = new JSONObject(data);
			int code = getObj.getInt("code");   //服务器返回码
			switch (code) {
				case 100:
				//每次成功充值更新用户可用值
					if (getParam.getUseVersionState()) { //true--正式
						getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "1");
					}else{
						getNewOrder.getUserUsable(mHandler, getParam.getUser(), getParam.getToken(), "2");
					}
					ParmUtil.isGetAccoutSucc = false;
					return;

				case 103:    //当前登录信息过期
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.cancel();
					}

					String show108 = getString(R.string.login_info_expired);
					getComm.showText(show108);
					return;

				case 107:  //序列码使用失败，按错误码提示
					// Error codes 1 to 7 each cancel the dialog and show their own tip string; any
					// other errorCode only cancels the dialog.
					switch (getObj.getInt("errorCode")) {
						case 1:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}
							String show105 = getString(R.string.consumable_code_tip5);
							getComm.showText(show105);
							return;

						case 2:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show106 = getString(R.string.consumable_code_tip6);
							getComm.showText(show106);
							return;

						case 3:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show114 = getString(R.string.consumable_code_tip7);
							getComm.showText(show114);
							return;

						case 4:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show115 = getString(R.string.consumable_code_tip8);
							getComm.showText(show115);
							return;

						case 5:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show116 = getString(R.string.consumable_code_tip9);
							getComm.showText(show116);
							return;

						case 6:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show107 = getString(R.string.consumable_code_tip3);
							getComm.showText(show107);
							return;

						case 7: {
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}

							String show186 = getString(R.string.consumable_code_tip10);
							getComm.showText(show186);
						}
						return;

						default:
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.cancel();
							}
							break;
					}
					break;


				default:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.cancel();
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so queued messages do not
	 * keep a finished activity alive; each case reads the activity's fields through that
	 * reference.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<RechargeAccountActivity> mWeakReference;
		/**
		 * Reused by each message that carries a String in msg.obj; it holds only the latest
		 * payload.
		 */
		private String backData;

		public MyHandler(RechargeAccountActivity activity) {
			mWeakReference = new WeakReference<RechargeAccountActivity>(activity);

		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}

			RechargeAccountActivity activity = mWeakReference.get();
			// Messages that arrive while the page is stopped are dropped, not queued, so their
			// text is never shown.
			if (activity == null || activity.isInpage == false) {  //当前界面不可见时，不进行Handler UI更新
				return;
			}

			String show115;

			switch (msg.what) {

				case 0: //蓝牙断开
					ParmUtil.isConnectBle = false;
					show115 = activity.getString(R.string.tip_ble_close);
					activity.getComm.showText(show115);
					break;

				case 1:  //蓝牙重新连接上
					ParmUtil.isConnectBle = true;
					show115 = activity.getString(R.string.tip_ble_connected);
					activity.getComm.showText(show115);
					break;

				case 6:   //接收wifi返回信息，当接收到Break标记时，更新wifi连接状态,提示用户wifi关闭
					// Only the exact payload "BREAK;" marks WiFi as disconnected; any other string
					// is ignored.
					backData = (String) msg.obj;
					if (backData.equals("BREAK;")) {
						ParmUtil.isConnectWifi = false;
						show115 = activity.getString(R.string.tip_wifi_close);
						activity.getComm.showText(show115);
					}
					break;

				case 1001: //获取用户可用点数

					backData = (String) msg.obj;
					Log.e(activity.TAG, "backData--->" + backData);
					activity.handleGetUsableData(backData);
					break;

				case 1002: //使用序列码数据获取
					backData = (String) msg.obj;

					// A null payload for 1002 is skipped, so handleUseKeyData always gets a string
					// to parse.
					if (backData != null) {
						Log.e("USE_KEY-->", backData);
						activity.handleUseKeyData(backData);
					}

					break;

				//响应超时
				case 1020:
					// Timeout (1020), weak network (1022) and unreachable server (1023) all close
					// the dialog and show one message, with no retry.
					if (activity.proDialog != null && activity.proDialog.isShowing()) {
						activity.proDialog.dismiss();
					}

					String show20s = activity.getString(R.string.response_timeout);
					activity.getComm.showText(show20s);
					break;

				//网络不给力
				case 1022:
					if (activity.proDialog != null && activity.proDialog.isShowing()) {
						activity.proDialog.dismiss();
					}

					String show0 = activity.getString(R.string.error_networt);
					activity.getComm.showText(show0);
					break;

				//无法连接服务器
				case 1023:
					if (activity.proDialog != null && activity.proDialog.isShowing()) {
						activity.proDialog.dismiss();
					}

					String show1 = activity.getString(R.string.error_connt_server);
					activity.getComm.showText(show1);
					break;


			}
		}
	}


	//广播监听，实现手机蓝牙重新连接
	private void registerBoradcastReceiver() {
		// The two action strings are Android's standard Bluetooth ACL connect and disconnect
		// broadcasts; the receiver tells them apart by comparing the action.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		myIntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		registerReceiver(stateChangeReceiver, myIntentFilter);
	}

	//校驗应用的状态
	private void validateAppStatus() {
		// A missing manager or status -1 restarts from the splash screen, status 1 reloads the
		// language setting, and any other status does nothing.
		if (AppStatusManager.getInstance() != null) {
			int status = AppStatusManager.getInstance().getAppStatus();
			if (status == -1) {
				protectApp();
			} else if (status == 1) {
				getParam.initLanguageState(this);
			}
		} else {
			protectApp();
		}
	}

	//关闭所有界面并重新进入启动页
	private void protectApp() {
		// Every tracked activity is finished first, then the splash screen starts and this
		// activity finishes as well.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, SplashActivity.class);
		this.startActivity(intent);
		this.finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		isInpage = false;
		AppManager.getAppManager().finishActivity(this);

		// Dismissing here keeps an open dialog from outliving its activity window.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}

		// The receiver is created in the constructor and registered in onCreate, so it is non-null
		// here.
		if (stateChangeReceiver != null) {
			unregisterReceiver(stateChangeReceiver);
		}

		if (mHandler != null) {
			// A null token removes every pending message and callback, so no reply is handled
			// after destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * For AutoSize, returning false makes height the base, so the 750 from getSizeInDp is taken as
	 * the design height in dp.
	 */
	@Override
	public boolean isBaseOnWidth() {  //是否以宽度为基准
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750; //设置UI的设计尺寸
	}
}
