/*
 * Shows the list of models for the category and brand held in ParmUtil's static fields, reads
 * their rows from the local SQLite file zxData1.db, and sends the chosen model on to a following
 * screen. The plain load and the keyword search each run on a worker thread. That thread fills
 * eight parallel origin lists through getParam, then posts message 8 to a handler that rebuilds
 * the list on the UI thread. SeparateModel cuts each name down to its part before the first '-'
 * for display, and a tap gathers the matching full names before opening the classify screen. The
 * history dialog turns a saved entry back into ParmUtil fields and opens a cutting screen chosen
 * by the name's suffix, while Bluetooth link broadcasts reach the user through the same handler.
 */
package com.ixderex.vivancut1;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.Base64Utils;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * The CustomAdapt methods at the end set the screen-size adaptation, and onClick serves the
 * search, history and back controls wired in initView.
 */
public class ModelListViewActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener{

    /**
     * Internal files directory, filled in initParm; it is the root of both the history file
     * cleared from the history dialog and the data tree that getLocalFilePath probes.
     */
    private String appPathstr;
    private CommonTool getComm;
    private ParmUtil getParam = new ParmUtil();
    private ListView mListView;
    private LinearLayout layout_back;
    private EditText ed_search;
    private TextView tv_show_type;
    private Button bt_search;
    /**
     * Scratch fields overwritten for each cursor row; after a loop they hold the last row read,
     * which the history click relies on when it calls isFilmType(modelChName).
     */
    private String getCatName,modelEnName,modelChName,brandEnName,brandChName;
    private Dialog proDialog;
    private ModelListAdapter adapter;
    /**
     * Each is assigned just before start and set to null by its own thread when the work ends, so
     * onDestroy only interrupts a thread that may still be running.
     */
    private Thread getModelDataThread,serachKeywordThread;
    private int clickMark = 0;
    /**
     * Filled by getAllKeyGroup on the UI thread before the search thread starts and read by that
     * thread; entries after the first null are ignored.
     */
    private String[] getKeyGroupStr;
    /**
     * isInpage is true between onResume and onStop and gates every handler message; isClickItem
     * blocks further list taps until onResume clears it, so a quick double tap opens only one
     * screen.
     */
    private boolean isSearch = false,isInpage = true,isClickItem = false;
    /**
     * Only the write side is ever taken, so each open, query and close runs exclusively, whether
     * it comes from a worker thread or from the history click on the UI thread.
     */
    private ReentrantReadWriteLock databaseLock = new ReentrantReadWriteLock();//读写锁，防止多线程同时操作数据库出现冲突
    /**
     * Holds the activity weakly and is created on the UI thread, so messages posted by workers and
     * by the receiver are handled there.
     */
    private MyHandler mHandler;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan keeps the list in place when the keyboard opens, and the hidden state stops the
        // search box from raising the keyboard on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Window features must be requested before any content is set, so this has to stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        AppManager.getAppManager().addActivity(this);
        // When the app status calls for a restart this finishes the activity, but finish only
        // schedules the close, so the rest of onCreate still runs.
        validateAppStatus();
        setContentView(R.layout.activity_model_list);
        // initParm must come first because initView, initData and the worker threads use the
        // getComm, mHandler and appPathstr values it sets.
        initParm();
        initView();
        // May start the loader thread, so the views bound in initView must already exist for the
        // handler to fill.
        initData();
        // Paired with unregisterReceiver in onDestroy.
        registerBoradcastReceiver();
    }

    private void initParm() {
        appPathstr = getFilesDir().toString();
        CrashHandler.getInstance().init(getApplicationContext(), ModelListViewActivity.this);
        //根布局适配系统窗口
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(ModelListViewActivity.this);
        getParam = new ParmUtil();
        // A Handler built without a Looper binds to the current thread's Looper, which here is the
        // UI thread.
        mHandler = new MyHandler(ModelListViewActivity.this);
        mContext = ModelListViewActivity.this.getApplicationContext();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Returning from a screen opened by a tap makes list taps work again.
        isClickItem = false;
        isInpage = true;
        // Scrolls back to the row last tapped, which the item listener stored in
        // ParmUtil.modelPosition.
        mListView.setSelection(ParmUtil.modelPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, MyHandler drops every message, including the
        // list-ready message 8.
        isInpage = false;
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.listView1);
        ed_search = (EditText) findViewById(R.id.search_text);
        tv_show_type = (TextView) findViewById(R.id.tv_show_type);
        bt_search = (Button) findViewById(R.id.bt_search);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);

        bt_search.setOnClickListener(this);
        findViewById(R.id.bt_history).setOnClickListener(this);
        layout_back.setOnClickListener(this);
    }

    /**
     * Loads all models of ParmUtil.catName and ParmUtil.brandName into the eight origin lists on a
     * new thread; the visible list changes only when message 8 reaches MyHandler.
     */
    @SuppressLint("LongLogTag")
    private void getModelDataInDatabase(){
        // The lists are cleared on the UI thread before the worker starts, so a failed query
        // leaves them empty and message 8 then shows the empty-result tip.
        getParam.getModelDataOriginList().clear();
        getParam.getModelEnDataOriginList().clear();
        getParam.getModelXSizeOriginList().clear();
        getParam.getModelYSizeOriginList().clear();
        getParam.getModelTimeOriginList().clear();
        getParam.getModelSortOriginList().clear();
        getParam.getModelGradeOriginList().clear();
        getParam.getModelActualSizeOriginList().clear();

        // Shown here, then dismissed both in the worker's finally block and again when message 8
        // arrives.
        proDialog = LoadingDialog.getLoadingDialog(this,getString(R.string.tip_resource_loading),true);
        proDialog.show();
        getModelDataThread = new Thread(new Runnable() {
            @SuppressLint("Recycle")
            @Override
            public void run() {
                SQLiteDatabase mDatabase = null;
                Cursor c  = null;
                try{
                    // Taken inside try and released in the finally block, after the database is
                    // closed.
                    databaseLock.writeLock().lock();
                    mDatabase = openOrCreateDatabase("zxData1.db", MODE_PRIVATE, null);
                    mDatabase.disableWriteAheadLogging();//多线程操作数据库，关闭WAL模式
                    //查找当前分类和品牌下的所有型号
                    String query_1 = "select * from cmf_model where catName = ? and brandChName = ?";
                    // The category and brand are bound to the ? placeholders rather than pasted
                    // into the SQL text.
                    c = mDatabase.rawQuery(query_1,new String[]{String.valueOf(ParmUtil.catName), String.valueOf(ParmUtil.brandName)});
                    if(c.moveToFirst()){
                        do{
                            modelChName = c.getString(c.getColumnIndex("modelChName"));
                            modelEnName = c.getString(c.getColumnIndex("modelEnName"));
                            // Rows whose Chinese-name column contains "-SKIN-" or "-skin-" are
                            // left out; other case mixes such as "-Skin-" still pass.
                            if(!modelChName.contains("-SKIN-") && !modelChName.contains("-skin-")){
                                //排除型号名称中包含"-SKIN-" and "-skin-" 的型号
                                getParam.getModelEnDataOriginList().add(modelEnName);
                                // All eight lists get one entry per kept row in the same order, so
                                // index i in each list describes the same model; any column added
                                // or removed must change every list together.
                                getParam.getModelDataOriginList().add(modelChName);
                                getParam.getModelXSizeOriginList().add(c.getString(c.getColumnIndex("sizeX")));
                                getParam.getModelYSizeOriginList().add(c.getString(c.getColumnIndex("sizeY")));
                                getParam.getModelTimeOriginList().add(c.getString(c.getColumnIndex("modelTime")));
                                // A sort value that is not an integer throws
                                // NumberFormatException, caught below, which leaves the lists
                                // filled only up to the row before it.
                                getParam.getModelSortOriginList().add(Integer.parseInt(c.getString(c.getColumnIndex("sort"))));
                                getParam.getModelGradeOriginList().add(c.getString(c.getColumnIndex("grade")));
                                getParam.getModelActualSizeOriginList().add(c.getString(c.getColumnIndex("actualSize")));
                            }
                        }while (c.moveToNext());

                        if(c != null && !c.isClosed()){
                            c.close();
                        }
                    }else{
                        if(c != null && !c.isClosed()){
                            c.close();
                        }
                    }
                }catch(SQLiteDatabaseLockedException e){
                    Log.e("error",e.toString());
                    if(c != null && !c.isClosed()){
                        c.close();
                    }
                }catch(Exception e){
                    // Failures are only logged; the thread still posts message 8, which then shows
                    // whatever the lists hold.
                    Log.e("error",e.toString());
                    if(c != null && !c.isClosed()){
                        c.close();
                    }
                }finally{
                    if(c != null && !c.isClosed()){
                        c.close();
                    }
                    if(proDialog != null){
                        if(proDialog.isShowing()){
                            proDialog.dismiss();
                        }
                    }
                    if(mDatabase != null){
                        mDatabase.close();
                    }
                    // Released last, so the next holder of the lock never finds this connection
                    // still open.
                    databaseLock.writeLock().unlock();
                }

                // Setting the field to null marks the load as finished for onDestroy.
                if (getModelDataThread != null)
                    {
                        getModelDataThread.interrupt();
                        getModelDataThread = null;
                }
                Message msg = new Message();
                // Code 8 tells MyHandler to rebuild the list, or to show the empty tip when
                // nothing was loaded.
                msg.what = 8;
                mHandler.sendMessage(msg);

            }
        });
        getModelDataThread.start();
    }

    /**
     * isSearchForBrand chooses between reusing the origin lists as they stand and reloading them
     * for the current brand.
     */
    private void initData(){
        // Opening this screen is not a history jump, so the history flag is reset on entry.
        ParmUtil.isClickHistory = false;
        getParam.setTypeModel(1);
        if(!ParmUtil.isSearchForBrand){
            // The brand title is set only when browsing a single brand with a non-null name;
            // otherwise the layout's own text stays.
            if(ParmUtil.brandShowName != null){
                tv_show_type.setText(ParmUtil.brandShowName);
            }
        }
        if(ParmUtil.isSearchForBrand){
            // Nothing is loaded in this branch; if either origin list is empty the list stays
            // blank.
            if(getParam.getModelDataOriginList() != null && getParam.getModelEnDataOriginList() != null && getParam.getModelDataOriginList().size() > 0 && getParam.getModelEnDataOriginList().size() >0){
                showList();
            }
        }else{
            getModelDataInDatabase();
        }
    }

    /**
     * 显示大段文字log
     */
    public static void logE(String tag,String msg){
        // Null or empty tags and messages are skipped without logging.
        if(tag == null || tag.length() == 0 || msg == null || msg.length() == 0)
            return;

        // Long messages are sent in 3072-character pieces; a 7000-character message logs as 3072,
        // 3072 and then 856 characters.
        long segmentSize = 3 * 1024;
        long length = msg.length();
        if(length <= segmentSize){
            Log.e(tag,msg);
        }else{
            while(msg.length() > segmentSize){
                String logContent = msg.substring(0,(int) segmentSize);
                msg = msg.substring((int) segmentSize);
                Log.e(tag,logContent);
            }
            Log.e(tag,msg);
        }
    }

    @Override
    public void onClick(View v) {
        // The cases match the three views given this listener in initView.
        switch (v.getId()){
            case R.id.bt_search:
                searchKeyword();
                break;
            case R.id.bt_history:
                showRecordDialog();
                break;
            case R.id.layout_back:
                // Resets the cutting type to the ordinary type before closing.
                getParam.setTypeModel(1);
                finish();
                break;
        }
    }

    /**
     * Offers saved cut records as a list; choosing one looks the model up again and opens its
     * cutting screen directly, without going through the model list.
     */
    private void showRecordDialog(){
        // These flags are set before the dialog opens; both buttons reset isClickHistory and
        // isBackBrand, while picking an item keeps isBackBrand true.
        ParmUtil.isBackBrand = true;
        ParmUtil.isClickHistory = true;
        ParmUtil.isSearchForBrand = false;
        if(getParam.getCutHistoryRecode() != null && getParam.getCutHistoryRecode().size() > 0){
            // removeListLast is called twice on the same history list, once for the contents and
            // once for the array size.
            String[] protocolItems = getParam.removeListLast(getParam.getCutHistoryRecode()).toArray(new String[getParam.removeListLast(getParam.getCutHistoryRecode()).size()]);
            AlertDialog alertDialog1 = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cut_record))
                    .setNegativeButton(getString(R.string.clear_record), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the stored history file under appPathstr and also empties
                            // the in-memory list.
                            getParam.deleteFile(appPathstr,"history");
                            getParam.getCutHistoryRecode().clear();
                            ParmUtil.isClickHistory = false;
                            ParmUtil.isBackBrand = false;
                        }
                    })
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button carries the cancel label and only resets the
                            // flags.
                            ParmUtil.isClickHistory = false;
                            ParmUtil.isBackBrand = false;
                        }
                    })
                    .setItems(protocolItems, new DialogInterface.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any parse failure, such as an entry without '<' or '>', is caught at
                            // the end and only printed, so nothing opens.
                            try{
                                ParmUtil.isBackBrand = true;
                                String getShowData = protocolItems[which];
                                String showModelName;
                                // Entries have the form model<brand>; for "X10-A<品牌 Brand>" this
                                // gives the brand text "品牌 Brand" and, on the next line, the model
                                // "X10-A".
                                String getHistoryName = protocolItems[which].substring(protocolItems[which].indexOf("<")+1,protocolItems[which].indexOf(">"));
                                showModelName = getShowData.substring(0,getShowData.indexOf("<"));
                                // A space splits the brand text into Chinese and English parts
                                // only when its first word holds a Chinese character: "品牌 Brand"
                                // gives brandName "品牌" and brandEnName "Brand", while "Big Brand"
                                // puts the whole text in both.
                                if(getHistoryName.indexOf(" ") != -1){
                                    String getShowName = getHistoryName.substring(0,getHistoryName.indexOf(" "));
                                    if(isChinese(getShowName)){
                                        ParmUtil.brandName = getShowName;
                                        ParmUtil.brandEnName = getHistoryName.substring(getHistoryName.indexOf(" ") + 1,getHistoryName.length());
                                    }else{
                                        ParmUtil.brandName = getHistoryName;
                                        ParmUtil.brandEnName = getHistoryName;
                                    }
                                }else{
                                    ParmUtil.brandName = getHistoryName;
                                    ParmUtil.brandEnName = getHistoryName;
                                }
                                // Becomes true once any row has been read, and decides between
                                // opening a screen and showing the not-found tip.
                                boolean isHaveModelData = false;//判断当前历史型号在数据库里面是否存在

                                //历史记录中的信息
                                SQLiteDatabase mDatabase = null;
                                Cursor c  = null;
                                try{
                                    // This runs on the UI thread, so while a worker holds the lock
                                    // the dialog tap waits for it to finish.
                                    databaseLock.writeLock().lock();
                                    mDatabase = openOrCreateDatabase("zxData1.db", MODE_PRIVATE, null);
                                    mDatabase.disableWriteAheadLogging();//多线程操作数据库，关闭WAL模式
                                    // Matches the saved model text against either name column, so
                                    // an entry saved in either language is found.
                                    String get_historyRecode = "select * from cmf_model where brandChName = ? and (modelEnName = ? or modelChName = ?)";
                                    c = mDatabase.rawQuery(get_historyRecode,new String[]{String.valueOf(ParmUtil.brandName), showModelName, showModelName});
                                    // Each matching row overwrites the same ParmUtil fields, so
                                    // with several matches the last row's values are the ones
                                    // used.
                                    if(c.moveToFirst()){
                                        do{
                                            //获取数据库中型号名称

                                            modelChName = c.getString(c.getColumnIndex("modelChName"));
                                            modelEnName = c.getString(c.getColumnIndex("modelEnName"));
                                            getCatName = c.getString(c.getColumnIndex("catName"));
                                            // The display name follows the language setting, while
                                            // modelName always takes the Chinese-name column.
                                            if(getParam.getEnglishState()){
                                                ParmUtil.modelShowName = modelEnName;
                                            }else{
                                                ParmUtil.modelShowName = modelChName;
                                            }
                                            ParmUtil.catName = getCatName;
                                            ParmUtil.modelName = modelChName;
                                            ParmUtil.modelSizeX = c.getString(c.getColumnIndex("sizeX"));
                                            ParmUtil.modelSizeY = c.getString(c.getColumnIndex("sizeY"));
                                            ParmUtil.modelTime = c.getString(c.getColumnIndex("modelTime"));
                                            ParmUtil.modelActualSize = c.getString(c.getColumnIndex("actualSize"));

                                            String getServerUrl;

                                            // getTypeLine picks one of two fixed hosts for 0 and
                                            // 1; any other value uses the server address the user
                                            // entered.
                                            if(getParam.getTypeLine() == 0){
                                                getServerUrl = "https://console.alpha-host.example/appapi/v1.image/getModelImageV2?";
                                            }else if(getParam.getTypeLine() == 1){
                                                getServerUrl = "https://console.beta-host.example/appapi/v1.image/getModelImageV2?";
                                            }else{
                                                getServerUrl = getParam.getInputServerAddress() + "/appapi/v1.image/getModelImageV2?";
                                            }

                                            // Values are joined without URL encoding, apart from
                                            // the plus sign handled below.
                                            String getData = "cut=" + ParmUtil.catName + "&brand=" + ParmUtil.brandName + "&model=" + ParmUtil.modelName + "&user=" + getParam.getUser() + "&token=" + getParam.getToken();
                                            // In a query string '+' decodes as a space, so it is
                                            // sent as %2b to keep a name such as "X+" intact.
                                            if(getData.indexOf("+") != -1){
                                                getData = getData.replace("+","%2b");
                                            }
                                            //判断手机本地是否存在文件
                                            String existData = getLocalFilePath(ParmUtil.catName,ParmUtil.brandName,ParmUtil.modelName);
                                            // A model file already stored on the device is used by
                                            // its path instead of the server request.
                                            if(existData != null){
                                                ParmUtil.modelUrl = existData;
                                            }else{
                                                ParmUtil.modelUrl = getServerUrl + getData;
                                            }
                                            //至少完整读取了一条型号数据
                                            isHaveModelData = true;
                                            // Leaves the loop after the last row, where moveToNext
                                            // returns false.
                                            if (!c.moveToNext()){
                                                break;
                                            }
                                        }while(true);
                                        if(c != null && !c.isClosed()){
                                            c.close();
                                        }
                                    }else{
                                        if(c != null && !c.isClosed()){
                                            c.close();
                                        }
                                    }
                                }catch (SQLiteDatabaseLockedException e){
                                    Log.e("error",e.toString());
                                }catch (Exception e){
                                    Log.e("error",e.toString());
                                }finally {
                                    // Runs even when the query throws, so the lock is released and
                                    // a later tap can proceed.
                                    if(proDialog != null){
                                        if(proDialog.isShowing()){
                                            proDialog.dismiss();
                                        }
                                    }
                                    if(mDatabase != null){
                                        mDatabase.close();
                                    }
                                    databaseLock.writeLock().unlock();
                                }
                                //判断当前历史型号在数据库里面是否存在
                                if(isHaveModelData){
                                    // modelChName here is the last row read above, and its suffix
                                    // chooses the cutting screen.
                                    isFilmType(modelChName);
                                }else{
                                    getComm.showText(getString(R.string.show_tip1));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).show();
            // The dialog is sized to three quarters of the screen in each direction after show();
            // on a 1080x1920 display that is 810x1440 pixels.
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dialogWidth = dm.widthPixels;
            int dialogHeight = dm.heightPixels;
            WindowManager.LayoutParams layoutParams = alertDialog1.getWindow().getAttributes();
            layoutParams.width = (int) (dialogWidth * 0.75);
            layoutParams.height = (int) (dialogHeight * 0.75);
            alertDialog1.getWindow().setAttributes(layoutParams);
            // The button fetched is the positive one, which carries the cancel label.
            final Button negativeButton = alertDialog1.getButton(AlertDialog.BUTTON_POSITIVE);
            negativeButton.setHeight(65);
            negativeButton.setTextColor(getResources().getColor(R.color.colorTest2));
        }else{
            getComm.showText(getString(R.string.no_record));
        }
    }

    /**
     * Chooses the cutting type and screen from markers in the name, tested in order: "-A" or "-D"
     * gives type 1, "-B" type 2, "-C" type 3, and anything else type 1. A name holding both, such
     * as "X-A-B", takes the first matching branch.
     */
    private void isFilmType(String getName){
        // lastIndexOf(...) != -1 serves only as a test of whether the marker occurs anywhere.
        if(getName.lastIndexOf("-A") != -1 || getName.lastIndexOf("-D") != -1){
            getParam.setTypeModel(1);//普通型切割类型
            Intent i = new Intent(ModelListViewActivity.this,OtherFilmCuttingActivity.class);
            startActivity(i);
        }else if(getName.lastIndexOf("-B") != -1){
            getParam.setTypeModel(2);//背模型切割类型
            Intent i = new Intent(ModelListViewActivity.this,BackFilmCuttingActivity.class);
            startActivity(i);
        }else if(getName.lastIndexOf("-C") != -1){
            getParam.setTypeModel(3);//撕边型切割类型
            Intent i = new Intent(ModelListViewActivity.this,TearingFoilCuttingActivity.class);
            startActivity(i);
        }else{
            getParam.setTypeModel(1);//普通型切割类型
            Intent i = new Intent(ModelListViewActivity.this,OtherFilmCuttingActivity.class);
            startActivity(i);
        }
    }

    /**
     * Builds appPathstr/data/<cat>/<brand>/<model>, each part passed through
     * Base64Utils.encodeToString2, and returns that path only when something exists there,
     * otherwise null.
     */
    private String getLocalFilePath(String getCatName,String getBrandName,String getModelName){
        String getPathStr = appPathstr + "/data/";
        //            编码分类目录
        String strCut;
        // Any '/' in the encoded text becomes '_' so each encoded part stays a single directory
        // level.
        if(Base64Utils.encodeToString2(getCatName).contains("/")){
            strCut = Base64Utils.encodeToString2(getCatName).replace("/","_");
        }else{
            strCut = Base64Utils.encodeToString2(getCatName);
        }
//            编码品牌
        String strBrand;
        if(Base64Utils.encodeToString2(getBrandName).contains("/")){
            strBrand = Base64Utils.encodeToString2(getBrandName).replace("/","_");
        }else{
            strBrand = Base64Utils.encodeToString2(getBrandName);
        }

//            编码型号
        String strModel;
        if(Base64Utils.encodeToString2(getModelName).contains("/")){
            strModel = Base64Utils.encodeToString2(getModelName).replace("/","_");
        }else{
            strModel = Base64Utils.encodeToString2(getModelName);
        }

        String existPathStr = getPathStr + strCut + "/" + strBrand + "/" + strModel;

        File fileExists = new File(existPathStr);
        // Only existence is tested, so a directory at that path also counts.
        if(fileExists.exists()){
            return existPathStr;
        }else{
            Log.e("umexists=",existPathStr);
            //在手机存储中找不到文件时，返回null
            return null;
        }
    }

    /**
     * Reads the search box and runs a LIKE search over both name columns on a worker thread; an
     * empty box only shows a tip.
     */
    private void searchKeyword(){
        // Because of trim(), a box holding only spaces counts as empty.
        final String getData = ed_search.getText().toString().trim();
        if(getData != null && getData.length() > 0){
            // Must run before the thread starts, since the thread reads the groups through the
            // field.
            getKeyGroupStr = getAllKeyGroup(getData);
            proDialog = LoadingDialog.getLoadingDialog(this,getString(R.string.show_state34) + "...",true);
            proDialog.show();
            serachKeywordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the plain load, the lists are cleared on the worker thread here.
                    getParam.getModelDataOriginList().clear();
                    getParam.getModelEnDataOriginList().clear();
                    getParam.getModelXSizeOriginList().clear();
                    getParam.getModelYSizeOriginList().clear();
                    getParam.getModelTimeOriginList().clear();
                    getParam.getModelSortOriginList().clear();
                    getParam.getModelGradeOriginList().clear();
                    getParam.getModelActualSizeOriginList().clear();
                    SQLiteDatabase mDatabase = null;
                    Cursor c  = null;
                    try{
                        databaseLock.writeLock().lock();
                        mDatabase = ModelListViewActivity.this.openOrCreateDatabase("zxData1.db", Context.MODE_PRIVATE,null);
                        mDatabase.disableWriteAheadLogging();//多线程操作数据库，关闭WAL模式
                        // Each term becomes a pair of LIKE tests, one per name column, so the
                        // argument list grows by two per term.
                        String http_Sql = "modelChName like ? or modelEnName like ?";
                        List<String> sqlArgs = new ArrayList<>();
                        sqlArgs.add("%" + getData + "%");
                        sqlArgs.add("%" + getData + "%");
                        // Groups equal to the raw input are skipped to avoid repeating it; for
                        // "ab12cd" the groups "ab 12cd", "ab12 cd" and "ab 12 cd" add three pairs,
                        // eight LIKE arguments in all.
                        if(getKeyGroupStr != null && getKeyGroupStr.length > 0){
                            for(int i = 0;i < getKeyGroupStr.length;i++){
                                if(getKeyGroupStr[i] != null){
                                    if(!getData.equals(getKeyGroupStr[i])){
                                        http_Sql += " or modelChName like ? or modelEnName like ?";
                                        sqlArgs.add("%" + getKeyGroupStr[i] + "%");
                                        sqlArgs.add("%" + getKeyGroupStr[i] + "%");
                                    }
                                }else{
                                    // A null entry ends the loop, since getAllKeyGroup fills its
                                    // array from the front and leaves the tail null.
                                    break;
                                }
                            }
                        }

                        // isSearchForBrand widens the search from the current brand to every brand
                        // in the category.
                        if(ParmUtil.isSearchForBrand){
                            //在当前分类的所有品牌中搜索型号
                            String query_1 = "select * from cmf_model where catName = ? and +(" + http_Sql + ")";
                            // Inserting at index 0 after the LIKE terms puts catName first,
                            // matching the order of the ? marks in the statement.
                            sqlArgs.add(0, String.valueOf(ParmUtil.catName));
                            c = mDatabase.rawQuery(query_1,sqlArgs.toArray(new String[0]));
                            if(c.moveToFirst()){
                                do{
                                    //获取数据库中型号名称
                                    modelChName = c.getString(c.getColumnIndex("modelChName"));
                                    modelEnName = c.getString(c.getColumnIndex("modelEnName"));
                                    brandChName = c.getString(c.getColumnIndex("brandChName"));
                                    brandEnName = c.getString(c.getColumnIndex("brandEnName"));
                                    if(!(modelChName.indexOf("-SKIN-") != -1 || modelChName.indexOf("-skin-") != -1)) {
                                        //排除型号名称中包含"-SKIN-" and "-skin-" 的型号
                                        getParam.getModelEnDataOriginList().add(modelEnName + "<" + brandEnName + ">");
                                        // The brand is appended in angle brackets so equal model
                                        // names from different brands stay apart; SeparateModel
                                        // and the item listener depend on this form.
                                        getParam.getModelDataOriginList().add(modelChName + "<" + brandChName + ">");
                                        getParam.getModelXSizeOriginList().add(c.getString(c.getColumnIndex("sizeX")));
                                        getParam.getModelYSizeOriginList().add(c.getString(c.getColumnIndex("sizeY")));
                                        getParam.getModelTimeOriginList().add(c.getString(c.getColumnIndex("modelTime")));
                                        getParam.getModelSortOriginList().add(Integer.parseInt(c.getString(c.getColumnIndex("sort"))));
                                        getParam.getModelGradeOriginList().add(c.getString(c.getColumnIndex("grade")));
                                        getParam.getModelActualSizeOriginList().add(c.getString(c.getColumnIndex("actualSize")));
                                    }
                                }while (c.moveToNext());

                                if(c != null && !c.isClosed()){
                                    c.close();
                                }
                            }else{
                                if(c != null && !c.isClosed()){
                                    c.close();
                                }
                                // On an empty result the dialog is dismissed here as well as in
                                // finally and on message 8; each dismissal checks isShowing first.
                                if(proDialog != null){
                                    if(proDialog.isShowing()){
                                        proDialog.dismiss();
                                    }
                                }
                            }
                        }else{
                            String query_1 = "select * from cmf_model where catName = ? and brandChName = ? and +(" + http_Sql + ")";
                            sqlArgs.add(0, String.valueOf(ParmUtil.catName));
                            // brandName goes in at index 1, right after catName, for the second ?
                            // mark.
                            sqlArgs.add(1, String.valueOf(ParmUtil.brandName));
                            c = mDatabase.rawQuery(query_1,sqlArgs.toArray(new String[0]));
                            if(c.moveToFirst()){
                                do{
                                    //获取数据库中型号名称
                                    modelChName = c.getString(c.getColumnIndex("modelChName"));
                                    modelEnName = c.getString(c.getColumnIndex("modelEnName"));
                                    if(!modelChName.contains("-SKIN-") && !modelChName.contains("-skin-")){
                                        //排除型号名称中包含"-SKIN-" and "-skin-" 的型号
                                        getParam.getModelEnDataOriginList().add(modelEnName);
                                        getParam.getModelDataOriginList().add(modelChName);
                                        getParam.getModelXSizeOriginList().add(c.getString(c.getColumnIndex("sizeX")));
                                        getParam.getModelYSizeOriginList().add(c.getString(c.getColumnIndex("sizeY")));
                                        getParam.getModelTimeOriginList().add(c.getString(c.getColumnIndex("modelTime")));
                                        getParam.getModelSortOriginList().add(Integer.parseInt(c.getString(c.getColumnIndex("sort"))));
                                        getParam.getModelGradeOriginList().add(c.getString(c.getColumnIndex("grade")));
                                        getParam.getModelActualSizeOriginList().add(c.getString(c.getColumnIndex("actualSize")));
                                    }
                                }while (c.moveToNext());

                                if(c != null && !c.isClosed()){
                                    c.close();
                                }
                            }else{
                                if(c != null && !c.isClosed()){
                                    c.close();
                                }
                                if(proDialog != null){
                                    if(proDialog.isShowing()){
                                        proDialog.dismiss();
                                    }
                                }
                            }
                        }
                    }catch(SQLiteException e){
                        // SQLite and other errors are only logged; the result message is still
                        // sent.
                        Log.e("error",e.toString());
                    }catch(Exception e){
                        Log.e("error",e.toString());
                    }finally {
                        if(mDatabase != null){
                            mDatabase.close();
                        }
                        // The database is closed and the lock released before the dialog is
                        // dismissed and message 8 is sent.
                        databaseLock.writeLock().unlock();
                        if(proDialog != null){
                            if(proDialog.isShowing()){
                                proDialog.dismiss();
                            }
                        }
                        if(serachKeywordThread != null){
                            serachKeywordThread.interrupt();
                            serachKeywordThread = null;
                        }
                    }
                    // Same code as the plain load, so MyHandler rebuilds the list or reports no
                    // results.
                    Message msg = new Message();
                    msg.what = 8;
                    mHandler.sendMessage(msg);
                }
            });
            serachKeywordThread.start();
        }else{
            // Shown for an empty or blank box; no thread starts.
            getComm.showText(getString(R.string.tip_input_empty));
        }
    }

    /**
     * Splits the input at each switch between ASCII letters and other characters, then returns the
     * joined text plus variants with spaces at the first one or two boundaries. "abc" gives
     * ["abc"], "abc123" gives ["abc123","abc 123"], and "ab12cd" gives ["ab12cd","ab 12cd","ab12
     * cd","ab 12 cd"]. The result is also stored in getKeyGroupStr.
     */
    private String[] getAllKeyGroup(String searchKeyStr){
        final int chartCount = 10;//定义分组拆分数组的长度

        String[] group = new String[chartCount];//存储关键字拆分后的各个分组
        StringBuffer str1 = new StringBuffer();//临时变量，存储连续的英文字母
        StringBuffer str2 = new StringBuffer();//临时变量，存储连续的非英文字符
        boolean flag = true;//临时变量
        int index = 0;//临时变量，用于group数组的索引

        //将关键字按英文字母与非英文字符拆分成分组存储在一个数组中
        for(int i = 0;i < searchKeyStr.length();i++){
            // Splitting stops once index reaches 9, so at most ten groups are formed and later
            // characters are dropped.
            if(index == chartCount - 1) break;//分组数量达到上限时退出循环
            char a = searchKeyStr.charAt(i);//从字符串中获取字符
            // Only ASCII letters count as letters; digits, symbols, spaces and Chinese characters
            // all fall into the other kind.
            if( (a <= 'z' && a>= 'a') || (a <= 'Z' && a>= 'A')){//如果字符在字符A-Z或者a-z的范围内，判定为英文
                if(!flag){
                    // Each change of kind stores the group just finished and starts filling the
                    // other buffer.
                    group[index++] = str2.toString();//将前一个分组存入数组
                    str2 = new StringBuffer();//清空
                    flag = true;
                }
                str1.append(a);//向英文字符中添加一个字符
                //最后一个字符 不管是英文还是数字都直接加入
                if(i == searchKeyStr.length() - 1){
                    // The last character closes the open group at the current index, which index
                    // itself does not yet count past.
                    group[index] = str1.toString();
                }
            }else{
                if(flag){
                    group[index++] = str1.toString();//将前一个分组存入数组
                    str1 = new StringBuffer();//清空
                    flag = false;
                }
                str2.append(a);
                //最后一个字符 不管是英文还是数字都直接加入
                if(i == searchKeyStr.length() - 1){
                    group[index] = str2.toString();
                }
            }
        }
        // index is the position of the last group; one extra slot is made for the two-boundary
        // variant when there are at least three groups, and slots past the fourth remain null.
        if(index > 1){
            getKeyGroupStr = new String[index + 2];//存储组合后的各个字符串
        }else{
            getKeyGroupStr = new String[index + 1];//存储组合后的各个字符串
        }
        // Copies groups up to the first null, which is index + 1 entries.
        String[] arrayString = new String[index + 1];//存储分组后的各个字符串
        for (int i = 0;i < chartCount;i++){
            if(group[i] != null){
                arrayString[i] = group[i];
            }else{
                break;
            }
        }
        if(index >= 0 ){
            // Only j values 0, 1 and 2 build anything, so at most four strings result however many
            // groups exist.
            for (int j = 0;j < index + 1;j++){//生成各个关键字组合
                String getData = "";
                // Variant 0 joins all groups, which equals the input unless splitting stopped at
                // the cap.
                if(j == 0){
                    for (int i = 0; i < index + 1;i++){
                        getData += arrayString[i];
                    }
                    getKeyGroupStr[j] = getData;
                }else if(j == 1){
                    // Variant 1 puts a space before the second group.
                    for (int i = 0; i < index + 1;i++){
                        if(i == 1){
                            getData = getData + " " + arrayString[i];
                        }else{
                            getData += arrayString[i];
                        }
                    }
                    getKeyGroupStr[j] = getData;
                }else if(j == 2){
                    // For j 2, slot 2 gets a space before the third group only, and slot 3 gets
                    // spaces before both the second and third groups.
                    String newData = "";
                    for (int i = 0; i < index + 1;i++){
                        if(i == 2){
                            newData = newData + " " + arrayString[i];
                        }else{
                            newData += arrayString[i];
                        }
                    }
                    getKeyGroupStr[j] = newData;
                    getData = "";
                    for (int i = 0; i < index + 1;i++){
                        if(i == 2 || i == 1) {
                            getData = getData + " " + arrayString[i];
                        }else{
                            getData += arrayString[i];
                        }
                    }
                    getKeyGroupStr[j + 1] = getData;
                }
            }
        }
        // Also left in the field for searchKeyword's worker.
        return getKeyGroupStr;
    }
    
    /**
     * Rebuilds the visible list from the English or Chinese origin list, per the language setting,
     * and wires taps to the classify screen; callers first check that both origin lists are
     * non-empty, which SeparateModel needs.
     */
    private void showList() {
        getParam.getModelDataShowList().clear();
        if (getParam.getEnglishState()) {
            getParam.setModelDataShowList(SeparateModel(getParam.getModelEnDataOriginList()));
        } else {
            getParam.setModelDataShowList(SeparateModel(getParam.getModelDataOriginList()));
        }
        // When the grouped list is empty, the previous adapter stays attached.
        if (getParam.getModelDataShowList() != null && getParam.getModelDataShowList().size() > 0) {
            adapter = new ModelListAdapter(getApplicationContext(), getParam.getModelDataShowList());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    if (!isClickItem) {
                        isClickItem = true;
                        ParmUtil.modelPosition = position;//列表型号对应的位置
                        // The tapped text is kept in ParmUtil.modelTypeName for the next screen.
                        ParmUtil.modelTypeName = getParam.getModelDataShowList().get(position);
                        String getModelTypeName = getParam.getModelDataShowList().get(position);
                        // For brand-wide results such as "X10<Brand>" the match key narrows to
                        // "<Brand>", so every model of that brand is collected; otherwise the key
                        // is the base name, matched as a substring.
                        if (getModelTypeName.indexOf('<') != -1 && getModelTypeName.indexOf('>') != -1)
                            getModelTypeName = getModelTypeName.substring(getModelTypeName.indexOf('<'), getModelTypeName.indexOf('>') + 1);
                        // The match list is rebuilt on every tap from the origin list in the
                        // current language.
                        getParam.getModelModeMatchList().clear();
                        if (getParam.getEnglishState()) {
                            for (int i = 0; i < getParam.getModelEnDataOriginList().size(); i++) {
                                String getFinData = getParam.getModelEnDataOriginList().get(i);
                                if (getFinData.indexOf(getModelTypeName) != -1)
                                    getParam.getModelModeMatchList().add(getFinData);
                            }
                        } else {
                            for (int i = 0; i < getParam.getModelDataOriginList().size(); i++) {
                                String getFinData = getParam.getModelDataOriginList().get(i);
                                if (getFinData.indexOf(getModelTypeName) != -1)
                                    getParam.getModelModeMatchList().add(getFinData);
                            }
                        }
                        // The intent carries no extras; the next screen gets its data only through
                        // ParmUtil and getParam.
                        Intent i = new Intent(ModelListViewActivity.this, ClassifyModelShowActivity.class);
                        startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * True when any character passes isChinese(char); null or empty text gives false.
     */
    public boolean isChinese(String str) {
        if(str==null)
            return false;
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if(isChinese(c))
                return true;
        }
        return false;
    }

    public boolean isChinese(char c) {
        // Tests the char code against the range 0x4E00 to 0x9FA5 inclusive.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * Counts 1 for each char below 128 and 4 for any other, so "ab中" measures 6; null gives 0.
     */
    public static int length(String s) {
        if (s == null) return 0;
        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len += 3;
            }
        }
        return len;
    }

    public static boolean isLetter(char c) {
        // Integer division by 128 is zero only for codes 0 to 127.
        return (int) c / 128 == 0;
    }

    /**
     * Splits each name at its first '-', returning the distinct base names in first-seen order and
     * putting each distinct suffix into getModelTypeList. A space just before the '-' goes with
     * the suffix: "X10 -A" gives base "X10" and suffix " -A", while "X10-B" gives "X10" and "-B".
     * Entries without '-' are kept whole and add no suffix. The list must not be empty.
     */
    private List<String> SeparateModel(List<String> list) {
        List<String> getListName = new ArrayList<String>();
        List<String> getShowName = new ArrayList<String>();
        String getData;
        String getContainName;
        getParam.getModelTypeList().clear();
        // Only the first entry decides whether the whole list is treated as bracketed brand-wide
        // results.
        if(list.get(0).indexOf("<") != -1 && list.get(0).indexOf(">") != -1){
            for(int i = 0;i < list.size();i++){
                getData = list.get(i);
                if(getData.indexOf("-") != -1){
                    if(getData.substring(getData.indexOf('-') - 1,getData.indexOf('-')).equals(" ")){
                        // In the bracketed case "X10-A<Brand>" gives suffix "-A" and base
                        // "X10<Brand>", so the brand stays with the base name.
                        getShowName.add(getData.substring(getData.indexOf('-') - 1,getData.indexOf('<')));
                        getContainName = list.get(i).substring(list.get(i).indexOf('<'),list.get(i).indexOf('>') + 1);
                        getListName.add(list.get(i).substring(0, list.get(i).indexOf('-') - 1) + getContainName);
                    }else{
                        getShowName.add(getData.substring(getData.indexOf('-'),getData.indexOf('<')));
                        getContainName = list.get(i).substring(list.get(i).indexOf('<'),list.get(i).indexOf('>') + 1);
                        getListName.add((list.get(i).substring(0, list.get(i).indexOf('-')) + getContainName));
                    }
                }else{
                    // Names without '-' keep their bracket part as well.
                    getListName.add(getData);
                }
            }
        }else{
            for(int i = 0;i < list.size();i++){
                getData = list.get(i);
                //判断'-'前是否为空格，是空格时连同空格一起拆分
                if(getData.indexOf("-") != -1){
                    if(getData.substring(getData.indexOf('-') - 1,getData.indexOf('-')).equals(" ")){
                        getShowName.add(getData.substring(getData.indexOf('-') - 1,getData.length()));
                        getListName.add(list.get(i).substring(0, list.get(i).indexOf('-') - 1));
                    }else{
                        getShowName.add(getData.substring(getData.indexOf('-'),getData.length()));
                        getListName.add(list.get(i).substring(0, list.get(i).indexOf('-')));
                    }
                }else{
                    getListName.add(getData);
                }
            }
        }
        // Removes duplicates while keeping first-seen order, so "X10-A" and "X10-B" show once as
        // "X10".
        List<String> tmpList = new ArrayList<>();
        if(!getListName.isEmpty()){
            for(String arr : getListName){
                if(!tmpList.contains(arr)){
                    tmpList.add(arr);
                }
            }
        }

        // getModelTypeList was cleared at the top, so it holds only this call's suffixes.
        if(!getShowName.isEmpty()){
            for(String key : getShowName){
                if(!getParam.getModelTypeList().contains(key)){
                    getParam.getModelTypeList().add(key);
                }
            }
        }
        return tmpList;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced with portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Closes the soft keyboard, but only once the window has a decor view.
     */
    protected void hideInput()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v)
        {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Back closes this screen directly and consumes the key; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns Bluetooth link changes into handler messages: 0 for disconnected, 1 for connected.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                //设备已连接
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Static, so it keeps no strong reference to the activity; a message for a collected or
     * stopped activity is dropped.
     */
    private static class MyHandler extends Handler {
        // WeakReference to the outer class's instance.
        private WeakReference<ModelListViewActivity> mWeakReference;
        public MyHandler(ModelListViewActivity resultActivity) {
            mWeakReference = new WeakReference<ModelListViewActivity>(resultActivity);
        }
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mWeakReference.get() == null) {
                return;
            }
            final ModelListViewActivity statActivity = mWeakReference.get();
            // Messages arriving while isInpage is false are discarded, not held for later.
            if(statActivity == null || !statActivity.isInpage)
                return;
            switch (message.what) {
                case 0:
                    ParmUtil.isConnectBle = false;
                    statActivity.getComm.showText(statActivity.getString(R.string.tip_ble_close));
                    break;
                case 1:
                    ParmUtil.isConnectBle = true;
                    statActivity.getComm.showText(statActivity.getString(R.string.tip_ble_connected));
                    break;
                case 6:
                    // Expects a String in obj; only the exact text "BREAK;" marks Wi-Fi as lost,
                    // and other strings are ignored.
                    String statStr = (String)message.obj;
                    if(statStr.equals("BREAK;")){
                        ParmUtil.isConnectWifi = false;
                        statActivity.getComm.showText(statActivity.getString(R.string.tip_wifi_close));
                    }
                    break;
                case 8:
                    if(statActivity.proDialog != null && statActivity.proDialog.isShowing()){
                        statActivity.proDialog.dismiss();
                    }
                    // Both origin lists must be non-empty before showList, which reads their first
                    // entry.
                    if(statActivity.getParam.getModelDataOriginList() != null && statActivity.getParam.getModelEnDataOriginList() != null && statActivity.getParam.getModelDataOriginList().size() > 0 && statActivity.getParam.getModelEnDataOriginList().size() >0){
                        statActivity.showList();
                    }else{
                        statActivity.getComm.showText(statActivity.getString(R.string.search_empty));
                        // On no results an empty adapter replaces the old one, so rows from an
                        // earlier search disappear.
                        statActivity.getParam.getModelDataShowList().clear();
                        statActivity.adapter = new ModelListAdapter(statActivity.getApplicationContext(), statActivity.getParam.getModelDataShowList());
                        statActivity.mListView.setAdapter(statActivity.adapter);
                    }
                    break;
            }
        }
    }

    private void registerBoradcastReceiver(){
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    /**
     * Status -1, or no status manager, restarts the app from the splash screen; status 1 applies
     * the saved language; other values do nothing.
     */
    private void validateAppStatus() {
        if (AppStatusManager.getInstance() != null){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1) {
                protectApp();
            }else if(appStatus == 1){
                getParam.initLanguageState(this);
            }
        }else{
            protectApp();
        }
    }

    /**
     * Finishes every activity AppManager tracks, then starts SplashActivity.
     */
    private void protectApp() {
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy(){
        // Interrupting the workers does not stop a running query, since their loops never check
        // the interrupt flag.
        super.onDestroy();
        if(getModelDataThread != null){
            getModelDataThread.interrupt();
            getModelDataThread = null;
        }
        if(serachKeywordThread != null){
            serachKeywordThread.interrupt();
            serachKeywordThread = null;
        }
        isInpage = false;
        // Removes this activity from the list AppManager keeps, matching addActivity in onCreate.
        AppManager.getAppManager().finishActivity(this);
        if(proDialog != null && proDialog.isShowing()){
            proDialog.dismiss();
            proDialog = null;
        }
        if(stateChangeReceiver != null){
            // Matches registerReceiver in onCreate.
            unregisterReceiver(stateChangeReceiver);
        }
        // Drops pending messages, so none reaches the handler after destroy.
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runtime retention on methods lets the permissions, rationales and rejects values be read by
     * reflection.
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Permission {
        String[] permissions();

        int[] rationales() default {};

        int[] rejects() default {};
    }

    /**
     * Returning false makes adaptation work from screen height, with the 750 returned below taken
     * as the design height in dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 750;
    }
}
