/*
 * Lets the user cut a rounded rectangle from a width, height and radius they enter, and tune the
 * cutter's force. Text watchers rebuild an outline in getPltData whenever all three fields hold
 * values. A cut then runs as a chain: a confirm dialog sends "GETVER;", and a machine reply
 * containing "VER:" starts a server request. A code-100 reply records statistics and runs
 * handlePLT, which writes file1 and posts message 10 so sendFileToMachine streams the file over
 * Bluetooth or Wi-Fi. Force changes send "THCF<value>;" and block further changes through isSetOk
 * until MyHandler receives message 9.
 */
package com.ixderex.vivancut1;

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
import com.ixderex.util.RectangleConfig;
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
 * All view clicks go through onClick; CustomAdapt supplies the AutoSize design size at the bottom
 * of the class.
 */
public class RoundedRectangleActivity extends AppCompatActivity  implements CustomAdapt,View.OnClickListener{

	private Button bt_test, bt_cut,bt_force_add,bt_force_less;
	private LinearLayout layout_back;
	private LinearLayout layout_record;//保存记录
	private EditText ed_width;
	private EditText ed_height;
	private EditText ed_radius;
	private TextView tv_show_width;
	private TextView tv_show_height;
	private TextView tv_show_radius;
	private ImageView imageView;
	private EditText ed_force;
	
	private String pltData;
	private String appPathstr;
	private CommonTool getComm;
	
	private Thread sendFileThread,setDelayTimeThread;
	
	private MyHandler mHandler;
	private Context mContext;
	
	private PLTFileHandle getPlt = new PLTFileHandle();
	private ServerReturnErrorUtil showError;
	private ParmUtil getParam = new ParmUtil();
	private Dialog proDialog;
	
	/**
	 * False while a force change or test is pending; only message 9 in MyHandler sets it back to
	 * true, and while false, force edits and cutting are refused.
	 */
	private boolean isSetOk = true;
	/**
	 * True while the loading dialog of sendForceDelay is up, so repeated force clicks do not stack
	 * dialogs or delays.
	 */
	private boolean isRunning = false;
	//获取网络请求文件数据
	private ServerDataRequestUtil getNewOrder=new ServerDataRequestUtil();
	private List<String> ListTemp=new ArrayList<String>();
	private int usableNum=0;
	/**
	 * Outline built by RectangleConfig.blist(); null after any edit that leaves a field empty or
	 * unparseable, and checked by the cut button.
	 */
	private String getPltData;
	
	/**
	 * Scratch value for changeForce, reparsed from ParmUtil.nowForce on every step.
	 */
	private int forceNum =0;// 设备当前压力
	
	/**
	 * Keeps a second cut from being started within 5000 ms of the last "GETVER;".
	 */
	private ClickSleep mClickSleep = new ClickSleep();
	/**
	 * False between onStop and onResume; MyHandler drops most messages while it is false.
	 */
	private boolean isInpage= true;
	private CustomEditTextPassDialog customDialog;
	private AlertDialog tempDialog;
	
	/**
	 * nameList and typeList are filled in parallel by the same type-3 filter, so index i of the
	 * name shown in the record dialog matches index i of its JSON entry.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> typeList = new ArrayList<String>();
	
	/**
	 * Trimmed text of the three fields, set by the watchers or by a picked record and reused for
	 * the outline, the confirm dialog and saved records.
	 */
	private String width ;
	private String height;
	private String radius;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppManager.getAppManager().addActivity(this);
		// 验证app状态值是否异常
		this.validateAppStatus();
		setContentView(R.layout.activity_rounded_rectangle);
		initParm();
		initView();
		registerBoradcastReceiver();	
	}

	private void initParm() {
		appPathstr = getFilesDir().toString();
		
		//全局异常捕获
		CrashHandler.getInstance().init(getApplicationContext(), this);
		//状态栏透明和间距处理
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
		showError = new ServerReturnErrorUtil(this);
		getComm = new CommonTool(this);
		mContext = getApplicationContext();
		getComm.hideInput();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh handler per resume is registered with ReceiverDevicesThread so machine replies
		// reach this screen; the GETVF query answer is parsed in handleMachineData and fills the
		// force field.
		mHandler = new MyHandler(this);
		isInpage =true;
		if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi) {
			ReceiverDevicesThread.getInstance().setHandler(mHandler);
			getParm();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// From here until the next onResume, MyHandler ignores machine replies and most other
		// messages.
		isInpage = false;
	}
	private void getParm(){
		if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
			getComm.sendCmd("GETVF;");//获取力和速度
		}
	}
	private void initView() {
		ed_force = (EditText) findViewById(R.id.ed_force);
		bt_test = (Button) findViewById(R.id.bt_test);
		bt_force_add = (Button) findViewById(R.id.bt_force_add);
		bt_force_less = (Button) findViewById(R.id.bt_force_less);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		bt_cut = (Button) findViewById(R.id.bt_cut);
		ed_width = (EditText) findViewById(R.id.ed_width);
		ed_height = (EditText) findViewById(R.id.ed_height);
		ed_radius = (EditText) findViewById(R.id.ed_radius);
		tv_show_width = (TextView) findViewById(R.id.tv_show_width);
		tv_show_height = (TextView) findViewById(R.id.tv_show_height);
		tv_show_radius = (TextView) findViewById(R.id.tv_show_radius);
		imageView = (ImageView)findViewById(R.id.imageView1);
		//历史记录点击事件
		layout_record = findViewById(R.id.layout_record);
		layout_record.setOnClickListener(this);
		
		bt_test.setOnClickListener(this);
		bt_force_add.setOnClickListener(this);
		bt_force_less.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		bt_cut.setOnClickListener(this);
		ed_force.setOnClickListener(this);
		
		// With no input type the field never opens a keyboard; a tap goes to onClick, which opens
		// the force dialog instead.
		ed_force.setInputType(InputType.TYPE_NULL);//不允许输入
		
		Bitmap bitmap =	BitmapFactory.decodeResource(getResources(), R.mipmap.custom_rounded_rectangle3);
		imageView.setImageBitmap(bitmap);
		initEditTextState();
	}

	/**
	 * Rotates by building a new bitmap through a rotation Matrix.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.setRotate(rotationAngleDegree);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
		// createBitmap can hand back the source itself, for example at 0 degrees, so the source is
		// recycled only when a separate bitmap was made.
		if (rotatedBitmap.equals(bitmap)) {
			return rotatedBitmap;
		}
		bitmap.recycle();
		return rotatedBitmap;
	}
	
	private void initEditTextState(){
		ed_width.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Each watcher refreshes only its own field. The other two values come from
					// their watchers or from a picked record. The outline is rebuilt only when all
					// three strings are non-empty. If a number does not parse, the catch leaves
					// getPltData empty.
					width = ed_width.getText().toString().trim();
					tv_show_width.setText("W = "+width+" mm");
					// Cleared first so an edit that empties a field or fails to parse leaves no
					// stale outline for the cut button.
					getPltData = null;
					if (width != null && width.length()!=0 
							&& height !=null && height.length()!=0
							&& radius !=null && radius.length()!=0) {
						
						// The radius is halved before it reaches RectangleConfig: R = 10 passes
						// 5.0, with width and height passed unchanged.
						RectangleConfig mRectangleConfig = new RectangleConfig(Double.parseDouble(radius)/2, 30,Double.parseDouble(width), Double.parseDouble(height));
						getPltData = mRectangleConfig.blist();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ed_height.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					height = ed_height.getText().toString().trim();
					tv_show_height.setText("H = "+height+" mm");
					getPltData = null;
					
					if (width != null && width.length()!=0 
							&& height !=null && height.length()!=0
							&& radius !=null && radius.length()!=0) {
						// Same rebuild as in the width watcher, using the current height.
						RectangleConfig mRectangleConfig = new RectangleConfig(Double.parseDouble(radius)/2, 30,Double.parseDouble(width), Double.parseDouble(height));
						getPltData = mRectangleConfig.blist();	
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ed_radius.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					radius = ed_radius.getText().toString().trim();
					tv_show_radius.setText("R = "+radius+" mm");
					getPltData = null;
					
					if (width != null && width.length()!=0 
							&& height !=null && height.length()!=0
							&& radius !=null && radius.length()!=0) {
						// Same rebuild as in the width watcher, using the current radius.
						RectangleConfig mRectangleConfig = new RectangleConfig(Double.parseDouble(radius)/2, 30,Double.parseDouble(width), Double.parseDouble(height));
						getPltData = mRectangleConfig.blist();	
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 注册蓝牙广播
	 */
	private void registerBoradcastReceiver() {
		// Only ACL connect and disconnect events are listened for; stateChangeReceiver turns them
		// into handler messages 1 and 0.
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Message 0 clears ParmUtil.isConnectBle in MyHandler, and message 1 sets it.
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				Message msg1 = new Message();
				msg1.what =0;
				mHandler.sendMessage(msg1);
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message msg1 = new Message();
				msg1.what =1;
				mHandler.sendMessage(msg1);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_record://历史记录
			showRecordDialog();
			break;
		case R.id.bt_test://测试按钮
			// Needs a connection and no pending force change; "THCT;" is followed by the same
			// locking delay as a force change, with true passed on to getComm.onDelay.
			if ((ParmUtil.isConnectWifi||ParmUtil.isConnectBle)&&isSetOk) {
				getComm.sendCmd("THCT;");
				isSetOk = false;
				sendForceDelay(true);
			}
			break;
		case R.id.ed_force:
			showInputForceDialog(v);
			break;
		case R.id.bt_force_add://压力增加
			if (ParmUtil.isConnectBle||ParmUtil.isConnectWifi) {
				changeForce(true);
			}
			break;
		case R.id.bt_force_less://压力减少
			if (ParmUtil.isConnectBle||ParmUtil.isConnectWifi) {
				changeForce(false);
			}
			break;
		case R.id.layout_back://返回
			this.finish();
			break;
		case R.id.bt_cut://切割
			// getPltData is set only by the text watchers, so this test means all three fields
			// hold parseable numbers.
			if (getPltData != null && getPltData.length() > 0) {
				String getHeight = ed_height.getText().toString().trim();
				String getRadius = ed_radius.getText().toString().trim();
				try {
					// The radius may be at most half the height: H = 15 allows R up to 7.5, so R =
					// 10 shows the custom_tip message and nothing is cut.
					if (Double.parseDouble(getRadius) <= Double.parseDouble(getHeight)/2) {
						// 点击切割
						handleClickCutModel();
					}else {
						getComm.showText(getString(R.string.custom_tip));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				getComm.showText(getString(R.string.tip_input_empty));
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 最近切割记录
	 */
	private void showRecordDialog() {
		// Both lists are rebuilt from getParam.getCustomNameInfo(), keeping only entries whose
		// "type" is 3.
		nameList.clear();
		nameList = getNameList();
		typeList.clear();
		typeList = getTypeList();
		if (typeList != null && typeList.size() > 0) {
			// Items come from nameList while the dialog opens only when typeList has entries; both
			// lists skip the same unparseable entries, so their sizes match.
			String[] items = nameList.toArray(new String[nameList.size()]);
			AlertDialog adlg = new AlertDialog.Builder(this).setTitle(getString(R.string.cut_record)).setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearRecord();
				}
			})	.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					try {
						// Each field variable is set before its setText, so the width and height
						// watchers may still see older values, but the radius watcher fires last
						// with all three new values and rebuilds getPltData. Values saved as
						// doubles come back as text such as "10.0".
						JSONObject object = JSONObject.parseObject(typeList.get(item));
						width = object.getString("width");
						ed_width.setText(width);
						ed_width.requestFocus();
						ed_width.setSelection(ed_width.getText().length());
						
						height = object.getString("height");
						ed_height.setText(height);
						ed_height.requestFocus();
						ed_height.setSelection(ed_height.getText().length());
						
						radius = object.getString("radius");
						ed_radius.setText(radius);
						ed_radius.requestFocus();
						ed_radius.setSelection(ed_radius.getText().length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).show();
			
			Button btnNegative = adlg.getButton(AlertDialog.BUTTON_NEGATIVE);//获取消按钮
			Button btnPositive = adlg.getButton(AlertDialog.BUTTON_POSITIVE);//获取确定按钮
			btnPositive.setTextSize(14);
			btnNegative.setTextSize(14);
			
			//调用getWindow()方法返回Dialog视窗,这样我们就可以使用该视窗对象的getAttributes（）方法来返回我们自定义的一些属性
			WindowManager.LayoutParams layoutParams1 = adlg.getWindow().getAttributes();
	        // Fixed window height of 1400 pixels, not scaled by screen size.
	        layoutParams1.height = 1400;//设置控件的长宽值
	        adlg.getWindow().setAttributes(layoutParams1);
	     // 通过getLayoutParams方法来获取到positiveButton的布局参数，即LayoutParams对象
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
			layoutParams.weight = 10;// 设置与同级控件的相对宽度
			layoutParams.setMargins(20, 20, 15, 0); // 通过设置margins距离来控制button之间的距离。
			btnPositive.setBackground(getDrawable(R.drawable.btn2_style));//设置按钮背景色
			btnPositive.setTextColor(getResources().getColor(R.color.color_white));
			btnPositive.setLayoutParams(layoutParams);
			
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
			layoutParams2.weight = 10;// 设置与同级控件的相对宽度
			layoutParams2.setMargins(20, 20, 15, 0); // 通过设置margins距离来控制button之间的距离。
			btnNegative.setBackground(getDrawable(R.drawable.btn2_style));//设置按钮背景色
			btnNegative.setTextColor(getResources().getColor(R.color.color_white));
			btnNegative.setLayoutParams(layoutParams2);
		}else {
			getComm.showText(getString(R.string.no_record));
		}
	}
	
	/**
	 * Removes every type-3 record and keeps the others, including entries that fail to parse.
	 */
	private void clearRecord(){
		if (getParam.getCustomNameInfo()!= null && getParam.getCustomNameInfo().size() > 0) {
			for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
				try {
					JSONObject object = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
					int type = object.getInteger("type");
					if (type == 3) {
						getParam.getCustomNameInfo().remove(i);
						// Steps back after a removal so the entry that slid into index i is tested
						// too.
						i--;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Survivors overwrite custom_name as UTF-8, one JSON string per CRLF line; an empty
			// list deletes the file instead.
			if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
				try {
					File file= new File(appPathstr,"custom_name");
					FileOutputStream os = new FileOutputStream(file);
					OutputStreamWriter writer = new OutputStreamWriter(os,"UTF-8");
					for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
						writer.write((String)getParam.getCustomNameInfo().get(i));
						writer.write("\r\n");
					}
					writer.flush();
					writer.close();
					os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				getParam.deleteFile(appPathstr, "custom_name");
			}
		}
	}
	/**
	 * Refills and returns the same nameList object with the "name" of each type-3 record, in
	 * stored order.
	 */
	private List<String> getNameList(){
		nameList.clear();
		if (getParam.getCustomNameInfo()!= null && getParam.getCustomNameInfo().size() > 0) {
			for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
				try {
					JSONObject object = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
					int type = object.getInteger("type");
					if (type == 3) {
						String name = object.getString("name");
						nameList.add(name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return nameList;
	}
	/**
	 * Refills and returns the same typeList object with the raw JSON of each type-3 record, in the
	 * same order as getNameList.
	 */
	private List<String> getTypeList(){
		typeList.clear();
		if (getParam.getCustomNameInfo()!= null && getParam.getCustomNameInfo().size() > 0) {
			for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
				try {
					JSONObject object = JSONObject.parseObject(getParam.getCustomNameInfo().get(i));
					int type = object.getInteger("type");
					if (type == 3) {
						typeList.add(getParam.getCustomNameInfo().get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return typeList;
	}
	/**
	 * 输入力值dialog
	 * @param view
	 */
	private void showInputForceDialog(View view) {
		// The button listeners reach the dialog through the tempDialog field, which is assigned
		// before show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(RoundedRectangleActivity.this);
		View v = inflater.inflate(R.layout.input_force_dialog, null);
		builder.setView(v);
		final EditText ed_in_force = (EditText) v.findViewById(R.id.ed_in_force);
		Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) v.findViewById(R.id.bt_ok);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input is ignored; otherwise the text goes to the field and then to
				// sendEditTextForce unchanged.
				tempDialog.dismiss();
				getComm.hideInput();
				String getData = ed_in_force.getText().toString().trim();;
				if (getData !=null && getData.length() > 0) {
					ed_force.setText(getData);
					sendEditTextForce(getData);
				}
			}
		});
		tempDialog = builder.create();
		tempDialog.setView(v, 0,0,0,0);
		ed_in_force.setFocusable(true);
		ed_in_force.setFocusableInTouchMode(true);
		ed_in_force.requestFocus();
		// The keyboard is requested 200 ms after the dialog is shown, by then the dialog's field
		// can take input. The Timer is cancelled once the keyboard has been requested.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				InputMethodManager inputManager = (InputMethodManager)ed_in_force.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_in_force, 0);
				timer.cancel();
			}
		}, 200);
		tempDialog.show();
	}
	
	/**
	 * 手动输入力值发送给机器
	 * @param getSpeedA 
	 */
	private void sendEditTextForce(String getSpeedA) {
		// The value goes to the slot chosen by getTypeModel(): 1 or 4 to A, 2 to B, 3 to C, each
		// stored in shared preferences under its own key; "120" is sent as "THCF120;". Other model
		// values send nothing.
		if (ParmUtil.isConnectBle||ParmUtil.isConnectWifi) {
			if (isSetOk) {
				if(getParam.getTypeModel() == 1 || getParam.getTypeModel() == 4){
					getParam.setForceA(String.valueOf(getSpeedA));
					ed_force.setText(getParam.getForceA());
					ed_force.setSelection(ed_force.length());
					String getS ="THCF" + getParam.getForceA()+";";
					ParmUtil.nowForce = getParam.getForceA();
					getComm.sendCmd(getS);
					getParam.setSharedPreferences(mContext, "a_force", getParam.getForceA());
				}else if(getParam.getTypeModel() == 2){
					getParam.setForceB(String.valueOf(getSpeedA));
					ed_force.setText(getParam.getForceB());
					ed_force.setSelection(ed_force.length());
					String getS ="THCF" + getParam.getForceB()+";";
					ParmUtil.nowForce = getParam.getForceB();
					getComm.sendCmd(getS);
					getParam.setSharedPreferences(mContext, "b_force", getParam.getForceB());
				}else if(getParam.getTypeModel() == 3){
					getParam.setForceC(String.valueOf(getSpeedA));
					ed_force.setText(getParam.getForceC());
					ed_force.setSelection(ed_force.length());
					String getS ="THCF" + getParam.getForceC()+";";
					ParmUtil.nowForce = getParam.getForceC();
					getComm.sendCmd(getS);
					getParam.setSharedPreferences(mContext, "c_force", getParam.getForceC());
				}
			}
			// Called whether or not isSetOk allowed a send; sendForceDelay itself checks
			// isRunning.
			sendForceDelay(false);
		}else {
			// With no connection the field falls back to "0" and a Bluetooth or Wi-Fi disconnect
			// hint is shown, chosen by getBleState().
			ed_force.setText("0");
			ed_force.setSelection(ed_force.length());
			if (getParam.getBleState()) {
				getComm.showText(getString(R.string.tip_ble_disconnect));
			}else {
				getComm.showText(getString(R.string.tip_wifi_disconnect));
			}
		}
	}
	/**
	 * Steps the force by 10 from ParmUtil.nowForce, which must hold an integer string. The bound
	 * is checked before stepping: 995 can rise to 1005, and 15 can drop to 5, but 10 cannot drop.
	 */
	private void changeForce(boolean addOrLess){
		if (isSetOk) {
			forceNum = Integer.parseInt(ParmUtil.nowForce);
			if (addOrLess) {
				if (forceNum < 1000) {
					forceNum =  forceNum + 10;
				}
			}else {
				if (forceNum > 10) {
					forceNum =  forceNum - 10;
				}
			}
			ParmUtil.nowForce = String.valueOf(forceNum);
			ed_force.setText(ParmUtil.nowForce);
			ed_force.setSelection(ed_force.length());
			String getS ="THCF" + ParmUtil.nowForce+";";
			getComm.sendCmd(getS);
		}
		// Runs even when isSetOk refused the change, so the lock and loading dialog are started or
		// kept.
		sendForceDelay(false);
	}
	/**
	 * 延迟修改力值
	 */
	private void sendForceDelay(boolean isNoCallback) {
		if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
			isSetOk = false;
			if (!isRunning) {
				proDialog = LoadingDialog.getLoadingDialog(RoundedRectangleActivity.this, "......",false);
				proDialog.show();
				getComm.onDelay(mHandler,isNoCallback);
				isRunning = true;
			}
		}
	}
	/**
	 * 切割模式
	 */
	private void handleClickCutModel(){
		// Checks run in order: no pending force change, then a connection, then a machine matched
		// to the user, and only then the confirm dialog.
		if (!isSetOk) {
			Log.e("Force set", "setting...");
		}else {
			if (!ParmUtil.isConnectWifi &&!ParmUtil.isConnectBle) {
				if (getParam.getBleState()) {
					getComm.showText(getString(R.string.tip_ble_disconnect));
				}else {
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
				getComm.showConnDeviceDialog(getParam.getBleState());
			}else {
				if (ParmUtil.isNowMatchUser) {
					try {
						// With usage counting on, 1 to 10 remaining cuts shows a warning but still
						// allows the cut; a parse failure skips the warning.
						usableNum = Integer.parseInt(getParam.getUsable());
						if (getParam.getUseVersionState()) {//切割次数不足显示
							if (usableNum < 11&& usableNum >0) {
								getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
							}
						}
					} catch (Exception e) {
					}
					showTipDialog();
				}else {
					getComm.showText(getString(R.string.tip_no_match_machine));
				}
			}
		}
		
	}
	/**
	 * 切割提示
	 */
	private void showTipDialog() {
		// The message repeats W, H and R from the stored strings. On confirm, "GETVER;" is sent,
		// and handleMachineData continues the cut when the reply contains "VER:".
		CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.custom_tip4)+"\r\n\r\n"+
				"W="+width+"mm"+"   "+
				"H="+height+"mm"+"\r\n\r\n"+
				"R="+radius+"mm").setTitle(getString(R.string.tip))
				.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
					@Override
					public void onPositiveClick() {
						dialog.dismiss();
						if (!mClickSleep.isRuning()) {
							getComm.sendCmd("GETVER;");
							mClickSleep.runWithTime(5000);
						}else {
							getComm.showText(getString(R.string.show_state80));
						}
					}
					@Override
					public void onNegtiveClick() {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * 获取连接网址的数据
	 */
	private void requestPltData() {
		proDialog = LoadingDialog.getLoadingDialog(RoundedRectangleActivity.this, getString(R.string.show_state35)+"...",false);
		proDialog.show();
		if (getParam.getUseVersionState()) {
			// The fourth argument is "1" when getUseVersionState() is true and "2" otherwise; the
			// other arguments are identical.
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1", "其它", "DIY", "150-80-A");
		}else {
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2", "其它", "DIY", "150-80-A");
		}
	}
	
	/**
	 * 保存切割统计数据
	 */
	private void saveValueState() {
		// Each of three lists overwrites its own file as UTF-8 with CRLF line ends; an empty or
		// null list deletes that file instead.
		if (getParam.getCutProduct()!=null&&getParam.getCutProduct().size()>0) {
			try {
				File file = new File(appPathstr, "statistics");
				FileOutputStream os = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
				for (int i = 0; i < getParam.getCutProduct().size(); i++) {
					writer.write(getParam.getCutProduct().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr, "statistics");
		}
		
		if (getParam.getCutHistoryRecode()!=null&&getParam.getCutHistoryRecode().size()>0) {
			try {
				File file = new File(appPathstr, "history");
				FileOutputStream os = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
				for (int i = 0; i < getParam.getCutHistoryRecode().size(); i++) {
					writer.write(getParam.getCutHistoryRecode().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr, "history");
		}
		
		if (getParam.getCutTime()!=null&&getParam.getCutTime().size()>0) {
			try {
				File file = new File(appPathstr, "cut_time");
				FileOutputStream os = new FileOutputStream(file);
				OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
				for (int i = 0; i < getParam.getCutTime().size(); i++) {
					writer.write(getParam.getCutTime().get(i));
					writer.write("\r\n");
				}
				writer.flush();
				writer.close();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr, "cut_time");
		}
	}
	
	/**
	 * Hands getPltData to PLTFileHandle, which finds the point bounds, shifts the minimum to the
	 * origin, mirrors, then either centres or applies Offset3mm.
	 */
	private void handlePLT(String name) {
		pltData = "";
		getPlt.ReadFiletoPoint(name);
		getPlt.GetPointMinMax();
		getPlt.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
		getPlt.DataMirror(1, 0);
		long mMaxX = PLTFileHandle.MaxXLenght;
		long mMaxY = PLTFileHandle.MaxYLenght;
		// Centring needs the centre setting on and a shape under 120 mm wide and 173 mm high; 100
		// by 180 takes the Offset3mm branch.
		if (getParam.getCentertShowState() && Double.parseDouble(height)<173 && Double.parseDouble(width)<120) {
			getPlt.OffsetCenter(mMaxX, mMaxY, ParmUtil.sizePosition, 1);//切割居中
		}else {
			getPlt.Offset3mm();//加三毫米的的偏移
		}
		pltData = getPlt.OutputNowPLTData(false);
		String path = appPathstr + "/file1";
		File textFile = new File(path);
		// The old file1 is deleted before the write, and message 10 is posted only if the write
		// succeeds.
		if (textFile.exists()) {
			textFile.delete();
		}
		try {
			FileOutputStream textOutStream = new FileOutputStream(textFile);
			textOutStream.write(pltData.getBytes());
			textOutStream.close();
			Message message = new Message();
			message.what = 10;
			mHandler.sendMessage(message);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 发送给机器
	 * 
	 * @param fileName
	 */
	public void sendFileToMachine(String fileName, final Activity mActivity) {
		// Streams the file on a background thread in 128-byte chunks with 50 ms pauses; a
		// 1000-byte file goes as seven full chunks plus 104 bytes, about 400 ms of pauses.
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.send_file_dialog, null);
		RoundProgressBar mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
		final MyDialog mMyDialog = new MyDialog(mActivity, 0, 0, view,
				R.style.MyDialogOne);
		mMyDialog.setCancelable(true);
		mMyDialog.show();
		final int[] now = new int[1];
		final String path = fileName;
		sendFileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle) {
					InputStream inputStream = null;
					try {
						inputStream = new FileInputStream(path);
						int i = inputStream.available();
						byte[] buffer = new byte[128];
						// available() on a fresh file stream gives the file length, used as the
						// progress maximum.
						mRoundProgressBar.setMax(i);
						now[0] = 0;
						int c = 0;
						while ((c = inputStream.read(buffer)) > 0) {
							now[0] = now[0] + c;
							// The output is chosen per chunk by getBleState(); if that stream is
							// null the chunk is skipped but progress still advances.
							if (getParam.getBleState()) {
								if (ParmUtil.bleOs != null) {
									ParmUtil.bleOs.write(buffer, 0, c);
									ParmUtil.bleOs.flush();
								}
							}  else{
								if (ParmUtil.wifiOs != null) {
									ParmUtil.wifiOs.write(buffer, 0, c);
									ParmUtil.wifiOs.flush();
								}
							}
							mRoundProgressBar.setProgress(now[0]);
							Thread.sleep(50);
						}
						inputStream.close();
						mMyDialog.cancel();
						// The thread clears its own field when done so onDestroy does not
						// interrupt a finished thread.
						if (sendFileThread != null) {
							sendFileThread.interrupt();
							sendFileThread = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						mMyDialog.cancel();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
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
	 * 处理切割模式下网络获取数据返回值
	 * 
	 * @param backData
	 */
	private void handleGetPltDataBackData(String backData) {
		// Code 100 means success unless "data" equals one of two exact JSON strings, which show
		// the missing-model or insufficient-downloads messages instead.
		if (backData != null) {
			try {
				JSONObject object = JSONObject.parseObject(backData);
				int backCode = object.getInteger("code");
				switch (backCode) {
				case 100:
					String mData = object.getString("data");
					if (mData.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						getComm.showText(getString(R.string.error_model_unexit));
					} else if (mData.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")) {
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						getComm.showText(getString(R.string.error_insufficient_downloads));
					} else {
						// History is replaced with the result of getComm.removeListLast, then a
						// year-month-day date, with Calendar.MONTH shifted from 0-based, and the
						// product tag are appended and written by saveValueState.
						ListTemp.clear();
						ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
						getParam.getCutHistoryRecode().clear();
						getParam.getCutHistoryRecode().addAll(ListTemp);
						Calendar mCalendar = Calendar.getInstance();
						String time = mCalendar.get(Calendar.YEAR) + "-"+ (mCalendar.get(Calendar.MONTH) + 1) + "-"+ mCalendar.get(Calendar.DAY_OF_MONTH);
						getParam.getCutTime().add(time);
						getParam.getCutProduct().add("150-80-A"+"<"+"DIY"+">"); // 统计
						saveValueState();
						if (getParam.getUseVersionState()) {
							// Counts down from the usableNum parsed in handleClickCutModel and
							// stores it as text.
							usableNum = usableNum - 1;
							getParam.setUsable(String.valueOf(usableNum));
						}
						proDialog.dismiss();
						// The loading dialog is closed before the outline is converted and file1
						// is queued for sending.
						handlePLT(getPltData);// 将获取的数据转换到plt数据
					}
					break;
				case 103:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					break;
				case 107:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					getComm.showText(getString(R.string.login_info_expired));
					break;
				case 110:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					break;
				default:
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}
		}
	}

	
	/**
	 * 机器返回数据处理
	 * 
	 * @param backValue
	 */
	private void handleMachineData(String backValue) {
		// The checks are separate ifs, so one reply can trigger several of them.
		if (backValue.equals("BREAK;")) {
			Message msg1 = new Message();
			msg1.what = 3;
			mHandler.sendMessage(msg1);
		}
		
		// A "VER:" reply clears the cut-success flag and starts the server request; the flag then
		// tells the first OK apart from later ones.
		if (backValue.indexOf("VER:") != -1) {
			getParam.setIsCutSuccess(false);
			requestPltData();
		} 
		
		// Speed is taken from just after the first "V" up to the first ";", and force from just
		// after the first "F" up to, but not including, the last character.
		if (backValue.indexOf("V") != -1 && backValue.indexOf("F") != -1 &&backValue.indexOf(";") != -1) {
			String getSpeedS = backValue.substring(backValue.indexOf("V") + 1,backValue.indexOf(";"));
			String getForceS = backValue.substring(backValue.indexOf("F") + 1,backValue.length() - 1);
			ParmUtil.nowForce = getForceS;
			ParmUtil.nowSpeed = getSpeedS;
			ed_force.setText(getForceS);
			ed_force.setSelection(ed_force.length());
		}
		
		// Any reply containing "FAIL" sets the flag, so the next OK is treated as a finished cut.
		if (backValue.equals("FAIL;")||backValue.indexOf("FAIL")!=-1) {
			getParam.setIsCutSuccess(true);
			getComm.showText(getString(R.string.show_state50));
		}
		
		// The first OK after "VER:" shows show_state52 and sets the flag; an OK with the flag
		// already set reports the cut complete and offers to save the inputs.
		if (backValue.equals("OK;")||backValue.indexOf("OK")!=-1) {
			if (!getParam.getIsCutSuccess()) {
				getParam.setIsCutSuccess(true);
				getComm.showText(getString(R.string.show_state52));
			}else {
				getComm.showText(getString(R.string.cut_complete));
				saveInputDataDialog();
			}
		}
	}
	
	/**
	 * 保存数据弹框
	 */
	private void saveInputDataDialog(){
		// Confirming leads to showInputDataDialog; declining only closes the dialog.
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(getString(R.string.save_cut_data_tip)).setTitle(getString(R.string.tip))
				.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
					@Override
					public void onPositiveClick() {
						dialog.dismiss();
						showInputDataDialog();
					}
					@Override
					public void onNegtiveClick() {
						dialog.dismiss();
					}
				}).show();
	}
	/**
	 * 输入名字弹框
	 */
	private void showInputDataDialog(){
		// A non-empty name saves a type-3 record with the parsed width, height and radius, appends
		// it, and rewrites all of custom_name; if a value does not parse, nothing is saved.
		customDialog = new CustomEditTextPassDialog(this);
		final EditText editText = (EditText) customDialog.getEditText();
		customDialog.setOnSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
				String getFileName = editText.getText().toString().trim();
				if (!getFileName.isEmpty()) {
					try {
						JSONObject object = new JSONObject();
						object.put("type", 3);
						object.put("name", getFileName);
						object.put("width",  Double.parseDouble(width));
						object.put("height", Double.parseDouble(height));
						object.put("radius", Double.parseDouble(radius));
						String json = object.toJSONString();
						getParam.getCustomNameInfo().add(json);
						if (getParam.getCustomNameInfo() != null && getParam.getCustomNameInfo().size() > 0) {
							try {
								File file= new File(appPathstr,"custom_name");
								FileOutputStream os = new FileOutputStream(file);
								OutputStreamWriter writer = new OutputStreamWriter(os,"UTF-8");
								for (int i = 0; i < getParam.getCustomNameInfo().size(); i++) {
									writer.write((String)getParam.getCustomNameInfo().get(i));
									writer.write("\r\n");
								}
								writer.flush();
								writer.close();
								os.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else {
							getParam.deleteFile(appPathstr, "custom_name");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else {
					getComm.showText(getString(R.string.tip_input_empty));
				}
			}
		});

		customDialog.setOnCanlceListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
			}
		});
		customDialog.setTitle(getString(R.string.input_name_tip));
		customDialog.show();
	}
	
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity reachable;
	 * backData is shared by the 1009 and 6 cases.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<RoundedRectangleActivity> mWeakReference;
		String backData;
		public MyHandler(RoundedRectangleActivity activity) {
			mWeakReference = new WeakReference<RoundedRectangleActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			RoundedRectangleActivity activity = mWeakReference.get();
			// Messages other than 9, 10 and the cut's server results are dropped while the screen is
			// stopped, including machine replies. A reply that arrives then is lost.
			if (activity == null || (!activity.isInpage && msg.what != 9 && (activity.isDestroyed()
					|| !ParmUtil.isCutMessage(msg.what)))) {return;}
			switch (msg.what) {
			case 0://断开连接
				ParmUtil.isConnectBle = false;
				activity.getComm.showText(activity.getString(R.string.tip_ble_close));
				break;
			case 10://发送文件
				activity.sendFileToMachine(activity.appPathstr + "/file1",activity);
				break;
			case 9://力值设置完成
				// Closes the loading dialog and releases both force-change flags, ending the lock
				// set in sendForceDelay.
				if (activity.proDialog != null && activity.proDialog.isShowing() 
				&& activity.proDialog.isShowing()) {
					activity.proDialog.dismiss();
				}
				activity.isSetOk = true;
				activity.isRunning = false;
				break;
			case 1009://网络返回数据
				backData = (String) msg.obj;
				if(backData !=null){
					activity.handleGetPltDataBackData(backData);
				}
				break;
			case 1023:
				if (activity.proDialog != null && activity.proDialog.isShowing()) {
					activity.proDialog.dismiss();;
				}
				activity.getComm.showText(activity.getString(R.string.error_connt_server));
				break;
			case 1020:
				if (activity.proDialog != null && activity.proDialog.isShowing()) {
					activity.proDialog.dismiss();
				}
				activity.getComm.showText(activity.getString(R.string.response_timeout));
				break;
			case 1022:                         
				if (activity.proDialog != null && activity.proDialog.isShowing()) {
					activity.proDialog.dismiss();
				}
				activity.getComm.showText(activity.getString(R.string.error_networt));
				break;
			case 6://机器返回数据
				backData = (String) msg.obj;
				if(backData !=null){
					activity.handleMachineData(backData);
				}
				break;
			case 1://连接成功
				ParmUtil.isConnectBle = true;
				activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
				break;
			}
		}
	}

	/**
	 * 按下实体按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes this screen without passing the event on.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An absent AppStatusManager or status -1 restarts from SplashActivity; status 1 reloads the
	 * language setting; any other status does nothing.
	 */
	private void validateAppStatus(){
		if (AppStatusManager.getInstance() != null) {
			int appStatus = AppStatusManager.getInstance().getAppStatus();
			if (appStatus == -1) {
				protectApp();
			}else if (appStatus == 1) {
				getParam.initLanguageState(this);
			}
		}else {
			protectApp();
		}
	}
	
	
	private void protectApp(){
		// Every activity tracked by AppManager is finished before the splash screen starts.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(RoundedRectangleActivity.this, SplashActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	

	@Override
	protected void onDestroy() {
		// Stops the sending thread, unregisters the receiver added in onCreate, and drops queued
		// handler messages so no callback reaches this destroyed screen.
		super.onDestroy();
		if (setDelayTimeThread != null) {
			setDelayTimeThread.interrupt();
			setDelayTimeThread = null;
		}
		if (sendFileThread != null) {
			sendFileThread.interrupt();
			sendFileThread = null;
		}
		
		isInpage = false;
		AppManager.getAppManager().finishActivity(this);
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}
		if (stateChangeReceiver != null) {
			unregisterReceiver(stateChangeReceiver);
		}
		
		if(mHandler !=null){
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
}
