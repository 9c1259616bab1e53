/*
 * Scans for nearby Bluetooth devices, lists those whose names start with V or v, and bonds with
 * and connects to the one the user taps. The bTReceive broadcast receiver handles discovery
 * results and bond changes: it fills mDeviceList and starts a connection through CommonTool once a
 * tapped device is bonded. Connection progress comes back as numbered messages to MyHandler.
 * MyHandler shows loading dialogs, sends the first command, handles replies and, after a
 * one-second delay, finishes the activity. The adapter, chosen device, sockets and connection
 * flags are shared with the rest of the app through static ParmUtil fields and shared preferences.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.MyBleAdapter;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

public class SearchBleActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
	/**
	 * One loading dialog reference, reused for searching, connecting and the post-connect delay;
	 * each new dialog replaces the previous reference.
	 */
	private Dialog proDialog = null;
	private List<BluetoothDevice> mDeviceList = new ArrayList<>();
	private LinearLayout layout_back, layout_refresh;
    private MyHandler mHandler;
    private ListView mLvBle;
	private MyBleAdapter mAdapter;
    private CommonTool getComm;
    /**
     * isClick is set by the first tap and blocks further taps until a bond is removed, a
     * connection fails, or a disconnect happens without reconnecting. isInpage is false between
     * onStop and onStart, and MyHandler ignores every message while it is false.
     */
    private boolean isClick = false, isInpage = true;
    private Thread setDelayTimeThread;
    private ParmUtil getParam = new ParmUtil();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		// If the status check starts SplashActivity and calls finish, the rest of onCreate still
		// runs, because finish only schedules the close.
		validateAppStatus();
		setContentView(R.layout.activity_buletooth);
		// The order matters: initParm creates mHandler and getComm, initView finds the list view
		// that initBleState attaches the adapter to, and the receiver is registered before
		// searchBle so the discovery-started broadcast that shows the search dialog is caught.
		initParm();
		initView();
		initBleState();
		registerBTReceiver();
		searchBle();
	}

	private void initView() {
		mLvBle = (ListView) findViewById(R.id.lv_ble);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_refresh = (LinearLayout) findViewById(R.id.layout_refresh);

		// Only prompts the user to turn location on; the scan below starts whether or not they do.
		boolean isOPen = isLocationEnabled(this);
		if (!isOPen) {
		    toOpenGPS(this);
        }

		layout_back.setOnClickListener(this);
		layout_refresh.setOnClickListener(this);
	}

	private void initBleState() {
		mDeviceList.clear();
		mAdapter = new MyBleAdapter(this);
		// The adapter is given mDeviceList itself, so the receiver only has to add to that list
		// and call notifyDataSetChanged.
		mAdapter.setData(mDeviceList);
		mLvBle.setAdapter(mAdapter);
		mLvBle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped before bonding so it is not running while the bond and
				// connection are set up.
				if (ParmUtil.mBTAdapter != null) {
					if (ParmUtil.mBTAdapter.isDiscovering()) {
						ParmUtil.mBTAdapter.cancelDiscovery();
					}
				}
				BluetoothDevice device = mDeviceList.get(position);
				// Only the first tap is acted on. A second tap before isClick is reset does
				// nothing.
				if (!isClick) {
					isClick = true;
					bondBT(device);}
			}
		});
	}

	private void initParm() {
		CrashHandler.getInstance().init(this.getApplicationContext(), this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(this);
		mHandler = new MyHandler(this);
	}

	private static  void removePairDevice() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
			bluetoothAdapter.enable();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		if (bluetoothAdapter != null) {
			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : devices) {
				unpairDevice(device);
			}
		}
	}

	private static void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {

		}
	}

    /**
     * On KitKat and later, reads the single location mode, treating a missing setting as off.
     * Earlier versions count location as on when the allowed-providers string is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = 0;
            try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		}else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * The positive button opens the system location settings. Cancel just closes the dialog.
	 */
	public static void toOpenGPS(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.tip)).setMessage(activity.getString(R.string.show_state84)).setNegativeButton(activity.getString(R.string.cancel), null).setPositiveButton(activity.getString(R.string.ok_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		}).show();
	}

	private void searchBle() {
        if (ParmUtil.mBTAdapter == null) {
            ParmUtil.mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (ParmUtil.mBTAdapter != null) {
            // When Bluetooth is off, it is only switched on and no scan is started in this call;
            // the user must tap refresh once it is on.
            if (!ParmUtil.mBTAdapter.isEnabled()) {
                ParmUtil.mBTAdapter.enable();
            } else {
                // This method is only called on the UI thread, from onCreate and onClick, so
                // runOnUiThread clears the list immediately, before the refresh on the next line.
                runOnUiThread(() -> mDeviceList.clear());
                mAdapter.notifyDataSetChanged();
                if (ParmUtil.mBTAdapter != null) {
                    // A scan still in progress is cancelled so startDiscovery begins a fresh one.
                    if (ParmUtil.mBTAdapter.isDiscovering()) {
                        ParmUtil.mBTAdapter.cancelDiscovery();
                    }
                }
                ParmUtil.mBTAdapter.startDiscovery();
            }
        }
    }
	public void registerBTReceiver() {
        IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bTReceive, filter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		isInpage = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isInpage = false;
        // Stopping the scan when the page is hidden keeps it from running in the background.
        // isInpage makes MyHandler drop connection messages until onStart.
        if (ParmUtil.mBTAdapter != null) {
            if (ParmUtil.mBTAdapter.isDiscovering()) {
                ParmUtil.mBTAdapter.cancelDiscovery();
            }
        }
	}
	private BroadcastReceiver bTReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 收到的广播类型
			if (BluetoothDevice.ACTION_FOUND.equals(action)) { // 发现设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					// A device is skipped if it matches a listed entry by both name and address.
					// It is also skipped if an empty name or address turns up on either side while
					// comparing. With an empty list the loop is not entered, so the first device
					// only faces the name filter below.
					for (BluetoothDevice d : mDeviceList) {
						if (d.getName() != null && d.getAddress() != null) {
							if (d.getName().length() == 0 || d.getAddress().length() == 0) {
								return;
							}
						}
						if (device.getName() != null && device.getAddress() != null) {
							if (device.getName().length() == 0 || device.getAddress().length() == 0) {
								return;
							} else {
								if (d.getName().equals(device.getName()) && d.getAddress().equals(device.getAddress())) {
									return;
								}
							}
						}
					}
					// Only names of at least two characters starting with V or v are listed: "V3"
					// is added, while "V" and "AV2" are not. The first listed device also closes
					// the search dialog.
					if (device.getName() != null && device.getName().length() > 1) {
						char c = device.getName().charAt(0);
						if (c == 'V' || c == 'v') {
							if (proDialog != null) {
								if (proDialog.isShowing()) {
									proDialog.cancel();
								}
							}
							mDeviceList.add(device);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					switch (device.getBondState()) {
						// This branch finishes a tap on a device that was not yet bonded, once
						// createBond succeeds. bondBT handles devices that were already bonded in
						// the same way.
						case BluetoothDevice.BOND_BONDED://绑定成功
							mAdapter.notifyDataSetChanged();
							ParmUtil.device = device;
							getParam.setDeviceAddress(device.getAddress());
							getParam.setDeviceName( device.getName());
							// The chosen device is kept in memory and in shared preferences under
							// deviceAddress and deviceName.
							getParam.setSharedPreferences(getApplicationContext(), "deviceAddress", device.getAddress());
							getParam.setSharedPreferences(getApplicationContext(), "deviceName", device.getName());
							if (isClick) {
								// If a connection already exists, disconnectBle sets
								// isNeedReconnect. The next disconnect message 0 then makes
								// MyHandler connect to the newly stored device.
								if (ParmUtil.isConnectBle) {
									disconnectBle();
								} else {
									proDialog = LoadingDialog.getLoadingDialog(SearchBleActivity.this, getString(R.string.tip_connect_device) + "...", true);
									proDialog.show();
									getComm.connectDevice(mHandler);
								}
							}

							break;
						case BluetoothDevice.BOND_BONDING://绑定中
							break;
						case BluetoothDevice.BOND_NONE://未绑定
							// A removed or failed bond re-enables taps. The list is refreshed when
							// a listed entry's name matches the device.
							isClick = false;
							for (BluetoothDevice d : mDeviceList) {
								if (d != null) {
									if ((d.getName()).equalsIgnoreCase(device.getName())) {
										mAdapter.notifyDataSetChanged();
										return;
									}
								}
							}
							break;
						default:
							break;
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if (ParmUtil.mBTAdapter != null) {
					if (ParmUtil.mBTAdapter.isDiscovering()) {
						ParmUtil.mBTAdapter.cancelDiscovery();
					}
				}
				if (proDialog != null) {
					if (proDialog.isShowing()) {
						proDialog.cancel();
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// Each scan start creates a new search dialog, which is closed either by the first
				// matching device or by the scan-finished broadcast.
				proDialog = LoadingDialog.getLoadingDialog(SearchBleActivity.this, (getString(R.string.search) + "..."), true);
				proDialog.show();
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// Every ACL disconnect is forwarded to MyHandler as message 0, where
				// isNeedReconnect decides whether to reconnect or report the link closed.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}
	};

	private void bondBT(BluetoothDevice device) {
		switch (device.getBondState()) {
			case BluetoothDevice.BOND_NONE://未绑定
				try {
					// createBond is looked up and called through reflection. Any failure is only
					// printed, and the bond result arrives later as ACTION_BOND_STATE_CHANGED.
					Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
					createBondMethod.invoke(device);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case BluetoothDevice.BOND_BONDED://绑定成功
				if (device != null) {
					ParmUtil.device = device;
					getParam.setDeviceAddress(device.getAddress());
					getParam.setDeviceName( device.getName());
					getParam.setSharedPreferences(getApplicationContext(), "deviceAddress", device.getAddress());
					getParam.setSharedPreferences(getApplicationContext(), "deviceName", device.getName());
					if (isClick) {
						if (ParmUtil.isConnectBle) {
							disconnectBle();
						} else {
							proDialog = LoadingDialog.getLoadingDialog(SearchBleActivity.this, (getString(R.string.tip_connect_device) + "..."), true);
							proDialog.show();
							getComm.connectDevice(mHandler);
						}
					}
				}
				break;
			case BluetoothDevice.BOND_BONDING://绑定中
				break;
			default:
				break;
		}
	}

	private void disconnectBle() {
		// Each of the socket and its two streams is closed and nulled separately, so a failed
		// close leaves that field set without stopping the others.
		ParmUtil.isNeedReconnect = true;
		if (ParmUtil.bTSocket != null) {
			try {
				ParmUtil.bTSocket.close();
				ParmUtil.bTSocket = null;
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
		getComm.showText(getString(R.string.show_state83));
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding on to a destroyed activity. A
		 * cleared reference makes handleMessage return without acting.
		 */
		private WeakReference<SearchBleActivity> mWeakReference;
		public MyHandler(SearchBleActivity activity) {
			mWeakReference = new WeakReference<SearchBleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			SearchBleActivity activity = mWeakReference.get();
			if (activity != null&& activity.isInpage) {

				switch (msg.what) {
					case 1: // connected
						// Data from the device thread is routed to this handler so later replies
						// arrive as message 6.
						ReceiverDevicesThread.getInstance().setHandler(activity.mHandler);
						if (activity.proDialog != null) {
							if (activity.proDialog.isShowing()) {
								activity.proDialog.cancel();
							}
						}
						ParmUtil.isConnectBle = true;
						activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
						// This command starts the reply chain in handleMachineData. Each
						// recognised reply sends the next command.
						activity.getComm.sendCmd("GETVF;");
						activity.setDelay();
						break;
					case 6: // data received from the machine
						String receiveStr = (String) msg.obj;
						if (receiveStr != null) {
							activity.handleMachineData(receiveStr);}
						break;
					case 2: // connection failed
						if (activity.proDialog != null) {
							if (activity.proDialog.isShowing()) {
								activity.proDialog.cancel();
							}
						}
						activity.isClick = false;
						ParmUtil.isConnectBle = false;
						activity.getComm.showText(activity.getString(R.string.tip_ble_connect_faile));
						break;
					case 0: // disconnected
						if (activity.proDialog != null) {
							if (activity.proDialog.isShowing()) {
								activity.proDialog.cancel();
							}
						}
						ParmUtil.isConnectBle = false;
						// isNeedReconnect is set only by disconnectBle here, so a disconnect
						// caused by switching devices reconnects, while other disconnects end the
						// attempt and show the closed message.
						if (ParmUtil.isNeedReconnect) {
							activity.proDialog = LoadingDialog.getLoadingDialog(activity, (activity.getString(R.string.tip_connect_device) + "..."), true);
							activity.proDialog.show();
							activity.getComm.connectDevice(activity.mHandler);
						} else {
							activity.isClick = false;
							activity.getComm.showText(activity.getString(R.string.tip_ble_close));
						}
						break;
					case 9: // delay after connecting has elapsed
						if (activity.setDelayTimeThread != null) {
							// The delay thread has already finished its sleep when message 9
							// arrives, so this interrupt only drops the reference.
							activity.setDelayTimeThread.interrupt();
							activity.setDelayTimeThread = null;
						}
						if (activity.proDialog != null) {
							if (activity.proDialog.isShowing()) {
								activity.proDialog.cancel();
							}
						}
						activity.startActivity();
						break;
					default:
						break;
				}
			}
		}
	}

	private void startActivity() {
		// isChangeReconnect is set before closing so code outside this activity can tell that a
		// new connection was made here.
		ParmUtil.isChangeReconnect = true;
		this.finish();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_refresh:
			searchBle();
			break;
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Whatever orientation is asked for, portrait is applied.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void setDelay() {
		// A non-cancellable dialog covers the one-second wait, so the user can't act before the
		// activity closes with message 9.
		proDialog = LoadingDialog.getLoadingDialog(SearchBleActivity.this, "......", false);
		proDialog.show();
	    setDelayTimeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);// 进入对应界面前延时
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 9;
				mHandler.sendMessage(msg);
			}
		});
		setDelayTimeThread.start();
	}

	private void handleMachineData(String receiveStr) {
		if (receiveStr.equals("BREAK;")) {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		// Example: "V120;F30;" gives nowSpeed "120", taken from after the first V up to the first
		// semicolon, and nowForce "30", taken from after the first F with the last character
		// dropped. The reply then sends the next command, but only while Bluetooth or Wi-Fi is
		// marked connected.
		if (receiveStr.contains("V") && receiveStr.contains("F") && receiveStr.contains(";")) {  //收到机械数据信息
			String nowSpeed = receiveStr.substring(receiveStr.indexOf("V") + 1, receiveStr.indexOf(";"));
			String nowForce = receiveStr.substring(receiveStr.indexOf("F") + 1, receiveStr.length() - 1);
			ParmUtil.nowForce = nowForce;
			ParmUtil.nowSpeed = nowSpeed;

			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				getComm.sendCmd("GETPSC;");
			}
		}

		if (receiveStr.contains("PSC:") && receiveStr.contains(",")) {
			// Example: "PSC:1,25;" gives the flag "1" between the colon and the comma, and "25"
			// after the comma with the last character dropped. Only flag "1" stores nowPsc; any
			// other flag only sets the reaction state to false.
			String nowPscValid = receiveStr.substring(receiveStr.indexOf(":") + 1, receiveStr.indexOf(","));
			String nowPsc = receiveStr.substring(receiveStr.indexOf(",") + 1, receiveStr.length() - 1);
			if (nowPscValid.equals("1")) {
				ParmUtil.nowPsc = nowPsc;
				getParam.setReactionState(true);
			} else {
				getParam.setReactionState(false);
			}
			if (getParam.getUser() != null) {//确认并再次绑定已设置的用户
				if (!getParam.getUser().equals("0")) {
					// The stored user id is sent unless it is null or "0". The machine is expected
					// to answer with the exact strings YES or NO, which are handled next.
					getComm.sendCmd("USERID:" + getParam.getUser() + ";");
				}
			}
		}

		if (receiveStr.equals("NO")) {
			ParmUtil.isNowMatchUser = false;//绑定异常
			getComm.showText(getString(R.string.tip_no_match_machine));
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				getComm.sendCmd("GETHOMEDIST;");
			}
		}

		if (receiveStr.equals("YES")) {
			ParmUtil.isNowMatchUser = true;//绑定正常
			if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
				getComm.sendCmd("GETHOMEDIST;");
			}
		}

		// Example: "HOMEDIST:40;" stores "40", taken from between the first colon and the first
		// semicolon. This is the last step of the reply chain.
		if (receiveStr.contains("HOMEDIST:") && receiveStr.contains(";")) {
			String homeDist = receiveStr.substring(receiveStr.indexOf(":") + 1, receiveStr.indexOf(";"));
			getParam.setBackDistance(homeDist);
		}
	}

	private void validateAppStatus() {
		if (AppStatusManager.getInstance() != null) {
			int status = AppStatusManager.getInstance().getAppStatus();
			// Status -1, or a missing AppStatusManager, restarts the app from SplashActivity.
			// Status 1 applies the saved language. Any other value does nothing.
			if (status == -1) {
				protectApp();
			} else if (status == 1) {
				getParam.initLanguageState(this);
			}
		} else {
			protectApp();
		}
	}

	private void protectApp() {
		// Every activity tracked by AppManager is finished before SplashActivity starts, so the
		// restart begins with an empty activity stack.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ParmUtil.mBTAdapter != null) {
			if (ParmUtil.mBTAdapter.isDiscovering()) {
				ParmUtil.mBTAdapter.cancelDiscovery();
			}
		}
		isInpage = false;
		AppManager.getAppManager().finishActivity(this);
		// The dialog is dismissed so it does not outlive the activity window.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}
		if (bTReceive != null) {
			// Unregistering pairs with the registration made in onCreate, so each instance
			// registers and unregisters once.
			unregisterReceiver(bTReceive);
		}
		if (mHandler != null) {
			// Removing pending messages stops a delayed message 9 or a reconnect from acting after
			// destruction.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public float getSizeInDp() {
		// For the AutoSize library, screens are scaled from a 750 dp design size.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}
}
