/*
 * Shows an about screen with the app version, the connected machine's firmware version, its model
 * type and bound user, and offers an app update check and a model switch. When ParmUtil flags a
 * Bluetooth or Wi‑Fi link, onResume points ReceiverDevicesThread at a fresh MyHandler and sends
 * GETVER;, and each reply (message 6) is parsed by handleMachineData, which asks for the next
 * value in turn. Update checks go through ServerDataRequestUtil, and case 1010 of the handler
 * passes the reply to handleCheckUpdate. A model change sends SETTYPE and then blocks further
 * changes behind a loading dialog until a timer thread posts message 9.
 */
package com.ixderex.vivancut1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.update.DownloadTask;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	private CommonTool getComm;
	/**
	 * Used for the language setup in validateAppStatus and for the English flag that picks which
	 * release notes to show.
	 */
	private ParmUtil getParam = new ParmUtil();
	private Dialog proDialog;
	private Context mContext;
	private LinearLayout layout_back, layout_check_update,
			layout_data_details, layout_show_model;
	private TextView tv_soft_version, tv_machine_version,tv_bind_user, tv_show_model;
	/**
	 * Model codes the model button cycles through; with one entry every click lands on index 0.
	 */
	private final String routeType[] = {"140"};
	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	private String nowModelType;
	/**
	 * Index into routeType, set from TYPE: replies and advanced by changeModel.
	 */
	private int nowModelTypeId = 0;
	/**
	 * isSetOk is false from sendForceDelay until message 9, so changeModel sends nothing
	 * meanwhile; isRunning stops a second timer thread from starting.
	 */
	private boolean isSetOk = true, isRunning = false;
	private Thread setDelayTimeThread;
	/**
	 * Replaced on every onResume; the broadcast receiver and handleMachineData post to whichever
	 * instance is current.
	 */
	private MyHandler mHandler;
	/**
	 * True between onResume and onStop; MyHandler ignores every message but 9 while it is false.
	 */
	private boolean isInpage = true;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		// May finish this activity and open SplashActivity; the rest of onCreate still runs, so
		// the receiver it registers is later unregistered in onDestroy.
		validateAppStatus();
		setContentView(R.layout.activity_about);
		initParm();
		initView();
		registerBoradcastReceiver();
	}

	private void initParm() {
		CrashHandler.getInstance().init(this.getApplicationContext(), this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(this);
		// Application context, used for the version lookup and handed to handleCheckUpdate.
		mContext = this.getApplicationContext();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler = new MyHandler(this);
		isInpage = true;
		// Without a flagged link the machine fields keep their layout text and no handler is
		// attached to the device thread.
		if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
			ReceiverDevicesThread.getInstance().setHandler(mHandler);
			getState();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isInpage = false;
	}

	private void getState() {
		if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
			// Starts a chain: the VER: reply triggers GETTYPE;, and the TYPE: reply triggers
			// GETUSER;.
			getComm.sendCmd("GETVER;");
		}
	}

	private void initView() {
		tv_soft_version = findViewById(R.id.tv_soft_version);
		tv_machine_version = findViewById(R.id.tv_machine_version);
		tv_bind_user = findViewById(R.id.tv_bind_user);
		tv_show_model = findViewById(R.id.tv_show_model);
		layout_show_model = findViewById(R.id.layout_show_model);

		layout_back = findViewById(R.id.layout_back);
		layout_check_update = findViewById(R.id.layout_check_update);
		layout_data_details = findViewById(R.id.layout_data_details);

		layout_show_model.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		layout_check_update.setOnClickListener(this);
		layout_data_details.setOnClickListener(this);
		// If getVersionName returns null, string concatenation shows the label followed by "null".
		tv_soft_version.setText(getString(R.string.software_version) + getVersionName(mContext));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back://返回
				this.finish();
				break;
			case R.id.layout_check_update://更新
				// This dialog is closed in case 1010 of MyHandler.
				proDialog = LoadingDialog.getLoadingDialog(AboutActivity.this, getString(R.string.show_state35) + "...", true);
				proDialog.show();
				getNewOrder.checkUpdateApp(mHandler, "https://app-updates.example/app/release/VivanCut1.txt");
				break;
			case R.id.layout_data_details:
				startActivity(new Intent(AboutActivity.this, InstructionsActivity.class));
				break;
			case R.id.layout_show_model:
				changeModel();
				break;
		}
	}

	/**
	 * Expects JSON with versionCode, versionName, cFunUpdate and eFunUpdate; a missing key or
	 * wrong type throws JSONException, which is only printed, so no dialog or tip appears.
	 */
	private void handleCheckUpdate(String result, Context context) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int version = jsonObject.getInt("versionCode");
			String versionName = jsonObject.getString("versionName");
			String cFunUpdate = jsonObject.getString("cFunUpdate");
			String eFunUpdate = jsonObject
					.getString("eFunUpdate");
			// Cleared first so repeated checks do not append notes to the previous list.
			ParmUtil.updateList.clear();
			if (getParam.getEnglishState()) {
				// Notes are split on CRLF, so "a\r\nb" yields two entries.
				String[] temp = eFunUpdate
						.split("\r\n");
				for (int i=0 ; i<temp.length ;i++) {
					ParmUtil.updateList.add(temp[i]);
				}
			} else {
				String[] temp = cFunUpdate
						.split("\r\n");
				for (int i=0 ; i<temp.length ;i++) {
					ParmUtil.updateList.add(temp[i]);
				}
			}
			// Whether the remote versionCode needs an update is decided by
			// CommonTool.isNeedUpdate.
			if (getComm.isNeedUpdate(version,this)) {
				if (ParmUtil.updateList != null) {
					String content = "";
					// Each note is followed by a blank line, so entries "a" and "b" become
					// "a\n\nb\n\n".
					for (int i = 0; i < ParmUtil.updateList.size(); i++) {
						content += ParmUtil.updateList.get(i) + "\n";
						content += "\n";
					}
					ShowDialog(versionName, content, "https://app-updates.example/app/release/VivanCut1.apk");
				}
			} else {
				getComm.showText(getString(R.string.show_tip2));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update dismisses the dialog and starts a DownloadTask on the given url; Cancel only
	 * dismisses.
	 */
	private void ShowDialog(String versionName, String msg, final String url) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tip_version_update)+ " V:" + versionName)
				.setMessage(msg)
				.setPositiveButton(getString(R.string.update),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								new DownloadTask(AboutActivity.this).execute(url);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).show();
	}

	private void changeModel(){
		if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
			if (isSetOk) {
				// Wraps to the first code after the last; with routeType of length 1, 0 < 0 is
				// false, so the index stays 0 and the same SETTYPE command is sent on each click.
				if (nowModelTypeId < routeType.length - 1){
					nowModelTypeId++;
				}else{
					nowModelTypeId = 0;
				}
				tv_show_model.setText(getString(R.string.model)+":" + routeType[nowModelTypeId]);
				getComm.sendCmd("SETTYPE:" + routeType[nowModelTypeId] + ";");
			}
			// Called even when isSetOk is false, but sendForceDelay starts no second thread while
			// isRunning is true.
			sendForceDelay(false);
		}
	}

	/**
	 * isTest picks a 3000 ms wait over 1800 ms; this class only passes false.
	 */
	private void sendForceDelay(final boolean isTest) {
		if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
			// Cleared before the thread check so model clicks stay blocked until message 9 resets
			// it.
			isSetOk = false;
			if (isRunning == false) {
				proDialog = LoadingDialog.getLoadingDialog(AboutActivity.this,
						"......", false);
				proDialog.show();
				setDelayTimeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(isTest){
								Thread.sleep(3000);
							}else{
								Thread.sleep(1800);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// This reads mHandler when the timer ends, which may be a newer handler
						// created by onResume. Message 9 is handled even while isInpage is false,
						// so isSetOk and isRunning are always reset.
						Message msg = mHandler.obtainMessage();
						msg.what = 9;
						mHandler.sendMessage(msg);
					}
				});
				setDelayTimeThread.start();
				// Set after start on the UI thread; message 9 is handled on that same thread, so
				// it cannot reset the flag before this line runs.
				isRunning = true;
			}
		}
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public static synchronized String getVersionName(Context context) {
		String name = null;
		try {
			PackageManager pckManager = context.getPackageManager();
			PackageInfo packageInfo = pckManager.getPackageInfo(
					context.getPackageName(), 0);
			name = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The requested value is ignored; the activity is always forced to portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean isBaseOnWidth() {
		// Tells AutoSize to scale by screen height, against the 750 dp design size below.
		return false;
	}

	@Override
	public float getSizeInDp() {
		return 750;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity reachable.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Shared by messages 6 and 1010; each case reads it fresh from msg.obj.
		 */
		private String backData;
		private WeakReference<AboutActivity> mWeakReference;

		public MyHandler(AboutActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			AboutActivity theActivity = mWeakReference.get();
			// Nothing but message 9 is handled while the activity is stopped, including connection
			// flags from messages 0, 1 and 3.
			if (theActivity != null && (theActivity.isInpage || msg.what == 9)) {
				switch (msg.what) {
					// A disconnect only clears the flag; a connect (case 1) also shows a toast.
					case 0:
						ParmUtil.isConnectBle = false;
						break;
					case 1:
						ParmUtil.isConnectBle = true;
						theActivity.getComm.showText(theActivity
								.getString(R.string.tip_ble_connected));
						break;
					case 3://wifi断开提醒
						ParmUtil.isConnectWifi = false;
						theActivity.getComm.showText(theActivity
								.getString(R.string.tip_wifi_close));
						break;
					case 6:
						backData = (String) msg.obj;
						if (backData != null) {
							theActivity.handleMachineData(backData);
						}
						break;
					case 9://强制延时处理
						// The thread has usually finished by now since it posted this message;
						// interrupting and clearing it lets the next sendForceDelay create a new
						// one.
						if (theActivity.setDelayTimeThread != null) {
							theActivity.setDelayTimeThread.interrupt();
							theActivity.setDelayTimeThread = null;
						}
						if (theActivity.proDialog != null
								&& theActivity.proDialog.isShowing()) {
							theActivity.proDialog.cancel();
						}
						theActivity.isSetOk = true;
						theActivity.isRunning = false;

						break;
					case 1010:
						if (theActivity.proDialog != null && theActivity.proDialog.isShowing()) {
							theActivity.proDialog.cancel();
						}
						backData = (String) msg.obj;
						if (backData != null) {
							theActivity.handleCheckUpdate(backData, theActivity.mContext);
						}
						break;
				}
			}
		}
	}

	/**
	 * Each key is checked independently; a value is the text after the first ':' up to the first
	 * ';' or to the end, so "VER:1.2;" gives "1.2".
	 */
	private void handleMachineData(String result) {
		int end;
		// Machine reports the connection was broken
		if(result.equals("BREAK;")){
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		if (result.contains("VER:")) {// Machine version
			String machineVer = "";
			if (result.contains(";")) {
				end = result.indexOf(";");
				machineVer = result.substring(result.indexOf(":") + 1, end);
			}else{
				machineVer = result.substring(result.indexOf(":") + 1, result.length());
			}
			tv_machine_version.setText(getString(R.string.machine_version) + machineVer);

			getComm.sendCmd("GETTYPE;");
		}
		if(result.contains("TYPE:")){// Model type
			if (result.contains(";")) {
				end = result.indexOf(";");
				nowModelType = result.substring(result.indexOf(":") + 1, end);
			}else{
				nowModelType= result.substring(result.indexOf(":") + 1, result.length());
			}
			// An unknown code leaves nowModelTypeId unchanged while the label still shows the
			// reported code.
			for (int i = 0; i < routeType.length; i++) {
				if(routeType[i].equals(nowModelType)){
					nowModelTypeId = i;
				}
			}
			tv_show_model.setText(getString(R.string.model)+":" + nowModelType);
			if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
				// Runs on the main thread 50 ms later; the link is only checked when scheduling,
				// not when it fires.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						getComm.sendCmd("GETUSER;");
					}
				}, 50);
			}
		}
		if(result.contains("USER:")){// User ID
			String nowBindUser = "";
			if (result.contains(";")) {
				end = result.indexOf(";");
				nowBindUser = result.substring(result.indexOf(":") + 1, end);
			}else{
				nowBindUser= result.substring(result.indexOf(":") + 1, result.length());
			}
			// "NULL" means no bound user, so only the label is shown.
			if (nowBindUser.equals("NULL")) {
				tv_bind_user.setText(getString(R.string.bind_user));
			} else {
				tv_bind_user.setText(getString(R.string.bind_user) + nowBindUser);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bluetooth link changes become messages 0 and 1 on mHandler; the receiver is unregistered in
	 * onDestroy.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			} else if (action.equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	};

	private void validateAppStatus() {
		if (AppStatusManager.getInstance() != null) {
			int status = AppStatusManager.getInstance().getAppStatus();
			// Status -1, or no AppStatusManager at all, restarts the app; 1 loads the language
			// setting; any other value does nothing.
			if (status == -1) {
				protectApp();
			}else if (status == 1){
				getParam.initLanguageState(this);
			}
		} else {
			protectApp();
		}
	}
	/**
	 * Finishes every activity AppManager tracks, reopens SplashActivity and closes this one.
	 */
	private void protectApp() {
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the timer's sleep early; the thread still tries to post message 9.
		if (setDelayTimeThread != null) {
			setDelayTimeThread.interrupt();
			setDelayTimeThread = null;
		}
		isInpage = false;
		AppManager.getAppManager().finishActivity(this);
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}
		if(stateChangeReceiver != null){
			unregisterReceiver(stateChangeReceiver);
		}
		if(mHandler != null){
			// Drops queued messages so the handler does not act on this activity after it is
			// destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
}
