/*
 * Lets the user enter the machine's IP and port, which are saved to shared preferences and filled
 * back in when the screen opens. Pressing OK closes the streams and socket held in ParmUtil, then
 * starts a Wi-Fi connection through getComm.connectDevice, which is given mHandler. When the
 * handler gets code 4 it binds ReceiverDevicesThread to itself and sends "GETVF;". The
 * speed-and-force reply triggers "GETPSC;", and the PSC reply sets the reaction state and closes
 * the screen. Bluetooth ACL broadcasts post codes 0 and 1 to the same handler, and every message
 * is ignored while isInpage is false.
 */
package com.ixderex.vivancut1;

import android.bluetooth.BluetoothDevice;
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

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

/** Wifi连接页面  **/
public class WiFiConnectActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

	private EditText ed_ip;
	private EditText ed_port;
	private Button bt_ok;
	private LinearLayout layout_back;
	/**
	 * The application context, used for every shared-preferences read and write on this screen.
	 */
	private Context mContext;
	private ParmUtil getParam = new ParmUtil();
	private CommonTool getComm;
	/**
	 * This is false from onStop until the next onResume, and again after onDestroy. While it is
	 * false, MyHandler discards every message, including connection results and machine replies.
	 */
	private boolean isInpage = true;
	private MyHandler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and pans the window rather than resizing
		// it when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		// This runs before the layout is set. finish() inside protectApp does not stop onCreate,
		// so the remaining setup steps still run afterwards.
		validateAppStatus();
		setContentView(R.layout.activity_wifi_connect);
		initParm();
		initView();
		// mHandler already exists from initParm, so stateChangeReceiver can post to it from the
		// first broadcast.
		registerBoradcastReceiver();
	}

	private void initParm() {
		CrashHandler.getInstance().init(this.getApplicationContext(),this);
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
		mContext=getApplicationContext();
		getComm=new CommonTool(this);
		mHandler=new MyHandler(this);
	}

	@Override
	protected void onStop(){ //进入其他页面
		super.onStop();
		isInpage=false;
	}

	/** 回到当前页 **/
	@Override
	public void onResume(){
		super.onResume();
		isInpage=true;
	}

	private void initView() {
		bt_ok = (Button) findViewById(R.id.bt_ok);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		ed_ip = (EditText) findViewById(R.id.ed_ip);
		ed_port = (EditText) findViewById(R.id.ed_port);
		bt_ok.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		ed_ip.clearFocus();
		ed_port.clearFocus();
		// A key that was never saved reads as null and shows an empty field. A saved value,
		// including "", is shown as stored.
		if (getParam.getSharedPreferences(mContext, "port") == null) {
			ed_port.setText("");
		} else {
			ed_port.setText(getParam.getSharedPreferences(mContext, "port"));
		}
		if (getParam.getSharedPreferences(mContext, "ip") == null) {
			ed_ip.setText("");
		} else {
			ed_ip.setText(getParam.getSharedPreferences(mContext, "ip"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			// This becomes 1 when the port text is not an integer, which stops the connect attempt
			// below. The IP is still saved in that case.
			int flag = 0;
			// Every link flag is cleared and reconnection is requested before the old streams are
			// closed. closeConnect gets whatever getBleState reports right after
			// setBleState(false).
			getParam.setBleState(false);
			getParam.setSharedPreferences(mContext, "bleflag", "1");
			ParmUtil.isConnectWifi = false;
			ParmUtil.isConnectBle = false;
			ParmUtil.isNeedReconnect =true;
			closeConnect(getParam.getBleState());
			String port = ed_port.getText().toString().trim(); // 端口号
			String ip = ed_ip.getText().toString().trim(); // ip值
			// An empty IP is stored as "" in both the preferences and getParam, so the length
			// check below then refuses to connect.
			if (ip.length() > 0) {
				getParam.setSharedPreferences(mContext, "ip", ip);
				getParam.setIP(ip);
			} else {
				getParam.setIP("");
				getParam.setSharedPreferences(mContext, "ip", "");
			}
			if (port.length() > 0) {
				// An invalid port shows tip_format_wrong and leaves the previously saved port
				// untouched.
				if (enterTypeRight(port) == -1) {
					getComm.showText(getString(R.string.tip_format_wrong));
					flag = 1;
				} else {
					getParam.setSharedPreferences(mContext, "port", port);
					getParam.setPort(port);
				}
			} else {
				getParam.setPort("");
				getParam.setSharedPreferences(mContext, "port", "");
			}
			// With no IP, or with isConnectWifi already true, only show_state74 is shown and no
			// connection is attempted.
			if (ParmUtil.isConnectWifi || getParam.getIP().length() <= 0) { // 如果已经连接就不再连接了
				getComm.showText(getString(R.string.show_state74));
			} else {
				if (flag == 0) {
					getComm.showText(getString(R.string.tip_connect_device) + "...");
					// Results come back to mHandler, where code 4 means connected and code 5 means
					// the attempt failed.
					getComm.connectDevice(mHandler);
				}
			}
			break;
		case R.id.layout_back:
			finish();
			break;
		}
	}

	/**
	 * 判断用户输入是否为整形
	 *
	 */
	private int enterTypeRight(String type) {
		// For example, "8080" returns 0, while "80a", "" or "99999999999" (which is beyond the int
		// range) make parseInt throw, so the method returns -1.
		try {
			Integer.parseInt(type);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * 判断是否蓝牙连接来判断关闭哪一种连接
	 */
	private void closeConnect(boolean isBLE) {
		// When isBLE is false, the socket, the Wi-Fi streams and the Bluetooth streams are all
		// closed. When it is true, only the socket and the Wi-Fi streams are closed. Each field is
		// set to null only when its close() returns normally.
		if (!isBLE) {
			if (ParmUtil.socket != null) {
				try {
					ParmUtil.socket.close();
					ParmUtil.socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.wifiOs != null) {
				try {
					ParmUtil.wifiOs.close();
					ParmUtil.wifiOs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.wifiIs != null) {
				try {
					ParmUtil.wifiIs.close();
					ParmUtil.wifiIs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.bleOs != null) {
				try {
					ParmUtil.bleOs.close();
					ParmUtil.bleOs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.bleIs != null) {
				try {
					ParmUtil.bleIs.close();
					ParmUtil.bleIs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.e("conn", "breakBle");
			Log.e("conn", "breakWifi");
		} else {
			if (ParmUtil.socket != null) {
				try {
					ParmUtil.socket.close();
					ParmUtil.socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.wifiOs != null) {
				try {
					ParmUtil.wifiOs.close();
					ParmUtil.wifiOs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ParmUtil.wifiIs != null) {
				try {
					ParmUtil.wifiIs.close();
					ParmUtil.wifiIs = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.e("conn", "breakWifi");
		}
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

	private void registerBoradcastReceiver() {
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		this.registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	/**
	 * Converts ACL broadcasts into handler messages, with 0 for disconnected and 1 for connected,
	 * so the Bluetooth flag and the tip are updated under MyHandler's isInpage check.
	 */
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) { //蓝牙设备断开连接
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){  //已连接
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	};

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Whatever orientation is requested, portrait is always applied.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏
	}

	/** 处理机器返回的数据  **/
	private void handleMachineData(String receiveData){
		// A disconnect notice is posted as code 3. The string still goes through the checks below,
		// but "BREAK;" matches neither of them.
		if(receiveData.equals("BREAK;")) {  // Wifi连接已断开
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		// Example: for "V30;F100;" the speed is taken from after the first V up to the first ";",
		// which gives "30". The force is taken from after the first F up to the last character,
		// which gives "100". "GETPSC;" is then sent only if a link flag is set.
		if (receiveData.indexOf("V") != -1 && receiveData.indexOf("F") != -1 && receiveData.indexOf(";") != -1) {
			String speedStr = receiveData.substring(receiveData.indexOf("V") + 1, receiveData.indexOf(";"));
			String forceStr = receiveData.substring(receiveData.indexOf("F") + 1, receiveData.length() - 1);
			ParmUtil.nowForce = forceStr;
			ParmUtil.nowSpeed = speedStr;
			if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
				getComm.sendCmd("GETPSC;");
			}
		}
		// Example: for "PSC:1,50;" the flag lies between the first ":" and the first ",", which
		// gives "1". The value runs from after the comma up to the last character, which gives
		// "50".
		if (receiveData.indexOf("PSC:") != -1 && receiveData.indexOf(",") != -1) {
			String onOffStr = receiveData.substring(receiveData.indexOf(":") + 1, receiveData.indexOf(","));
			String pscStr = receiveData.substring(receiveData.indexOf(",") + 1, receiveData.length() - 1);
			if (onOffStr.equals("1")) {
				ParmUtil.nowPsc = pscStr;
				getParam.setReactionState(true);
			}else{
				getParam.setReactionState(false);
			}
			// Any PSC reply closes the screen, whether the flag is on or off.
			finish();
		}
	}

	/** 验证APP状态 */
	private void validateAppStatus(){
		if(AppStatusManager.getInstance() != null){
			int appStatus= AppStatusManager.getInstance().getAppStatus();
			// Status -1 closes the app down through protectApp. Status 1 loads the language state,
			// and any other status changes nothing.
			if (appStatus == -1) { // 无效授权
				protectApp();
			} else if(appStatus == 1){
				getParam.initLanguageState(this);	
			}
		}else{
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
		isInpage=false;
		// activity结束时
	    AppManager.getAppManager().finishActivity(this);

		if (stateChangeReceiver != null) {
			// This pairs with registerBoradcastReceiver in onCreate. The field is assigned at
			// construction, so this branch is always taken.
			unregisterReceiver(stateChangeReceiver);
		}
		if (mHandler!=null){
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

		private WeakReference<WiFiConnectActivity> mWeakReference;
		private String backData;

		public MyHandler(WiFiConnectActivity activity) {
			mWeakReference = new WeakReference<WiFiConnectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			WiFiConnectActivity activity = mWeakReference.get();
			if (activity != null) {
				if (activity.isInpage) {
					switch (msg.what) {
					case 0:
						ParmUtil.isConnectBle = false;
						activity.getComm.showText(activity.getString(R.string.tip_ble_close));
						break;
					case 1:
						// Points ReceiverDevicesThread at this activity's handler, presumably so
						// that incoming data arrives here as code 6.
						ReceiverDevicesThread.getInstance().setHandler(activity.mHandler);
						ParmUtil.isConnectBle = true;
						activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
						break;
					// Code 3 is posted by handleMachineData when the machine sends "BREAK;".
					case 3:
						ParmUtil.isConnectWifi = false;
						activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
						break;
					case 4:
						ReceiverDevicesThread.getInstance().setHandler(activity.mHandler);
						ParmUtil.isConnectWifi = true;
						activity.getComm.showText(activity.getString(R.string.tip_wifi_connected));
						// After the Wi-Fi link is up, the speed and force are requested first.
						// Their reply leads handleMachineData to request the PSC state.
						activity.getComm.sendCmd("GETVF;");
						break;
					case 5:
						ParmUtil.isConnectWifi = false;
						activity.getComm.showText(activity.getString(R.string.tip_wifi_connect_faile));
						break;
					case 6:
						String backData = (String) msg.obj;
						// Payloads that are not strings would fail the cast. A null payload is
						// skipped.
						if (backData != null) {
							activity.handleMachineData(backData);
						}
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
}
