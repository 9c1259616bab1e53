/*
 * Takes a width and height in millimetres, builds cutting data from them with RectConfig, and
 * drives a cutting machine connected over Bluetooth or Wi-Fi. A cut runs as a chain through
 * mHandler: confirming the tip dialog sends "GETVER;", a reply containing "VER:" starts a server
 * request, and a successful server reply (case 1009) records statistics and turns the locally
 * built data into file1. Message 10 then streams file1 to the machine. Force changes send "THCF"
 * commands and lock input through isSetOk until message 9 releases it. Finished cuts can be saved
 * as type 2 JSON records in the custom_name file and reloaded from a list.
 */
package com.ixderex.vivancut1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RectConfig;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.MyDialog;
import com.ixderex.view.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 
 * @Description: 创建矩形(形状规则)
 */
 @SuppressLint("HandlerLeak")
public class RectangleActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener{
	private ImageView imageView;
	private Button bt_cut,bt_force_add,bt_force_less, bt_test;
    private LinearLayout layout_back,layout_record;
    /**
     * Trimmed text of the size fields, kept as strings. They are parsed as doubles when the data
     * is built, when the cut is positioned and when a record is saved, so they must hold numbers
     * by then.
     */
    private String width,height;
    private EditText ed_width,ed_height;
    private EditText ed_force;
    private TextView tv_show_width,tv_show_height;
 	private ParmUtil getParam = new ParmUtil();
 	private CommonTool getComm;
 	private PLTFileHandle getPlt = new PLTFileHandle();
 	/**
 	 * Cleared while a force or test command is pending and set back only by handler message 9.
 	 * While it is false the force buttons, the test button and the cut button do nothing.
 	 */
 	private boolean isSetOk = true;
 	/**
 	 * Keeps sendForceDelay from opening a second loading dialog or starting another delay before
 	 * message 9 resets it.
 	 */
 	private boolean isRunning = false;
 	private ServerReturnErrorUtil showError;
    private Dialog proDialog;
 	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
 	/**
 	 * pltData is the final command text written to file1. getPltData holds the data built from the
 	 * size fields, or null after an edit that leaves a size empty or unparsable.
 	 */
 	private String pltData,getPltData;
	private MyHandler mHandler;
	private String appPathstr;
	private Thread setDelayTimeThread,sendFileThread;
	private List<String> ListTemp = new ArrayList<String>();
	private Context mContext;
	/**
	 * Read in handleClickCutModel and decremented after a successful server reply; it keeps its
	 * previous value if the stored count does not parse.
	 */
	private int usableNum = 0;
	private int forceNum = 0;
	private ClickSleep mClickSleep = new ClickSleep();
	private AlertDialog tempDialog;
	private CustomEditTextPassDialog customDialog;
	/**
	 * True from onResume until onStop or onDestroy; MyHandler checks it to decide whether a
	 * message is handled.
	 */
	private boolean isInpage = true;
	/**
	 * Filled by showRecordDialog: position i of nameList is the name shown for the JSON record at
	 * position i of typeList.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> typeList = new ArrayList<String>();
     
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Has to come before setContentView below, because window features can only be requested
	// before content is set.
	requestWindowFeature(Window. FEATURE_NO_TITLE);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	AppManager.getAppManager().addActivity(this);
	// May finish this activity and open SplashActivity before the layout is set.
	validateAppStatus();
	setContentView(R.layout.activity_rectangle);
    initParm();
    initView();
    registerBoradcastReceiver();
}

private void initParm(){
	appPathstr = this.getFilesDir().toString();
	CrashHandler.getInstance().init(getApplicationContext(),this);
	StatusBarUtil.setRootViewFitsSystemWindows(this,true);
	StatusBarUtil.setTranslucentStatus(this);
	showError = new ServerReturnErrorUtil(this);
	getComm = new CommonTool(this);
	// Application context used for the SharedPreferences writes in sendEditTextForce.
	mContext = this.getApplicationContext();
	getComm.hideInput();//关闭键盘
}

@Override
protected void onResume() {
	super.onResume();
	// A new handler is made on every resume and, when connected, handed to ReceiverDevicesThread,
	// so machine replies reach this screen's handler, where case 6 passes them to
	// handleMachineData.
	mHandler = new MyHandler(this);
	isInpage = true;
	if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
		ReceiverDevicesThread.getInstance().setHandler(mHandler);
		// The speed and force reply is parsed in handleMachineData and shown in ed_force.
		getParm();
	}
}

@Override
protected void onStop(){
	super.onStop();
	// From here on MyHandler drops messages other than 9 and cut messages.
	isInpage = false;
}

private void getParm(){
	if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
		getComm.sendCmd("GETVF;");//读取速度和压力
	}
}

private void initView(){
    ed_force = (EditText) findViewById(R.id.ed_force);
    bt_test = (Button) findViewById(R.id.bt_test);
	bt_force_add = (Button) findViewById(R.id.bt_force_add);
    bt_force_less = (Button) findViewById(R.id.bt_force_less);
    layout_back = (LinearLayout) findViewById(R.id.layout_back);
    ed_height = (EditText) findViewById(R.id.ed_height);
    bt_cut = (Button) findViewById(R.id.bt_cut);
    tv_show_width = (TextView) findViewById(R.id.tv_show_width);
    tv_show_height = (TextView) findViewById(R.id.tv_show_height);
    ed_width = (EditText) findViewById(R.id.ed_width);
    ed_height = (EditText) findViewById(R.id.ed_height);
    imageView = (ImageView) findViewById(R.id.imageView1);
	layout_record = (LinearLayout) findViewById(R.id.layout_record);
	layout_record.setOnClickListener(this);
	bt_test.setOnClickListener(this);
	bt_force_add.setOnClickListener(this);
    bt_force_less.setOnClickListener(this);
    layout_back.setOnClickListener(this);
    bt_cut.setOnClickListener(this);
	// Tapping the force field opens showInputForceDialog; with TYPE_NULL set below, the field
	// itself is never typed into.
	ed_force.setOnClickListener(this);
	//不弹出编辑框
	ed_force.setInputType(InputType.TYPE_NULL);
    imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rectangle3));
    initEditTextState();
}

/**
 * Returns a copy turned by rotateDegree, or null for a null input. Bitmap.createBitmap can return
 * the source itself when nothing changes, so the source is recycled only when a new bitmap was
 * made.
 */
private Bitmap rotateBitmap(Bitmap bitmap, float rotateDegree) {
    if (bitmap == null) {
        return null;
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix mtx = new Matrix();
    mtx.setRotate(rotateDegree);
    Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
    // Recycling here would destroy the very bitmap being returned.
    if(rotaBitmap.equals(bitmap)){
        return rotaBitmap;
    }
    bitmap.recycle();
    return rotaBitmap;
}

private void initEditTextState(){
	// Rebuilds the PLT whenever a size changes and both width and height are non-empty. Text that
	// does not parse is caught, and getPltData is left empty.
	ed_width.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        	try{
        		width = ed_width.getText().toString().trim();
        		tv_show_width.setText("W = "+width+" mm");
        		getPltData = null;
        		// Both sizes are needed, so typing a width while the height is still empty leaves
        		// getPltData null and the cut button reports empty input.
        		if(width != null && width.length() != 0 && height != null && height.length() != 0){
        			RectConfig a = new RectConfig(Double.parseDouble(width),Double.parseDouble(height));
        			getPltData = a.rectlist();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
      }     
    });

    ed_height.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        	try{
        		height = ed_height.getText().toString().trim();
        		tv_show_height.setText("H = "+height+" mm");
        		getPltData = null;
        		// Mirrors the width watcher; whichever field changes last rebuilds the data from
        		// both current values.
        		if(width != null && width.length() != 0 && height != null && height.length() != 0){
        			RectConfig a = new RectConfig(Double.parseDouble(width),Double.parseDouble(height));
        			getPltData = a.rectlist();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
      	  
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
       }
       
    });
}


/**
 * Bluetooth link changes become handler messages 0 and 1, which update ParmUtil.isConnectBle and
 * show a toast. The receiver is unregistered in onDestroy.
 */
private void registerBoradcastReceiver() {
	IntentFilter stateChangeFilter = new IntentFilter();
	stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
	registerReceiver(stateChangeReceiver, stateChangeFilter);
}

private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both branches post to mHandler, which is only created in onResume.
		if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			Message msg = new Message();
			msg.what = 0; //设备断开BLE蓝牙通知信息
			mHandler.sendMessage(msg);
		} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			Message msg = new Message();
			msg.what = 1; //设备连接BLE蓝牙通知信息
			mHandler.sendMessage(msg);
		}
	}
};

@Override
public void onClick(View v) {
	 switch (v.getId()) {
     case R.id.layout_back:
    	 finish();
         break;
     case R.id.layout_record:
    	 showRecordDialog();
         break;
     case R.id.bt_cut:
    	 // getPltData is null or empty until both size fields hold numbers that RectConfig
    	 // accepts.
    	 if(getPltData != null && getPltData.length() > 0){
    		 handleClickCutModel();
    	 }else{
    		 getComm.showText(getString(R.string.tip_input_empty));
    	 }
         break;
     case R.id.bt_test:
    	 // isSetOk is cleared right after the command, so a second tap during the delay sends
    	 // nothing; sendForceDelay(true) shows the wait dialog.
    	 if((ParmUtil.isConnectWifi || ParmUtil.isConnectBle) && isSetOk){
    		 getComm.sendCmd("THCT;");
    		 isSetOk = false;
    		 sendForceDelay(true);
    	 }
    	 break;
     case R.id.bt_force_add:
    	 if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
    		 changeForce(true);
    	 }
    	 break;
     case R.id.bt_force_less:
         if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
        	 changeForce(false);
         }
         break;
     case R.id.ed_force:
         showInputForceDialog(v);
         break; 
         
     }
 }

/**
 * Lists saved type 2 records by name. Choosing one writes its width and height back into the input
 * fields; the negative button deletes all such records. Both lists come from the same filter over
 * the same source, so the click index picks the matching JSON in typeList.
 */
private void showRecordDialog(){
	nameList.clear();
	nameList = getNameList();
	typeList.clear();
	typeList = getTypeList();
	if(typeList != null && typeList.size() > 0){
		String[] ss = nameList.toArray(new String[nameList.size()]);
 	  	AlertDialog alertDialog1 = new AlertDialog.Builder(this)
 	  	 .setTitle(getString(R.string.cut_record))
 	  	 .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearRecord();
			}
		})
 	  	 .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
 	  	 .setItems(ss, new DialogInterface.OnClickListener() {
 	  	     @Override
 	  	     public void onClick(DialogInterface dialog, int which) {     
				try{
					JSONObject obj = JSONObject.parseObject(typeList.get(which));
					width = obj.getString("width");
					// Each setText fires its TextWatcher: after the width is set the data is
					// rebuilt with the old height, and after the height is set it is rebuilt again
					// with both new values.
					ed_width.setText(width);
					ed_width.requestFocus();
					ed_width.setSelection(ed_width.getText().length());
					height = obj.getString("height");
					ed_height.setText(height);
					ed_height.requestFocus();
					ed_height.setSelection(ed_height.getText().length());
				}catch (Exception e) {
					e.printStackTrace();
				}
				                
 	  	     }
 	  	 })
 	  	 .show();
		// The buttons exist only after show(), so styling follows it.
		Button button2 = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE); 
		Button button1 = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE); 
		button1.setTextSize(14);
		button2.setTextSize(14);
        android.view.WindowManager.LayoutParams p = alertDialog1.getWindow().getAttributes();  //获取对话框当前的参数值   
        // Fixed pixel height for the list dialog, applied through the window attributes.
        p.height = 1400;  
        alertDialog1.getWindow().setAttributes(p);     //设置生效  
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) button1.getLayoutParams();
        params1.weight = 10;
        params1.setMargins(20,20,15,0);
        button1.setBackground(getDrawable(R.drawable.btn2_style));
        button1.setTextColor(getResources().getColor(R.color.color_white));
        button1.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) button2.getLayoutParams();
        params2.weight = 10;
        params2.setMargins(20,20,15,0);
        button2.setBackground(getDrawable(R.drawable.btn2_style));
        button2.setTextColor(getResources().getColor(R.color.color_white));
        button2.setLayoutParams(params2);
	}else{
		getComm.showText(getString(R.string.no_record));
	}
}

/**
 * Removes every type 2 record from the shared custom name list and keeps other types. It then
 * rewrites custom_name with one JSON per line, or deletes the file if nothing is left.
 */
private void clearRecord(){
	if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
		for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
			try{
				JSONObject obj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
				if(obj.getInteger("type") == 2){
					getParam.getCustomNameInfo().remove(i);
					// Steps back after a removal so the entry that shifted into slot i is checked
					// too. For [A type 2, B type 2, C type 1]: A goes at i=0, i returns to 0, B
					// goes, then C stays.
					i--;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
			try {  
		        File file = new File(appPathstr, "custom_name");  
		        // Overwrites the whole file; entries are UTF-8 text separated by CRLF.
		        FileOutputStream fout = new FileOutputStream(file);  
		        OutputStreamWriter writer = new OutputStreamWriter(fout,"UTF-8");  
		        for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
		        	writer.write(getParam.getCustomNameInfo().get(i));
		        	writer.write("\r\n"); //换行
				}
		        writer.flush();
		        writer.close();
		        fout.close();
		    } catch (FileNotFoundException e) {  
		        e.printStackTrace();  
		    } catch(IOException e){  
		        e.printStackTrace();  
		    } 
		}else{
			getParam.deleteFile(appPathstr, "custom_name");
		}
	}    
}

//获取名称
private List<String> getNameList(){
	// Collects the name of each record whose type is 2, in list order. Entries that throw while
	// parsing or reading type are skipped. The result is never null, only possibly empty.
	List<String> a = new ArrayList<String>(); 
	a.clear();
    if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
	    for(int i = 0; i < getParam.getCustomNameInfo().size(); i++){
			try{
				JSONObject obj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
				if(obj.getInteger("type") == 2){
					a.add(obj.getString("name"));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	return a;
}

//返回裁切记录数据
private List<String> getTypeList(){
	// Returns the raw JSON of the same records that getNameList names, in the same order, so the
	// two lists stay index-aligned.
	List<String> a = new ArrayList<String>();
	a.clear();
	if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
	    for(int i = 0; i < getParam.getCustomNameInfo().size(); i++){
			try{
				JSONObject obj = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
				if(obj.getInteger("type") == 2){
					a.add(getParam.getCustomNameInfo().get(i));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	return a;
}

/**
 * Opens a small dialog for typing a force. OK copies a non-empty value into ed_force and sends it
 * through sendEditTextForce; an empty value is ignored. The soft keyboard is raised 200 ms later
 * from a Timer thread, after the dialog has been shown and the field has asked for focus.
 */
private void showInputForceDialog(View v){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.input_force_dialog,null);
    builder.setView(view);
    final EditText ed_in_force = (EditText) view.findViewById(R.id.ed_in_force);
    Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
    bt_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads tempDialog at click time; it is assigned below, before the dialog is shown.
            tempDialog.dismiss();
        }
    });
    bt_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tempDialog.dismiss();
            getComm.hideInput();//关闭键盘
            String pp = ed_in_force.getText().toString().trim();
            if(pp != null && pp.length() > 0){
                ed_force.setText(pp);
                sendEditTextForce(pp);
            }
        }
    });
    tempDialog = builder.create();
    // Zero spacing around the custom view.
    tempDialog.setView(view,0,0,0,0);
    ed_in_force.setFocusable(true);
    ed_in_force.setFocusableInTouchMode(true);
    ed_in_force.requestFocus();
    Timer timer = new Timer();
    timer.schedule(new TimerTask() {
        @Override
        public void run() {
            InputMethodManager inputManager = (InputMethodManager) ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(ed_in_force, 0);
            // One-shot task: the timer is cancelled after its only run.
            timer.cancel();
        }
    }, 200);
    tempDialog.show();
}

//自定义压力值发送
private void sendEditTextForce(String p){
    // Stores the typed force in the slot for the current type model (1 or 4 to A, 2 to B, 3 to C),
    // sends it, and saves it under a_force, b_force or c_force. For input 80 the command is
    // "THCF80;". Any other model stores and sends nothing, but the delay still starts.
    if((ParmUtil.isConnectBle || ParmUtil.isConnectWifi)){
        // While an earlier setting is pending, nothing is stored or sent.
        if(isSetOk){
            if(getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4){
                getParam.setForceA(String.valueOf(p));
                ed_force.setText(getParam.getForceA());
                ed_force.setSelection(ed_force.length());
                String ss = "THCF"+getParam.getForceA()+";";
                ParmUtil.nowForce = getParam.getForceA();
                getComm.sendCmd(ss);
                getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());

            }else if(getParam.getTypeModel() == 2){
                getParam.setForceB(String.valueOf(p));
                ed_force.setText(getParam.getForceB());
                ed_force.setSelection(ed_force.length());
                String ss = "THCF"+getParam.getForceB()+";";
                ParmUtil.nowForce = getParam.getForceB();
                getComm.sendCmd(ss);
                getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
            }else if(getParam.getTypeModel() == 3){
                getParam.setForceC(String.valueOf(p));
                ed_force.setText(getParam.getForceC());
                ed_force.setSelection(ed_force.length());
                String ss = "THCF"+getParam.getForceC()+";";
                ParmUtil.nowForce = getParam.getForceC();
                getComm.sendCmd(ss);
                getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
            }
        }
        sendForceDelay(false);
    }else{
        // Without a connection the field is reset to 0, and getBleState picks the Bluetooth or
        // Wi-Fi message.
        ed_force.setText("0");
        ed_force.setSelection(ed_force.length());
        if(getParam.getBleState()){
            getComm.showText(getString(R.string.tip_ble_disconnect));
        }else{
            getComm.showText(getString(R.string.tip_wifi_disconnect));
        }
    }
}

//按步长10调整压力值
private void changeForce(boolean isBigger){  
	 // Steps ParmUtil.nowForce by 10 and sends it. The limits are checked on the old value: 995 up
	 // gives 1005 while 1000 stays 1000; 15 down gives 5 while 10 stays 10. nowForce must hold an
	 // integer string, or parseInt throws.
	 if(isSetOk){
		 int forceTemp = Integer.parseInt(ParmUtil.nowForce);
		 forceNum = forceTemp;
		 if(isBigger){
			 if(forceTemp < 1000){
				 forceNum = forceTemp + 10;
			 }
		 }else{
			 if(forceTemp > 10){
				 forceNum = forceTemp - 10;
			 }
		 }
		 ParmUtil.nowForce = String.valueOf(forceNum);
		 ed_force.setText(ParmUtil.nowForce);
		 ed_force.setSelection(ed_force.length());
		 String ss = "THCF"+ParmUtil.nowForce+";";
		 getComm.sendCmd(ss);
	 }
	 // Also runs when isSetOk was false; sendForceDelay then finds isRunning already set and opens
	 // nothing new.
	 sendForceDelay(false);
}

//压力设置后显示等待框并延时
private void sendForceDelay(boolean isTest){
	// Locks force and cut input and shows a loading dialog. getComm.onDelay receives mHandler and
	// isTest, and message 9 on that handler is what dismisses the dialog and clears both flags.
	// Does nothing while disconnected.
	if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
		isSetOk = false;
	    if(!isRunning){
			proDialog = LoadingDialog.getLoadingDialog(this, "......", false);
			proDialog.show();
	    	getComm.onDelay(mHandler,isTest);
	    	isRunning = true;
	    }
	}
}


private void handleClickCutModel(){
	// A cut needs no pending force setting, a connection and a matched machine, and then shows the
	// confirm dialog. On the usage-limited version a remaining count from 1 to 10 is announced
	// first; 5 shows the warning, while 0 or 11 do not.
	if(isSetOk){
		if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
		    if(ParmUtil.isNowMatchUser){
                try{
                    usableNum = Integer.parseInt(getParam.getUsable());
                    if(getParam.getUseVersionState() && usableNum < 11 && usableNum > 0){
                        getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
                    }
                }catch(Exception e){

                }
                showTipDialog();
            }else{
                getComm.showText(getString(R.string.tip_no_match_machine));
            }
		}else{
			if(getParam.getBleState()){
				getComm.showText(getString(R.string.tip_ble_disconnect));
			}else{
				getComm.showText(getString(R.string.tip_wifi_disconnect));
			}
			// Offers a connection dialog for the link that getBleState selects.
			getComm.showConnDeviceDialog(getParam.getBleState());
		}
	}else{
		Log.e("Force set", "setting...");
	}
}

/**
 * Confirming sends "GETVER;", and the "VER:" reply in handleMachineData continues the cut. While
 * mClickSleep reports running after runWithTime(5000), a repeat confirm only shows a toast and
 * sends nothing.
 */
private void showTipDialog(){
    CommonDialog dialog = new CommonDialog(this);
    dialog.setMessage(getString(R.string.custom_tip4)+"\r\n\r\nW="+width+"mm   H="+height+"mm").setTitle(getString(R.string.tip));
    dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
        @Override
        public void onPositiveClick() {
            dialog.dismiss();
            if (!mClickSleep.isRuning()){
                getComm.sendCmd("GETVER;");
                mClickSleep.runWithTime(5000);
            }else{
                getComm.showText(getString(R.string.show_state80));
            }
        }
        @Override
        public void onNegtiveClick() {
            dialog.dismiss();
        }
    });
    dialog.show();
}

private void requestPltData(){//向服务器请求PLT数据
	// MyHandler case 1009 passes a server reply to handleGetPltDataBackData, which dismisses this
	// dialog; cases 1020, 1022 and 1023 also dismiss it. The fourth argument is "1" on the
	// usage-limited version and "2" otherwise.
	proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35)+"...", false);
	proDialog.show();
	if(getParam.getUseVersionState()){
		getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1",
				"其它","DIY", "150-80-A");
	}else{
		getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2",
				"其它","DIY", "150-80-A");
	}
}

/**
 * Writes the statistics, history and cut date lists to the files statistics, history and cut_time,
 * one UTF-8 entry per CRLF line. Each list is handled separately, and an empty or null list
 * deletes its file instead.
 */
private void saveValueState(){
	if(getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0){
		try {  
	        File file = new File(appPathstr, "statistics");  
	        FileOutputStream fout = new FileOutputStream(file);  
	        OutputStreamWriter writer = new OutputStreamWriter(fout,"UTF-8");  
	        for (int i = 0; i < getParam.getCutProduct().size(); i++) {
	        	writer.write(getParam.getCutProduct().get(i));
	        	writer.write("\r\n"); //换行
			}
	        writer.flush();
	        writer.close();
	        fout.close();
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch(IOException e){  
	        e.printStackTrace();  
	    } 
	}else{
		getParam.deleteFile(appPathstr, "statistics");
	}
	
	if(getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0){
		try {  
	        File file = new File(appPathstr, "history");  
	        FileOutputStream fout = new FileOutputStream(file);  
	        OutputStreamWriter writer = new OutputStreamWriter(fout,"UTF-8");  
	        for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
	        	writer.write(getParam.getCutHistoryRecode().get(i));
	        	writer.write("\r\n"); //换行
			}
	        writer.flush();
	        writer.close();
	        fout.close();
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch(IOException e){  
	        e.printStackTrace();  
	    } 
	}else{
		getParam.deleteFile(appPathstr, "history");
	}
    
	if(getParam.getCutTime() != null && getParam.getCutTime().size() > 0){
		try {  
	        File file = new File(appPathstr, "cut_time");  
	        FileOutputStream fout = new FileOutputStream(file);  
	        OutputStreamWriter writer = new OutputStreamWriter(fout,"UTF-8");  
	        for (int i = 0; i < getParam.getCutTime().size(); i++) {
	        	writer.write(getParam.getCutTime().get(i));
	        	writer.write("\r\n"); //换行
			}
	        writer.flush();
	        writer.close();
	        fout.close();
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } catch(IOException e){  
	        e.printStackTrace();  
	    } 
	}else{
		getParam.deleteFile(appPathstr, "cut_time");
	}
}

/**
 * Turns the PLT text into points, moves them to start at the minimum corner, mirrors them three
 * times, positions them and writes the resulting commands to file1. Message 10 then starts the
 * transfer; if writing fails, no message is sent.
 */
private void handlePLT(String pltdate){
	pltData = "";
	getPlt.ReadFiletoPoint(pltdate);//读取文件数据转换成坐标系
	getPlt.GetPointMinMax();
	// The offsets and the maximum lengths below are read from PLTFileHandle's static fields after
	// ReadFiletoPoint and GetPointMinMax have run.
	getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
	getPlt.DataMirror(0,1);
	getPlt.DataMirror(1,0);
    getPlt.DataMirror(0,1);
	long lMaxX=PLTFileHandle.MaxXLenght;
	long lMaxY=PLTFileHandle.MaxYLenght;
	// Centring applies only when the centre setting is on and the shape is under 120 wide and 173
	// high: W=100, H=150 is centred, while W=130 goes through Offset3mm. Both strings must parse
	// as doubles here.
	if(getParam.getCentertShowState() && Double.parseDouble(height) < 173 && Double.parseDouble(width) < 120){
		getPlt.OffsetCenter(lMaxX,lMaxY, ParmUtil.sizePosition,1);
	}else{
        getPlt.Offset3mm();
	}
	pltData = getPlt.OutputNowPLTData(false);//获取当前的PLT指令(经过所有计算后)
	String pathstr = appPathstr+"/file1";
	File file = new File(pathstr);
	if(file.exists()){
		file.delete();
	}
	try {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(pltData.getBytes());
		fos.close();
		Message msg = new Message();
		msg.what = 10;
		mHandler.sendMessage(msg);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

@Override
public void setRequestedOrientation(int requestedOrientation) {
    // Ignores the value passed in and always locks the screen to portrait.
    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
}

@SuppressLint("InflateParams")
public void sendFileToMachine(String strToPrint,Activity javaActivity) {
	final String path = strToPrint;  //要发送的文件
	View sendFileView = javaActivity.getLayoutInflater().inflate(R.layout.send_file_dialog, null); 
	final RoundProgressBar mRoundProgressBar = (RoundProgressBar)sendFileView.findViewById(R.id.roundProgressBar2);
	final MyDialog mMyDialog = new MyDialog(javaActivity, 0, 0, sendFileView, R.style.MyDialogOne);    
	mMyDialog.setCancelable(true);
	mMyDialog.show();
	sendFileThread = new Thread(new Runnable() {
		@Override
		public void run() {
			if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
				InputStream is = null;
				try {
                    is = new FileInputStream(path); 
					// For a local file, available() gives the remaining byte count, which is used
					// as the progress maximum.
					int fileSize = is.available(); //获取一共有多大(byte)
					int count = 0;
					int sentSize = 0;
					byte[] buffer = new byte[128]; 
					mRoundProgressBar.setMax(fileSize);
					while ((count = is.read(buffer)) > 0) {
						if(getParam.getBleState()){
							if(ParmUtil.bleOs != null){
								// When the chosen stream is null the chunk is not written, but
								// sentSize still advances.
								ParmUtil.bleOs.write(buffer, 0, count);
								ParmUtil.bleOs.flush();
							}
						}else{
							if(ParmUtil.wifiOs != null){
								ParmUtil.wifiOs.write(buffer, 0, count);
								ParmUtil.wifiOs.flush();
							}
						}
						sentSize = sentSize + count;
						mRoundProgressBar.setProgress(sentSize);
						Thread.sleep(50);
					}
					is.close();
					mMyDialog.cancel();
					// Clears the field, so onDestroy no longer finds a transfer thread to
					// interrupt.
					if (sendFileThread != null){
						sendFileThread.interrupt();
						sendFileThread = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					mMyDialog.cancel();
				}catch(InterruptedException e){
					e.printStackTrace();
				}finally{
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	});
	sendFileThread.start();
}

/**
 * Parses the server reply. Code 100 with either known refusal in data shows that error. Any other
 * code 100 reply counts as a completed download: history is trimmed through removeListLast, the
 * date and product tag are appended, everything is saved, the usable count drops by one on the
 * limited version, and the locally built getPltData goes to handlePLT. Code 107 reports an expired
 * login; other codes and parse errors only close the loading dialog.
 */
private void handleGetPltDataBackData(String ob){
	if(ob != null){
		try{
			JSONObject listObj = JSONObject.parseObject(ob);
			int backCode = listObj.getInteger("code");
			switch(backCode){
			case 100:
				String str = listObj.getString("data");
				// The data field is compared as whole text against the two known refusal messages.
				if(str.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")){
					if(proDialog != null){
						if(proDialog.isShowing()){
							proDialog.dismiss();
						}
					}
					getComm.showText(getString(R.string.error_model_unexit));
				}else if(str.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")){
					if(proDialog != null){
						if(proDialog.isShowing()){
							proDialog.dismiss();
						}
					}
					getComm.showText(getString(R.string.error_insufficient_downloads));
				}else{
					ListTemp.clear();
		 	   		 ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
		 	   		 getParam.getCutHistoryRecode().clear();
		 	   		 getParam.getCutHistoryRecode().addAll(ListTemp);
					Calendar cal = Calendar.getInstance();
					int currentYear = cal.get(Calendar.YEAR);  
					// Calendar.MONTH counts from zero, hence the +1; the parts are not
					// zero-padded.
					int currentMonth = cal.get(Calendar.MONTH) + 1;  
					int currentDay = cal.get(Calendar.DAY_OF_MONTH);  
					String abc = currentYear+"-"+currentMonth+"-"+currentDay;
					getParam.getCutTime().add(abc);
					String part = "DIY";			
					String mp = "150-80-A"+"<"+part+">";
					getParam.getCutProduct().add(mp);
					saveValueState();//保存当前各数值状态(裁切段数/时间/产品)
					if(getParam.getUseVersionState()){
						usableNum--;
						getParam.setUsable(String.valueOf(usableNum));
					}
					proDialog.dismiss();
					// Uses the data built from the size fields, not anything from the server
					// reply; an exception here lands in the outer catch.
					handlePLT(getPltData);
				}
				break;
			case 107:
				//登录信息过期
				if(proDialog != null){
					if(proDialog.isShowing()){
						proDialog.dismiss();
					}
				}
				getComm.showText(getString(R.string.login_info_expired));
				break;
			default:
				if(proDialog != null){
					if(proDialog.isShowing()){
						proDialog.dismiss();
					}
				}
				break;
			}
		}catch(Exception e){
			if(proDialog != null){
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
			}
		}
	}
}

/**
 * Reacts to one machine reply. The checks are separate ifs rather than else-ifs, so a single reply
 * can fire several of them.
 */
private void handleMachineData(String str){
	if(str.equals("BREAK;")){
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);
	}
	
	// Reply to the "GETVER;" sent from showTipDialog. It clears the success flag so the next OK
	// counts as the cut's first, then asks the server.
	if(str.indexOf("VER:") != -1){
		getParam.setIsCutSuccess(false);
		requestPltData();
	}
	
	// Any reply holding V, F and a semicolon is read as speed and force. Force is the text from
	// after the first F up to the last character; speed is the text from after the first V up to
	// the first semicolon.
	if(str.indexOf("V") != -1 && str.indexOf("F") != -1 && str.indexOf(";") != -1){
		String speedstr = str.substring(str.indexOf("V") + 1, str.indexOf(";"));
		String forcestr = str.substring(str.indexOf("F") + 1, str.length()-1);
		ParmUtil.nowForce = forcestr;
		ParmUtil.nowSpeed = speedstr;
        ed_force.setText(forcestr);
        ed_force.setSelection(ed_force.length());
	}
	
	if(str.equals("FAIL;") || str.indexOf("FAIL") != -1){//裁切失败
		getParam.setIsCutSuccess(true);
		getComm.showText(getString(R.string.show_state50));
	}
	
	// isCutSuccess decides what an OK means. The first OK after "VER:" sets it and reports
	// success. Any OK while it is already set, including one after FAIL, reports the cut complete
	// and offers to save the sizes as a record.
	if(str.equals("OK;") || str.indexOf("OK") != -1){
		if(!getParam.getIsCutSuccess()){//裁切成功
			getParam.setIsCutSuccess(true);
			getComm.showText(getString(R.string.show_state52));
		}else{//多余的OK
			getComm.showText(getString(R.string.cut_complete));
			saveInputDataDialog();
		}
	}
}

/**
 * Asks whether to save the sizes; choosing yes leads to showInputDataDialog.
 */
private void saveInputDataDialog(){
    CommonDialog dialog = new CommonDialog(this);
    dialog.setMessage(getString(R.string.save_cut_data_tip)).setTitle(getString(R.string.tip));
    dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
        @Override
        public void onPositiveClick() {
            dialog.dismiss();
            showInputDataDialog();
        }
        @Override
        public void onNegtiveClick() {
            dialog.dismiss();
        }
    });
    dialog.show();
}

/**
 * Takes a name, appends {type 2, name, width, height} to the custom name list and rewrites
 * custom_name with one JSON per CRLF line. Sizes are stored as doubles, so a field that does not
 * parse throws before anything is added; an empty name only shows a hint.
 */
private void showInputDataDialog(){
	customDialog = new CustomEditTextPassDialog(this);
	EditText editText = (EditText) customDialog.getEditText();
	customDialog.setOnSureListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(customDialog != null){
				if(customDialog.isShowing()){
					customDialog.dismiss();
				}
			}
			String str = editText.getText().toString().trim();
			if(!str.isEmpty()){
				//矩形裁切记录保存为 type 2
				try{
					JSONObject obj = new JSONObject();
					obj.put("type", 2);
					obj.put("name", str);
					obj.put("width", Double.parseDouble(width));
					obj.put("height", Double.parseDouble(height));
					String jsonString = obj.toJSONString();
					getParam.getCustomNameInfo().add(jsonString);
					
					if(getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0){
						try {  
					        File file = new File(appPathstr, "custom_name");  
					        FileOutputStream fout = new FileOutputStream(file);  
					        OutputStreamWriter writer = new OutputStreamWriter(fout,"UTF-8");  
					        for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
					        	writer.write(getParam.getCustomNameInfo().get(i));
					        	writer.write("\r\n"); //换行
							}
					        writer.flush();
					        writer.close();
					        fout.close();
					    } catch (FileNotFoundException e) {  
					        e.printStackTrace();  
					    } catch(IOException e){  
					        e.printStackTrace();  
					    } 
					}else{
						getParam.deleteFile(appPathstr, "custom_name");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				getComm.showText(getString(R.string.tip_input_empty));
			}
		}
	});
	customDialog.setOnCanlceListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(customDialog != null){
				if(customDialog.isShowing()){
					customDialog.dismiss();
				}
			}
		}
	});
	customDialog.setTitle(getString(R.string.input_name_tip));
	customDialog.show();
}

/**
 * Holds the activity weakly, so pending messages do not keep a finished activity alive. Messages
 * other than 9, 10 and the cut's server replies that arrive after onStop, when isInpage is false,
 * are dropped without any action.
 */
private static class MyHandler extends Handler {
	private WeakReference<RectangleActivity> mWeakReference;
	/**
	 * Holds the last string payload of a 1009 or 6 message; each of those cases overwrites it
	 * before use.
	 */
	String backData;
	
	public MyHandler(RectangleActivity mActivity){
		mWeakReference = new WeakReference<>(mActivity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The activity may already be collected by the time a late message is handled.
		if(mWeakReference.get() == null){
			return;
		}
		final RectangleActivity mActivity = mWeakReference.get();
		if(mActivity != null){
		  if(mActivity.isInpage || msg.what == 9 || (!mActivity.isDestroyed()
				  && ParmUtil.isCutMessage(msg.what))){
			switch (msg.what) {
			case 10:
				// Posted by handlePLT after file1 is written.
				mActivity.sendFileToMachine(mActivity.appPathstr+"/file1",mActivity);
				break;
			case 9:
				if(mActivity.proDialog != null){
					if(mActivity.proDialog.isShowing()){
						if(mActivity.proDialog.isShowing())
							mActivity.proDialog.dismiss();
					}
				}
				// Releases the lock set in sendForceDelay so force, test and cut can run again.
				mActivity.isSetOk = true;
				mActivity.isRunning = false;
				break;
			case 1:
				// Bluetooth link state from the receiver registered in onCreate.
				ParmUtil.isConnectBle = true;
				mActivity.getComm.showText(mActivity.getString(R.string.tip_ble_connected));
				break;
			case 0:
				ParmUtil.isConnectBle = false;
				mActivity.getComm.showText(mActivity.getString(R.string.tip_ble_close));
				break;
			// Each network error case dismisses the loading dialog so the screen is not left
			// blocked.
			case 1022:
				if(mActivity.proDialog != null){
                    if(mActivity.proDialog.isShowing()){
                        mActivity.proDialog.dismiss();
                    }
                }
                mActivity.getComm.showText(mActivity.getString(R.string.error_networt));
				break;
			case 1023://服务器无法连接
				if(mActivity.proDialog != null){
	                if(mActivity.proDialog.isShowing()){
	                    mActivity.proDialog.dismiss();
	                }
	            }
		        mActivity.getComm.showText(mActivity.getString(R.string.error_connt_server));
				break;
			case 1020://超时
				if(mActivity.proDialog != null){
					if(mActivity.proDialog.isShowing()){
						if(mActivity.proDialog.isShowing())
							mActivity.proDialog.dismiss();
					}
				}
		        mActivity.getComm.showText(mActivity.getString(R.string.response_timeout));
				break;
		case 1009:
			backData = (String) msg.obj;
			if(backData != null){
				mActivity.handleGetPltDataBackData(backData);
			}
			break;
		case 6:
			// Machine replies; handleMachineData dispatches on their text.
			backData = (String) msg.obj;
			if(backData != null){
				mActivity.handleMachineData(backData);
			}
			break;
		default:
			break;
			}
		  }
		}
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back closes only this screen.
	if(keyCode == KeyEvent.KEYCODE_BACK) {
		this.finish();
        return true;
	}
		return super.onKeyDown(keyCode, event);
}

//验证app进程状态
private void validateAppStatus(){
	// Status -1, or a missing AppStatusManager instance, restarts the app through SplashActivity;
	// status 1 applies the saved language. Other values do nothing.
	if(AppStatusManager.getInstance() != null){
		int appStatus = AppStatusManager.getInstance().getAppStatus();
		if(appStatus == -1){
			protectApp();
		}else if(appStatus == 1){
			getParam.initLanguageState(this);
		}
	}else{
		protectApp();
	}
}
	
private void protectApp(){
   // Finishes every activity AppManager tracks, this one included, and then opens SplashActivity.
   AppManager.getAppManager().finishAllActivity();
   Intent intent  = new Intent(this, SplashActivity.class);
   startActivity(intent);
   finish();
}		

@Override 
protected void onDestroy() { 
	super.onDestroy();
	if (setDelayTimeThread != null){
		setDelayTimeThread.interrupt();
		setDelayTimeThread = null;
	}
	if (sendFileThread != null){
		// Interrupting the transfer thread ends it at its next 50 ms pause.
		sendFileThread.interrupt();
		sendFileThread = null;
	}
	isInpage = false;
	AppManager.getAppManager().finishActivity(this);
	// proDialog is cleared only when it was still showing.
	if(proDialog != null){
		if(proDialog.isShowing()){
			proDialog.dismiss();
			proDialog = null;
		}
	}
	if(stateChangeReceiver != null){
		unregisterReceiver(stateChangeReceiver);
	}
	if(mHandler != null){
		// Drops queued messages so none runs against the destroyed screen, including a pending
		// message 10 that would start a transfer.
		mHandler.removeCallbacksAndMessages(null);
	}
}

@Override
public float getSizeInDp() {
	// Design size in dp for the autosize library; because isBaseOnWidth returns false, it is
	// applied along the screen height.
	return 750;
}

@Override
public boolean isBaseOnWidth() {
	return false;
}

}
