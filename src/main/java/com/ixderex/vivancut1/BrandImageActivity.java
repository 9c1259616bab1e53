/*
 * Shows the brands of one product category in a letter-indexed grid, with an optional header grid
 * of hot brands, and opens the model screens for whichever brand or model the user picks. Brand
 * rows come from a bundled SQLite file, which is copied from the assets into the database
 * directory when missing, and are read on a worker thread under databaseLock. Worker threads,
 * OkHttp callbacks and the Bluetooth receiver never touch views directly; they send numbered
 * messages to MyHandler, which runs on the main thread and ignores messages while the screen is
 * stopped. The selected category, brand and model are written into the shared getParam object
 * rather than into intent extras, so every choice must be stored there before the next activity
 * starts.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.adapter.SortAdapter;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.Base64Utils;
import com.ixderex.util.BrandSortModel;
import com.ixderex.util.CommonTool;
import com.ixderex.util.ConstantData;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.GlideApp;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.HeaderGridView;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.PinyinComparator;
import com.ixderex.view.PinyinUtils;
import com.ixderex.view.SideBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click listener for the back, search and history controls, and supplies the
 * screen-adaptation size through CustomAdapt.
 */
public class BrandImageActivity extends AppCompatActivity implements
		CustomAdapt, View.OnClickListener {

	/**
	 * Created in initParm on the main thread, so its handleMessage runs there no matter which
	 * thread sends the message.
	 */
	private MyHandler mHandler=null;
	private LinearLayout layout_back;
	private Button bt_search;
	/**
	 * Static holder for cross-screen selection state; initParm replaces it with a fresh instance
	 * on each creation, and the intents started here carry only one boolean extra, so the brand
	 * and model choice travel through this object.
	 */
	private static ParmUtil getParam = new ParmUtil();
	/**
	 * Scratch values overwritten row by row by the loader, the search thread and the history
	 * lookup; after a cursor loop they hold the last row read.
	 */
	private String brandChName = null , modelChName = null, getCatName=null,
			brandEnName=null,modelEnName=null,getClickName=null;
	private SortAdapter mainAdapter=null;
	/**
	 * Each map has the keys ItemImage and ItemText bound by initHeadView's SimpleAdapter; entry i
	 * belongs to the same brand as hotBrandNameList and hotBrandEnNameList at index i.
	 */
	private ArrayList<HashMap<String,String>> hotList = new ArrayList<HashMap<String,String>>();
	private CommonTool getComm=null;
	/**显示字母的TextView */
	private TextView dialog;
	private SideBar sideBar = null;
	private EditText ed_search;
	private TextView tv_show_type=null;
	private Context mContext=null;
	private Dialog proDialog=null;
	private Thread serachKeywordThread;
	private CustomEditTextPassDialog customDialog;

	/**显示排序品牌数据的网格视图 */
	private HeaderGridView sortListView;
	private ArrayList<String> hotBrandNameList = new ArrayList<String>();
	private ArrayList<String> hotBrandEnNameList = new ArrayList<String>();
	/**根据拼音来排列的品牌数据 */
	private List<BrandSortModel> SourceDateList ;

	private Thread getBrandDataThread;
	private String appPathstr=null;
	private int getNum=0;
	private int allGetNum=0;
	/**
	 * True from onResume until onStop; MyHandler drops every message while it is false, so results
	 * arriving after the user has left are discarded.
	 */
	private boolean isInpage=true;
	/**
	 * The three origin lists are parallel: index i in the Chinese, English and URL lists describes
	 * one cmf_brand row, and the click handlers rely on that alignment.
	 */
	private ArrayList<String> originBrandChNameList = new ArrayList<>();
	private ArrayList<String> originBrandEnNameList = new ArrayList<>();
	private ArrayList<String> originBrandUrlList = new ArrayList<>();
	/**
	 * Every database use in this class takes the write lock, so the load thread, the search thread
	 * and the history lookup open the file one at a time.
	 */
	private ReentrantReadWriteLock databaseLock = new ReentrantReadWriteLock();
	/**
	 * Filled by getAllKeyGroup on the main thread just before the search thread starts and read by
	 * that thread to widen the LIKE query.
	 */
	private String[] getKeyGroupStr=null;
	/**
	 * Distinct initial letters, plus "#" for other initials, collected by filledData and handed to
	 * the side bar when message 7 arrives.
	 */
	private ArrayList<String> indexString= new ArrayList<>();
	/**
	 * Set on the first grid tap and cleared in onResume, so a quick second tap cannot start the
	 * next screen twice.
	 */
	private boolean isClickItem=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, and initParm has to run before
		// initState because the loader thread needs mHandler and getComm.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// This call replaces the mode set on the line above, so the keyboard starts hidden and the
		// window resizes for it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration lets protectApp close every tracked activity at once; onDestroy removes
		// this one again.
		AppManager.getAppManager().addActivity(BrandImageActivity.this);
		// May finish this activity and open the splash screen when the app state is lost, before
		// any layout is set.
		validateAppStatus();
		setContentView(R.layout.activity_brand);
		initParm();
		initView();
		initState();
		registerBoradcastReceiver();
	}
	
	private void initParm() {
		// Internal files directory; the history file and the downloaded model files under its data
		// folder are resolved from here.
		appPathstr = this.getFilesDir().toString();
		CrashHandler.getInstance().init(getApplicationContext(), this);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);// 状态栏状态
		StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
		getParam=new ParmUtil();
		// The handler holds only a weak reference to this activity, so pending messages do not
		// keep a destroyed screen alive.
		mHandler=new MyHandler(this);
		mContext = getApplicationContext();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		isClickItem=false;
		isInpage=true;
		// Restores the grid position stored when a brand was tapped, so returning from the model
		// list lands near that brand.
		sortListView.setSelection(getParam.brandPosition);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isInpage=false;
	}
	
	private void initView() {
		bt_search = (Button) findViewById(R.id.bt_search);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		ed_search=(EditText) findViewById(R.id.search_text);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (HeaderGridView) findViewById(R.id.grid_brand);
		tv_show_type = (TextView) findViewById(R.id.tv_show_type);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		findViewById(R.id.bt_history).setOnClickListener(this);
	}
	
	private void initState() {
		// Resets the history and search flags and empties the shared model lists, so results from
		// an earlier search or brand cannot show up on the next screen.
		getParam.isClickHistory=false;
		getParam.isSearchForBrand=false;
		getParam.isClickHistory=false;
		getParam.getModelDataOriginList().clear();
		getParam.getModelEnDataOriginList().clear();
		getParam.getModelXSizeOriginList().clear();
		getParam.getModelYSizeOriginList().clear();
		getParam.getModelTimeOriginList().clear();
		getParam.getModelDataShowList().clear();
		getParam.getModelSortOriginList().clear();
		getParam.getModelGradeOriginList().clear();
		// The category to list and its display label come from getParam, set by the screen that
		// opened this one.
		getClickName=getParam.catShowName;
		getCatName = getParam.catName;
		tv_show_type.setText(getClickName);
		getParam.setTypeModel(1);
		getComm.hideInput();
		// Starts the asynchronous load; the grid is filled later by message 7.
		getBrandDataInDatabase();
	}
	
	/**
	 * Linear scan with equals, stopping at the first match; a null brandName throws because equals
	 * is called on it.
	 */
	private boolean checkNameInList(String brandName,ArrayList<String> list){
		boolean isInList=false;
		for(String name:list){
			if(brandName.equals(name)) {
				isInList=true;
				break;
			}
		}
		return isInList;
	}
	
	/**
	 * With isNew true, the asset database is copied over the local file unconditionally; with
	 * false, older database files are deleted and the asset is copied only when the local file
	 * does not exist yet.
	 */
	private void getDbLocalData(boolean isNew) {
		if(isNew){//加载asset目录下数据库
			String dbPath = getDatabasePath("zxData1.db").getPath();
			try (InputStream dbItputStream = getApplicationContext().getAssets().open("zxData1.db");
			     FileOutputStream localFileOutputStream = new FileOutputStream(dbPath)) {
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				byte arrayOfByte[] = new byte[1024];
				int offset = 0;
				while ((offset = dbItputStream.read(arrayOfByte)) > 0) {
					localFileOutputStream.write(arrayOfByte, 0, offset);
				}
				localFileOutputStream.flush();
				localFileOutputStream.close();
				dbItputStream.close();
				Log.e("classify db==","重写入完毕");
			} catch (IOException e) {
				Log.e("error==",e.toString());
				// A failed copy deletes the partial file so the next load copies again instead of
				// opening a truncated database.
				new File(dbPath).delete();
			}
		}else {//删除旧版数据库重新加载asset目录下数据库
			// Removes database files under older names so only the current file stays on the
			// device.
			String www = getDatabasePath("AllfilmData.db").getPath();
			File newFile=new File(www);
			if(newFile.exists())
				newFile.delete();
			
			www = getDatabasePath("filmData.db").getPath();
			newFile=new File(www);
			if(newFile.exists())
				newFile.delete();
			
			www = getDatabasePath("zxData.db").getPath();
			newFile=new File(www);
			if(newFile.exists())
				newFile.delete();
			
			String dbPath = getDatabasePath("zxData1.db").getPath();
			boolean isExists=false;
			newFile=new File(dbPath);
			isExists=newFile.exists();
			
			// Keeping an existing file means this path runs on every load without recopying the
			// asset.
			if(!isExists) {
				try (InputStream dbItputStream = getApplicationContext().getAssets().open("zxData1.db");
				     FileOutputStream localFileOutputStream = new FileOutputStream(dbPath)) {
					byte arrayOfByte[] = new byte[1024];
					int offset = 0;
					while ((offset = dbItputStream.read(arrayOfByte)) > 0) {
						localFileOutputStream.write(arrayOfByte, 0, offset);
					}
					localFileOutputStream.flush();
					localFileOutputStream.close();
					dbItputStream.close();
					Log.e("classify db==","写入完毕");
				} catch (IOException e) {
					Log.e("error==",e.toString());
					new File(dbPath).delete();
				}
			}
		}
	}

	/**
	 * 获取主分类品牌数据
	 */
	private void getBrandDataInDatabase() {
		// Clearing first keeps repeated loads from appending duplicate brands to the parallel
		// lists.
		originBrandChNameList.clear();
		originBrandEnNameList.clear();
		originBrandUrlList.clear();
		indexString.clear();
		// Shown on the main thread before the worker starts; the worker's finally block cancels it
		// on every path.
		proDialog = LoadingDialog.getLoadingDialog(BrandImageActivity.this, getString(R.string.tip_resource_loading), true);
		proDialog.show();
		getBrandDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = null;
				// Runs before the lock is taken, so the file exists by the time
				// openOrCreateDatabase is called.
				getDbLocalData(false);
				try {
					databaseLock.writeLock().lock();
					db = openOrCreateDatabase("zxData1.db",
							Context.MODE_PRIVATE, null);
					db.disableWriteAheadLogging();
					Cursor cursor = db.rawQuery(
							"select * from cmf_brand where catName = ?", new String[]{String.valueOf(getCatName)});
					// With no rows, message 7 is never sent and the grid stays empty.
					if (cursor.moveToFirst()) {
						do {
							brandChName = cursor.getString(cursor.getColumnIndex("brandChName"));
							brandEnName = cursor.getString(cursor.getColumnIndex("brandEnName"));
							originBrandChNameList.add(brandChName);
							originBrandEnNameList.add(brandEnName);
						} while (cursor.moveToNext());
						if (cursor != null && !cursor.isClosed())
							cursor.close();
						if(originBrandChNameList!=null&&
								originBrandChNameList.size()>0) {
							// getBrandUrlList returns one URL per name, so the size check below
							// holds whenever names were read.
							originBrandUrlList= getBrandUrlList(originBrandChNameList);
							if(originBrandUrlList!=null&&
									originBrandUrlList.size()>0&&
									originBrandUrlList.size()==originBrandChNameList.size()){
								// The sorted list is built from English or Chinese names depending
								// on the language state, matching the list that message 7 later
								// passes to addDataToView.
								if(getParam.getEnglishState()) {
									if(originBrandEnNameList!=null&&originBrandEnNameList.size()>0) {
										SourceDateList=filledData(originBrandEnNameList);
										Collections.sort(SourceDateList, new PinyinComparator());
									}
								}else {
									if(originBrandChNameList!=null&&originBrandChNameList.size()>0) {
										SourceDateList=filledData(originBrandChNameList);
										Collections.sort(SourceDateList, new PinyinComparator());
									}
								}
							}
							// Message 7 makes the main thread set the side bar index and fill the
							// grid from the lists filled here.
							Message getMessage = new Message();
							getMessage.what = 7;
							mHandler.sendMessage(getMessage);
						}
					}else {
						if (cursor != null && !cursor.isClosed())
							cursor.close();
						if (proDialog != null && proDialog.isShowing())
							proDialog.cancel();
					}
				} catch (SQLiteDatabaseLockedException e) {
					Log.e("error", e.toString());
					getDbLocalData(true);
				} catch (Exception e) {
					Log.e("error", e.toString());
					getDbLocalData(true);
				} finally {
					if (db != null)
						db.close();
					databaseLock.writeLock().unlock();
					if (proDialog != null && proDialog.isShowing())
						proDialog.cancel();
					if (getBrandDataThread != null) {
						getBrandDataThread.interrupt();
						getBrandDataThread = null;
					}
				}
			}
		});
		getBrandDataThread.start();

	}
	
	/**
	 * 获取品牌无接口url
	 */
	private ArrayList<String> getBrandUrlList(List<String> brandChList) {
		String url = null;
		ArrayList<String> brandUrlList = new ArrayList<>();
		brandUrlList.clear();
		for(int i=0;i<brandChList.size();i++) {
			String brandName=brandChList.get(i);
			if (getParam.getTypeLine() == 0) {
				url = "https://console.line-a.example/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
			} else if (getParam.getTypeLine() == 1) {
				url = "https://console.line-b.example/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
			} else {
				url = getParam.getInputServerAddress()
						+ "/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
			}
			brandUrlList.add(url);
		}
		return brandUrlList;
	}

	/**
	 * 获取品牌无接口url
	 */
	private String getBrandUrl(String item,ArrayList<String> brandChList) {
		String url = "";
		for(int i=0;i<brandChList.size();i++) {
			String brandName=brandChList.get(i);
			if(item.equals(brandName)) {
				if (getParam.getTypeLine() == 0) {
					url = "https://console.line-a.example/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
				} else if (getParam.getTypeLine() == 1) {
					url = "https://console.line-b.example/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
				} else {
					url = getParam.getInputServerAddress()
							+ "/appapi/v1.image/getBrandLogoV2?brand=" + brandName;
				}
				break;
			}
		}
		return url;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.bt_search:
			searchKeyword();
			break;
		case R.id.bt_history:
			showRecordDialog();
			break;
		}
	}

	private void showRecordDialog() {
		// The flags are set before the dialog opens; the clear and cancel buttons reset them
		// again.
		getParam.isBackBrand=true;
		getParam.isClickHistory=true;
		getParam.isSearchForBrand=false;
		if(getParam.getCutHistoryRecode()!=null&&
				getParam.getCutHistoryRecode().size()>0) {		
			// Entries come from getParam's history with the last element removed by
			// removeListLast.
			final String[] protocolItems = getParam.removeListLast(getParam.getCutHistoryRecode()).toArray(
					new String[getParam.removeListLast(getParam.getCutHistoryRecode()).size()]);			
			AlertDialog recordDialog=new AlertDialog.Builder(this)				
			.setTitle(getString(R.string.cut_record))
			.setNegativeButton(getString(R.string.clear_record),new DialogInterface.OnClickListener(){
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the history file in the app files directory as well as the
							// in-memory list.
							getParam.deleteFile(appPathstr,"history");
							getParam.getCutHistoryRecode().clear();
							getParam.isClickHistory=false;
							getParam.isBackBrand=false;
						}
	
					}
			).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							getParam.isClickHistory=false;
							getParam.isBackBrand=false;
						}
					}
			).setItems(protocolItems,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								getParam.isBackBrand=true;
								// Entries have the form model<brand>; for example, "X20<中文 Brand>"
								// gives the model "X20" and the brand text "中文 Brand". An entry
								// missing either marker throws here and is handled by the outer
								// catch, so the tap does nothing.
								String tempString=protocolItems[which].substring(protocolItems[which].indexOf("<")+1,protocolItems[which].indexOf(">"));
								String getString=protocolItems[which];
								String modelName=getString.substring(0, getString.indexOf("<"));										
								boolean isLegal=false;
								// When the brand text has a space and its first word contains a
								// CJK character, the first word is taken as the Chinese name and
								// the rest as the English name; otherwise the whole text serves as
								// both.
								if(tempString.indexOf(" ")!=-1) {
									String chineseStr=tempString.substring(0, tempString.indexOf(" "));
									if(isChinese(chineseStr)) {
										getParam.brandName=chineseStr;
										getParam.brandEnName = tempString.substring(tempString.indexOf(" ")+1,tempString.length());
									}else {
										getParam.brandName=tempString;
										getParam.brandEnName = tempString;
									}
								}else {
									getParam.brandName=tempString;
									getParam.brandEnName = tempString;
								}
								
								// This lookup runs on the main thread and holds the write lock, so
								// it waits while a load or search thread is using the database.
								SQLiteDatabase db = null;
								try{
									databaseLock.writeLock().lock();
									db = openOrCreateDatabase("zxData1.db",
											 SQLiteDatabase.OPEN_READWRITE, null);
									db.disableWriteAheadLogging();
									 // The model is matched by either its English or its Chinese
									 // name within the parsed brand.
									 Cursor cursor = db.rawQuery(
											 "select * from cmf_model where brandChName = ? and (modelEnName = ? or modelChName = ?)",
											 new String[]{getParam.brandName, modelName, modelName});
									 if (cursor.moveToFirst()) {
											do {
												modelChName = cursor.getString(cursor.getColumnIndex("modelChName"));																
												modelEnName = cursor.getString(cursor.getColumnIndex("modelEnName"));
												getCatName = cursor.getString(cursor.getColumnIndex("catName"));	
												// Display name follows the language state, while
												// modelName always keeps the Chinese name used in
												// the query string and the local file path.
												if(getParam.getEnglishState())
													getParam.modelShowName=modelEnName;
												else
													getParam.modelShowName=modelChName;
												getParam.catName=getCatName;
												getParam.modelName=modelChName;													
												getParam.modelSizeX = cursor.getString(cursor.getColumnIndex("sizeX"));
												getParam.modelSizeY = cursor.getString(cursor.getColumnIndex("sizeY"));
												getParam.modelTime =  cursor.getString(cursor.getColumnIndex("modelTime"));
												getParam.modelActualSize = cursor.getString(cursor.getColumnIndex("actualSize"));
												String url = null;
												if (getParam.getTypeLine() == 0) {
													url = "https://console.line-a.example/appapi/v1.image/getModelImageV2?";
												} else if (getParam.getTypeLine() == 1) {
													url = "https://console.line-b.example/appapi/v1.image/getModelImageV2?";
												} else {
													url = getParam.getInputServerAddress()
															+ "/appapi/v1.image/getModelImageV2?";
												}
												// Category, brand and model go into the query
												// without URL encoding, together with the user and
												// token from getParam.
												String thisParm = "cut=" + getParam.catName
														+ "&brand=" + getParam.brandName
														+ "&model=" + getParam.modelName
														+ "&user="+getParam.getUser()
														+ "&token="+getParam.getToken();
												// A literal plus sign in a query string decodes as a
												// space, so it is sent as %2b to keep names such as
												// "Pro+" intact.
												if(thisParm.indexOf("+")!=-1){
													thisParm=thisParm.replace("+","%2b");
												}
												// A model file already stored under the files
												// directory is used in place of the network URL.
												String localFilePath = getLocalFilePath(getParam.catName,
														getParam.brandName,getParam.modelName);
												if(localFilePath!=null) {
													getParam.modelUrl=localFilePath;
												}else {
													getParam.modelUrl=url+thisParm;
												}
												// 至少一条记录读取完成后视为有效
												isLegal=true;	
											} while (cursor.moveToNext());
											if (cursor != null && !cursor.isClosed())
												cursor.close();
										}else {
											if (cursor != null && !cursor.isClosed())
												cursor.close();
											 if (proDialog != null && proDialog.isShowing()) 
												 proDialog.cancel();
										}
								}catch (Exception e) {
									Log.e("error", e.toString()); 
								} finally {											
									if (proDialog != null && proDialog.isShowing()) 
										proDialog.cancel();
									if (db != null)
										db.close();
									databaseLock.writeLock().unlock();
									}
									// The screen is chosen from the Chinese model name of the last
									// row read; with no row, only a tip is shown.
									if(isLegal){
										isFilmType(modelChName);
									}else
										getComm.showText(getString(R.string.show_tip1));
							}catch(Exception e){
									e.printStackTrace();
								}
						}
					}
			).show();	
			//修改宽高
			DisplayMetrics dm=new DisplayMetrics();
			// The dialog is resized to 75% of the screen in each direction; a 1080 by 1920 screen
			// gives 810 by 1440 pixels.
			getWindowManager().getDefaultDisplay().getMetrics(dm);//将屏幕的宽高赋值给dm
			int width=dm.widthPixels;
			int height=dm.heightPixels;
			WindowManager.LayoutParams params=recordDialog.getWindow().getAttributes();
			params.width=(int)(width*0.75);
			params.height=(int)(height*0.75);
			recordDialog.getWindow().setAttributes(params);
			
			// AlertDialog creates its buttons in show, so the positive button can only be styled
			// after the dialog is shown.
			Button getButton=recordDialog.getButton(AlertDialog.BUTTON_POSITIVE);	
			getButton.setHeight(65);
			getButton.setTextColor(getResources().getColor(R.color.colorTest2));
		}
		else{
			getComm.showText(getString(R.string.no_record));
		}
	}
	
	/**
	 * Builds root/data/cat/brand/model, with each segment Base64-encoded and every "/" replaced by
	 * "_" so that an encoded name cannot add directory levels; returns null when that file does
	 * not exist.
	 */
	private String getLocalFilePath(String cat,String brand, String model) {
		String root_path = appPathstr+"/data/";
		String getCat = Base64Utils.encodeToString2(cat);
		if(getCat.contains("/")) {
			getCat=getCat.replace("/","_");
		}
		String getBrand = Base64Utils.encodeToString2(brand);
		if(getBrand.contains("/")) {
			getBrand=getBrand.replace("/","_");
		}
		String getModel = Base64Utils.encodeToString2(model);
		if(getModel.contains("/")) {
			getModel=getModel.replace("/","_");
		}
		String path = root_path+getCat+"/"+getBrand+"/"+getModel;
		boolean fileIsExists=new File(path).exists();
		if(fileIsExists){		
			return path;
		}else {
			Log.e("umexists=",path);
			return null; 
		}	
	}
	
	/**
	 * Picks the cutting screen and type from markers in the model name, tested in order: "-A" or
	 * "-D" gives type 1, "-B" type 2, "-C" type 3, and anything else type 1. A name like "X-B"
	 * opens the type 2 screen, but a name holding both "-A" and "-B" gets type 1 because that test
	 * comes first.
	 */
	private void isFilmType(String modelFullName) {
		if(modelFullName.lastIndexOf("-A")!= -1||
				modelFullName.lastIndexOf("-D")!=-1) {
			getParam.setTypeModel(1);
			Intent intent = new Intent(BrandImageActivity.this,OtherFilmCuttingActivity.class);
			startActivity(intent);
		}else if(modelFullName.lastIndexOf("-B")!= -1) {
			getParam.setTypeModel(2);
			Intent intent = new Intent(BrandImageActivity.this,BackFilmCuttingActivity.class);
			startActivity(intent);
		}else if(modelFullName.lastIndexOf("-C")!= -1) {
			getParam.setTypeModel(3);
			Intent intent = new Intent(BrandImageActivity.this,TearingFoilCuttingActivity.class);
			startActivity(intent);
		}else {
			getParam.setTypeModel(1);
			Intent intent = new Intent(BrandImageActivity.this,OtherFilmCuttingActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Returns true as soon as one character lies in the CJK range tested by isChinese(char); null,
	 * empty or CJK-free text returns false, so "中文 Brand" gives true and "Brand" gives false.
	 */
	public boolean isChinese(String paramString) {
        if (paramString == null)
            return false;
        char[] arrayOfChar = paramString.toCharArray();
        int i = arrayOfChar.length;
        for (int j = 0;; j++) {
            if (j >= i)
                return false;
            if (isChinese(arrayOfChar[j]))
                return true;
        }
    }

	/**
	 * 搜索关键字
	 */
	private void searchKeyword(){
		// Surrounding spaces are trimmed, so input made only of spaces counts as empty and shows
		// the empty-input tip.
		final String keyword=ed_search.getText().toString().trim();
		if(keyword!=null&&keyword.length()>0){
			// Splitting happens on the main thread before the worker starts, so getKeyGroupStr is
			// ready when the query is built.
			getKeyGroupStr=getAllKeyGroup(keyword);
			proDialog = LoadingDialog.getLoadingDialog(BrandImageActivity.this,getString(R.string.show_state34)+"...", false);
			proDialog.show();
			serachKeywordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean hasBrand = false;
					// A keyword equal to a whole brand name, ignoring case in either language,
					// opens that brand directly and skips the model search.
					if(originBrandEnNameList!=null&&originBrandChNameList!=null&&
					originBrandEnNameList.size()>0&&originBrandChNameList.size()>0) {
						for(int i=0;i<originBrandEnNameList.size();i++) {
							brandEnName=originBrandEnNameList.get(i);
							brandChName=originBrandChNameList.get(i);
							if(keyword.equalsIgnoreCase(brandEnName)||
									keyword.equalsIgnoreCase(brandChName)){
								hasBrand=true;
								if (proDialog != null && proDialog.isShowing())
									proDialog.cancel();
								 // Resetting the stored position makes the grid start at the top
								 // when the user returns from a searched brand.
								 getParam.brandPosition=0;	
								 getParam.isSearchForBrand=false;
								 if(getParam.getEnglishState())
									 getParam.brandShowName=brandEnName;
								 else
									 getParam.brandShowName=brandChName;
								 getParam.brandName=brandChName;
								 // A password brand shows a dialog, which needs the UI thread.
								 runOnUiThread(new Runnable() {
									 @Override
									 public void run() {
										 startImagePagerActivity(getParam.brandName);
									 }
								 });
								 break;
							}
						}
					}
					if(!hasBrand) {
						// The shared model lists are emptied before filling so the list screen
						// sees only this search's hits, and message 8 can test their size.
						getParam.getModelDataOriginList().clear();
						getParam.getModelEnDataOriginList().clear();
						getParam.getModelXSizeOriginList().clear();
						getParam.getModelYSizeOriginList().clear();
						getParam.getModelTimeOriginList().clear();
						getParam.getModelSortOriginList().clear();
						getParam.getModelGradeOriginList().clear();
						getParam.getModelActualSizeOriginList().clear();
						SQLiteDatabase db = null;
						try {
							databaseLock.writeLock().lock();
							db = openOrCreateDatabase("zxData1.db",
									 SQLiteDatabase.OPEN_READWRITE, null);
							db.disableWriteAheadLogging();
							// Argument order matches the placeholders: the category first, then
							// one pair of %keyword% patterns for each OR'd pair of LIKE clauses.
							ArrayList<String> searchArgs = new ArrayList<>();
							searchArgs.add(String.valueOf(getParam.catName));
							searchArgs.add("%"+keyword+"%");
							searchArgs.add("%"+keyword+"%");
							String searchStr = "modelChName like ? or modelEnName like ?";
							// Each keyword variant that differs from the keyword adds a pair of
							// LIKE clauses; the loop stops at the first null entry of the group
							// array.
							if (getKeyGroupStr != null && getKeyGroupStr.length > 0) {
								String getPathStr=searchStr;
								for (int i = 0; i < getKeyGroupStr.length && getKeyGroupStr[i] != null; i++) {
									if (!keyword.equals(getKeyGroupStr[i])) {
										getPathStr=getPathStr+ " or modelChName like ? or modelEnName like ?";
										searchArgs.add("%"+getKeyGroupStr[i]+"%");
										searchArgs.add("%"+getKeyGroupStr[i]+"%");
									}
								}
								searchStr=getPathStr;
							}
							Cursor cursor = db.rawQuery(
									"select * from cmf_model where catName = ? and +("+searchStr+")",
									searchArgs.toArray(new String[0]));
							if (cursor.moveToFirst()) {
								do {
									modelChName = cursor.getString(cursor.getColumnIndex("modelChName"));																
									modelEnName = cursor.getString(cursor.getColumnIndex("modelEnName"));
									brandChName = cursor.getString(cursor.getColumnIndex("brandChName"));
									brandEnName = cursor.getString(cursor.getColumnIndex("brandEnName"));																		
									// Rows whose Chinese model name contains "-SKIN-" or "-skin-"
									// are skipped, and all the shared lists are appended together
									// so their indexes stay aligned.
									if(!modelChName.contains("-SKIN-")&&!modelChName.contains("-skin-")) {
										getParam.getModelEnDataOriginList().add(modelEnName+"<"+brandEnName+">");
										getParam.getModelDataOriginList().add(modelChName+"<"+brandChName+">");
										getParam.getModelXSizeOriginList().add(cursor.getString(cursor.getColumnIndex("sizeX")));
										getParam.getModelYSizeOriginList().add(cursor.getString(cursor.getColumnIndex("sizeY")));
										getParam.getModelTimeOriginList().add(cursor.getString(cursor.getColumnIndex("modelTime")));
										// A sort value that is not an integer throws here; the
										// catch below logs it, and the search ends with the rows
										// gathered up to that point.
										getParam.getModelSortOriginList().add(
												Integer.parseInt(
													cursor.getString(
														 cursor.getColumnIndex("sort"))));
										getParam.getModelGradeOriginList().add(cursor.getString(cursor.getColumnIndex("grade")));
										getParam.getModelActualSizeOriginList().add(cursor.getString(cursor.getColumnIndex("actualSize")));
									}
								} while (cursor.moveToNext());
								if (cursor != null && !cursor.isClosed())
									cursor.close();
							}else {
								if (cursor != null && !cursor.isClosed())
									cursor.close();
								 if (proDialog != null && proDialog.isShowing()) 
									 proDialog.cancel();		
							}
						}catch (SQLiteDatabaseLockedException e) {
							Log.e("error", e.toString());
						} catch (Exception e) {
							Log.e("error", e.toString());
						} finally {											
							if (db != null)
								db.close();
							databaseLock.writeLock().unlock();
							if (proDialog != null && proDialog.isShowing()) 
								proDialog.cancel();
							if (serachKeywordThread != null) {
								serachKeywordThread.interrupt();
								serachKeywordThread = null;
							}
						}
						Message getMessage=new Message();
						getMessage.what=8;
						mHandler.sendMessage(getMessage);
					}
				}
			});
			serachKeywordThread.start();
		}else
			getComm.showText(getString(R.string.tip_input_empty));
	}

	protected void hideInput() {
		// peekDecorView returns null before the window has a decor view, in which case there is
		// nothing to hide the keyboard from.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static synchronized String getVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and consumes the key; other keys take the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void registerBoradcastReceiver()
	{
		IntentFilter stateChangeFilter = new IntentFilter();
		// Bluetooth link-level connect and disconnect broadcasts become handler messages 1 and 0.
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		registerReceiver(stateChangeReceiver, stateChangeFilter);	
	}
    	
	private BroadcastReceiver stateChangeReceiver= new BroadcastReceiver(){  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  	        	
	        String actionString = intent.getAction();
	        // Only updates the shared connection flag and shows a toast, and only while the screen
	        // is in front, because the handler gates on isInpage.
	        if(actionString.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
	        	Message disConnectMessage=new Message();
				disConnectMessage.what=0;
				mHandler.sendMessage(disConnectMessage);
	        }else if(actionString.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
	        	Message disConnectMessage=new Message();
				disConnectMessage.what=1;
				mHandler.sendMessage(disConnectMessage);
	        }
	    }  
	}; 
    	
	   @Override  
	    public void setRequestedOrientation(int requestedOrientation) {  
	        //禁止横屏  
	        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	    }  
	   
    	/**
    	 * Splits long messages into 3072-character pieces for the log; for example, a
    	 * 7000-character message is logged as 3072, 3072 and 856 characters. A null or empty tag
    	 * or message logs nothing.
    	 */
    	public static void logE(String TAG,String msg){
    		if(TAG==null||TAG.length()==0||msg==null||msg.length()==0)
    			return;
    		int segmentSize = 3 * 1024;
    		long length = msg.length();
    		if (length <= segmentSize ) {// 长度小于等于限制直接打印
    			Log.e(TAG, msg);
    		}else {
    			while (msg.length() > segmentSize ) {// 循环分段打印日志
    				String logContent = msg.substring(0, segmentSize );
    				msg = msg.substring(segmentSize);
    				Log.e(TAG, logContent);
    			}
    			Log.e(TAG, msg);// 打印剩余日志
    		}
	    }
	    
	    /** 将sortListView装配到主界面  */
		@SuppressWarnings("deprecation")
		private void addDataToView(ArrayList<String> origenNameList,
								   ArrayList<String> urlList) {
			hotList.clear();
			hotBrandNameList.clear();
			hotBrandEnNameList.clear();
			// Each product type from 100 to 111 adds a header of hot brands from its own
			// ConstantData arrays; any other type adds no header.
			switch (getParam.getTypeProduct()) {
				case 100:
					for(int i=0;i<ConstantData.phoneHotImageUrl.length;i++) {
						// Uses the cached logo file when it exists on storage, otherwise the logo
						// URL; for a hot brand missing from the category's list, getBrandUrl
						// returns an empty string.
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.phoneHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists)
							hotItem.put("ItemImage", localBrandUrl);
						else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.phoneHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.phoneHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.phoneHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.phoneHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.phoneHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 101:
					for(int i=0;i<ConstantData.watchHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.watchHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists)
							hotItem.put("ItemImage", localBrandUrl);
						else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.watchHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.watchHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.watchHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.watchHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.watchHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 102:
					for(int i=0;i<ConstantData.ipadHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.ipadHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists)
							hotItem.put("ItemImage", localBrandUrl);
						else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.ipadHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.ipadHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.ipadHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.ipadHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.ipadHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 103:
					for(int i=0;i<ConstantData.cameraHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.cameraHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists)
							hotItem.put("ItemImage", localBrandUrl);
						else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.cameraHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.cameraHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.cameraHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.cameraHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.cameraHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 104:
					for(int i=0;i<ConstantData.carHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.carHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists)
							hotItem.put("ItemImage", localBrandUrl);
						else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.carHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.carHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.carHotShowNameC[i]);
						hotBrandNameList.add(ConstantData.carHotImageName[i]);
						hotBrandEnNameList.add(ConstantData.carHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 105:
					for(int i=0;i<ConstantData.otherHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.otherHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists) {
							Log.e("path==",localBrandUrl);
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.otherHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.otherHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.otherHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.otherHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.otherHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 106:
					for(int i=0;i<ConstantData.posHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.posHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();					
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.posHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.posHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.posHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.posHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.posHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 107:
					for(int i=0;i<ConstantData.ecigaretteHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.ecigaretteHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();	
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.ecigaretteHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.ecigaretteHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.ecigaretteHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.ecigaretteHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.ecigaretteHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 108:
					for(int i=0;i<ConstantData.pspHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.pspHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();	
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.pspHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.pspHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.pspHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.pspHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.pspHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 109:
					for(int i=0;i<ConstantData.computerHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.computerHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();	
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.computerHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.computerHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.computerHotShowNameC[i]);
							hotBrandNameList.add(ConstantData.computerHotImageName[i]);
							hotBrandEnNameList.add(ConstantData.computerHotShowName[i]);
						hotList.add(hotItem);		
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 110:
					for(int i=0;i<ConstantData.soundHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.soundHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();	
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.soundHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.soundHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.soumdHotShowNameC[i]);
						hotBrandNameList.add(ConstantData.soundHotImageName[i]);
						hotBrandEnNameList.add(ConstantData.soundHotShowName[i]);
						hotList.add(hotItem);
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				case 111:
					for(int i=0;i<ConstantData.earphoneHotImageUrl.length;i++) {
						String localBrandUrl=getLocalBrandUrl(getBrandUrl(ConstantData.earphoneHotImageName[i],originBrandChNameList));
						HashMap<String,String> hotItem = new HashMap<String,String>();
						File fileExists=new File(localBrandUrl);
						boolean isExists=fileExists.exists();
						if(isExists) {
							hotItem.put("ItemImage", localBrandUrl);
						}else
							hotItem.put("ItemImage", getBrandUrl(ConstantData.earphoneHotImageName[i],originBrandChNameList));
						if(getParam.getEnglishState())
							hotItem.put("ItemText", ConstantData.earphoneHotShowName[i]);
						else
							hotItem.put("ItemText", ConstantData.earphoneHotShowNameC[i]);
						hotBrandNameList.add(ConstantData.earphoneHotImageName[i]);
						hotBrandEnNameList.add(ConstantData.earphoneHotShowName[i]);
						hotList.add(hotItem);
					}
					//初始化网络图片数据
					sortListView.addHeaderView(initHeadView(hotList));
					break;
				default:
					break;
			}
			
			// A new adapter is made only when there are names; otherwise setMainData receives
			// whatever mainAdapter already holds.
			if(origenNameList!=null&&origenNameList.size()>0) {
				mainAdapter = new SortAdapter(BrandImageActivity.this,
						SourceDateList,origenNameList,urlList);
			}			
			setMainData(mainAdapter);
			
		}
	    
		private String getLocalBrandUrl(String originUrl) {
			// The file name is the Base64 of what remains after removing the first server's
			// prefix, plus ".png"; with other servers the whole URL is encoded.
			String temp=originUrl.replace("https://console.line-a.example/appapi/v1.image/getBrandLogoV2?brand=", "");
			temp=Base64Utils.encodeToString(temp)+".png";
			if(temp.contains("/")) {
				temp=temp.replace("/","_");
			}
			String path = "/sdcard/data/brand/"+temp;
			return path;
		}
		
		/** 初始化热、常门品牌Gridview headerview显示图片 */
		private View initHeadView(ArrayList<HashMap<String,String>> origenNameList) {//初始化网络图片        
	        LayoutInflater inflater = getLayoutInflater();
			View headView = inflater.inflate(R.layout.hot_head_view, null);
			GridView gridView = (GridView) headView.findViewById(R.id.gv_hot_brand);
			//生成适配器，数组===》ImageItem
			SimpleAdapter adapter = new SimpleAdapter(this,//
					origenNameList,//数据来源 
					R.layout.item_select_brand,//item_select_brand的XML实现
	               
		             //动态数组与ImageItem对应的子项        
		             new String[] {"ItemImage","ItemText"},           
		             
		             //ImageItem的XML文件里面的一个ImageView,一个TextView ID
		             new int[] {R.id.ItemImage,R.id.ItemText});
	        // Image slots are loaded through Glide from either a file path or a URL, with a
	        // placeholder until it arrives; returning false for other views lets SimpleAdapter set
	        // the text itself.
	        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	              
	          @Override
	          public boolean setViewValue(View view, Object data,
	                String textRepresentation) {
	                 if(view instanceof ImageView){
	                    ImageView iv = (ImageView) view;
	                    GlideApp.with(BrandImageActivity.this)
		               		 	.load(data.toString())
		               		 	.apply(new RequestOptions().placeholder(R.mipmap.no_preview)
						                		               .dontAnimate())
		               		 	.into(iv);
	                    return true;
	                 }
	                 else{
	                    return false;
	                 }	                    
	          }
	         });
		     gridView.setAdapter( adapter );
		     gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
					if(!isClickItem) {
						isClickItem=true;
						getParam.brandPosition=0;
						getParam.isSearchForBrand=false;
						// The header grid has its own adapter, so position indexes hotList and the
						// two hot name lists directly.
						getParam.brandShowName=hotList.get(position).get("ItemText");
						getParam.brandName=hotBrandNameList.get(position);
						getParam.brandEnName=hotBrandEnNameList.get(position);
						startImagePagerActivity(getParam.brandName);
					}
				}					
			});
	        return headView;
	    }
	    
		/**  将新的数据设置到网格视图 */
		private void setMainData(SortAdapter SortAdapter) {
			// Grid filling is the end of loading, so the loading dialog is closed here.
			if (proDialog != null && proDialog.isShowing())
				proDialog.cancel();		
			sortListView.setAdapter(SortAdapter);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
									if(!isClickItem) {
										isClickItem=true;
										getParam.isSearchForBrand=false;
										// The stored position is the grid position minus 3;
										// onResume passes it back to setSelection.
										getParam.brandPosition = position-3;
										TextView nameTxtView = view
												.findViewById(R.id.ItemText);
										// The tapped cell's text is matched against both name
										// lists, so the English and the Chinese display both
										// resolve to the same brand row.
										getParam.brandShowName = nameTxtView.getText().toString().trim();
										if(originBrandEnNameList!=null&&
												originBrandChNameList!=null&&
												originBrandEnNameList.size()==originBrandChNameList.size()) {
											for(int i=0;i<originBrandEnNameList.size();i++) {
												if(getParam.brandShowName.equals(originBrandEnNameList.get(i))||
														getParam.brandShowName.equals(originBrandChNameList.get(i))) {
													getParam.brandName=originBrandChNameList.get(i);
													getParam.brandEnName=originBrandEnNameList.get(i);
													Log.e("url==",originBrandUrlList.get(i));
													Log.e("brandName==",getParam.brandName);
													Log.e("brandEnName==",getParam.brandEnName);
													startImagePagerActivity(getParam.brandName);
													break;
												}
											}
										}
									}

								}

		      });
	
		}

		@Override
		public float getSizeInDp() {
			return 750 ;
		}

		@Override
		public boolean isBaseOnWidth() {
			return false;
		}
		
		/** 服务器返回passCode  */
		private void requestDataForUrl(String url,final int what) {
			try {
				OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
						.connectTimeout(15, TimeUnit.SECONDS)
						.readTimeout(15, TimeUnit.SECONDS)
						.writeTimeout(15, TimeUnit.SECONDS)
						.build();
				Request request = new Request.Builder()
						.url(url).get()
						.build();
				Call call = okHttpClient.newCall(request);
				call.enqueue(new Callback() {
				    @Override
				    public void onFailure(Call call, IOException e) {
				    	Log.e("error==",""+e.toString());
				    	// Failures are mapped to handler codes: a timeout to 1020, a refused
				    	// connection to 1023, and any other error to 1022.
				    	if(e instanceof SocketTimeoutException) {
							Message getError=new Message();
							getError.what=1020;
							mHandler.sendMessage(getError);
				    	}else if(e instanceof ConnectException) {
							Message getError=new Message();
							getError.what=1023;
							mHandler.sendMessage(getError);
				    	}else {
							Message getError=new Message();
							getError.what=1022;
							mHandler.sendMessage(getError);
				    	}
				    }
					
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body can be read only once, so it is read here and sent as the
						// message object under the caller's code.
						String body = response.body().string();
						response.body().close();
						Message getData=new Message();
						getData.what=what;
						getData.obj=body;
						mHandler.sendMessage(getData);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Static, with a weak reference to the activity, so queued messages do not hold a
		 * destroyed activity in memory.
		 */
		private static class MyHandler extends Handler{
    		private WeakReference<BrandImageActivity> mWeakReference;
    		private String backData=null;

			public MyHandler(BrandImageActivity activity) {
				 mWeakReference = new WeakReference<BrandImageActivity>(activity);	
    		}
    		
    		@Override
    		public void handleMessage(Message msg) {
    			// Messages arriving after the activity was collected are dropped.
    			super.handleMessage(msg);
				if (mWeakReference.get() == null) {
					return;
				}
    			final BrandImageActivity activity = mWeakReference.get();
    			if(activity!=null){
    				if(activity.isInpage) {
						switch (msg.what) {
							case 0:
								getParam.isConnectBle = false;
								activity.getComm.showText(activity
										.getString(R.string.tip_ble_close));
								break;
							case 1:
								getParam.isConnectBle = true;
								activity.getComm.showText(activity
										.getString(R.string.tip_ble_connected));
								break;
							// Message 8 ends a model search: a non-empty shared model list opens
							// the model list in search mode, otherwise a no-result tip is shown.
							case 8:
								if (activity.proDialog != null && activity.proDialog.isShowing())
									activity.proDialog.cancel();
								if (getParam.getModelDataOriginList() != null &&
										getParam.getModelDataOriginList().size() > 0) {
									getParam.isSearchForBrand = true;
									Bundle bundle = new Bundle();
									Intent intent = new Intent(activity, ModelListViewActivity.class);
									bundle.putBoolean("IS_BACK_MAIN_POSITION", false);
									intent.putExtras(bundle);
									activity.startActivity(intent);
								} else {
									activity.getComm.showText(activity.getString(R.string.search_empty));
								}
								break;
							case 1020:
								if (activity.proDialog != null && activity.proDialog.isShowing())
									activity.proDialog.cancel();
								activity.getComm.showText(activity.getString(R.string.response_timeout));
								break;
							case 1022:
								if (activity.proDialog != null && activity.proDialog.isShowing())
									activity.proDialog.cancel();
								activity.getComm.showText(activity.getString(R.string.error_networt));
								break;
							case 1023:
								if (activity.proDialog != null && activity.proDialog.isShowing())
									activity.proDialog.cancel();
								activity.getComm.showText(activity.getString(R.string.error_connt_server));
								break;
							// Message 1027 carries the password response; its "pass" field becomes
							// the expected code, with a fixed code used when the field is missing.
							// Parse errors are ignored, leaving the loading dialog closed and no
							// password dialog shown.
							case 1027:
								try {
									if (activity.proDialog != null && activity.proDialog.isShowing())
										activity.proDialog.cancel();
									backData = (String) msg.obj;
									if (backData != null) {
										JSONObject json = JSONObject.parseObject(backData);
										final String getPass = json.getString("pass");
										if (getPass != null)
											activity.showPassDialog(getPass);
										else
											activity.showPassDialog("305040");

									}
								} catch (Exception e) {
								}
								break;
							case 6:
								backData = (String) msg.obj;
								// Message 6 reports a cut result: "OK;" shows completion, and
								// "BREAK;" marks the Wi-Fi link as lost.
								if (backData.equals("OK;"))
									activity.getComm.showText(activity.getString(R.string.cut_complete));
								if (backData.equals("BREAK;")) {
									getParam.isConnectWifi = false;
									activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
								}
								break;
							case 7:
								// The side bar index and its touch listener are set before the
								// grid fills, then the grid is filled from the list in the active
								// language if the URL list lines up with the names.
								activity.sideBar.setIndexText(activity.indexString);
								activity.initEvents();
								if (activity.originBrandUrlList != null && activity.originBrandUrlList.size() > 0 &&
										activity.originBrandUrlList.size() == activity.originBrandEnNameList.size()) {
									if (getParam.getEnglishState())
										activity.addDataToView(activity.originBrandEnNameList, activity.originBrandUrlList);
									else
										activity.addDataToView(activity.originBrandChNameList, activity.originBrandUrlList);

								}
								break;
							default:
								break;
						}
					}      			
    			}
    		}

		}


	/**
	 * 显示密码输入对话框
	 */
	private void showPassDialog(final String getPass) {
		customDialog = new CustomEditTextPassDialog(BrandImageActivity.this);
		final EditText editText = (EditText) customDialog.getEditText();
		customDialog.setOnSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (customDialog != null && customDialog.isShowing())
					customDialog.dismiss();
				String getInput = editText.getText().toString().trim();
				if (getInput.equals(getPass)) {
					//显示品牌图片列表信息
					Bundle bundle = new Bundle();
					Intent intent = new Intent(BrandImageActivity.this, ModelListViewActivity.class);
					bundle.putBoolean("IS_BACK_MAIN_POSITION", false);
					intent.putExtras(bundle);
					startActivity(intent);
				} else
					getComm.showText(getString(R.string.error_incorrect_pass));
			}
		});
		customDialog.setOnCanlceListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (customDialog != null && customDialog.isShowing())
					customDialog.dismiss();
			}
		});
		customDialog.setTitle(getString(R.string.enter_password));
		customDialog.show();
	}

	/**
	 * Certain brand names need a password: one kind fetches its code from a server and answers
	 * through message 1027, two others use fixed codes, and every other brand opens the model list
	 * at once.
	 */
	private void startImagePagerActivity(String name) {
		if(name.equals("tri-Super")||
				name.equals("tri Super")) {
			proDialog = LoadingDialog.getLoadingDialog(BrandImageActivity.this, getString(R.string.show_state35), true);
			proDialog.show();
			//获取密码信息
			requestDataForUrl("http://www.pass-host.example/suchi/tri-Super/tri-Super.txt",
					1027);
		}else if(name.equals("DIY-1")||name.equals("DIY 1")){
			showPassDialog("000001");
		}else if(name.equals("DIY-2")||name.equals("DIY 2")){
			showPassDialog("000002");
		}else{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(BrandImageActivity.this,
					ModelListViewActivity.class);
			bundle.putBoolean("IS_BACK_MAIN_POSITION", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Tags each name with the upper-cased first letter of its pinyin, or "#" if that letter is not
	 * A to Z, and rebuilds indexString from those tags. For example, "Delta", "alpha" and "9x" are
	 * tagged D, A and #, and the index sorts to #, A, D because "#" orders before capital letters.
	 */
	private List<BrandSortModel> filledData(List<String> date) {
		List<BrandSortModel> mSortList = new ArrayList<BrandSortModel>();
		indexString.clear();
		for (int i = 0; i < date.size(); i++) {
			BrandSortModel sortModel = new BrandSortModel();
			sortModel.setName(date.get(i));
			// 汉字转换成拼音
			String pinyin = PinyinUtils.getPingYin(date.get(i));
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				if (!indexString.contains(sortString)) {
					indexString.add(sortString);
				}
			} else {
				sortModel.setSortLetters("#");
				if (!indexString.contains("#")) {
					indexString.add("#");
				}
			}
			mSortList.add(sortModel);
		}
		Collections.sort(indexString);// 将索引进行排序
		return mSortList;
	}

	private void initDatas() {
		sideBar.setTextView(dialog);
	}

	private void initEvents() {
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (SourceDateList != null && SourceDateList.size() > 0) {
					int position = mainAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position + 1);
					}
				}

			}
		});
	}

	/**
	 * Splits the keyword into alternating runs of ASCII letters and other characters, then builds
	 * spaced variants for the search. For example, "ab12" gives "ab" and "12", and returns "ab12"
	 * and "ab 12". A keyword that starts with a non-letter gets an empty first run.
	 */
	private String[] getAllKeyGroup(String str){
		String keyWordNum[] = new String[10];
		StringBuffer keyWordBuffer = new StringBuffer();
		StringBuffer otherBuffer = new StringBuffer();
		int n = 0;
		boolean keyIsLetter=true;
		// Stops once 9 runs have been recorded, which keeps the indexes inside the 10-slot array.
		for(int i=0;i<str.length()&&n!=9;i++){
			char ch = str.charAt(i);
			if((ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')){//判断关键词是否为字母
				if(!keyIsLetter){
					keyWordNum[n]=otherBuffer.toString();
					n=n+1;
					otherBuffer = new StringBuffer();
					keyIsLetter=true;
				}
				keyWordBuffer.append(ch);
				// The final run is stored only when the last character is reached; on a switch
				// between letters and other characters, the finished run is stored and n moves on.
				if(i==str.length()-1){
					keyWordNum[n]=keyWordBuffer.toString();
				}
			}else{
				if(keyIsLetter){
					keyWordNum[n]=keyWordBuffer.toString();
					n=n+1;
					keyWordBuffer = new StringBuffer();
					keyIsLetter=false;
				}
				otherBuffer.append(ch);
				if(i==str.length()-1){
					keyWordNum[n]=otherBuffer.toString();
				} 
			}
		}
		
		// With more than two runs the array gets one extra slot for the fourth variant; slots
		// after index 3 stay null, which stops the query loop.
		if(n>1)
			getKeyGroupStr=new String[n+2];
		else
			getKeyGroupStr=new String[n+1];
		
		String []getRealKeyWordNum
	 	=new String[n+1];
		
		for(int i=0;i<keyWordNum.length&&keyWordNum[i]!=null;i++){
			getRealKeyWordNum[i]
			=keyWordNum[i];
		}
		
		if(n+2>0){
			int keyWordSize=n+1;
			for(int j=0;j<keyWordSize;j++){
					//并将所有组合遍历
					String temp="";
					// Variant 0 joins every run with no spaces, and variant 1 puts a space before
					// the second run.
					if(j==0){
						for(int x=0;x<keyWordSize;x++){
							temp=temp+getRealKeyWordNum[x];
						}
						getKeyGroupStr[j]=temp;
					}else if(j==1){
						for(int x=0;x<keyWordSize;x++){
							if(x==1){
								temp=temp+" "+getRealKeyWordNum[x];
							}else{
								temp=temp+getRealKeyWordNum[x];
							}
						}
						getKeyGroupStr[j]=temp;
					}else if(j==2){
						String temp2="";
						for(int x=0;x<keyWordSize;x++){
							if(x==2){
								temp2=temp2+" "+getRealKeyWordNum[x];
							}else{
								temp2=temp2+getRealKeyWordNum[x];
							}
						}
						getKeyGroupStr[j]=temp2;
						
						for(int x=0;x<keyWordSize;x++){
							if(x==2||x==1){
								temp=temp+" "+getRealKeyWordNum[x];
							}else{
								temp=temp+getRealKeyWordNum[x];
							}
						}
						getKeyGroupStr[j+1]=temp;
					}
			}
			
		}
		return getKeyGroupStr;
	}
	
	// 寻找是否有连续的数字和字符
    public boolean isCoherent(String text) {
        if (text != null && text.indexOf(" ") == -1 && text.length() >= 3) {
            char[] arrayOfChar = text.toCharArray();
            for (int i = 0; i < arrayOfChar.length; i++) {
                if (Character.isDigit(arrayOfChar[i])) {
                    if ((i + 1) < arrayOfChar.length) {
                        char nextPos = arrayOfChar[i + 1];
                        if ((nextPos >= 'A' && nextPos <= 'Z')
                                || (nextPos >= 'a' && nextPos <= 'z')) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Under the same conditions as isCoherent, inserts one space after the first digit that is
     * followed by a letter; "X20Pro" becomes "X20 Pro", and any other text is returned unchanged.
     */
    public String getAddSpaceStr(String text) {
        if (text != null && text.indexOf(" ") == -1 && text.length() >= 3) {
            char[] arrayOfChar = text.toCharArray();
            for (int i = 0; i < arrayOfChar.length; i++) {
                if (Character.isDigit(arrayOfChar[i])) {
                    if ((i + 1) < arrayOfChar.length) {
                        char nextPos = arrayOfChar[i + 1];
                        if ((nextPos >= 'A' && nextPos <= 'Z')
                                || (nextPos >= 'a' && nextPos <= 'z')) {
                            String strRight = text.substring(i + 1,
                                    text.length());
                            text = text.substring(0, i + 1) + " " + strRight;
                            return text;
                        }
                    }
                }

            }
        }
        return text;
    }
    
    public boolean isChinese(char c) {  
	    // Tests the CJK Unified Ideographs block from U+4E00 to U+9FA5, so CJK punctuation and
	    // characters outside this block count as non-Chinese.
	    return c >= 0x4E00 &&  c <= 0x9FA5;// 根据字节码判断  
	} 
    
    /**
     * A status of -1 or a missing manager restarts the app from the splash screen, a status of 1
     * loads the language setting, and any other status does nothing.
     */
    private void validateAppStatus(){
    	if(AppStatusManager.getInstance()!=null){
    	    if(AppStatusManager.getInstance().getAppStatus() == -1){
    			protectApp();
    	    }else if(AppStatusManager.getInstance().getAppStatus() == 1){
    	    	getParam.initLanguageState(BrandImageActivity.this);
    	    }
    	}else{
    		protectApp();
    	}
    }
    
    private void protectApp(){
    	// Closes every tracked activity before opening the splash screen, then finishes this one.
    	AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(BrandImageActivity.this, SplashActivity.class);
		startActivity(intent);
		finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting only clears the thread references and sets the interrupt flag; the queries
		// themselves do not check it.
		if(getBrandDataThread!=null) {
			getBrandDataThread.interrupt();
			getBrandDataThread=null;
		}
		if(serachKeywordThread!=null) {
			serachKeywordThread.interrupt();
			serachKeywordThread=null;
		}
		isInpage=false;
		AppManager.getAppManager().finishActivity(BrandImageActivity.this);
		// The loading dialog is dismissed so its window does not outlive the activity.
		if(proDialog!=null&&proDialog.isShowing()) {
			proDialog.dismiss();
			proDialog=null;
		}
		if(stateChangeReceiver!=null)
			unregisterReceiver(stateChangeReceiver);
		// Removing all pending callbacks and messages keeps queued worker results from being
		// handled after destruction.
		if(mHandler!=null)
	    	   mHandler.removeCallbacksAndMessages(null);
	}
}
