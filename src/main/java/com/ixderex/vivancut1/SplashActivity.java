/*
 * Acts as the launch screen: it prepares shared state, then routes to the next screen. onCreate
 * applies the saved language, registers app status, copies a bundled database into place on first
 * run and starts server requests whose replies come back through MyHandler and set ParmUtil
 * values. Meanwhile a two-second fade-in runs. When it ends, the app status is set to 1 and the
 * screen opens ClassifyActivity if ParmUtil.isGetAccoutSucc is true, or LoginActivity otherwise,
 * then finishes. A receiver turns Bluetooth disconnects into a handler message that clears the
 * connection flag.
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.ParmBaseUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements CustomAdapt{
	private final String TAG = "Splash";
	private Context mContext;
	private String appPathstr; //文件路径
    private CommonTool getComm;
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	private ParmUtil getParam = new ParmUtil();
	private ParmBaseUtil mParmBaseUtil = new ParmBaseUtil();
	private boolean isInpage=true;
	private MyHandler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getParam.initLanguageState(this);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		// countDownGo later calls AppStatusManager.getInstance(), so init has to happen first.
		AppStatusManager.init(this.getApplication());
		// initParm must run before getData, because getData hands mHandler to the request calls.
		initParm();
		getData();
		countDownGo(view);
        registerBoradcastReceiver();//注册广播
	}

    private void initParm(){
        //获得系统的文件存放路径
        appPathstr = getFilesDir().toString();
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
		StatusBarUtil.setSplashTranslucentStatus(this);
		StatusBarUtil.setStatusBarDarkTheme(this, false);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
		mParmBaseUtil.init(this,appPathstr);
	}
    @Override
    public void onResume() {
        super.onResume();
        isInpage = true;    //如果是再按返回键回到此界面，isInpage状态要改变
    }
    @Override
    protected void onStop(){
        super.onStop();
        isInpage = false;
    }
    private void registerBoradcastReceiver() {
        // Only disconnects are watched here, unlike the settings screens that also watch connects.
        IntentFilter mIntentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateChangeReceiver, mIntentFilter);
    }
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message mMessage = new Message();
                mMessage.what = 0;
                mHandler.sendMessage(mMessage);
            }
        }
    };
	/**
	 * Fades the root view from 0.3 to 1.0 alpha over 2000 ms. The route is chosen from
	 * isGetAccoutSucc as it stands when the animation ends, so a reply that arrives later does not
	 * change it.
	 */
	private void countDownGo(View view){
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(2000);// 设置动画显示时间
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if(ParmUtil.isGetAccoutSucc){
					Intent intent = new Intent(SplashActivity.this, ClassifyActivity.class);
					// Status 1 is the value validateAppStatus in other screens accepts as a normal
					// launch.
					AppStatusManager.getInstance().setAppStatus(1);
					startActivity(intent);
					SplashActivity.this.finish();
				}else{
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					AppStatusManager.getInstance().setAppStatus(1);
					startActivity(intent);
					SplashActivity.this.finish();
				}

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

    /**
     * Copies the bundled database from assets in 1024-byte chunks, and only when no file exists at
     * the database path yet. On an IOException the partial file is deleted, so the next launch
     * retries the copy.
     */
    private void getDbLocalData(){
        String dbFileName = "zxData1.db";
        String dbPath = getDatabasePath(dbFileName).getPath();
        File file = new File(dbPath);
        if (!file.exists()) {
            try (InputStream is = getApplicationContext().getAssets().open(dbFileName);
                 FileOutputStream fos = new FileOutputStream(dbPath)) {
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                is.close();
                Log.e("file==","写入完毕");
            } catch (IOException e) {
                Log.e("error==", e.toString());
                file.delete();
            }
        }
    }
	/**
	 * With a stored token, asks for the usable amount, passing "1" or "2" depending on
	 * getUseVersionState. Its reply (message 1001) then triggers the count request. Without a
	 * token the count is requested directly, so its reply (1011) arrives on either path.
	 */
	private void getData(){
        getDbLocalData();
		if(getParam.getToken()!=null){
			if(getParam.getUseVersionState()){
				getNewOrder.getUserUsable(mHandler,getParam.getUser(),getParam.getToken(),"1");
			}else{
				getNewOrder.getUserUsable(mHandler,getParam.getUser(),getParam.getToken(),"2");
			}
		}else{
			getNewOrder.getAllNum(mHandler,"http://vendor.example/app/data/num.txt");
		}
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定竖屏
	}
	/**
	 * Code 100 stores the "money" value and marks the account lookup successful, and 107 marks it
	 * failed. Any other code, or a parse error, leaves isGetAccoutSucc unchanged.
	 */
	private void handleGetUsableData(String backData) {
        if (backData != null) {
            try {
                JSONObject jsonObject = new JSONObject(backData);
                int code = jsonObject.getInt("code");
                switch (code) {
                    case 100:
                        getParam.setUsable(jsonObject.getString("money"));
                        ParmUtil.isGetAccoutSucc=true;

                        break;
                    case 107:
                        ParmUtil.isGetAccoutSucc=false;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Runs for null and unparseable replies too, so the count is always requested after the
        // usable-amount reply.
        getNewOrder.getAllNum(mHandler,"http://vendor.example/app/data/num.txt");
    }
	/**
	 * Only a string code "1" sets isSendAccoutSucc; any other reply leaves it as it was.
	 */
	private void handleSendAccount(String backData) {  //处理发送账号后返回的数据
        try {
            if (backData != null) {
                //将backData的String转换成JSONObject
                JSONObject jsonObject = new JSONObject(backData);
                String code = jsonObject.getString("code");
                if(code.equals("1")){
                    ParmUtil.isSendAccoutSucc = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Stores the "getNum" string through setAllNum; a reply without that key raises a
	 * JSONException, which is printed, and nothing is stored.
	 */
	private void handleGetAllNum(String backData) {
		
        if (backData != null) {
        	try {
        		//将backData的String转换成JSONObject
	            JSONObject jsonObject = new JSONObject(backData);
	            String num = jsonObject.getString("getNum");
	            getParam.setAllNum(num);
        	} catch (JSONException e) {
                e.printStackTrace();
        	} catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag together with removing pending messages ensures that no queued server
		// reply is processed after teardown.
		isInpage = false;
		AppManager.getAppManager().finishActivity(SplashActivity.this);
		if (stateChangeReceiver != null) {
			unregisterReceiver(stateChangeReceiver);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	@Override
    public float getSizeInDp() {
        return 750;
    }
	@Override
    public boolean isBaseOnWidth() {
        return false;
    }

	/**
	 * Holds the activity weakly and ignores every message, server replies included, while the
	 * activity is stopped.
	 */
	private static class MyHandler extends Handler {
        private String backData = null;
        private WeakReference<SplashActivity> mWeakReference;
        public MyHandler(SplashActivity activity) {
            mWeakReference = new WeakReference<SplashActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mWeakReference.get()==null){
                return;
            }
            SplashActivity activity = mWeakReference.get();
            if(activity!=null && activity.isInpage) {
                int msgType = msg.what;
                switch (msgType) {
					// 1011 carries the count reply, 1001 the usable-amount reply and 1012 the
					// send-account reply; each passes the String in obj to its matching handle
					// method.
					case 1011:
						backData = (String) msg.obj;
						Log.e(activity.TAG, "backData--->" + backData);
						activity.handleGetAllNum(backData);
						break;
					case 1001:
						backData = (String) msg.obj;
						Log.e(activity.TAG, "backData--->" + backData);
						activity.handleGetUsableData(backData);
						break;
					case 1012:
						backData = (String) msg.obj;
						Log.e(activity.TAG, "backData--->" + backData);
						activity.handleSendAccount(backData);
						break;
					case 6:
						backData = (String) msg.obj;
						if (backData.equals("BREAK;")) {
							ParmUtil.isConnectWifi = false;
							activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
						}
						break;
					case 0:
						ParmUtil.isConnectBle = false;
						activity.getComm.showText(activity.getString(R.string.tip_ble_close));
						break;
					default:
						break;
                }
            }
        }
    }
}
