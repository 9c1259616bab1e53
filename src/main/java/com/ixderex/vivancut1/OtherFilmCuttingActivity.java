/*
 * Shows one cutting model for a film cutter, lets the user pick the blade force and centering, and
 * runs a cut over Bluetooth or Wi-Fi. The model's size and preview come from ParmUtil static
 * state: a local encrypted plot or an edited copy is drawn in plt_view, otherwise a remote image
 * is loaded with Glide. A cut starts by sending GETVER; to the machine, and its VER: reply
 * triggers a server request for the plot data. That reply is recorded in local history files,
 * turned into a plot string, written to file1 and streamed to the machine. Message codes handled
 * in MyHandler carry machine strings, server replies, Bluetooth link changes and the end of a
 * delay, and isSetOk blocks force, test and cut clicks while a delay is pending.
 */
package com.ixderex.vivancut1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.data.SpClassPoint;
import com.ixderex.thread.ReceiverDevicesThread;
import com.ixderex.util.AES;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.Base64Utils;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.EasyAES;
import com.ixderex.util.GlideApp;
import com.ixderex.util.PLTFileHandle;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.RedPltFileToPoint;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomModifiedDialog;
import com.ixderex.view.DrawModelPagePltView;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

public class OtherFilmCuttingActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener {
	private final String TAG = "ModelImage";
	private LinearLayout LinearLayout_back;
	/**
	 * appPathstr is the app's private files directory and the root for file1, history, statistics,
	 * cut_time, modified_info and the data tree; modifiedPath is the edited-outline file that
	 * showPng looks up.
	 */
	private String appPathstr,strDataLen,pltData,modifiedPath,packagePath;
	private String modelName,modelShowName,catName,brandName,brandEnName;
	private CheckBox cb_cut_center;
	private TextView tv_name,tv_show_size;
	/**
	 * Six force buttons labelled 200 to 450; onClick sends other strings for them, and
	 * showButtonState highlights a button by those same strings.
	 */
	private Button bt_force200,bt_force250,bt_force300,bt_force350,bt_force400,bt_force450,bt_cut,bt_test;
	private CommonTool getComm;
	private Context mContext;
	private ImageView ItemImage,iv_modified;
	private Bitmap bitmap;
	/**
	 * Recreated in every onResume, so it is null until the first resume; worker threads, the
	 * Bluetooth receiver and the cut pipeline all post to it.
	 */
	private MyHandler mHandler;
	/**
	 * One slot shared by the force-delay dialog and the plot-request dialog, so whichever was
	 * shown last is the one dismissed; every dismiss checks isShowing first.
	 */
	private Dialog proDialog;
	private AlertDialog alertDialog;
	private Thread saveDataLocalThread,setDelayTimeThread,sendFileThread;
	private int failNum = 0;
	private List<String> ListTemp = new ArrayList<>();
	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	/**
	 * isSetOk is false from a force or test command until message 9 arrives; isRunning keeps a
	 * second delay thread from starting while one is pending.
	 */
	private boolean isClickBack = false,isSetOk = true,isRunning = false,isCutSmall = true;
	private AlertDialog tempDialog;
	private ParmUtil getParam = new ParmUtil();
	/**
	 * PLTFileHandle reused across cuts by handlerNormalFilmData; several of its results are read
	 * back from its static fields, so calls on it must stay in their present order.
	 */
	private PLTFileHandle getPlt = new PLTFileHandle();
	/**
	 * Model size in raw plot units, parsed in selectCBox; selectId is the size class 0 to 6 picked
	 * there and compared with 7 and 8 in handlerNormalFilmData; usableNum is the remaining count
	 * parsed when a cut is clicked.
	 */
	private int xSizeNum = 0, ySizeNum = 0, selectId = 0,usableNum = 0;
	/**
	 * isBigSize is true when the width is above 5000 or the length above 7600 units; isInpage is
	 * set in onResume and cleared in onStop and onDestroy; isModified becomes true once showPng
	 * finds modifiedPath in the saved list.
	 */
	private boolean isBigSize = false,isCanSend = false,isInpage = true,isModified = false;
	private DrawModelPagePltView plt_view;
	private ClickSleep mClickSleep = new ClickSleep();
	/**
	 * Centering corrections computed by getActualOffsetNum; they keep their previous values
	 * whenever that method finds no matching outline or gets an empty list.
	 */
	private int need_offset_x = 0,need_offset_y = 0;
	private ServerReturnErrorUtil showError;

	private static long lastClickTime;
	/** IS_BACK_MAIN_POSITION the outline editor returns with: 0 here, 1 on the back-film screen. */
	int editPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppManager.getAppManager().addActivity(OtherFilmCuttingActivity.this);
		// Checked before the layout is set; on status -1 or with no status manager every activity
		// is finished and the splash screen is started.
		validateAppStatus();
		setContentView(R.layout.activity_other_cutting);
		// initParm must run before initView and the steps below, since getComm, getParam and
		// appPathstr are all used by them.
		initParm();
		initView();

		if (ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
			// Asks the machine for its current speed and force; handleMachineData parses the reply
			// and either highlights the matching button or resets the force to 280.
			getComm.sendCmd("GETVF;");//获取速度和力度
		}

		// selectCBox needs the views from initView; setForceState copies the model names that
		// showPng uses to build the local path, so it must run before showPng, and it finishes the
		// activity when any name is null.
		selectCBox();
		setForceState();
		registerBoradcastReceiver();
		showPng();

	}

	private void initView(){
		cb_cut_center = findViewById(R.id.cb_cut_center);
		tv_name = findViewById(R.id.tv_model);
		tv_show_size = findViewById(R.id.tv_show_size);
		LinearLayout_back = findViewById(R.id.layout_back);
		bt_cut = findViewById(R.id.bt_cut);
		bt_test = findViewById(R.id.bt_test);
		ItemImage = findViewById(R.id.ItemImage);
		plt_view = findViewById(R.id.plt_view);
		iv_modified = findViewById(R.id.iv_modified);
		bt_force200 = findViewById(R.id.bt_force200);
		bt_force250 = findViewById(R.id.bt_force250);
		bt_force300 = findViewById(R.id.bt_force300);
		bt_force350 = findViewById(R.id.bt_force350);
		bt_force400 = findViewById(R.id.bt_force400);
		bt_force450 = findViewById(R.id.bt_force450);

		bt_force200.setOnClickListener(this);
		bt_force250.setOnClickListener(this);
		bt_force300.setOnClickListener(this);
		bt_force350.setOnClickListener(this);
		bt_force400.setOnClickListener(this);
		bt_force450.setOnClickListener(this);

		bt_force200.setText(getString(R.string.force)+"200");
		bt_force250.setText(getString(R.string.force)+"250");
		bt_force300.setText(getString(R.string.force)+"300");
		bt_force350.setText(getString(R.string.force)+"350");
		bt_force400.setText(getString(R.string.force)+"400");
		bt_force450.setText(getString(R.string.force)+"450");

		iv_modified.setOnClickListener(this);
		LinearLayout_back.setOnClickListener(this);
		bt_cut.setOnClickListener(this);
		cb_cut_center.setOnClickListener(this);
		bt_test.setOnClickListener(this);
	}

	private void initParm(){
		appPathstr = this.getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(),this);
		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		StatusBarUtil.setTranslucentStatus(this);
		getComm = new CommonTool(OtherFilmCuttingActivity.this);
		getParam = new ParmUtil();
		mContext = getApplicationContext();
		showError = new ServerReturnErrorUtil(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// A fresh handler is made on every resume, and the device reader is given it only while
		// Bluetooth or Wi-Fi is connected.
		mHandler = new MyHandler(OtherFilmCuttingActivity.this);
		isInpage = true;
		if (ParmUtil.isConnectBle||ParmUtil.isConnectWifi){
			ReceiverDevicesThread.getInstance().setHandler(mHandler);
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		isInpage = false;
	}

	@SuppressLint("DefaultLocale")
	private void selectCBox(){
		float lenghtInch,widthInch;
		try {
			// Sizes come from ParmUtil strings; a non-number jumps to the catch, where whatever
			// was already parsed (0 at first) is used and the sizes are printed unformatted.
			xSizeNum = Integer.parseInt(ParmUtil.modelSizeX);
			ySizeNum = Integer.parseInt(ParmUtil.modelSizeY);
			NumberFormat nf1 = NumberFormat.getInstance();
			nf1.setMaximumFractionDigits(2);
			// Each size is divided by 40 and shown with at most two decimals, so 4800 becomes 120
			// and 7010 becomes 175.25.
			lenghtInch = ySizeNum/40f;
			String lenghtMM = nf1.format(lenghtInch);
			NumberFormat nf2 = NumberFormat.getInstance();
			nf2.setMaximumFractionDigits(2);
			widthInch =xSizeNum/40f;
			String widthMM =nf2.format(widthInch);
			// Up to 5000 wide and 7600 long counts as small and is shown as width then length;
			// anything larger swaps the two in the label, so 9000 by 7000 shows W:175 L:225.
			if (xSizeNum <5001){
				if (ySizeNum < 7601){
					isBigSize = false;
					tv_show_size.setText("W:"+widthMM+"   "+"L:"+lenghtMM);
				}else {
					isBigSize = true;
					tv_show_size.setText("W:"+lenghtMM+"   "+"L:"+widthMM);
				}
			}else {
				isBigSize = true;
				tv_show_size.setText("W:"+lenghtMM+"   "+"L:"+widthMM);
			}
		}catch (Exception e){
			// String.valueOf keeps the fraction, so 4800 shows as 120.0 here rather than 120.
			lenghtInch = ySizeNum/40f;
			String lenghtMM = String.valueOf(lenghtInch);
			widthInch = xSizeNum/40f;
			String widthMM = String.valueOf(widthInch);
			tv_show_size.setText("");
			if (xSizeNum <5001){
				if (ySizeNum < 7601){
					isBigSize = false;
					tv_show_size.setText("W:"+widthMM+"   "+"L:"+lenghtMM);
				}else {
					isBigSize = true;
					tv_show_size.setText("W:"+lenghtMM+"   "+"L:"+widthMM);
				}
			}else {
				isBigSize = true;
				tv_show_size.setText("W:"+lenghtMM+"   "+"L:"+widthMM);
			}
		}

		// Large models fall into classes 3 to 6 by width and length bands and stay 0 outside them;
		// small ones become 1 when under 3840 wide and 7040 long, otherwise 2. Example: 9000 by
		// 7000 gives 3, while 3000 by 8000 is large (length over 7600) and keeps 0.
		selectId = 0;
		if (isBigSize){
			if (xSizeNum < 9201&&ySizeNum < 7321){
				selectId = 3;
			}else if (9200 < xSizeNum && xSizeNum  < 11201&&ySizeNum < 7521){
				selectId = 4;
			}else if (11200 < xSizeNum && xSizeNum  < 12601&&ySizeNum < 9321){
				selectId = 5;
			}else if (12600 < xSizeNum && xSizeNum < 16001&&ySizeNum < 11121){
				selectId = 6;
			}
		}else {
			if (3840 > xSizeNum && 7040 > ySizeNum){
				selectId = 1;
			}else if(3840 < xSizeNum && xSizeNum < 4241){
				selectId = 2;
			}else {
				selectId = 2;
			}
		}
		// The checkbox mirrors the stored center state; it does not toggle it.
		if (getParam.getCentertShowState()){
			cb_cut_center.setChecked(true);
		}else {
			cb_cut_center.setChecked(false);
		}
	}

	private void setForceState(){
		if (ParmUtil.modelShowName != null){
			tv_name.setText(ParmUtil.modelShowName);
		}
		modelShowName = ParmUtil.modelShowName;
		catName = ParmUtil.catName;
		brandName = ParmUtil.brandName;
		brandEnName = ParmUtil.brandEnName;
		modelName = ParmUtil.modelName;
		// A missing category, brand or model name sends the user to the splash screen and finishes
		// this screen; onCreate still runs its remaining steps afterwards.
		if (catName == null || brandName == null || modelName == null){
			startActivity(new Intent(OtherFilmCuttingActivity.this,SplashActivity.class));
			finish();
		}
	}

	protected void hideInput(){
		InputMethodManager imm =   (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View v = getWindow().peekDecorView();
		// The keyboard is hidden only when the window already has a decor view, since
		// peekDecorView does not create one.
		if(null != v)
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void sendForceDelay(final boolean isTest){
		// With no link nothing is blocked and no dialog is shown.
		if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
			// Cleared before the running check, so a second command during a pending delay stays
			// blocked until that delay's message 9 arrives.
			isSetOk = false;
			if (!isRunning){
				proDialog = LoadingDialog.getLoadingDialog(OtherFilmCuttingActivity.this, "......", false);
				proDialog.show();
				isRunning = true;
				// Waits 3 s after a test cut and 1.8 s after a force change, then posts message 9,
				// which closes the dialog and resets isSetOk and isRunning.
				setDelayTimeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if (isTest){
								Thread.sleep(3000);//禁止3秒
							}else {
								Thread.sleep(1800);//禁止1.8秒
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg1 = mHandler.obtainMessage();
						msg1.what = 9;
						mHandler.sendMessage(msg1);
					}
				});
				setDelayTimeThread.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_modified:
				// With a saved edit, a dialog lets the user choose between editing again and
				// discarding it; without one the editor opens straight away and this screen
				// closes.
				if (isModified){
					showModifiedDialog();
				}else {
					// Zero transitions on both sides of startActivity suppress the switch
					// animation.
					this.overridePendingTransition(0,0);
					Intent mIntent = new Intent(OtherFilmCuttingActivity.this,PltEditActivity.class);
					mIntent.putExtra("IS_BACK_MAIN_POSITION",editPosition);
					startActivity(mIntent);
					this.overridePendingTransition(0,0);
					finish();
				}
				break;
			case R.id.bt_cut:
				handleClickCutModel();
				break;
			case R.id.bt_test:
				if (ParmUtil.isConnectWifi||ParmUtil.isConnectBle){
					// Sends the test command THCT; and blocks further commands for 3 s through
					// sendForceDelay; a click during a pending delay is ignored.
					if (isSetOk){
						getComm.sendCmd("THCT;");
						isSetOk = false;
						sendForceDelay(true);
					}
				}
				break;
			// Labels and sent values differ: 200 sends 248, 250 sends 249, 300 sends 280, 350
			// sends 330, 400 sends 380 and 450 sends 430, so this table and showButtonState must
			// change together.
			case R.id.bt_force200:
				setButtonForce("248");
				break;
			case R.id.bt_force250:
				setButtonForce("249");
				break;
			case R.id.bt_force300:
				setButtonForce("280");
				break;
			case R.id.bt_force350:
				setButtonForce("330");
				break;
			case R.id.bt_force400:
				setButtonForce("380");
				break;
			case R.id.bt_force450:
				setButtonForce("430");
				break;
			case R.id.cb_cut_center:
				// Flips the stored center state and the checkbox; the saved center_cut value is 1
				// after turning centering off and 0 after turning it on.
				if (getParam.getCentertShowState()){
					getParam.setSharedPreferences(mContext,"center_cut","1");
					cb_cut_center.setChecked(false);
					getParam.setCentertShowState(false);
				}else {
					cb_cut_center.setChecked(true);
					getParam.setSharedPreferences(mContext,"center_cut","0");
					getParam.setCentertShowState(true);
				}
				break;
			case R.id.layout_back:
				finish();
				break;
		}
	}

	private void showModifiedDialog() {
		final CustomModifiedDialog mCustomModifiedDialog = new CustomModifiedDialog(this);
		mCustomModifiedDialog.setOnClickBottomListener(new CustomModifiedDialog.OnClickBottomListener() {
			@Override
			public void onPositiveClick() {
				mCustomModifiedDialog.dismiss();
				OtherFilmCuttingActivity.this.overridePendingTransition(0,0);
				Intent mIntent = new Intent(OtherFilmCuttingActivity.this,PltEditActivity.class);
				mIntent.putExtra("IS_BACK_MAIN_POSITION",editPosition);
				startActivity(mIntent);
				OtherFilmCuttingActivity.this.overridePendingTransition(0,0);
				finish();
			}

			@Override
			public void onNegtiveClick() {
				// Discarding removes the edited file and its list entry, then rebuilds the size
				// label and reloads the original preview; isModified is cleared here because
				// showPng only ever sets it.
				mCustomModifiedDialog.dismiss();
				isModified = false;
				ItemImage.setVisibility(View.VISIBLE);
				plt_view.setVisibility(View.GONE);
				deleteFileInfoLocal(modifiedPath);
				selectCBox();
				showPng();
			}
		}).show();
	}

	private void deleteFileInfoLocal(String filePath) {
		// filePath is the same string stored in the modified list, so it names both the file to
		// delete and the entry to drop.
		File dir = new File(filePath);
		if (dir.exists()) {
			dir.delete();
		}

		// Only the first equal entry is removed; the loop breaks right after remove, so the
		// shifted indices are never used.
		if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0 && filePath != null){
			for (int i = 0; i < getParam.getModifiedProductInfo().size(); i++) {
				if (filePath.equals(getParam.getModifiedProductInfo().get(i))){
					getParam.getModifiedProductInfo().remove(i);
					break;
				}
			}
		}

		// The remaining list is rewritten in full, one path per CRLF line in UTF-8; once the list
		// is empty the modified_info file is deleted rather than left empty.
		if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0){
			try{
				File saveFile = new File(appPathstr, "modified_info");
				FileOutputStream saveImgOut=new FileOutputStream(saveFile);
				OutputStreamWriter out =new OutputStreamWriter(saveImgOut,"UTF-8");
				for(int i = 0; i < getParam.getModifiedProductInfo().size(); i++){
					out.write(getParam.getModifiedProductInfo().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				saveImgOut.close();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr,"modified_info");
		}
	}

	private void handleClickCutModel() {
		// Ignored while a force or test delay is pending; the click is only logged.
		if (isSetOk){
			if (ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
				if (ParmUtil.isNowMatchUser){
					try{
						// A non-numeric usable count is swallowed and usableNum keeps its previous
						// value; with version state on and 1 to 10 left, for example 5, a warning
						// with that number is shown.
						usableNum = Integer.parseInt(getParam.getUsable());
						if (getParam.getUseVersionState()&& usableNum < 11&& usableNum > 0){
							getComm.showText(getString(R.string.show_state78)+String.valueOf(usableNum)+getString(R.string.show_state46));
						}
					}catch (Exception e){

					}
					// Only the version request is sent here; the cut continues when the VER: reply
					// reaches handleMachineData. Repeated clicks within 5 s show a notice instead
					// of sending again.
					if (!mClickSleep.isRuning()) {
						getComm.sendCmd("GETVER;");
						mClickSleep.runWithTime(5000);//禁止5秒
					}else {
						getComm.showText(getString(R.string.show_state80));
					}
				}else {
					getComm.showText(getString(R.string.tip_no_match_machine));
				}
			}else {
				// Both the disconnect text and the connection dialog that opens depend on the
				// stored Bluetooth preference.
				if (getParam.getBleState()){
					getComm.showText(getString(R.string.tip_ble_disconnect));
				}else {
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
				getComm.showConnDeviceDialog(getParam.getBleState());
			}
		}else {
			Log.e("Force set","setting...");
		}
	}

	private void handleMachineData(String data) {
		// Every check below is independent, so one string can trigger several branches; matching
		// uses indexOf, so any text containing OK counts as success.
		if (data.equals("BREAK;")){
			Message msg1 = new Message();
			msg1.what = 3;
			mHandler.sendMessage(msg1);

		}
		if (data.indexOf("VER:") != -1){  //收到版本号，服务器获取加密数据
			// Marks the cut as not yet confirmed before fetching the plot data, so the next OK
			// shows show_state52 once and later OKs show cut_complete.
			getParam.setIsCutSuccess(false);
			requestPltData();
		}

		// Parses "V<speed>;F<force>;". The speed runs from after the first V to the first ';', and
		// the force from after the first F to the last character. Any force other than 280 is sent
		// back to the machine as 280.
		if (data.indexOf("V") != -1&& data.indexOf("F") != -1&& data.indexOf(";") != -1){ //收到速度和力度
			String force;
			// Example: V20;F300; gives speed 20 and force 300, so THCF280; is sent through
			// setButtonForce, but only when no delay is pending.
			String speed = data.substring(data.indexOf("V")+1, data.indexOf(";"));
			force = data.substring(data.indexOf("F")+1, data.length()-1);
			ParmUtil.nowForce = force;
			ParmUtil.nowSpeed = speed;
			if (!force.equals("280")){
				setButtonForce("280");
			}else {
				showButtonState(force);
			}
		}

		if (data.equals("FAIL;")||data.indexOf("FAIL") != -1){
			// FAIL also marks the cut as settled, so an OK that follows shows cut_complete rather
			// than show_state52.
			getParam.setIsCutSuccess(true);
			getComm.showText(getString(R.string.show_state50));
		}

		if (data.equals("OK;")||data.indexOf("OK") != -1){
			if (!getParam.getIsCutSuccess()){
				getParam.setIsCutSuccess(true);
				getComm.showText(getString(R.string.show_state52));
			}else {
				getComm.showText(getString(R.string.cut_complete));
			}
		}
	}

	private void setButtonForce(String force){
		// Highlights the button first, then sends THCF plus the value, for example THCF330;, and
		// starts the 1.8 s block; during a pending delay the call does nothing, and with no link
		// the connection dialog opens.
		if (ParmUtil.isConnectWifi||ParmUtil.isConnectBle){
			if (isSetOk){
				showButtonState(force);
				String command = "THCF" + force + ";";
				getComm.sendCmd(command);
				sendForceDelay(false);
			}
		}else {
			getComm.showConnDeviceDialog(getParam.getBleState());
		}
	}

	private void showButtonState(String force){
		// All six are reset to the normal style before at most one is highlighted, so a value
		// outside the six, such as 300, leaves none highlighted.
		bt_force200.setBackgroundResource(R.drawable.btn7_style);
		bt_force250.setBackgroundResource(R.drawable.btn7_style);
		bt_force300.setBackgroundResource(R.drawable.btn7_style);
		bt_force350.setBackgroundResource(R.drawable.btn7_style);
		bt_force400.setBackgroundResource(R.drawable.btn7_style);
		bt_force450.setBackgroundResource(R.drawable.btn7_style);
		if (force.equals("248")){
			bt_force200.setBackgroundResource(R.drawable.btn2_style);
		}

		if (force.equals("249")){
			bt_force250.setBackgroundResource(R.drawable.btn2_style);
		}

		if (force.equals("280")){
			bt_force300.setBackgroundResource(R.drawable.btn2_style);
		}

		if (force.equals("330")){
			bt_force350.setBackgroundResource(R.drawable.btn2_style);
		}

		if (force.equals("380")){
			bt_force400.setBackgroundResource(R.drawable.btn2_style);
		}

		if (force.equals("430")){
			bt_force450.setBackgroundResource(R.drawable.btn2_style);
		}
	}

	private void requestPltData() {
		// The loading dialog stays up until the reply is handled; the type argument is 1 when
		// version state is on and 2 otherwise, and the reply comes back through mHandler.
		proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35)+"...", false);
		proDialog.show();
		if (getParam.getUseVersionState()){
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "1",catName,brandName,modelName);
		}else {
			getNewOrder.getPltData(mHandler, getParam.getUser(), getParam.getToken(), "2",catName,brandName,modelName);
		}
	}

	private void showPng(){
		// A model URL without brand= is treated as a local plot file, with its edit stored beside
		// it under the same name plus md.th; otherwise the edit lives under the data tree built
		// from the three names.
		if (!ParmUtil.modelUrl.contains("brand=")){
			modifiedPath = ParmUtil.modelUrl+"md.th";
		}else {
			modifiedPath = getLocalFilePath(catName, brandName, modelName)+"md.th";
		}
		// isModified is only set here and never cleared, so a later call keeps a true value even
		// after the entry is gone.
		if (getParam.getModifiedProductInfo() != null && getParam.getModifiedProductInfo().size() > 0){
			for (int i = 0; i < getParam.getModifiedProductInfo().size(); i++){
				if (modifiedPath.equals(getParam.getModifiedProductInfo().get(i))){
					isModified = true;
					break;
				}
			}
		}
		// Local models are always drawn as plots, edited or not; remote models are drawn from the
		// edit when one exists, otherwise their image is fetched with a placeholder shown
		// meanwhile.
		if (!ParmUtil.modelUrl.contains("brand=")) {
			showLocatPathDataToView(isModified);
		}else if (isModified){
			showLocatPathDataToView(true);
		}else {
			plt_view.setVisibility(View.GONE);
			ItemImage.setVisibility(View.VISIBLE);
			GlideApp.with(mContext).load(ParmUtil.modelUrl).apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate()).into(ItemImage);
		}
	}

	private void showLocatPathDataToView(boolean isModified){
		// The parameter shadows the field and picks whether the edited file or the original model
		// file is decrypted.
		plt_view.setVisibility(View.VISIBLE);
		ItemImage.setVisibility(View.GONE);
		List<SpClassPoint> ListPoint;
		int isForCutState = 0;
		float lenghtMM,widthMM;
		try{
			ListPoint = new ArrayList<>();
			RedPltFileToPoint getPltData = new RedPltFileToPoint();
			String strData;
			if (isModified){
				strData = AES.decrypt(getParam.readToText(modifiedPath));
			}else {
				strData = AES.decrypt(getParam.readToText(ParmUtil.modelUrl));
			}
			getPltData.getCuttingString(strData);
			ListPoint = getPltData.getSpClassPoints();
			// An empty point list leaves the size label as selectCBox set it and the plot view
			// visible but not initialised.
			if (ListPoint !=null&&ListPoint.size()>0){
				getPltData.setPointMinMax();
				// The outline is moved to the origin and mirrored before it is measured, so the
				// size test uses its true extent, with the same 5000 and 7600 limits as
				// selectCBox.
				getPltData.OffsetOrigin(getPltData.getPointMinX(),getPltData.getPointMinY());
				getPltData.DataMirror(0,1);
				if (getPltData.getMaxXLenght() < 5001){
					if (getPltData.getMaxYLenght() < 7601){
						isForCutState = 0;
					}else {
						isForCutState = 1;
					}
				}else {
					isForCutState = 1;
				}

				NumberFormat nf1 = NumberFormat.getInstance();
				nf1.setMaximumFractionDigits(2);
				lenghtMM = getPltData.getMaxYLenght()/40f;
				String strlenghtMM = nf1.format(lenghtMM);
				NumberFormat nf2 = NumberFormat.getInstance();
				nf2.setMaximumFractionDigits(2);
				widthMM = getPltData.getMaxXLenght()/40f;
				String strwidthMM = nf2.format(widthMM);
				// Oversized outlines are rotated, measured again and mirrored again so the drawing
				// matches the swapped width and length in the label.
				if (isForCutState!=0){
					tv_show_size.setText("W:"+strlenghtMM+"   "+"L:"+strwidthMM);
					getPltData.Rotate();
					getPltData.setPointMinMax();
					getPltData.DataMirror(0,1);
				}else {
					tv_show_size.setText("W:"+strwidthMM+"   "+"L:"+strlenghtMM);
				}
				plt_view.initFilmView(mContext,ListPoint,getPltData.getMaxXLenght(),getPltData.getMaxYLenght(),false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private String getLocalFilePath(String catName,String brandName,String modelName) {
		String base64Model2;
		String base64Brand2;
		String base64CatName2;
		// Each name is Base64 encoded and any / in the result becomes _, keeping it one path
		// segment; all eight branches reduce to appPathstr/data/cat/brand/model built that way.
		String big_path = appPathstr+"/"+"data"+"/";
		String catName2=Base64Utils.encodeToString2(catName);
		String brandName2=Base64Utils.encodeToString2(brandName);
		String modelName2=Base64Utils.encodeToString2(modelName);
		if (catName2.contains("/")){
			base64CatName2 = catName2.replace("/","_");
			if (brandName2.contains("/")){
				base64Brand2 = brandName2.replace("/","_");
				if (modelName2.contains("/")){
					base64Model2 = modelName2.replace("/","_");
					return big_path+base64CatName2+"/"+base64Brand2+"/"+base64Model2;
				}else {
					return big_path+base64CatName2+"/"+base64Brand2+"/"+modelName2;
				}
			}else {
				if (modelName2.contains("/")){
					base64Model2 = modelName2.replace("/","_");
					return big_path+base64CatName2+"/"+brandName2+"/"+base64Model2;
				}else {
					return big_path+base64CatName2+"/"+brandName2+"/"+modelName2;
				}
			}
		}else {
			if (brandName2.contains("/")){
				base64Brand2 = brandName2.replace("/","_");
				if (modelName2.contains("/")){
					base64Model2 = modelName2.replace("/","_");
					return big_path+catName2+"/"+base64Brand2+"/"+base64Model2;
				}else {
					return big_path+catName2+"/"+base64Brand2+"/"+modelName2;
				}
			}else {
				if (modelName2.contains("/")){
					base64Model2 = modelName2.replace("/","_");
					return big_path+catName2+"/"+brandName2+"/"+base64Model2;
				}else {
					return big_path+catName2+"/"+brandName2+"/"+modelName2;
				}
			}
		}
	}


	private void saveValueState(){
		// Without an English brand name nothing new is recorded, but the three files are still
		// rewritten below from the current lists.
		if (brandEnName == null){

		}else {
			// The label is model<brand English> when the two brand names differ and model<brand>
			// when they match.
			if (!brandEnName.equals(brandName)){
				getParam.getCutHistoryRecode().add(modelShowName+"<"+brandName+" "+brandEnName+">");
			}else {
				getParam.getCutHistoryRecode().add(modelShowName+"<"+brandName+">");
			}

			ListTemp.clear();
			// The result is held in ListTemp before the history list is cleared and refilled from
			// it.
			ListTemp = getComm.removeListLast(getParam.getCutHistoryRecode());
			getParam.getCutHistoryRecode().clear();
			getParam.getCutHistoryRecode().addAll(ListTemp);
			// Calendar months start at 0, hence the +1; parts are not zero-padded, so single-digit
			// months and days give one-digit fields.
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DATE);
			getParam.getCutTime().add(y + "-" + m + "-" + d);

			if (!brandEnName.equals(brandName)){
				getParam.getCutProduct().add(modelShowName + "<" + brandName + " " + brandEnName + ">");
			}else {
				getParam.getCutProduct().add(modelShowName + "<" + brandName + ">");
			}
			// Times and products are paired by index, so if their counts ever differ both lists
			// are emptied rather than left misaligned.
			if (getParam.getCutProduct() != null && getParam.getCutTime() != null && (getParam.getCutTime().size() != getParam.getCutProduct().size())){
				getParam.getCutTime().clear();
				getParam.getCutProduct().clear();
			}
		}
		// Each list goes to its own file (statistics, history, cut_time), one entry per CRLF line
		// in UTF-8, and an empty list deletes its file.
		if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0){
			try{
				File saveFile = new File(appPathstr, "statistics");
				FileOutputStream saveImgOut=new FileOutputStream(saveFile);
				OutputStreamWriter out =new OutputStreamWriter(saveImgOut,"UTF-8");
				for(int i = 0; i < getParam.getCutProduct().size(); i++){
					out.write(getParam.getCutProduct().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				saveImgOut.close();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr,"statistics");
		}

		if (getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0){
			try{
				File saveFile = new File(appPathstr, "history");
				FileOutputStream saveImgOut=new FileOutputStream(saveFile);
				OutputStreamWriter out =new OutputStreamWriter(saveImgOut,"UTF-8");
				for(int i = 0; i < getParam.getCutHistoryRecode().size(); i++){
					out.write(getParam.getCutHistoryRecode().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				saveImgOut.close();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr,"history");
		}

		if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0){
			try{
				File saveFile = new File(appPathstr, "cut_time");
				FileOutputStream saveImgOut=new FileOutputStream(saveFile);
				OutputStreamWriter out =new OutputStreamWriter(saveImgOut,"UTF-8");
				for(int i = 0; i < getParam.getCutTime().size(); i++){
					out.write(getParam.getCutTime().get(i));
					out.write("\r\n");
				}
				out.flush();
				out.close();
				saveImgOut.close();
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}else {
			getParam.deleteFile(appPathstr,"cut_time");
		}
	}

	/**设置返回键,销毁activity*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerBoradcastReceiver(){
		// Listens for ACL link changes of any Bluetooth device; onDestroy unregisters it.
		IntentFilter stateChangeFilter = new IntentFilter();
		stateChangeFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		stateChangeFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}

	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Disconnect posts 0 and connect posts 1; MyHandler then updates ParmUtil.isConnectBle
			// and shows a notice, subject to its filter.
			String action = intent.getAction();
			if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){	//断开连接
				Message msg1 = new Message();
				msg1.what = 0;
				mHandler.sendMessage(msg1);
			}else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){	//连接成功
				Message msg1 = new Message();
				msg1.what = 1;
				mHandler.sendMessage(msg1);
			}
		}
	};

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// The requested value is ignored and portrait is always set.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //固定竖屏
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
	 * while it is stopped (isInpage false) are dropped, except the end-of-delay message 9 and a
	 * cut's messages (10 and the server replies) until it is destroyed.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<OtherFilmCuttingActivity> mWeakReference;
		/**
		 * Reused for codes 6 and 1009, so it keeps the last payload between messages.
		 */
		private String backData;
		public MyHandler(OtherFilmCuttingActivity activity){
			mWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The activity may already be collected because the reference is weak.
			if (mWeakReference.get() == null) {
				return;
			}
			OtherFilmCuttingActivity activity = mWeakReference.get();

			if (activity != null && (activity.isInpage || msg.what == 9 || (!activity.isDestroyed()
					&& ParmUtil.isCutMessage(msg.what)))) {
				switch (msg.what) {
					case 1:
						ParmUtil.isConnectBle = true;
						activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
						break;
					case 0:
						ParmUtil.isConnectBle  = false;
						activity.getComm.showText(activity.getString(R.string.tip_ble_close));
						break;
					case 6:
						// Code 6 carries a string from the machine; a null payload is skipped.
						backData = (String) msg.obj;
						if (backData != null) {
							activity.handleMachineData(backData);
						}
						break;
					case 1009:
						// Code 1009 carries a JSON string that is handled as the plot-data reply.
						backData = (String) msg.obj;
						if (backData != null) {
							activity.handleGetPltDataBackData(backData);
						}
						break;
					case 10:
						// Code 10 is posted once file1 has been written and starts streaming it.
						activity.sendFileToMachine(activity.appPathstr + "/file1", activity);
						break;
					case 1020:
						// Codes 1020, 1022 and 1023 are request failures: each closes the loading
						// dialog and shows its own error text.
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
					case 1023:
						if (activity.proDialog != null && activity.proDialog.isShowing()) {
							activity.proDialog.dismiss();
						}
						activity.getComm.showText(activity.getString(R.string.error_connt_server));
						break;
					case 9:
						// Code 9 ends a delay: the sleeping thread has already finished, the
						// dialog closes and force, test and cut clicks are accepted again.
						if (activity.setDelayTimeThread != null){
							activity.setDelayTimeThread.interrupt();
							activity.setDelayTimeThread = null;
						}
						if (activity.proDialog != null&& activity.proDialog.isShowing()){
							activity.proDialog.dismiss();
						}
						activity.isSetOk = true;
						activity.isRunning = false;
						break;
					default:
						break;
				}
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private void handleGetPltDataBackData(String backData){
		if (backData != null) {
			try {
				JSONObject jsonObject = JSONObject.parseObject(backData);
				// A missing code gives a null Integer whose unboxing throws, which lands in the
				// catch and shows error_call_fails; any code other than 100 or 107 just closes the
				// dialog.
				int code = jsonObject.getInteger("code");
				switch (code) {
					case 100:
						String data = jsonObject.getString("data");
						// The data field is compared with two exact JSON texts for a missing model
						// and an insufficient balance; anything else is treated as the encrypted
						// plot.
						if (data.equals("{\"name\":\"getpltdata\",\"return\":\"file does not exist\"}")){
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.dismiss();
							}
							getComm.showText(getString(R.string.error_model_unexit));
						}else if (data.equals("{\"name\":\"getpltdata\",\"return\":\"Insufficient Balance\"}")){
							if (proDialog != null && proDialog.isShowing()) {
								proDialog.dismiss();
							}
							getComm.showText(getString(R.string.error_insufficient_downloads));
						}else {
							// usableNum is the count parsed at the cut click, lowered by one and
							// stored; the cut is recorded in history before the plot is processed,
							// so a later processing failure still leaves the record.
							if (getParam.getUseVersionState()){
								usableNum-=1;
								getParam.setUsable(String.valueOf(usableNum));
							}

							saveValueState();

							// With an edit present the shape comes from the local edited file,
							// decrypted with AES, and the server data is not used; without one the
							// server data is decrypted with EasyAES.
							if (isModified){
								String strDataModified = AES.decrypt(getParam.readToText(modifiedPath));
								handlerModifiedFilmData(strDataModified);
							}else {
								String strData = EasyAES.dencryptStringOld(data);
								handlerNormalFilmData(strData);
							}
						}
						break;
					case 107:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						getComm.showText(getString(R.string.login_info_expired));
						break;
					default:
						if (proDialog != null && proDialog.isShowing()) {
							proDialog.dismiss();
						}
						break;
				}
			}catch (Exception e){
				if (proDialog != null && proDialog.isShowing()){
					proDialog.dismiss();
				}
				getComm.showText(getString(R.string.error_call_fails));
			}
		}
	}

	private void handlerModifiedFilmData(String modified_strData){
		pltData = "";
		try {
			// A local RedPltFileToPoint shadows the getPlt field, so this path leaves the shared
			// PLTFileHandle untouched.
			RedPltFileToPoint getPlt = new RedPltFileToPoint();
			getPlt.getCuttingString(modified_strData);
			getPlt.setPointMinMax();
			long MaxXlenght;
			long MaxYlenght;
			// Mirroring follows the saved X and Y settings before the extents are read, so
			// centering uses the mirrored bounds.
			if (getParam.getXmirrorState()){
				getPlt.DataMirror(0,1);
			}

			if (getParam.getYmirrorState()){
				getPlt.DataMirror(1,0);
			}

			MaxXlenght = getPlt.getMaxXLenght();
			MaxYlenght = getPlt.getMaxYLenght();

			// Centered mode passes the size position and preview type; otherwise Offset3mm applies
			// its fixed offset.
			if (getParam.getCentertShowState()){
				getPlt.OffsetCenter(MaxXlenght,MaxYlenght,ParmUtil.sizePosition,getParam.getTypePreModel());
			}else {
				getPlt.Offset3mm();
			}

			// lastIndexOf finds -DA anywhere in the name, not only at the end.
			if (ParmUtil.modelShowName != null&& ParmUtil.modelShowName.lastIndexOf("-DA") != -1){
				getPlt.OffsetDA();
			}
			pltData = getPlt.OutputNowPLTData();
			// The dialog is closed before the write; file errors are caught by the first two
			// handlers, which only print them, while parse errors reach the last handler and show
			// show_state50.
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			// An old file1 is removed before the new plot is written, then message 10 starts
			// sending it.
			String pathStr = appPathstr + "/file1";
			File dir = new File(pathStr);
			if (dir.exists()) {
				dir.delete();
			}
			FileOutputStream fout = new FileOutputStream(dir);
			fout.write(pltData.getBytes());
			fout.close();

			Message msg1 = new Message();
			msg1.what = 10;
			mHandler.sendMessage(msg1);
		}catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch (IOException e1 ) {
			e1.printStackTrace();
		}catch (Exception e2){
			e2.printStackTrace();
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			getComm.showText(getString(R.string.show_state50));
		}
	}

	private void handlerNormalFilmData(String strData){
		pltData = "";
		try{
			pltData = "";
			// The combined path runs only with both auto settings on and product type 100 or 105,
			// and it builds two fixed outlines plus the model into one job; every other case sends
			// the model alone.
			if (getParam.getAutoState()&&getParam.getAutoCutCircleState()&&(getParam.getTypeProduct() == 100||getParam.getTypeProduct() == 105)){
				List<SpClassPoint> ListPoint;
				ListPoint = new ArrayList<>();
				int MaxXlenght,MinXlenght,MaxYlenght,MinYlenght;
				RedPltFileToPoint getPltData = new RedPltFileToPoint();
				getPltData.getCuttingString(strData);
				ListPoint = getPltData.getSpClassPoints();
				getPltData.setPointMinMax();
				MaxXlenght = getPltData.getPointMaxX();
				MinXlenght = getPltData.getPointMinX();
				MaxYlenght = getPltData.getPointMaxY();
				MinYlenght = getPltData.getPointMinY();

				// Sets need_offset_x and need_offset_y from the model's straight edges before the
				// outlines are placed.
				getActualOffsetNum(ListPoint,MaxXlenght,MinXlenght,MaxYlenght,MinYlenght);

				String plt_data1,plt_data2;
				int x_lenght,y_lenght;
				// Frame size in plot units: centered gives 8000 by 3600; selectId 7 or 8 takes
				// custom width times 40 by length times 40 minus 800 (150 and 80 give 6000 by
				// 2400); not centered gives 7807 by 3406.
				if (getParam.getCentertShowState()){
					if (selectId != 7&& selectId!= 8){
						x_lenght = 200*40;
						y_lenght = 90*40;
					}else {
						if (selectId == 7){
							x_lenght = Integer.parseInt(ParmUtil.customSizeMapList.get(0).get("wSize")) * 40;
							y_lenght = Integer.parseInt(ParmUtil.customSizeMapList.get(0).get("lSize")) * 40-800;
						}else {
							x_lenght = Integer.parseInt(ParmUtil.customSizeMapList.get(1).get("wSize")) * 40;
							y_lenght = Integer.parseInt(ParmUtil.customSizeMapList.get(1).get("lSize")) * 40-800;
						}
					}
				}else {
					x_lenght = 195*40+7;
					y_lenght = 85*40+6;
				}
				// Loads a fixed outline, swaps its axes, moves it to the origin with the static
				// minimums just computed and places it for the frame size; the following read and
				// output calls turn the placed result into plt_data1.
				getPlt.ReadFiletoPoint("IN;\nVS32,1;\nVS32,2;\nVS32,3;\nVS32,4;\nVS32,5;\nVS32,6;\nVS32,7;\nVS32,8;\nWU0;\nPW0.350,1;\nPW0.350,2;\nPW0.350,3;\nPW0.350,4;\nPW0.350,5;\nPW0.350,6;\nPW0.350,7;\nPW0.350,8;\nLT;\nSP1;\nPU-7702 2599;\nPD-7661 2648;\nPD-7585 2648;\nPD-7441 2648;\nPD-7418 2644;\nPD-7398 2631;\nPD-7385 2611;\nPD-7381 2588;\nPD-7381 2588;\nPD-7385 2564;\nPD-7398 2545;\nPD-7418 2532;\nPD-7441 2527;\nPD-7772 2527;\nPD-7795 2532;\nPD-7815 2545;\nPD-7828 2564;\nPD-7833 2588;\nPD-7833 2588;\nPD-7828 2611;\nPD-7815 2631;\nPD-7795 2644;\nPD-7772 2648;\nPD-7633 2648;\nPD-7593 2594;\nSP0;");
				getPlt.ExChangeXY();
				getPlt.GetPointMinMax();
				getPlt.OffsetOrigin(PLTFileHandle.iMinX,PLTFileHandle.iMinY);
				getPlt.OffsetSmallRoundedRectangle(x_lenght,y_lenght);
				String str1 = getPlt.GetPorePositionData();
				getPlt.ReadFiletoPoint(str1);
				getPlt.GetPointMinMax();
				getPlt.ExChangeXY();
				String out_plt_data1= getPlt.OutputMiddleRoundedRectangleData();
				getPlt.ReadFiletoPoint(out_plt_data1);
				plt_data1 = getPlt.OutputNowPorePositionData();
				// The same sequence for a second fixed outline, placed with
				// OffsetBigRoundedRectangle, yields plt_data2.
				getPlt.ReadFiletoPoint("IN;\nVS32,1;\nVS32,2;\nVS32,3;\nVS32,4;\nVS32,5;\nVS32,6;\nVS32,7;\nVS32,8;\nWU0;\nPW0.350,1;\nPW0.350,2;\nPW0.350,3;\nPW0.350,4;\nPW0.350,5;\nPW0.350,6;\nPW0.350,7;\nPW0.350,8;\nLT;\nSP1;\nPU-7586 2841;\nPD-7530 2894;\nPD-7320 2894;\nPD-7297 2889;\nPD-7278 2876;\nPD-7265 2857;\nPD-7260 2834;\nPD-7260 2834;\nPD-7265 2810;\nPD-7278 2791;\nPD-7297 2778;\nPD-7320 2773;\nPD-7811 2773;\nPD-7835 2778;\nPD-7854 2791;\nPD-7867 2810;\nPD-7872 2834;\nPD-7872 2834;\nPD-7867 2857;\nPD-7854 2876;\nPD-7835 2889;\nPD-7811 2894;\nPD-7621 2894;\nPD-7491 2894;\nPD-7464 2844;\nSP0;");
				getPlt.ExChangeXY();
				getPlt.GetPointMinMax();
				getPlt.OffsetOrigin(PLTFileHandle.iMinX,PLTFileHandle.iMinY);
				getPlt.OffsetBigRoundedRectangle(x_lenght,y_lenght);
				String str2 = getPlt.GetPorePositionData();
				getPlt.ReadFiletoPoint(str2);
				getPlt.GetPointMinMax();
				getPlt.ExChangeXY();
				String out_plt_data2= getPlt.OutputMiddleRoundedRectangleData();
				getPlt.ReadFiletoPoint(out_plt_data2);
				plt_data2 = getPlt.OutputNowPorePositionData();
				getPlt.ReadFiletoPoint(strData);
				getPlt.GetPointMinMax();
				getPlt.OffsetOrigin(PLTFileHandle.iMinX,PLTFileHandle.iMinY);
				// The model's extents are taken from the static fields after the origin move and
				// before the axes are swapped, and then drive the centering together with
				// need_offset_x and need_offset_y.
				long MaxXlenght1 = PLTFileHandle.MaxXLenght;
				long MaxYlenght1 = PLTFileHandle.MaxYLenght;
				getPlt.ExChangeXY();
				getPlt.CustomOffset4RoundedRectangleCenter(MaxXlenght1,MaxYlenght1,x_lenght,y_lenght,need_offset_x,need_offset_y);
				getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());
				String pltDataStr = "WOKE;"+"IN;"+plt_data1+plt_data2+getPlt.OutputNowPLTData(true)+"@";
				// The length field counts the body minus 3, so a 1000-character body gives a
				// result that starts DSZ:997; followed by WOKE;IN; and ends with @.
				pltData = "DSZ:"+ String.valueOf(pltDataStr.length()-3)+";"+pltDataStr;
			}else {
				// Plain path: origin move, optional mirroring, extents captured, a reload through
				// OutputMiddlePLTData, then the same center or Offset3mm choice as the edited
				// path.
				getPlt.ReadFiletoPoint(strData);
				getPlt.GetPointMinMax();
				getPlt.OffsetOrigin(PLTFileHandle.iMinX,PLTFileHandle.iMinY);
				if (getParam.getXmirrorState()){
					getPlt.DataMirror(0,1);
				}
				if (getParam.getYmirrorState()){
					getPlt.DataMirror(1,0);
				}
				long MaxXlenght1 = PLTFileHandle.MaxXLenght;
				long MaxYlenght1 = PLTFileHandle.MaxYLenght;

				getPlt.ReadFiletoPoint(getPlt.OutputMiddlePLTData());

				if (getParam.getCentertShowState()){
					getPlt.OffsetCenter(MaxXlenght1,MaxYlenght1,ParmUtil.sizePosition,getParam.getTypePreModel());
				}else {
					getPlt.Offset3mm();
				}

				// From history any -DA model gets the DA offset; otherwise it is applied only when
				// the model type is 4.
				if (ParmUtil.isClickHistory){
					if (modelName.lastIndexOf("-DA") != -1){
						getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
					}
				}else if (modelName.lastIndexOf("-DA") != -1&& getParam.getTypeModel() == 4){
					getPlt.OffsetDA(PLTFileHandle.MaxXLenght);
				}

				if (getParam.getSortOutState()){
					getPlt.Sort();
				}

				// Angle processing runs when either value exceeds 0.1, and the other, if 0.1 or
				// below, is written back as 0. Values are scaled by 40 and truncated, so 0.5 gives
				// 20 and 0.12 gives 4.
				if (getParam.getAgNum() > 0.1 || getParam.getCsNum() > 0.1){
					if (getParam.getAgNum() <= 0.1){
						getParam.setAgNum(0.0);
					}
					if (getParam.getCsNum() <= 0.1){
						getParam.setCsNum(0.0);
					}
					int startAgNum = (int) (getParam.getAgNum()*40);
					int startCsNum = (int) (getParam.getCsNum()*40);
					pltData = getPlt.ProcAngleClosed(startAgNum,startCsNum);
				}else {
					pltData = getPlt.OutputNowPLTData(false);
				}
			}

			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			// As in the edited path, file1 is replaced and message 10 starts the transfer.
			String pathStr = appPathstr + "/file1";
			File dir = new File(pathStr);
			if (dir.exists()) {
				dir.delete();
			}
			FileOutputStream fout = new FileOutputStream(dir);
			fout.write(pltData.getBytes());
			fout.close();

			Message msg1 = new Message();
			msg1.what = 10;
			mHandler.sendMessage(msg1);
		}catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch (IOException e1 ) {
			e1.printStackTrace();
		}catch (Exception e2){
			e2.printStackTrace();
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			getComm.showText(getString(R.string.show_state50));
		}
	}

	// 根据外框的直边位置计算圆角矩形居中所需的偏移量
	private void getActualOffsetNum(List<SpClassPoint> allSpList, int intMaxX,int intMinX,int intMaxY,int intMinY){
		if (allSpList != null && allSpList.size() > 0){
			// Whole-model extents; getMaxPosition returns the index at which they are reached, and
			// only that outline's straight edges are examined.
			int dxlenght = intMaxX - intMinX;
			int dylenght = intMaxY - intMinY;
			int position;
			position = getMaxPosition(allSpList,dxlenght,dylenght);

			if (position > -1){
				int iTempX1,iTempY1,iMaxX1,iMinX1,iMaxY1,iMinY1;
				iTempX1 = -1;
				iTempY1 = -1;
				iMaxX1 = iTempX1;
				iMinX1 = iTempX1;
				iMaxY1 = iTempY1;
				iMinY1 = iTempY1;

				// Segments whose ends differ by under 10 in Y and by over 161 in X count as
				// horizontal edges, and their Y values give iMinY1 to iMaxY1.
				for (int i = 0; i < allSpList.get(position).getPointList().size()-1; i++){
					int ix1 = allSpList.get(position).getPointList().get(i).getX();
					int ix2 = allSpList.get(position).getPointList().get(i+1).getX();
					int iy1 = allSpList.get(position).getPointList().get(i).getY();
					int iy2 = allSpList.get(position).getPointList().get(i+1).getY();

					if ((iy1 == iy2 || Math.abs(iy1 - iy2)<10) && Math.abs(ix2-ix1) > 161){
						if (iMaxY1 == -1 && iMinY1 == -1){
							iMaxY1 = iy1;
							iMinY1 = iMaxY1;
						}else {
							iMaxY1 = Math.max(iy1,iMaxY1);
							iMinY1 = Math.min(iy1,iMinY1);
						}
					}
				}

				// The same test with the axes swapped collects the X range of vertical edges; with
				// no such edges both ranges stay at -1.
				for (int i = 0; i < allSpList.get(position).getPointList().size()-1; i++){
					int ix1 = allSpList.get(position).getPointList().get(i).getX();
					int ix2 = allSpList.get(position).getPointList().get(i+1).getX();
					int iy1 = allSpList.get(position).getPointList().get(i).getY();
					int iy2 = allSpList.get(position).getPointList().get(i+1).getY();

					if ((ix1 == ix2 || Math.abs(ix1 - ix2)<10)  && Math.abs(iy2-iy1) > 161){
						if (iMaxX1 == -1 && iMinX1 == -1){
							iMaxX1 = ix1;
							iMinX1 = iMaxX1;
						}else {
							iMaxX1 = Math.max(ix1,iMaxX1);
							iMinX1 = Math.min(ix1,iMinX1);
						}
					}
				}

				int dx1,dy1;
				// dx1 is the Y span of the horizontal edges and dy1 the X span of the vertical
				// edges, despite the names.
				dx1 = iMaxY1-iMinY1;
				dy1 = iMaxX1-iMinX1;

				// When the edge box meets the model's minimum X, the shift is half the space left
				// on the far side: a model from 0 to 1000 with edges from 0 to 800 gives 100.
				// Meeting maximum X gives the negative half.
				if (intMinX == iMinX1 || (Math.abs(intMinX - iMinX1) < 10&& intMaxX > iMaxX1)){
					need_offset_x = (dxlenght - dy1)/2;
				}else if (intMaxX == iMaxX1 || (Math.abs(intMaxX - iMaxX1) < 10&& iMinX1 > intMinX)){
					need_offset_x = (dy1 - dxlenght)/2;
				}else {
					need_offset_x = 0;
				}

				if (intMinY == iMinY1 || (Math.abs(intMinY - iMinY1) < 10&& intMaxY > iMaxY1)){
					need_offset_y = (dylenght - dx1)/2;
				}else if (intMaxY == iMaxY1 || (Math.abs(intMaxY - iMaxY1) < 10&& iMinY1 > intMinY)){
					need_offset_y = (dx1 - dylenght)/2;
				}else if(((iMinY1 - intMinY) == 40 || (iMinY1 - intMinY) == 80)&& intMaxY > iMaxY1){
					int blank_space = dylenght-(dx1+(iMinY1 - intMinY));
					if (iMinY1 - intMinY > blank_space){
						need_offset_y = (blank_space - (iMinY1 - intMinY))/2;
					}else {
						need_offset_y = ((iMinY1 - intMinY) - blank_space)/2;
					}
				}else if((intMaxY-iMaxY1 == 40 || intMaxY-iMaxY1 == 80)&& iMinY1 > intMinY){
					int blank_space = dylenght-(dx1+(intMaxY-iMaxY1));
					if (intMaxY-iMaxY1 > blank_space){
						need_offset_y = (blank_space - (intMaxY-iMaxY1))/2;
					}else {
						need_offset_y = ((intMaxY-iMaxY1) - blank_space)/2;
					}
				}else {
					need_offset_y = 0;
				}
			}
		}
	}


	private int getMaxPosition(List<SpClassPoint> allSpList, int widthNum, int lenghtNum){
		int iMaxX,iMaxY,iMinX,iMinY;
		// The box grows across outlines and is never reset per outline, so the result is the first
		// index at which outlines 0 through i together span the given width and length, or -1 when
		// none do, including for an empty list.
		int iTempX = -1,iTempY = -1;
		iMaxX= iTempX;
		iMinX = iTempX;
		iMaxY = iTempY;
		iMinY = iTempY;
		int position = -1;
		for (int i = 0; i < allSpList.size(); i++){
			for (int j = 0; j < allSpList.get(i).getPointList().size(); j++){
				// All four at -1 marks an empty box, so the first point seeds it.
				if (iMaxX == -1 && iMinX == -1&& iMinY == -1 && iMaxY == -1){
					iMaxX = allSpList.get(i).getPointList().get(j).getX();
					iMaxY = allSpList.get(i).getPointList().get(j).getY();
					iMinX = iMaxX;
					iMinY = iMaxY;
				}else {
					iMaxX = Math.max(allSpList.get(i).getPointList().get(j).getX(),iMaxX);
					iMaxY = Math.max(allSpList.get(i).getPointList().get(j).getY(),iMaxY);
					iMinX = Math.min(allSpList.get(i).getPointList().get(j).getX(),iMinX);
					iMinY = Math.min(allSpList.get(i).getPointList().get(j).getY(),iMinY);
				}
			}
			if (lenghtNum == iMaxY-iMinY && widthNum == iMaxX-iMinX){
				position = i;
				break;
			}
		}
		return position;
	}

	public void sendFileToMachine(final String filePath,final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.send_file_dialog, null);
		final RoundProgressBar mRoundProgressBar = (RoundProgressBar)layout.findViewById(R.id.roundProgressBar2);
		final MyDialog mMyDialog =  new MyDialog(activity,0,0, layout, R.style.MyDialogOne);
		// The dialog can be cancelled with the back key.
		mMyDialog.setCancelable(true);	//可用 back 键取消
		mMyDialog.show();

		sendFileThread = new Thread(new Runnable() {
			public void run() {
				// Without a link the thread ends at once and writes nothing.
				if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
					InputStream is = null;
					try {
						is = new FileInputStream(filePath);
						int read,sum_byte,len;
						// available() on a new FileInputStream gives an estimate of the bytes
						// readable without blocking, used as the progress maximum; sum_byte then
						// advances by each chunk read.
						len = is.available();
						sum_byte = 0;
						byte[] buffer = new byte[128];
						mRoundProgressBar.setMax(len);
						while((read= is.read(buffer)) > 0){
							sum_byte += read;
							// Each chunk of up to 128 bytes goes to the Bluetooth or Wi-Fi stream
							// according to the stored preference and is flushed; a null stream
							// skips the write while progress still advances.
							if (getParam.getBleState()){
								if (ParmUtil.bleOs != null) {
									ParmUtil.bleOs.write(buffer, 0, read);
									ParmUtil.bleOs.flush();
								}
							}else {
								if (ParmUtil.wifiOs != null) {
									ParmUtil.wifiOs.write(buffer, 0, read);
									ParmUtil.wifiOs.flush();
								}
							}
							mRoundProgressBar.setProgress(sum_byte);
							// The 50 ms pause per chunk sets a floor on transfer time: a
							// 12,800-byte file takes 100 chunks and at least 5 s.
							Thread.sleep(50);
						}
						is.close();
						mMyDialog.cancel();
						if(sendFileThread != null){
							sendFileThread.interrupt();
							sendFileThread = null;
						}
					} catch (IOException e) {
						// On a read or write error the stream is closed and the dialog cancelled;
						// an interrupt only prints the trace.
						e.printStackTrace();
						if (is != null) {
							try {
								is.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						mMyDialog.cancel();
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		sendFileThread.start();
	}

	public static void logE(String TAG,String msg) {
		// Nothing is logged for a null or empty tag or message.
		if(TAG == null || TAG.length() == 0
				|| msg == null || msg.length() == 0)
			return;

		// Example: 7000 characters print as pieces of 3072, 3072 and 856.
		int segmentSize = 3 * 1024;
		long length = msg.length();
		if (length <= segmentSize ) {// 长度小于等于限制直接打印
			Log.e(TAG, msg);
		}else {
			// Splits on 3 KB pieces, dropping each piece from the front once it is printed.
			while (msg.length() > segmentSize ) {// 循环分段打印日志
				String logContent = msg.substring(0, segmentSize );
				msg = msg.substring(segmentSize);
				Log.e(TAG, logContent);
			}
			Log.e(TAG, msg);// 打印剩余日志
		}
	}

	private void validateAppStatus(){
		if (AppStatusManager.getInstance()!= null){
			// Status -1 or a missing manager restarts from the splash screen, status 1 applies the
			// language setting, and any other value changes nothing.
			int status = AppStatusManager.getInstance().getAppStatus();
			if(status == -1){
				protectApp();
			}else if (status == 1){
				getParam.initLanguageState(this);
			}
		}else {
			protectApp();
		}
	}

	private void protectApp(){
		// Finishes every tracked activity, then opens the splash screen and finishes this one as
		// well.
		AppManager.getAppManager().finishAllActivity();
		startActivity(new Intent(this,SplashActivity.class));
		finish();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		if(saveDataLocalThread != null){
			// Interrupting wakes a thread from its sleep; the delay thread catches the interrupt
			// and still posts message 9.
			saveDataLocalThread.interrupt();
			saveDataLocalThread = null;
		}

		if(setDelayTimeThread != null){
			setDelayTimeThread.interrupt();
			setDelayTimeThread = null;
		}

		if(sendFileThread != null){
			sendFileThread.interrupt();
			sendFileThread = null;
		}

		isInpage = false;
		AppManager.getAppManager().finishActivity(this);
		if (proDialog != null&& proDialog.isShowing()){
			proDialog.dismiss();
			proDialog = null;
		}
		if (stateChangeReceiver != null){
			// Unregisters the link receiver registered in onCreate.
			unregisterReceiver(stateChangeReceiver);
		}
		if (mHandler != null){
			// Drops every queued message, including a pending 10 that would start a transfer.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public float getSizeInDp() {
		// AutoSize design size of 750 dp, applied to the screen height because isBaseOnWidth
		// returns false.
		return 750;
	}

	@Override
	public boolean isBaseOnWidth() {
		return false;
	}
}
