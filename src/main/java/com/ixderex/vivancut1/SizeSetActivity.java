/*
 * Shows width/length sizes in millimetres, six fixed presets followed by user-added custom sizes,
 * and lets the user add, delete or reset the custom entries. Custom sizes live in the shared
 * ParmUtil.customSizeMapList as maps with "wSize" and "lSize" keys. Every change updates that list
 * and the display list sizeDataShowList together, rewrites the custom_size file through
 * saveValueState and then rebuilds the list adapter. Bluetooth link broadcasts become handler
 * messages that update ParmUtil.isConnectBle and show a toast while the screen is visible.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextSizeDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

public class SizeSetActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener  {
	private String appPathstr; //文件路径
    private ParmUtil getParam = new ParmUtil();
	private CommonTool getComm;
	
	private MyHandler mHandler;
	private LinearLayout LinearLayout_back;
	private ListView mListView;
	private Button bt_add_size,bt_default;
	/**
	 * Display strings in row order: indices 0 to 5 are the presets and index 6 onward mirror
	 * ParmUtil.customSizeMapList in the same order, which the delete dialog relies on to map a row
	 * back to its custom entry.
	 */
	private List<String> sizeDataShowList=new ArrayList<>();
	private ModelListAdapter adapter;

	/**
	 * True between onResume and onStop; MyHandler drops every message while it is false, so no
	 * toast appears on a hidden screen.
	 */
	private boolean isInpage=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(SizeSetActivity.this);
		// Runs before any layout is built so that a process restarted without going through the
		// splash screen is sent back there first.
		validateAppStatus();
        setContentView(R.layout.activity_size_set);
        // initParm has to precede initView, initData and the receiver registration, because it
        // creates getComm and mHandler, which the click handlers and the receiver use.
        initParm();        
        initView();
        initData();
        registerBoradcastReceiver();//注册广播
    }
    private void initParm(){
        //获得系统的文件存放路径
        appPathstr = getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(),SizeSetActivity.this);
		//透明状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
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
    private void initView(){
    	mListView=(ListView)findViewById(R.id.lv_size);
    	bt_add_size=(Button)findViewById(R.id.bt_add_size);
    	bt_default=(Button)findViewById(R.id.bt_default);
        LinearLayout_back=(LinearLayout)findViewById(R.id.layout_back);
        LinearLayout_back.setOnClickListener(this);
    	bt_add_size.setOnClickListener(this);
    	bt_default.setOnClickListener(this);


    }

    /**
     * Builds the rows: the six presets, then one "W:<w> L:<l> mm" row per saved custom map. For
     * example, a map with wSize 210 and lSize 297 becomes "W:210 L:297 mm" at index 6.
     */
    private void initData(){
    	
    	sizeDataShowList.add("W:180 L:120 mm");
		sizeDataShowList.add("W:190 L:145 mm");
		sizeDataShowList.add("W:195 L:250 mm");
    	sizeDataShowList.add("W:200 L:300 mm");
    	sizeDataShowList.add("W:245 L:335 mm");
    	sizeDataShowList.add("W:290 L:420 mm");

    	// A null or empty custom list leaves only the six presets.
    	if(ParmUtil.customSizeMapList!=null) {
    		if(ParmUtil.customSizeMapList.size()>0) {
    			for(int i=0;i<ParmUtil.customSizeMapList.size();i++) {
    				String wSize=ParmUtil.customSizeMapList.get(i).get("wSize");
    	        	String lSize=ParmUtil.customSizeMapList.get(i).get("lSize");
    	        	sizeDataShowList.add("W:"+wSize+" L:"+lSize+" mm");
    			}
    		}
    	}
    	adapter=new ModelListAdapter(getApplicationContext(),sizeDataShowList);
        mListView.setAdapter(adapter);
        //设置点击的监听事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				// 前6项为默认尺寸，不可删除
				if(i>5) {
					Log.e("position==",""+i);
					Log.e("sizeDataShowList==",""+sizeDataShowList.size());
					// The row index is passed on so the dialog can remove both the display row and
					// the matching custom map.
					showDeleteSizeDialog(sizeDataShowList.get(i),i);
					
				}else {
					getComm.showText(getString(R.string.size_delete_tip1));
				}
				
				
			}
		});
    }
	/**
	 * Asks for confirmation. On confirm it removes row selectId from the display list and the
	 * matching custom map, saves the remaining custom sizes, and rebuilds the adapter and item
	 * listener with the same presets-are-protected rule.
	 */
	private void showDeleteSizeDialog(String showText,final int selectId) {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.size_delete_tip2)+"\r\n"+showText+"?").setTitle(getString(R.string.tip))
				.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
					@Override
					public void onNegtiveClick() {
						dialog.dismiss();
					}
					@Override
					public void onPositiveClick() {
						dialog.dismiss();
						
						sizeDataShowList.remove(selectId);
						// 自定义尺寸从列表索引6开始
						if(selectId==6) {
							ParmUtil.customSizeMapList.remove(0);
						}else {
							// Adding is only allowed while fewer than two custom entries exist, so
							// the other deletable row is row 7, the second custom entry at index
							// 1.
							ParmUtil.customSizeMapList.remove(1);
						}
						
						// When this removal empties the list, saveValueState deletes the
						// custom_size file instead of writing it.
						saveValueState(ParmUtil.customSizeMapList);
						// A fresh adapter is built over the edited list instead of notifying the
						// old one.
						adapter=new ModelListAdapter(getApplicationContext(),sizeDataShowList);
				        mListView.setAdapter(adapter);
				        //设置点击的监听事件
				        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
								if(i>5) {
									Log.e("position==",""+i);
									Log.e("sizeDataShowList==",""+sizeDataShowList.size());
									showDeleteSizeDialog(sizeDataShowList.get(i),i);
									
								}else {
									getComm.showText(getString(R.string.size_delete_tip1));
								}
							}
						});
					}
                }).show();
	}


    /**
     * Listens for Bluetooth ACL connects and disconnects for as long as the activity exists;
     * onDestroy unregisters the receiver.
     */
    private void registerBoradcastReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, mIntentFilter);
    }
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Message mMessage = new Message();
                // what 0 means disconnected and 1 means connected, matching the cases in
                // MyHandler.handleMessage.
                mMessage.what = 0;
                mHandler.sendMessage(mMessage);
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) { //连接
                Message mMessage = new Message();
                mMessage.what = 1;
                mHandler.sendMessage(mMessage);
            }
        }
    };
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.layout_back:
			finish();
			break;

		case R.id.bt_add_size:
			// Caps custom sizes at two, which keeps custom rows at indices 6 and 7 as the delete
			// dialog assumes.
			if(ParmUtil.customSizeMapList.size()<2) {
				showAddSizeDialog();
				
			}else {
				getComm.showText(getString(R.string.size_delete_tip3));
			}
			break;
		case R.id.bt_default:
			// The reset empties the custom list, so the saveValueState call below deletes the
			// custom_size file and only the six presets remain shown.
			ParmUtil.customSizeMapList.clear();
			sizeDataShowList.clear();
			sizeDataShowList.add("W:180 L:120 mm");
			sizeDataShowList.add("W:190 L:145 mm");
			sizeDataShowList.add("W:195 L:250 mm");
	    	sizeDataShowList.add("W:200 L:300 mm");
	    	sizeDataShowList.add("W:245 L:335 mm");
	    	sizeDataShowList.add("W:290 L:420 mm");
	    	saveValueState(ParmUtil.customSizeMapList);
	    	adapter=new ModelListAdapter(getApplicationContext(),sizeDataShowList);
	        mListView.setAdapter(adapter);
			break;

		}

	}
	/**
	 * Opens a dialog with width and length fields. Confirming stores the trimmed text as typed,
	 * appends it to both lists, saves and rebuilds the list view; cancelling only closes the
	 * dialog and the keyboard.
	 */
	private void showAddSizeDialog() {
		final CustomEditTextSizeDialog customDialog = new CustomEditTextSizeDialog(this); //建一个自定义对话框
		final EditText ed_w_size = (EditText) customDialog.getEditTextW(); //获得对话框上得edittext文本框控件
		final EditText ed_l_size = (EditText) customDialog.getEditTextL(); //获得对话框上得edittext文本框控件
		//添加确定按钮监听事件
		customDialog.setOnSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				getComm.hideInput();
				//获得输入的内容文字信息
				String wSize = ed_w_size.getText().toString().trim();
				String lSize = ed_l_size.getText().toString().trim();

				// Both fields must be non-empty after trimming; otherwise only the empty-input tip
				// is shown and nothing is stored.
				if(wSize != null && wSize.length()>0 &&
					lSize != null && lSize.length()>0 ) {
					HashMap<String,String> mapSize=new HashMap<>();
					mapSize.put("wSize",wSize);
					mapSize.put("lSize",lSize);
					// The new map is appended to the shared list before its display row is
					// appended, so both lists keep the same order.
					ParmUtil.customSizeMapList.add(mapSize);
					saveValueState(ParmUtil.customSizeMapList);

					sizeDataShowList.add("W:"+wSize+" L:"+lSize+" mm");
					adapter=new ModelListAdapter(getApplicationContext(),sizeDataShowList);
			        mListView.setAdapter(adapter);
			        //设置点击的监听事件
			        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
							if(i>5) {
								Log.e("position==",""+i);
								Log.e("sizeDataShowList==",""+sizeDataShowList.size());
								showDeleteSizeDialog(sizeDataShowList.get(i),i);
								
							}else {
								getComm.showText(getString(R.string.size_delete_tip1));
							}
						}
					});
				}else {
					getComm.showText(getString(R.string.tip_input_empty));
				}
			
			}
		});
		//添加返回按钮监听事件
		customDialog.setOnCanlceListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				getComm.hideInput();
			}
		});
		//添加标题内容
		customDialog.setTitle(getString(R.string.add_size));
		customDialog.show();

	}

	/**
	 * Writes each map as "w;l" plus CRLF to custom_size in the app files directory, replacing
	 * earlier contents. For example, entries 210/297 and 100/150 give "210;297\r\n100;150\r\n". A
	 * null or empty list deletes the file instead. I/O errors are only printed, and the in-memory
	 * list keeps its change.
	 */
	private void saveValueState(ArrayList<HashMap<String,String>> valueList) {
    	if(valueList!=null && valueList.size()>0) {
    		try {
	    		File valueFile = new File(appPathstr, "custom_size");
	        	FileOutputStream outputStreamParamsInfo = new FileOutputStream(valueFile);
	        	OutputStreamWriter outFile = new OutputStreamWriter(outputStreamParamsInfo, "UTF-8");
	        	for(int i=0;i<valueList.size();i++) {
	        		String wSize=valueList.get(i).get("wSize");
	        		String lSize=valueList.get(i).get("lSize");
	        		outFile.write(wSize+";"+lSize);
		    		outFile.write("\r\n");
	        	}        	
	     		outFile.flush();
	    		outFile.close();//关闭写入的文件
	    		outputStreamParamsInfo.close();//关闭写入的文件
	    	}catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    	} catch (IOException e) {
	    			e.printStackTrace();
	    	}
    	}else {
			getParam.deleteFile(appPathstr, "custom_size");//删除一下指定名字的文件
    	}
	}
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The requested value is ignored and portrait is always applied.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定竖屏
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按返回键时，本Activity自动销毁
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 finish();
		 		return true;
		 }
		 return super.onKeyDown(keyCode, event);

	 }
	/**
	 * AndroidAutoSize uses a 750 dp design size for this screen, measured against height because
	 * isBaseOnWidth returns false.
	 */
	@Override
    public float getSizeInDp() {
        return 750;
    }
	@Override
    public boolean isBaseOnWidth() {
        return false;
    }
	/**
	 * Status -1, or no AppStatusManager instance, restarts the app through protectApp. Status 1,
	 * which SplashActivity sets, only reapplies the saved language. Any other value does nothing.
	 */
	private void validateAppStatus() {
        if (AppStatusManager.getInstance() != null) {
            int appStatus = AppStatusManager.getInstance().getAppStatus();
			if (appStatus == -1) {
				protectApp();
			} else if (appStatus == 1) {
				getParam.initLanguageState(this);
			}
        } else {
            protectApp();
        }
    }


    /**
     * Closes every activity AppManager tracks and starts over at SplashActivity.
     */
    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
	/*--------生命周期--------*/
    @Override
    protected void onDestroy() {
            super.onDestroy();
            isInpage = false;
		AppManager.getAppManager().finishActivity(SizeSetActivity.this);
            if (stateChangeReceiver != null) {
                    unregisterReceiver(stateChangeReceiver);
            }
		if (mHandler != null) {
			// Drops pending messages so none are handled after the activity is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
    }
    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive; a
     * cleared reference makes each message a no-op.
     */
    private static class MyHandler extends Handler {
        private String backData;
        private WeakReference<SizeSetActivity> mWeakReference;
        public MyHandler(SizeSetActivity activity) {
            mWeakReference = new WeakReference<SizeSetActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(mWeakReference.get()==null){
                return;
            }
            SizeSetActivity activity = mWeakReference.get();
            if(activity!=null && activity.isInpage) {
                int msgType = msg.what;
                switch (msgType) {                       
					case 6:  //WiFi断开
						backData = (String) msg.obj;
						// Case 6 expects a String in obj and only acts when it equals the "BREAK;"
						// marker; it clears the WiFi flag and shows a toast.
						if (backData.equals("BREAK;")) {
							ParmUtil.isConnectWifi = false;
							activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
						}
						break;
                    case 0:  //蓝牙断开连接
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1:  //蓝牙连接
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    default:
                        break;

                }
            }
        }
    }
}
