/*
 * Settings screen for a device reached over Bluetooth LE or WiFi: it shows the current speed, home
 * distance, reaction value and LED state, and sends text commands when the user changes them.
 * onCreateView binds the views, creates the CommonTool used to send commands and show messages,
 * then fills the views from ParmUtil, and onResume fills them again. State is shared through
 * ParmUtil: static fields (connection flags, nowSpeed, nowPsc, sockets and streams) are read and
 * written here and by other screens, while the instance getParam holds the states and saves values
 * to SharedPreferences. Most actions first check ParmUtil.isConnectBle or isConnectWifi and show a
 * disconnect tip instead of sending.
 */
package com.ixderex.vivancut1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.util.CommonTool;
import com.ixderex.util.ParmUtil;
import com.ixderex.view.CustomEditTextPassDialog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParmSetFragment extends Fragment implements android.view.View.OnTouchListener,android.view.View.OnClickListener{

	private View mView;
	private Context mContext;
	
	private CommonTool getComm;
	/**
	 * Per-fragment ParmUtil used for the LED, reaction, back distance and BLE states and for
	 * SharedPreferences writes; the speed and psc values live in ParmUtil's static fields instead.
	 */
	private ParmUtil getParam=new ParmUtil();
	
	private Button bt_speed_add,bt_speed_less,bt_send3,bt_send2,bt_reset,bt_send;
	private Button bt_wifi,bt_ble,bt_test,bt_next;
	private ImageButton xadd,xless,yless,yadd;
	private EditText ed_go_home;
	private EditText ed_reaction;
	private SeekBar sb_speed;
	private TextView tv_show_speed;
	private CheckBox cb_reaction_close,cb_reaction_open;
	private CheckBox cb_led_open,cb_led_close;
	
	/**
	 * Integer copy of ParmUtil.nowSpeed, kept in step with it by every speed path; the seek bar
	 * shows it divided by 10.
	 */
	private int speedNum;
	private CustomEditTextPassDialog customDialog;
	
	/**
	 * The order matters: initView must bind the views before initStateToView writes to them, and
	 * initHandler must create getComm before any listener can send. The layout is inflated with a
	 * null parent.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		mView =inflater.inflate(R.layout.tab_set, null);
		mContext=getActivity();
		initView();
		initHandler();
		initStateToView();
		return mView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs again on every return to this screen so values changed by other activities through
		// ParmUtil's static fields are shown.
		initStateToView();
	}
	
	private void initHandler(){
		getComm=new CommonTool(getActivity());
	}
	

	private void initView(){

		bt_speed_add=(Button)mView.findViewById(R.id.bt_speed_add);
		bt_speed_less=(Button)mView.findViewById(R.id.bt_speed_less);
		bt_send3=(Button)mView.findViewById(R.id.bt_send3);
		bt_send2=(Button)mView.findViewById(R.id.bt_send2);
		bt_reset=(Button)mView.findViewById(R.id.bt_reset);
		bt_send=(Button)mView.findViewById(R.id.bt_send);
		bt_wifi=(Button)mView.findViewById(R.id.bt_wifi);
		bt_ble=(Button)mView.findViewById(R.id.bt_ble);
		bt_test=(Button)mView.findViewById(R.id.bt_test);
		bt_next=(Button)mView.findViewById(R.id.bt_next);
		
	    xadd=(ImageButton)mView.findViewById(R.id.ib_xadd);
		xless=(ImageButton)mView.findViewById(R.id.ib_xless);
		yless=(ImageButton)mView.findViewById(R.id.ib_yless);
		yadd=(ImageButton)mView.findViewById(R.id.ib_yadd);	
		
		ed_go_home=(EditText)mView.findViewById(R.id.ed_go_home);	
		ed_reaction=(EditText)mView.findViewById(R.id.ed_reaction);
		
		sb_speed=(SeekBar)mView.findViewById(R.id.sb_speed);
		tv_show_speed=(TextView)mView.findViewById(R.id.tv_show_speed);
		
		cb_reaction_close=(CheckBox)mView.findViewById(R.id.cb_reaction_close);
		cb_reaction_open=(CheckBox)mView.findViewById(R.id.cb_reaction_open);
		
		cb_led_open=(CheckBox)mView.findViewById(R.id.cb_led_open);
		cb_led_close=(CheckBox)mView.findViewById(R.id.cb_led_close);
		
		// A single onClick handles the checkboxes and buttons, switching on the view id; the four
		// arrow buttons use onTouch instead so press and release can be told apart.
		cb_led_open.setOnClickListener(this);
		cb_led_close.setOnClickListener(this);
		cb_reaction_close.setOnClickListener(this);
		cb_reaction_open.setOnClickListener(this);
		
		bt_speed_add.setOnClickListener(this);
		bt_speed_less.setOnClickListener(this);
		bt_send3.setOnClickListener(this);
		bt_send2.setOnClickListener(this);
		bt_reset.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		bt_test.setOnClickListener(this);
		bt_wifi.setOnClickListener(this);
		bt_ble.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
		yless.setOnTouchListener(this);
		yadd.setOnTouchListener(this);
		xadd.setOnTouchListener(this);
		xless.setOnTouchListener(this);
		
	}

	private void initStateToView(){
	
		// Focusing, moving the selection to the end of the text and then clearing focus leaves the
		// cursor after the loaded value without keeping the field focused.
		ed_go_home.setText(getParam.getBackDistance());
		ed_go_home.requestFocus();
		ed_go_home.setSelection(ed_go_home.getText().length());
		ed_go_home.clearFocus();
		
		// The two reaction checkboxes, and likewise the two LED checkboxes, act as a pair: exactly
		// one is checked, mirroring the stored boolean.
		if(getParam.getReactionState()){
			ed_reaction.setText(ParmUtil.nowPsc);
			ed_reaction.requestFocus();
			ed_reaction.setSelection(ed_reaction.getText().length());
			ed_reaction.clearFocus();
			cb_reaction_open.setChecked(true);
			cb_reaction_close.setChecked(false);
		}else{
			ed_reaction.setText("");
			cb_reaction_close.setChecked(true);
			cb_reaction_open.setChecked(false);
		}
		
		if(getParam.getLedState()){
			cb_led_open.setChecked(true);
			cb_led_close.setChecked(false);
		}else{
			cb_led_open.setChecked(false);
			cb_led_close.setChecked(true);
		}
		
		setSpeed();
	}

	/**
	 * Loads nowSpeed into speedNum, the label and the seek bar, then installs the seek bar
	 * listener; each call installs a new listener in place of the last one.
	 */
	private void setSpeed(){
		
		try{
			speedNum=Integer.parseInt(ParmUtil.nowSpeed);
			tv_show_speed.setText(getString(R.string.speed)+ParmUtil.nowSpeed);
			sb_speed.setProgress(Integer.parseInt(ParmUtil.nowSpeed)/10);
		}catch(Exception e){
			ParmUtil.nowSpeed="0";
			speedNum=Integer.parseInt(ParmUtil.nowSpeed);
			tv_show_speed.setText(getString(R.string.speed)+ParmUtil.nowSpeed);
			sb_speed.setProgress(Integer.parseInt(ParmUtil.nowSpeed)/10);
		}
		
		sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Only drags by the user while connected change the speed; the setProgress calls
				// made by the plus and minus buttons arrive with fromUser false and are ignored. A
				// progress of 42 becomes a speed of 420.
				if(fromUser && (ParmUtil.isConnectBle || ParmUtil.isConnectWifi)){
					
					speedNum=progress*10;
					ParmUtil.nowSpeed=String.valueOf(speedNum);
					tv_show_speed.setText(getString(R.string.speed)+ParmUtil.nowSpeed);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// The command is sent only on release, not on each progress step, so one drag
				// produces one speed command.
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					
					// A speed of 0 (the bar dragged to its start) is never sent; a tip is shown
					// instead.
					if(speedNum!=0){
						// Releases alternate between sending at once and sending after one second,
						// toggled by isChangeNum. The delayed Runnable reads speedNum when it
						// runs, so a drag made in that second changes the value it sends.
						if(isChangeNum){
							
							Handler handler=new Handler();
							Runnable runnable=new Runnable(){
							    @Override
							    public void run() {
							    	getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
							    }
							};
							handler.postDelayed(runnable, 1000);
							isChangeNum=false;
						}else{
							getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
							isChangeNum=true;
						}
					}else{	
						getComm.showText(getString(R.string.tip_speed_no_set_to_0));
					}
				}else{
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
			}
		});	
	}
	/**
	 * Starts false, so the first release after the fragment is created sends immediately.
	 */
	private boolean isChangeNum=false;

	//筛选手动按钮模式
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (v.getId()) {
			case R.id.ib_xless:
				if (event.getAction() == event.ACTION_DOWN) {
					getComm.sendCmd("THCH2;");
					return true;
				} else if (event.getAction() == event.ACTION_CANCEL) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				} else if (event.getAction() == event.ACTION_UP) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				}
				break;
			case R.id.ib_xadd:
				
				if (event.getAction() == event.ACTION_DOWN) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("THCH1;");
					}
					return true;
				} else if (event.getAction() == event.ACTION_CANCEL) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				} else if (event.getAction() == event.ACTION_UP) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
				}
				break;
				
			case R.id.ib_yadd:
				
				if (event.getAction() == event.ACTION_DOWN) {
					getComm.sendCmd("THCH4;");
					return true;
				} else if (event.getAction() == event.ACTION_CANCEL) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				} else if (event.getAction() == event.ACTION_UP) {
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				}
				break;
			
			case R.id.ib_yless:
				
				if (event.getAction() == event.ACTION_DOWN) {
					
					getComm.sendCmd("THCH3;");
					return true;

				} else if (event.getAction() == event.ACTION_CANCEL) {
					
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;

				} else if (event.getAction() == event.ACTION_UP) {
					
					if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
						getComm.sendCmd("@");
					}
					return true;
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Handles every button and checkbox. A CheckBox has already toggled itself before this runs,
	 * which is why the disconnected branches set both boxes back from the stored state.
	 */
	@Override
	public void onClick(View v){
			
		switch (v.getId()) {
			case R.id.bt_speed_add:
				
				if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
					
					// Steps up by 10 and caps at 1000: 980 becomes 990, while 990 or 995 jumps
					// straight to 1000.
					if(speedNum<990){

						speedNum=speedNum+10;
						sb_speed.setProgress(speedNum/10);
						ParmUtil.nowSpeed=String.valueOf(speedNum);
						getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
					}
					else{
						speedNum=1000;
						sb_speed.setProgress(speedNum/10);
						ParmUtil.nowSpeed=String.valueOf(speedNum);
						getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
						
					}
					
					tv_show_speed.setText(getString(R.string.speed)+ParmUtil.nowSpeed);
				}
				break;
				
			case R.id.bt_speed_less:
			
				if(ParmUtil.isConnectWifi || ParmUtil.isConnectBle){
					
					// Steps down by 10 and never goes below 10: 20 becomes 10 without a tip, while
					// 15 or 10 is set to 10 and the tip about 0 is shown.
					if(speedNum>=20){
						
						speedNum=speedNum-10;
						sb_speed.setProgress(speedNum/10);
						ParmUtil.nowSpeed=String.valueOf(speedNum);
						getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
					}else{
						
						getComm.showText(getString(R.string.tip_speed_no_set_to_0));
						speedNum=10;
						sb_speed.setProgress(speedNum/10);
						ParmUtil.nowSpeed=String.valueOf(speedNum);
						getComm.sendCmd("THCV"+String.valueOf(speedNum)+";");
					}
					
					tv_show_speed.setText(getString(R.string.speed)+ParmUtil.nowSpeed);
				}
				break;
				
			case R.id.bt_send3:
				startActivity(new Intent(getActivity(),LedControlActivity.class));
				break;
				
			case R.id.bt_reset://reset
				
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					getComm.sendCmd("RESET;");
				}else{
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
				break;
				
			case R.id.bt_test:
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					getComm.sendCmd("THCT;");
				}
				break;
				
			case R.id.bt_send://handle back
				
				// An empty field does nothing, with no message.
				String back=ed_go_home.getText().toString().trim();
				
				if(back.length()>0){
					
					if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
						
						// Values are clamped to the range -4.0 to 12.0 and the field is rewritten:
						// "15" is sent as "12.0" and "-5.5" as "-4.0". The clamped text is then
						// kept in getParam, sent as HOMEDIST and saved under "homeDistance".
						if(isDouble(back)){
							
							if(Double.parseDouble(back)>12.0){
								back="12.0";
								ed_go_home.setText("12.0");
								ed_go_home.requestFocus();
								ed_go_home.setSelection(ed_go_home.getText().length());
							}
							
							if(Double.parseDouble(back)<-4.0){
								back="-4.0";
								ed_go_home.setText("-4.0");
								ed_go_home.requestFocus();
								ed_go_home.setSelection(ed_go_home.getText().length());
							}
							
							getParam.setBackDistance(back);
							getComm.sendCmd("HOMEDIST:"+back+";");
							getParam.setSharedPreferences(mContext, "homeDistance",getParam.getBackDistance());
						}else{
							getComm.showText(getString(R.string.tip_format_wrong));
						}	
					}else{
						getComm.showText(getString(R.string.tip_wifi_disconnect));
					}
				}
				break;
				
			case R.id.bt_send2://set psc
				
				// The psc value can only be sent while reaction is switched on; otherwise the
				// click does nothing.
				if(getParam.getReactionState()){
					
					String psc2=ed_reaction.getText().toString().trim();
					
					if(psc2.length()>0){
						
						if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
							
							// The text must parse as an int, then it is clamped to 0 to 200: "250"
							// is sent as "200" and "-5" as "0". The sent value becomes
							// ParmUtil.nowPsc, which initStateToView shows later.
							if(enterTypeRight(psc2)==-1){
								getComm.showText(getString(R.string.tip_format_wrong));
								return;
							}
							if(Integer.parseInt(psc2)<0){
								psc2="0";
								ed_reaction.setText("0");
								ed_reaction.requestFocus();
								ed_reaction.setSelection(ed_reaction.getText().length());
							}
							
							if(Integer.parseInt(psc2)>200){
								psc2="200";
								ed_reaction.setText("200");
								ed_reaction.requestFocus();
								ed_reaction.setSelection(ed_reaction.getText().length());
							}
							
							getComm.sendCmd("SETPSC:1,"+psc2+";");
							ParmUtil.nowPsc=psc2;
						}else{
							getComm.showText(getString(R.string.tip_wifi_disconnect));
						}
					}else{
						getComm.showText(getString(R.string.tip_input_empty));
					}
				}
				break;
				
			case R.id.bt_next:
				startActivity(new Intent(getActivity(),ParmSet2Activity.class));
				break;
				
			case R.id.cb_led_open:
				
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					
					// Open is saved as "0" under "openled" and sent as LEDDT0; close below is
					// saved as "1" and sent as LEDDT1.
					getParam.setSharedPreferences(mContext, "openled","0");
					getParam.setLedState(true);
					cb_led_open.setChecked(true);
					cb_led_close.setChecked(false);
					getComm.sendCmd("LEDDT0;");
				}else{
					
					cb_led_open.setChecked(getParam.getLedState());
					cb_led_close.setChecked(!getParam.getLedState());
					getComm.showText(getString(R.string.tip_wifi_disconnect));					
				}
				
				break;
				
			case R.id.cb_led_close:
				
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					
					getParam.setSharedPreferences(mContext, "openled","1");
					getParam.setLedState(false);
					cb_led_open.setChecked(false);
					cb_led_close.setChecked(true);
					getComm.sendCmd("LEDDT1;");
				}else{
					
					cb_led_open.setChecked(getParam.getLedState());
					cb_led_close.setChecked(!getParam.getLedState());
					getComm.showText(getString(R.string.tip_wifi_disconnect));
					
				}
				
				break;
				
			case R.id.cb_reaction_close:
				
				// Turning reaction off requires the password dialog; the checkbox states are
				// settled in its listeners.
				showPassDialog("1666");
				
				break;

			case R.id.cb_reaction_open:
				
				if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
					
					// Turning reaction on always sets the field to 30 and sends SETPSC with flag 1
					// and value 30.
					getParam.setReactionState(true);
					cb_reaction_close.setChecked(false);
					cb_reaction_open.setChecked(true);
					ed_reaction.setText("30");
					getComm.sendCmd("SETPSC:1,30;");
				}else{
					
					cb_reaction_close.setChecked(!getParam.getReactionState());
					cb_reaction_open.setChecked(getParam.getReactionState());
					getComm.showText(getString(R.string.tip_wifi_disconnect));
				}
				
				break;
				
			case R.id.bt_wifi:
				startActivity(new Intent(getActivity(),WiFiConnectActivity.class));
				break;
				
			case R.id.bt_ble:
				
				// Switches to BLE mode: the BLE flag is set and saved as "0" under "bleflag", the
				// WiFi flag is cleared and a reconnect is requested. closeConnect then gets true,
				// so only the WiFi socket and streams are closed before the BLE search screen
				// opens.
				getParam.setBleState(true);
				getParam.setSharedPreferences(mContext, "bleflag","0");
				ParmUtil.isConnectWifi=false;
				ParmUtil.isNeedReconnect=true;
				closeConnect(getParam.getBleState());			
				startActivity(new Intent(getActivity(),SearchBleActivity.class));
				break;
				
			default:
				
				break;
		}
	}
	
	/**
	 * Builds a new dialog on each call and keeps it in customDialog. Confirming compares the
	 * trimmed input with pass; a match while connected turns reaction off and sends SETPSC with
	 * flag 0. A wrong password or cancel restores the field and checkboxes from the stored
	 * reaction state, undoing the toggle the click already made.
	 */
	private void showPassDialog(String pass){

		customDialog=new CustomEditTextPassDialog(getActivity());
		final EditText editText=(EditText)customDialog.getEditText();
		
		customDialog.setOnSureListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				if(customDialog!=null && customDialog.isShowing()){
					customDialog.dismiss();	
				}
				
				if(editText.getText().toString().trim().equals(pass)){
					
					if(ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
						
						getParam.setReactionState(false);
						cb_reaction_close.setChecked(true);
						cb_reaction_open.setChecked(false);
						getComm.sendCmd("SETPSC:0,30;");
					}else{
						
						cb_reaction_close.setChecked(!getParam.getReactionState());
						cb_reaction_open.setChecked(getParam.getReactionState());
						getComm.showText(getString(R.string.tip_wifi_disconnect));
					}
				}else{
					getComm.showText(getString(R.string.error_incorrect_pass));
					
					if(getParam.getReactionState()){
						ed_reaction.setText(ParmUtil.nowPsc);
						ed_reaction.requestFocus();
						ed_reaction.setSelection(ed_reaction.getText().length());
						ed_reaction.clearFocus();
						cb_reaction_open.setChecked(true);
						cb_reaction_close.setChecked(false);
					}else{
						ed_reaction.setText("");
						cb_reaction_close.setChecked(true);
						cb_reaction_open.setChecked(false);
					}
				}
			}
		});
		
		customDialog.setOnCanlceListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(customDialog!=null && customDialog.isShowing()){
					customDialog.dismiss();
				}
			
				if(getParam.getReactionState()){
					ed_reaction.setText(ParmUtil.nowPsc);
					ed_reaction.requestFocus();
					ed_reaction.setSelection(ed_reaction.getText().length());
					ed_reaction.clearFocus();
					
					cb_reaction_open.setChecked(true);
					cb_reaction_close.setChecked(false);
				}else{
					ed_reaction.setText("");
					cb_reaction_close.setChecked(true);
					cb_reaction_open.setChecked(false);
				}
			}
		});
		customDialog.setTitle(getString(R.string.enter_password));
		customDialog.show();
		
	}
	
	//判断String是否是小数
	public boolean isDouble(String str){
		
		// Accepts an optional single leading minus, then an integer part that is either 0 or has
		// no leading zero, and an optional dot with at most two digits. "12.50", "-0.5" and "3."
		// pass; "012", "1.234", "--1" and "" fail. Every string that passes can be read by
		// Double.parseDouble.
		String judge =  "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";
		
		// only a leading minus sign is allowed
		if(str.startsWith("-")){
			str = str.substring(1, str.length());
		}
		
		Pattern pattern = Pattern.compile(judge);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();		
	}
	
	//int check
	private int enterTypeRight(String check){
		
		// Returns 0 when the text parses as an int and -1 otherwise, for example "12.5", "abc" or
		// a value past the int range such as "99999999999".
		try{
			Integer.parseInt(check);
			return 0;
		}catch(Exception e){
			return -1;
		}
	}
	
	/**
	 * With flag false it closes the WiFi socket and streams and then the BLE streams; with flag
	 * true it closes only the WiFi ones. Each close has its own try, so a failure on one does not
	 * stop the rest.
	 */
	private void closeConnect(boolean flag){

		if(!flag){
			
			if(ParmUtil.socket!=null){
				try{
					// The field is set to null only after close returns, so a stream whose close
					// throws stays referenced.
					ParmUtil.socket.close();
					ParmUtil.socket=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.wifiOs!=null){
				try{
					ParmUtil.wifiOs.close();
					ParmUtil.wifiOs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.wifiIs!=null){
				try{
					ParmUtil.wifiIs.close();
					ParmUtil.wifiIs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.bleOs!=null){
				try{
					ParmUtil.bleOs.close();
					ParmUtil.bleOs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.bleIs!=null){
				try{
					ParmUtil.bleIs.close();
					ParmUtil.bleIs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			Log.e("conn", "breakBle");
			Log.e("conn", "breakWifi");
		}else{
			
			if(ParmUtil.socket!=null){
				try{
					ParmUtil.socket.close();
					ParmUtil.socket=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.wifiOs!=null){	
				try{
					ParmUtil.wifiOs.close();
					ParmUtil.wifiOs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			
			if(ParmUtil.wifiIs!=null){
				try{
					ParmUtil.wifiIs.close();
					ParmUtil.wifiIs=null;
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			Log.e("conn", "breakWifi");
		}
	}
	

}
