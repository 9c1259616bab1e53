/*
 * Runs the login screen. It restores the saved user, password, token and server line. It sends a
 * login request and, on success, stores the token and opens ClassifyActivity. Network replies and
 * Bluetooth broadcasts come back as Messages to MyHandler, which holds the activity weakly and
 * routes each what-code to handleLoginBackData, handleCheckUpdate or a short toast. onCreate must
 * create mHandler before it registers the Bluetooth receiver and starts the update check, because
 * both post to it. The screen also hosts a language picker that saves the choice in a local SQLite
 * table and restarts itself, a first-run privacy dialog and a custom server address dialog.
 */
package com.ixderex.vivancut1;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.ixderex.adapter.LanguageListAdapter;
import com.ixderex.update.DownloadTask;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.AppUtil;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.DensityUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.SPUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.ServerReturnErrorUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.PrivacyDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomAdapt lets the screen-adaptation library scale this screen by the values from getSizeInDp
 * and isBaseOnWidth. OnClickListener lets the single onClick serve every view registered in
 * InitView.
 */
public class LoginActivity extends AppCompatActivity implements CustomAdapt, OnClickListener {
	private Context mContext;
	private ImageButton bt_hide;
	private Button bt_language;
	private EditText ed_user;
	private EditText ed_pass;
	private Button bt_register;
	private Button bt_login;
	private LinearLayout layout_input;
	private boolean isFisLoad = true;
	/**
	 * True while the password is masked; each bt_hide tap in onClick flips it and swaps the icon
	 * and transformation to match.
	 */
	private boolean isHide = true;
	private CommonTool getComm;
	private Dialog proDialog;
	/**
	 * Trimmed values captured at the moment of the login tap; handleLoginBackData saves these, not
	 * the current field text, so edits made while the request is pending are not stored.
	 */
	private String user, pass;
	private ServerReturnErrorUtil showError;
	/**
	 * Kept as a field so the item listener created in show() can dismiss the language dialog
	 * before switching.
	 */
	private Dialog bottomDialog;
	private String appPathstr;
	/**
	 * Read in check() and written to preferences together with the privacy choice, whichever
	 * button is pressed.
	 */
	private long currentVersionCode;
	private boolean isCheckPrivacy = false;
	private String TAG = "Login";
	private String SP_PRIVACY = "sp_privacy";
	private String SP_VERSION_CODE = "sp_version_code";
	/**
	 * tips is the privacy text; key1 and key2 are the two phrases inside it that become links, and
	 * index1 and index2 are where those phrases start within tips. All are set in showPrivacy.
	 */
	private String tips, key1, key2;
	private int index1, index2;
	private CustomEditTextPassDialog customDialog;
	private MyHandler mHandler;
	private Spinner spinnerLine;
	private ArrayAdapter<String> adapterLine;
	/**
	 * One label per spinner position: position 0 is blank and stands for the custom address,
	 * positions 1 and 2 are the two built-in lines. The labels are filled in InitState because
	 * they need string resources.
	 */
	private String[] lineStr = new String[3];

	/**
	 * 权限请求码，用来与回调匹配
	 */
	private final int mRequestCode = 100;// 权限请求码
	/**
	 * 做动态权限申请，储存权限列表
	 */
	private List<String> mPermissionList = new ArrayList<>();
	/**
	 * 所有危险的权限，放入数组
	 */
	private String[] permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,//存储
			Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储
			Manifest.permission.ACCESS_COARSE_LOCATION,//定位服务
			Manifest.permission.ACCESS_FINE_LOCATION,//定位服务
			Manifest.permission.READ_PHONE_STATE,//读取手机状态
			Manifest.permission.CAMERA,	//访问摄像头
	};
	/**
	 * All saved state read or written on this screen (credentials, token, line type, flags) passes
	 * through this ParmUtil instance.
	 */
	private ParmUtil getParam = new ParmUtil();
	/**
	 * Issues the login and update requests; their answers arrive later as Messages on mHandler.
	 */
	private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
	/**
	 * True between onResume and onStop; MyHandler drops most messages while it is false.
	 */
	private boolean isInpage = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden when the screen opens and pans the window instead of resizing
		// the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runtime permission requests exist only from API 23, so older devices skip them.
		if (Build.VERSION.SDK_INT >= 23) {
			initPermission();
		}
		AppManager.getAppManager().addActivity(this);
		// May finish this activity and start SplashActivity; onCreate still runs the remaining
		// steps afterwards.
		validateAppStatus();
		setContentView(R.layout.activity_login);
		initParm();
		check();//检查隐私协议
		InitView();
		// mHandler must exist before registerBoradcastReceiver and checkApkUpdate run, since both
		// post Messages to it.
		initHandler();
		// InitState writes into the views looked up by InitView, so InitView must run first.
		InitState();
		registerBoradcastReceiver();
		checkApkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// InitState runs here as well, so the saved user, password, token and line are re-read
		// each time the screen returns; on a first start it therefore runs twice, once from
		// onCreate and once from here.
		isInpage = true;
		InitState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// From here until the next onResume, MyHandler ignores Bluetooth, Wi-Fi and update
		// messages.
		isInpage = false;
	}

	private void initParm() {
		appPathstr = getFilesDir().toString();
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		StatusBarUtil.setTranslucentStatus(this);
		CrashHandler.getInstance().init(this.getApplicationContext(), this);
		// The application context is used for preference reads and writes so those calls do not
		// depend on this activity instance.
		mContext = this.getApplicationContext();
		getComm = new CommonTool(this);
		showError = new ServerReturnErrorUtil(this);
	}

	private void checkApkUpdate() {
		// The request is sent only while getCheckUpdate reports false. The flag is set before
		// sending, so a repeat call skips the request. The reply comes back as message 1010 and
		// goes to handleCheckUpdate.
		if(!getParam.getCheckUpdate()){
			getParam.setCheckUpdate(true);
			getNewOrder.checkUpdateApp(mHandler,"http://updates.example/app/wook/VivanCut1.txt");
		}

	}

	private void initHandler() {
		mHandler = new MyHandler(this);
	}

	private void InitView() {
		bt_hide = (ImageButton) this.findViewById(R.id.bt_hide);
		bt_language = (Button) this.findViewById(R.id.bt_language);
		bt_register = (Button) this.findViewById(R.id.login_register);
		bt_login = (Button) this.findViewById(R.id.login_login);
		ed_user = (EditText) this.findViewById(R.id.logined_user);
		ed_pass = (EditText) this.findViewById(R.id.logined_pass);
		layout_input = (LinearLayout) this.findViewById(R.id.layout_input);
		layout_input.setOnClickListener(this);
		bt_hide.setOnClickListener(this);
		bt_language.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		bt_login.setOnClickListener(this);
	}

	private void InitState() {
		// Sets the shared ParmUtil.isNowMatchUser flag to true each time the state is reloaded.
		ParmUtil.isNowMatchUser = true;
		lineStr[0] = "";
		lineStr[1] = getString(R.string.line)+ "1";
		lineStr[2] = getString(R.string.line)+ "2";
		//读取保存的用户名
		String user = getParam.getSharedPreferences(mContext, "user");
		// With no saved user, both the field and the in-memory user are reset to empty; the
		// password below follows the same rule.
		if (user == null) {
			ed_user.setText("");
			getParam.setUser("");
		} else {
			ed_user.setText(user);
			getParam.setUser(user);
		}
		//读取保存的密码
		String pass = getParam.getSharedPreferences(mContext, "pass");
		if (pass == null) {
			ed_pass.setText("");
			getParam.setPass("");
		} else {
			ed_pass.setText(pass);
			getParam.setPass(pass);
		}
		// The token preference key depends on the version flag: "token" when getUseVersionState is
		// true, "ytoken" otherwise. handleLoginBackData writes to the same key under the same
		// rule.
		if (getParam.getUseVersionState()) {
			String token = getParam.getSharedPreferences(mContext, "token");
			getParam.setToken(token);
		} else {
			String ytoken = getParam.getSharedPreferences(mContext, "ytoken");
			getParam.setToken(ytoken);
		}
		spinnerLine = findViewById(R.id.spinnerLine);
		// A new adapter is built on every call. Both the collapsed view and the dropdown rows are
		// re-centred and set to 16sp through setCentered.
		adapterLine = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lineStr) {
			public View getView(int position, View convertView, ViewGroup parent){
				View view = super.getView(position, convertView, parent);
				return setCentered(view);
			};
			
			public View getDropDownView (int position, View convertView, ViewGroup parent){
			View view = super.getDropDownView(position, convertView, parent);
				return setCentered(view);
			};
			
			private View setCentered(View view){
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setTextSize(16);
				textView.setGravity(Gravity.CENTER);
				return view;
			}
		};
		spinnerLine.setAdapter(adapterLine);
		spinnerLine.setOnItemSelectedListener(new SpinnerSelectedListenerLine());
		spinnerLine.setVisibility(View.VISIBLE);
		// Maps the stored line type to a spinner position: type 0 selects position 1, type 1
		// selects position 2, and any other value (type 2 from the address dialog) selects the
		// blank position 0. SpinnerSelectedListenerLine performs the reverse mapping.
		if (getParam.getTypeLine() == 0) {
			spinnerLine.setSelection(1);
		} else if (getParam.getTypeLine() == 1) {
			spinnerLine.setSelection(2);
		} else {
			spinnerLine.setSelection(0);
		}
		// The user field is focused first and the password field last, so the password field ends
		// up focused; each cursor is moved to the end of its text.
		ed_user.requestFocus();//如果需要弹出输入法 手动操作
		ed_user.setSelection(ed_user.getText().length());
		ed_pass.requestFocus();//如果需要弹出输入法 手动操作
		ed_pass.setSelection(ed_pass.getText().length());
	}

	/*输入服务器地址对话框*/
	private void showInputAddressDialog() {
		customDialog = new CustomEditTextPassDialog(this);
		final EditText editText = (EditText) customDialog.getEditText();
		customDialog.setOnSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
				// The text is trimmed, so input made only of spaces counts as empty and is
				// rejected.
				String str = editText.getText().toString().trim();
				if(!str.isEmpty()){
					// Selecting the blank position 0 leaves the stored line untouched, because the
					// spinner listener writes nothing for position 0; type 2 set next therefore
					// stands.
					spinnerLine.setSelection(0);
					getParam.setTypeLine(2);
					// Persisting "2" makes the next InitState select position 0 again, and the
					// address saved below is restored from "server_address".
					getParam.setSharedPreferences(LoginActivity.this,"line", "2");
					//输入的地址
					getParam.setInputServerAddress(str);
					getParam.setSharedPreferences(LoginActivity.this,"server_address", str);
				}else{
					getComm.showText(getString(R.string.tip_input_empty));
				}
			}
		});
		customDialog.setOnCanlceListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customDialog != null && customDialog.isShowing()) {
					customDialog.dismiss();
				}
			}
		});
		customDialog.setTitle(getString(R.string.enter_domain_name_address));
		customDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_hide:
			// Shows the password as plain text while it is masked, otherwise masks it again. In
			// both branches focus is returned to the field with the cursor at the end.
			if (isHide) {
				bt_hide.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.open, null));
				ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				isHide = false;
				ed_pass.requestFocus();//如果需要弹出输入法 手动操作
				ed_pass.setSelection(ed_pass.getText().length());
			} else {
				bt_hide.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.close, null));
				ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isHide = true;
				ed_pass.requestFocus();//如果需要弹出输入法 手动操作
				ed_pass.setSelection(ed_pass.getText().length());
			}
			break;
		case R.id.bt_language:
			show();
			break;
		case R.id.layout_input:
			showInputAddressDialog();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_login:
			// Both values are trimmed before the length check, so fields holding only spaces count
			// as empty.
			user = ed_user.getText().toString().trim();
			pass = ed_pass.getText().toString().trim();
			getComm.hideInput();
			if (user.length() > 0 && pass.length() > 0) {
				// The loading dialog is closed later by handleLoginBackData (message 1000) or by
				// MyHandler on messages 1020, 1022 or 1023.
				proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.tip_logging), true);
				proDialog.show();
				// The last argument is "1" when the version flag is true and "2" otherwise; the
				// same flag decides which preference key the returned token is stored under.
				if (getParam.getUseVersionState()) {
					getNewOrder.loginUser(mHandler, user, pass, "1");
				} else {
					getNewOrder.loginUser(mHandler, user, pass, "2");
				}
			} else {
				getComm.showText(getString(R.string.tip_user_pass_not_empty));
			}
			break;
		}
	}

	/**
	 * 切换语言
	 */
	protected void switchLanguage(String lg) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// There are three branches by API level. From N (24) a LocaleList is built and also set as
		// the process default. From 17 to 23, setLocale is used. Older releases assign
		// config.locale directly. All three map the same codes; note that "tw" maps to zh_TW, "in"
		// to id_ID and "ph" to tl_PH. An unlisted code leaves the configuration unchanged, but the
		// activity is still restarted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (lg.equals("en")) {
				Locale mLocale = new Locale("en", "US");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("zh")) {
				Locale mLocale = new Locale("zh", "CN");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("tw")) {
				Locale mLocale = new Locale("zh", "TW");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("es")) {
				Locale mLocale = new Locale("es", "ES");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("it")) {
				Locale mLocale = new Locale("it", "IT");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ar")) {
				Locale mLocale = new Locale("ar", "EG");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ko")) {
				Locale mLocale = new Locale("ko", "KR");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("pt")) {
				Locale mLocale = new Locale("pt", "PT");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ru")) {
				Locale mLocale = new Locale("ru", "RU");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("th")) {
				Locale mLocale = new Locale("th", "TH");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("vi")) {
				Locale mLocale = new Locale("vi", "VN");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("uk")) {
				Locale mLocale = new Locale("uk", "UA");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("iw")) {
				Locale mLocale = new Locale("iw", "IL");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("hu")) {
				Locale mLocale = new Locale("hu", "HU");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ka")) {
				Locale mLocale = new Locale("ka", "GE");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("tr")) {
				Locale mLocale = new Locale("tr", "TR");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("in")) {
				Locale mLocale = new Locale("id", "ID");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ms")) {
				Locale mLocale = new Locale("ms", "MY");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("ph")) {
				Locale mLocale = new Locale("tl", "PH");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			}  else if (lg.equals("fr")) {
				Locale mLocale = new Locale("fr", "CA");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			} else if (lg.equals("mn")) {
				Locale mLocale = new Locale("mn", "MN");
				LocaleList mLocaleList = new LocaleList(mLocale);
				LocaleList.setDefault(mLocaleList);
				config.setLocales(mLocaleList);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (lg.equals("en")) {
				config.setLocale(new Locale("en", "US"));
			} else if (lg.equals("zh")) {
				config.setLocale(new Locale("zh", "CN"));
			}else if (lg.equals("tw")) {
				config.setLocale(new Locale("zh", "TW"));
			} else if (lg.equals("es")) {
				config.setLocale(new Locale("es", "ES"));
			} else if (lg.equals("it")) {
				config.setLocale(new Locale("it", "IT"));
			} else if (lg.equals("ar")) {
				config.setLocale(new Locale("ar", "EG"));
			} else if (lg.equals("ko")) {
				config.setLocale(new Locale("ko", "KR"));
			}  else if (lg.equals("pt")) {
				config.setLocale(new Locale("pt", "PT"));
			} else if (lg.equals("ru")) {
				config.setLocale(new Locale("ru", "RU"));
			} else if (lg.equals("th")) {
				config.setLocale(new Locale("th", "TH"));
			} else if (lg.equals("vi")) {
				config.setLocale(new Locale("vi", "VN"));
			}  else if (lg.equals("uk")) {
				config.setLocale(new Locale("uk", "UA"));
			} else if (lg.equals("iw")) {
				config.setLocale(new Locale("iw", "IL"));
			} else if (lg.equals("hu")) {
				config.setLocale(new Locale("hu", "HU"));
			} else if (lg.equals("ka")) {
				config.setLocale(new Locale("ka", "GE"));
			} else if (lg.equals("tr")) {
				config.setLocale(new Locale("tr", "TR"));
			} else if (lg.equals("in")) {
				config.setLocale(new Locale("id", "ID"));
			} else if (lg.equals("ms")) {
				config.setLocale(new Locale("ms", "MY"));
			} else if (lg.equals("ph")) {
				config.setLocale(new Locale("tl", "PH"));
			} else if (lg.equals("fr")) {
				config.setLocale(new Locale("fr", "CA"));
			} else if (lg.equals("mn")) {
				config.setLocale(new Locale("mn", "MN"));
			}
		} else {
			if (lg.equals("en")) {
				config.locale = new Locale("en", "US");
			} else if (lg.equals("zh")) {
				config.locale = new Locale("zh", "CN");
			} else if (lg.equals("tw")) {
				config.locale = new Locale("zh", "TW");
			} else if (lg.equals("es")) {
				config.locale = new Locale("es", "ES");
			} else if (lg.equals("it")) {
				config.locale = new Locale("it", "IT");
			} else if (lg.equals("ar")) {
				config.locale = new Locale("ar", "EG");
			} else if (lg.equals("ko")) {
				config.locale = new Locale("ko", "KR");
			} else if (lg.equals("pt")) {
				config.locale = new Locale("pt", "PT");
			} else if (lg.equals("ru")) {
				config.locale = new Locale("ru", "RU");
			} else if (lg.equals("th")) {
				config.locale = new Locale("th", "TH");
			} else if (lg.equals("vi")) {
				config.locale = new Locale("vi", "VN");
			} else if (lg.equals("uk")) {
				config.locale = new Locale("uk", "UA");
			}else if (lg.equals("iw")) {
				config.locale = new Locale("iw", "IL");
			} else if (lg.equals("hu")) {
				config.locale = new Locale("hu", "HU");
			} else if (lg.equals("ka")) {
				config.locale = new Locale("ka", "GE");
			} else if (lg.equals("tr")) {
				config.locale = new Locale("tr", "TR");
			} else if (lg.equals("in")) {
				config.locale = new Locale("id", "ID");
			}else if (lg.equals("ms")) {
				config.locale = new Locale("ms", "MY");
			}else if (lg.equals("ph")) {
				config.locale = new Locale("tl", "PH");
			}else if (lg.equals("fr")) {
				config.locale = new Locale("fr", "CA");
			} else if (lg.equals("mn")) {
				config.locale = new Locale("mn", "MN");
			}
		}
		// The new locale is applied to this Resources object; the restart below is what
		// re-inflates the layout with the new strings.
		resources.updateConfiguration(config, dm);
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so the fresh LoginActivity
		// is the only activity left in it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 判断数据库是否存在并是否有数据
	 * */
	private boolean checkDbData(String tableName) {
		// Returns true whenever querying tableName succeeds, whether or not it has rows. It
		// returns false only when an exception occurs, for example when the table has not been
		// created yet; changeLanguage uses that false to create the table.
		boolean isClosed = true;
		SQLiteDatabase db = null;
		try {
			db = this.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
			db.disableWriteAheadLogging();
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				// Steps the cursor through the remaining rows without reading any of them.
				while (cursor.moveToNext()) {
				}
				if (cursor != null && (!cursor.isClosed())) {
					cursor.close();
				}
				db.close();
				isClosed = true;
			} else {
				// 没有内容的数据库
				if (cursor != null && (!cursor.isClosed())) {
					cursor.close();
				}
				db.close();
			}
		} catch (Exception e) {
			Log.e("Exceptiondb", "读写错误");
			if (db != null) {
				db.close();
			}
			isClosed = false;
		}
		return isClosed;
	}

	/**
	 * 切换语言
	 * */
	private void changeLanguage(String lg) {
		// A true result means CollTbl can be queried. The new code is inserted when the table is
		// empty; otherwise the update statement overwrites lgState in every row.
		if (checkDbData("CollTbl")) {
			SQLiteDatabase db = this.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
			Cursor cursor = db.query("CollTbl", null, null, null, null, null, null);
			if (!cursor.moveToFirst()) {
				// 当表中没有数据的时候
				ContentValues cv = new ContentValues();
				cv.put("lgState", lg);
				db.insert("CollTbl", null, cv);
			} else {
				// 当表中已经存在数据的时候，更新表
				db.execSQL("update CollTbl set lgState=?", new Object[] { lg });
			}
			cursor.close();
			db.close();
		} else {// 新建表并写入数据
			// The query failed, so the table is created first and then receives its first row.
			SQLiteDatabase db = this.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
			String messDB = " create table  CollTbl(_id integer primary key autoincrement,lgState text)";
			db.execSQL(messDB);
			ContentValues cv = new ContentValues();
			cv.put("lgState", lg);
			db.insert("CollTbl", null, cv);
			db.close();
		}
		// Only "zh" and "tw" clear the English flag; handleCheckUpdate reads the flag to choose
		// the English or Chinese release notes.
		if (lg.equals("zh") || lg.equals("tw")) {
			getParam.setEnglishState(false);
		} else {
			getParam.setEnglishState(true);
		}
		// switchLanguage finishes this activity, so it has to be the last step.
		switchLanguage(lg);
	}

	/**
	 * 下内容菜单
	 * */
	private void show() {
		bottomDialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_language, null);
		bottomDialog.setContentView(contentView);

		ListView list_lg = (ListView) contentView.findViewById(R.id.list_lg);
		// The order of this list must match the switch in onItemClick. For example, position 16
		// (indonesia) calls changeLanguage("in"), which switchLanguage turns into Locale id_ID.
		List<String> lgs = new ArrayList<>();
			lgs.clear();
			lgs.add(getResources().getString(R.string.chinese));
			lgs.add(getResources().getString(R.string.chinese_complex));
			lgs.add(getResources().getString(R.string.english));
			lgs.add(getResources().getString(R.string.russian));
			lgs.add(getResources().getString(R.string.italy));
			lgs.add(getResources().getString(R.string.ukraine));
			lgs.add(getResources().getString(R.string.korean));
			lgs.add(getResources().getString(R.string.spain));
			lgs.add(getResources().getString(R.string.portugal));
			lgs.add(getResources().getString(R.string.vietnamese));
			lgs.add(getResources().getString(R.string.thai));
			lgs.add(getResources().getString(R.string.arabic));
			lgs.add(getResources().getString(R.string.hebrew));
			lgs.add(getResources().getString(R.string.hungarian));
			lgs.add(getResources().getString(R.string.georgia));
			lgs.add(getResources().getString(R.string.turkey));
			lgs.add(getResources().getString(R.string.indonesia));
			lgs.add(getResources().getString(R.string.philippines));
			lgs.add(getResources().getString(R.string.malaysia));
			lgs.add(getResources().getString(R.string.french));
			lgs.add(getResources().getString(R.string.Mongolian));

		 LanguageListAdapter mAdapter = new LanguageListAdapter(this, lgs);
		list_lg.setAdapter(mAdapter);

		list_lg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before changeLanguage, because that call finishes and
				// restarts the activity.
				bottomDialog.dismiss();
				switch (position) {
				case 0:
					changeLanguage("zh");
					break;
				case 1:
					changeLanguage("tw");
					break;
				case 2:
					changeLanguage("en");
					break;
				case 3:
					changeLanguage("ru");
					break;
				case 4:
					changeLanguage("it");
					break;
					case 5:
						changeLanguage("uk");
						break;
					case 6:
						changeLanguage("ko");
						break;
					case 7:
						changeLanguage("es");
						break;
					case 8:
						changeLanguage("pt");
						break;
					case 9:
						changeLanguage("vi");
						break;
					case 10:
						changeLanguage("th");
						break;
					case 11:
						changeLanguage("ar");
						break;
					case 12:
						changeLanguage("iw");
						break;
					case 13:
						changeLanguage("hu");
						break;
					case 14:
						changeLanguage("ka");
						break;
					case 15:
						changeLanguage("tr");
						break;
					case 16:
						changeLanguage("in");
						break;

					case 17:
						changeLanguage("ph");
						break;
					case 18:
						changeLanguage("ms");
						break;
					case 19:
						changeLanguage("fr");
						break;
					case 20:
						changeLanguage("mn");
						break;
				}
			}
		});
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		// The dialog is made 16dp narrower than the screen and lifted 8dp from the bottom edge;
		// the window is then anchored to the bottom with a slide animation.
		layoutParams.width = (getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16));
		layoutParams.bottomMargin = DensityUtil.dp2px(this, 8);
		contentView.setLayoutParams(layoutParams);
		bottomDialog.setCanceledOnTouchOutside(true);
		Window window = bottomDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.BottomDialog_Animation);
		bottomDialog.show();
	}

	/**
	 * 权限相关
	 */
	private void initPermission() {
		// mPermissionList is rebuilt on each call and holds only the permissions not yet granted.
		mPermissionList.clear();//清空没有通过的权限
		//逐个判断你要的权限是否已经通过
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);//添加还未授予的权限
			}
		}
		//申请权限
		if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
			// The whole permissions array is requested, not just mPermissionList; the list only
			// decides whether to ask at all.
			ActivityCompat.requestPermissions(this,permissions,mRequestCode);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Denials are only logged; nothing here blocks login when a permission is refused.
		if (mRequestCode == requestCode) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//-1 拒绝 0 赞同
					Log.e(TAG,"Add Permissions fail");
				}
			}
		}
	}

	/**
	 * 检查是否已同意隐私协议
	 */
	private void check() {
		// The version code is captured here so that either privacy button can save it.
		currentVersionCode = AppUtil.getAppVersionCode(this);
		isCheckPrivacy = SPUtil.getBoolean(this, SP_PRIVACY, false);
		// The dialog appears on every start until the user taps agree, which stores true under
		// SP_PRIVACY.
		if (isCheckPrivacy == false) {
			showPrivacy();
		}
	}

	private void showPrivacy() {
		// Any system language other than "zh" gets the non-Chinese strings for the buttons, the
		// note and the tips.
		String str = AppUtil.getSystemLanguage();
		boolean isOtherLanguage = false;
		if (!str.equals("zh")) {
			isOtherLanguage = true;
		} else {
			isOtherLanguage = false;
		}

		final PrivacyDialog dialog = new PrivacyDialog(this);
		TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
		TextView btn_exit = dialog.findViewById(R.id.btn_exit);
		TextView btn_enter = dialog.findViewById(R.id.btn_enter);
		TextView tv_note = dialog.findViewById(R.id.tv_note);

		if (isOtherLanguage) {
			btn_exit.setText(getResources().getString(R.string.privacy_exit));
			btn_enter.setText(getResources().getString(R.string.privacy_agree));
			tv_note.setText(getResources().getString(R.string.users_note));
		} else {
			btn_exit.setText(getResources().getString(R.string.privacy_exit_chinese));
			btn_enter.setText(getResources().getString(R.string.privacy_agree_chinese));
			tv_note.setText(getResources().getString(R.string.users_note_chinese));
		}
		dialog.show();
		if (isOtherLanguage) {

			tips = getResources().getString(R.string.privacy_tips);
			key1 = getResources().getString(R.string.privacy_tips_key1);
			key2 = getResources().getString(R.string.privacy_tips_key2);
			// Locates each key phrase by indexOf, so that the spans below cover exactly the phrase
			// text inside tips.
			index1 = tips.indexOf(key1);
			index2 = tips.indexOf(key2);
		} else {
			tips = getResources().getString(R.string.privacy_tips_chinese);
			key1 = getResources().getString(R.string.privacy_tips_key1_chinese);
			key2 = getResources().getString(R.string.privacy_tips_key2_chinese);
			index1 = tips.indexOf(key1);
			index2 = tips.indexOf(key2);
		}

		SpannableString ss = new SpannableString(tips);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
		// Each key phrase gets a blue colour span, an 18dp size span (the second AbsoluteSizeSpan
		// argument true means dip) and a ClickableSpan. key1 opens TermsActivity and key2 opens
		// PrivacyPolicyActivity.
		ss.setSpan(colorSpan, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
		ss.setSpan(colorSpan1, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18, true);
		ss.setSpan(absoluteSizeSpan, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(18, true);
		ss.setSpan(absoluteSizeSpan1, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(LoginActivity.this, TermsActivity.class);
				startActivity(i);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Suppresses the default link underline, so only the colour and size set above
				// mark the phrase.
				ds.setUnderlineText(false);
			}
		};
		ss.setSpan(clickableSpan, index1, index1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent i = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
				startActivity(i);
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		ss.setSpan(clickableSpan1, index2, index2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// A transparent highlight avoids a coloured flash on tap, and LinkMovementMethod is
		// required for the ClickableSpans to receive taps.
		tv_privacy_tips.setHighlightColor(0x00000000);
		tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
		tv_privacy_tips.setText(ss);
		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog width is 80% of the display width, truncated to int; for example, a 1080px
		// display gives 864px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.getWindow().setAttributes(p); // 设置生效
		btn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Exit stores false and finishes this activity, so the privacy dialog appears
				// again on the next start.
				SPUtil.put(LoginActivity.this, SP_VERSION_CODE, Long.valueOf(currentVersionCode));
				SPUtil.put(LoginActivity.this, SP_PRIVACY, false);
				finish();
			}
		});

		btn_enter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Agree only stores true and closes the dialog, leaving the login screen in use.
				SPUtil.put(LoginActivity.this, SP_VERSION_CODE, Long.valueOf(currentVersionCode));
				SPUtil.put(LoginActivity.this, SP_PRIVACY, true);
			}
		});
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Any orientation requested through this method is replaced by portrait.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//固定竖屏
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 按返回键也回退到桌面
		// Back opens the home screen and finishes this activity, instead of returning to whatever
		// started it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public float getSizeInDp() {
		// With isBaseOnWidth false, AutoSize treats the screen height as 750 design dp and scales
		// this screen from that.
		return 750f;
	}

	@Override
	public boolean isBaseOnWidth() {
		return (false);
	}

	class SpinnerSelectedListenerLine implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 1 stores line type 0 and position 2 stores type 1. Position 0 writes
			// nothing, so the blank entry, including setSelection(0) from the address dialog,
			// keeps the current type.
			if (position == 1) {
				getParam.setTypeLine(0);
				getParam.setSharedPreferences(LoginActivity.this,"line", "0");
			} else if (position == 2) {
				getParam.setTypeLine(1);
				getParam.setSharedPreferences(LoginActivity.this,"line", "1");
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	class SpinnerSelectedListenerVer implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 stores "time" as "0" and sets the version flag to true; any other
			// position stores "1" and false. That flag selects both the token key and the login
			// version argument.
			if (position == 0) {
				getParam.setSharedPreferences(mContext, "time", "0");
				getParam.setUseVersionState(true);
			} else {
				getParam.setSharedPreferences(mContext, "time", "1");
				getParam.setUseVersionState(false);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	/**
	 * 注册蓝牙连接状态的广播接收器
	 */
	private void registerBoradcastReceiver() {
		// 注册蓝牙广播
		IntentFilter stateChangeFilter = new IntentFilter();
		// Listens for ACL link loss and link creation of any Bluetooth device.
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, stateChangeFilter);
	}
	//设置广播
	private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//蓝牙断开
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				// A disconnect posts what 0 and a connect posts what 1, so MyHandler updates the
				// shared flag and shows its toast on the main thread.
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
				//蓝牙连接
			} else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * 检查更新
	 */
	private void handleCheckUpdate(String backData) {
		// A null reply is ignored. Every one of the four keys must be present; a missing key
		// throws JSONException, which is caught and only printed, so no dialog appears.
		if (backData != null) {
			try {
				JSONObject jObject = new JSONObject(backData);
				int versionCode = jObject.getInt("versionCode");
				String versionName = jObject.getString("versionName");
				String cFunUpdate = jObject.getString("cFunUpdate");
				String eFunUpdate = jObject.getString("eFunUpdate");
				// updateList is static and shared. It is cleared, then refilled with the
				// CRLF-separated lines of eFunUpdate when the English flag is set, or of
				// cFunUpdate otherwise.
				ParmUtil.updateList.clear();
				if (getParam.getEnglishState()) {
					String[] updates = eFunUpdate.split("\r\n");
					for (int i = 0; i < updates.length; i++) {
						ParmUtil.updateList.add(updates[i]);
					}
				} else {
					String[] updates = cFunUpdate.split("\r\n");
					for (int i = 0; i < updates.length; i++) {
						ParmUtil.updateList.add(updates[i]);
					}
				}
				// The decision whether to show the upgrade dialog is delegated to CommonTool,
				// given the versionCode from the reply.
				boolean isNeedUpdate = getComm.isNeedUpdate(versionCode, this);
				if (isNeedUpdate) {
					if (ParmUtil.updateList != null) {
						String apkDes = "";
						// Each note line is followed by a blank line; for example, ["Fix A", "Fix
						// B"] becomes "Fix A\n\nFix B\n\n".
						for (int i = 0; i < ParmUtil.updateList.size(); i++) {
							String item = ParmUtil.updateList.get(i) + "\n";
							apkDes += item;
							apkDes += "\n";
						}
						ShowDialog(versionName, apkDes, "http://updates.example/app/wook/VivanCut1.apk");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 升级提示
	 */

	private void ShowDialog(String title, String content, final String url) {
		// The title is the update label followed by " V:" and versionName. The positive button
		// starts a DownloadTask for url; the negative button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(getString(R.string.tip_version_update) + " V:" + title).setMessage(content).setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DownloadTask task = new DownloadTask(LoginActivity.this); // AsyncTask调用
				task.execute(url);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 更新登录主界面
	 */
	private void handleLoginBackData(String backData) {
		// The loading dialog is closed first, so it goes away on every reply, including one that
		// is null or fails to parse.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		if (backData != null) {
			try {
				JSONObject json = new JSONObject(backData);
				int code = json.getInt("code");
				switch (code) {
				// Code 100 keeps the token, user and pass both in memory and in preferences, with
				// the token under "token" or "ytoken" per the version flag, then opens
				// ClassifyActivity and finishes.
				case 100:// 请求成功
					String token = json.getString("token");
					getParam.setToken(token);
					getParam.setUser(user);
					getParam.setPass(pass);
					getParam.setSharedPreferences(mContext, "user", user);
					getParam.setSharedPreferences(mContext, "pass", pass);
					if (getParam.getUseVersionState()) {
						getParam.setSharedPreferences(mContext, "token", getParam.getToken());
					} else {
						getParam.setSharedPreferences(mContext, "ytoken", getParam.getToken());
					}
					startActivity(new Intent(this, ClassifyActivity.class));
					finish();
					break;
				case 107:// 请求错误
					// Code 107 hands errorCode to ServerReturnErrorUtil to show the message. Any
					// other code closes the dialog and shows nothing.
					int errCode = json.getInt("errorCode");
					showError.showError(errCode);
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	private void validateAppStatus() {
		// A missing manager or a status of -1 both lead to protectApp. A status of 1 initialises
		// the language state. Any other value does nothing.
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

	private void protectApp() {
		// 应用被干掉了，还原数据
		// 结束任务
		AppManager.getAppManager().finishAllActivity();
		// 重启app入口SplashActivity
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isInpage = false;
		AppManager.getAppManager().finishActivity(this);
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog = null;
		}
		if (stateChangeReceiver!=null) {
			// Undoes the registration made in onCreate by registerBoradcastReceiver.
			unregisterReceiver(stateChangeReceiver);
		}
		if (mHandler!=null) {
			// Passing null removes every pending message and callback, so no queued reply reaches
			// this activity after it is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The class is static and refers to the activity through a WeakReference, so queued messages
	 * do not keep a finished activity alive. It is built in onCreate with no Looper argument, so
	 * it runs on the main thread.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Holds the payload of the last message that carried one (cases 6, 1000 and 1010).
		 */
		private String backData = null;
		private WeakReference<LoginActivity> mWeakReference;

		public MyHandler(LoginActivity activity) {
			mWeakReference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mWeakReference.get() == null) {
				return;
			}
			LoginActivity activity = mWeakReference.get();
			// While isInpage is false, only 1000, 1020, 1022 and 1023 get through. For example, a
			// Bluetooth message (0 or 1) or an update reply (1010) arriving after onStop is
			// dropped, and so ParmUtil.isConnectBle is not updated either.
			if (activity != null && activity.isInpage == false && msg.what != 1000 && msg.what != 1020
					&& msg.what != 1022 && msg.what != 1023) {
				return;
			}
			if (activity != null) {
				switch (msg.what) {
				case 1://蓝牙连接
					ParmUtil.isConnectBle = true;
					activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
					break;
				case 0://蓝牙断开
					ParmUtil.isConnectBle = false;
					activity.getComm.showText(activity.getString(R.string.tip_ble_close));
					break;
				case 6:
					backData = (String) msg.obj;
					// Message 6 reacts only to the exact payload "BREAK;", clearing the Wi-Fi
					// flag; any other payload is ignored.
					if (backData.equals("BREAK;")) {
						ParmUtil.isConnectWifi = false;
						activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
					}
					break;
				case 1010:
					backData = (String) msg.obj;
					activity.handleCheckUpdate(backData);
					break;
				case 1000:
					backData = (String) msg.obj;
					Log.e("login", "backData received");
					activity.handleLoginBackData(backData);
					break;
				case 1020:// 登录失败
					// Messages 1020, 1022 and 1023 each close the loading dialog opened by the
					// login tap and show their own error toast.
					if (activity.proDialog != null && activity.proDialog.isShowing()) {
						activity.proDialog.dismiss();
					}
					activity.getComm.showText(activity.getString(R.string.error_login_fails));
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
				default:
					break;
				}
			}
		}
	}
}
