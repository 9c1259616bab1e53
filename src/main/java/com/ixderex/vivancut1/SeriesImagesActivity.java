/*
 * Shows a grid of picture thumbnails for one category and lets the user pick one for printing.
 * onCreate reads the category query and title from the launching intent, shows a loading dialog
 * and asks ServerDataRequestUtil for the list, passing MyHandler, whose 1015 messages carry the
 * JSON reply to handlerGetPicType. When the query holds &pages=0, a second request for page 1
 * follows, and the URLs of both replies are gathered in selectIdUrlList before showPicList builds
 * the GridView adapter. Tapping a thumbnail stores its URL in ParmUtil.selectPicUrl and opens
 * CustomPicPrintServerActivity, while the back button and back key return to PhotoGalleryActivity
 * with the saved pager position. Bluetooth connect and disconnect broadcasts also pass through
 * MyHandler, as messages 1 and 0, to update ParmUtil flags and show tips.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.GlideUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesImagesActivity extends AppCompatActivity implements View.OnClickListener, CustomAdapt{

    /**
     * Sends the picture-list requests and posts their replies to mHandler, so it is only called
     * after initParm has created the handler.
     */
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ParmUtil getParam = new ParmUtil();
    private Dialog proDialog;
    private CommonTool getComm;
    /**
     * Holds a second URL list that is cleared together with selectIdUrlList on a fresh code-0
     * reply and passed to showPicList once loading finishes.
     */
    private PictureServerDataUtil getPic = new PictureServerDataUtil();
    private LinearLayout layout_back;
    private TextView tv_top;
    private GridView mCircleBabyGridView;
    /**
     * URLs gathered from every reply, in server order; grid positions index into this order.
     */
    private List<String> selectIdUrlList = new ArrayList<>();
    private MyHandler mHandler;
    /**
     * pathStr is the query appended to the picture-server request and is rewritten from &pages=0
     * to &pages=1 after the first page; "0" means no query was passed, so no request is made.
     */
    private String pathStr, nameStr;
    private boolean isInpage = true;
    /**
     * Set once the page-1 request is sent and never cleared, so later code-0 replies append to the
     * lists instead of clearing them.
     */
    private boolean isNextPage = false;
    /**
     * Pager position received from the gallery and sent back unchanged when leaving by the back
     * button or back key.
     */
    private int pagerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //软键盘不自动弹出
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this page with AppManager so protectApp's finishAllActivity can close it;
        // onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        // validateAppStatus may call finish() and start the splash screen, but onCreate still runs
        // the remaining setup because finish only schedules the close.
        validateAppStatus();
        setContentView(R.layout.activity_series_images);
        // Order matters: initParm creates mHandler before the receiver and getParm can post to it,
        // and initView finds tv_top before getParm sets the title.
        initParm();
        initView();
        registerBoradcastReceiver();
        getParm();
    }

    private void initParm() {
        //    CrashHandler捕获全局异常,针对项目(生产环境)
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this,true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);
    }

    @Override
    public void onResume() {//回到页面
        super.onResume();
        // isInpage is true only between onResume and onStop. MyHandler drops every message while
        // it is false, except the 1015 picture reply, which is still handled while the page is
        // hidden.
        isInpage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }
    private void registerBoradcastReceiver() { //注册接收蓝牙连接数据广播
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Registered here and unregistered in onDestroy; each broadcast becomes a message 0 or 1
        // for MyHandler.
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    /*获取前面传的参数*/
    private void getParm() {
        Intent intentD = getIntent();
        Bundle bundleID = intentD.getExtras();
        // Missing keys fall back to 0 and "0". A "0" title keeps the layout's text, and a "0" path
        // skips loading entirely, leaving the grid empty.
        pagerPosition = bundleID.getInt("IS_BACK_MAIN_POSITION", 0);
        pathStr = bundleID.getString("URL_PATH", "0");
        nameStr = bundleID.getString("ID_NAME", "0");
        if (nameStr != null && !nameStr.equals("0"))tv_top.setText(nameStr);


        if (pathStr != null && !pathStr.equals("0")){
            // The dialog is dismissed in handlerGetPicType once the last page arrives or the
            // server answers with a nonzero code; onDestroy also dismisses it if it is still
            // showing.
            proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.show_state35) + "...", true);
            proDialog.show();
            getNewOrder.getImageResourcesType(mHandler, "http://www.picture-server.example:9012/pic/scpica?" + pathStr); /*图片类型*/
        }

    }

    private void initView() {
        tv_top = findViewById(R.id.tv_show_type);
        layout_back = findViewById(R.id.layout_back);
        mCircleBabyGridView = findViewById(R.id.series_gridview);
        layout_back.setOnClickListener(this);
    }

    /*
     * 获取图片类型listview列表接口数据*/
    private void handlerGetPicType(String jsonPicType)  {
        try {
            // Expects an object with an integer code and a data array of objects, each holding a
            // url string. A JSONException anywhere is only printed, which leaves the dialog up and
            // the grid unchanged.
            JSONObject jsonObject = new JSONObject(jsonPicType);
            if (jsonObject.getInt("code") == 0){
                // Both lists are emptied only on a code-0 reply. The follow-up reply for pages=1
                // comes through here again, but keeps the rows that page 0 just added.
                if (!isNextPage) {
                    selectIdUrlList.clear();
                    getPic.getSelectIdUrlList().clear();
                }
                JSONArray arrayData = null;
                String data = jsonObject.getString("data");
                arrayData = new JSONArray(data);
                for (int i = 0 ; i< arrayData.length(); i++){
                    JSONObject jsonObjectClient = (JSONObject) arrayData.get(i);
                    selectIdUrlList.add(jsonObjectClient.getString("url"));
                }
                // Example: a path containing &pages=0 gets its rows added, becomes &pages=1 and is
                // requested again. That second reply has no &pages=0, so it falls to the else
                // branch, which closes the dialog and shows the rows of both pages.
                if (pathStr.indexOf("&pages=0") != -1){
                    pathStr = pathStr.replace("&pages=0","&pages=1");
                    isNextPage = true;
                    getNewOrder.getImageResourcesType(mHandler, "http://www.picture-server.example:9012/pic/scpica?" + pathStr); /*获取图片类型*/
                }else {
                    if (proDialog != null && proDialog.isShowing()){
                        if (proDialog.isShowing()){
                            proDialog.dismiss();
                        }
                    }
                    
                    // An empty result leaves the grid as it was, with no message shown.
                    if (selectIdUrlList == null || selectIdUrlList.size() <= 0){

                    }else {
                        getPic.setSelectIdUrlList(selectIdUrlList);
                        showPicList(getPic.getSelectIdUrlList());
                    }
                }
            }else {
                // A nonzero code still lists whatever URLs the data array holds. It does so
                // without clearing the lists first, without fetching a second page and without
                // storing into getPic.
                if (proDialog != null && proDialog.isShowing()){
                    if (proDialog.isShowing()){
                        proDialog.dismiss();
                    }
                }
                JSONArray arrayData = null;
                String data = jsonObject.getString("data");
                arrayData = new JSONArray(data);
                for (int i = 0 ; i< arrayData.length(); i++){
                    JSONObject jsonObjectClient = (JSONObject) arrayData.get(i);
                    selectIdUrlList.add(jsonObjectClient.getString("url"));
                }
                
                if (selectIdUrlList == null || selectIdUrlList.size() <= 0){
                }else{
                    showPicList(selectIdUrlList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*显示图片列表*/
    private void showPicList(List<String> selectIdUrlList) {
        // A fresh adapter is built on every call, so the grid shows exactly the given list; each
        // row maps ItemImage to the URL and ItemText to an empty string.
        ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        mData.clear();
        for(int i=0;i<selectIdUrlList.size();i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage",(String)selectIdUrlList.get(i));//添加图片地址
            map.put("ItemText", "");//ItemText为空
            mData.add(map);
        }
        SimpleAdapter simple_adapter = new SimpleAdapter(this,mData,//需要绑定的数据
                R.layout.model_classify_circle_gird,//每一行的布局//动态数组中的数据源的键对应到定义布局的View中
                new String[] {"ItemImage","ItemText"},
                new int[] {R.id.ItemImage,R.id.ItemText});
        simple_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Only ImageViews are bound here, loading the URL through Glide with a
                // placeholder. Returning false for the text view lets SimpleAdapter set the empty
                // ItemText itself.
                if(view instanceof ImageView){
                    ImageView iv=(ImageView) view;
                    GlideUtil.GlideWithPlaceHolder(SeriesImagesActivity.this,data.toString(),false)
                            .into (iv);
                    return true;
                }
                return false;
            }
        });

        mCircleBabyGridView.setAdapter(simple_adapter);//为GridView设置适配器
        mCircleBabyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list passed to showPicList, which matches the adapter's
                // row order. The URL is handed over through a static field rather than intent
                // extras.
                ParmUtil.selectPicUrl = selectIdUrlList.get(position); //选择的图片uil
                Intent intent = new Intent(SeriesImagesActivity.this, CustomPicPrintServerActivity.class);
                startActivity(intent);
                // Because this activity finishes here, returning from the print screen does not
                // come back to this grid.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back: // 返回

                // Same navigation as the hardware back key in onKeyDown: the gallery is started
                // again with the pager position instead of just popping this activity.
                Intent intentBack = new Intent (SeriesImagesActivity.this, PhotoGalleryActivity.class);
                intentBack.putExtra("IS_BACK_MAIN_POSITION", pagerPosition);
                startActivity(intentBack);
                finish();
                
                break;
        }
    }

    /*禁止横屏*/
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, portrait is always applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                Intent intentBack = new Intent (SeriesImagesActivity.this, PhotoGalleryActivity.class);
                intentBack.putExtra("IS_BACK_MAIN_POSITION", pagerPosition);
                startActivity(intentBack);
                finish();
                
                // Returning true consumes the key, so the default back handling does not also run.
                return true;
            default: //默认返回Activity已有的按下事件
                return super.onKeyDown(keyCode, event);
        }
    }
    /*
     * 监测app状态
     * */
    private void validateAppStatus() {
        // A missing AppStatusManager or a status of -1 restarts from the splash screen. Status 1
        // loads the language setting, and any other status does nothing.
        if (AppStatusManager.getInstance() != null){
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1){
                protectApp();
            }else if (appStatus == 1){
                //获取语言状态
                getParam.initLanguageState(this);

            }
        }else {
            protectApp();
        }

    }
    private void protectApp() {
        // Closes every activity AppManager tracks before opening SplashActivity, so the app
        // restarts from its entry screen.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            //关闭窗体动画显示
            proDialog = null;
        }
        if (stateChangeReceiver != null){
            // The receiver field is set when the object is built, so this unregisters the receiver
            // that onCreate registered.
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null) {
            // Drops any pending messages, including a late picture reply, so none reach this
            // destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {  //监听蓝牙广播
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){//蓝牙连接变为断开状态
                Message message = new Message();  								// 创建消息
                message.what = 0;
                mHandler.sendMessage(message);
            }else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){ //蓝牙连接为连接状态
                Message message = new Message();  								// 创建消息
                message.what = 1;
                mHandler.sendMessage(message);
            }
        }
    };
    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive. It
     * is created in onCreate on the main thread, so handleMessage runs there and can touch views
     * directly.
     */
    private static class MyHandler extends Handler{
        private WeakReference<SeriesImagesActivity> mWeakReference;
        private String backData;
        public MyHandler(SeriesImagesActivity activity) {
            mWeakReference=new WeakReference<SeriesImagesActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            SeriesImagesActivity activity=mWeakReference.get();
            if (activity != null && (activity.isInpage || msg.what == 1015)){
                switch (msg.what) {
                    case 0: 														// 断开
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1: 														// 连接
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    case 6:
                        backData = (String) msg.obj;
                        // Only the exact text BREAK; counts as a wifi disconnect; any other text
                        // sent as message 6 is ignored.
                        if (backData.equals("BREAK;")){
                            ParmUtil.isConnectWifi = false;
                            activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
                        }
                        break;
                    case 1015: //-根据类型获取自定义图片列表成功
                        String jsonPicType = (String) msg.obj;
                        // A null payload is ignored. Otherwise parsing runs even while the page is
                        // hidden.
                        if (jsonPicType != null) activity.handlerGetPicType(jsonPicType);
                        break;
                }
            }

            }
    }

    @Override
    public float getSizeInDp() {
        // Under AutoSize's CustomAdapt, returning false from isBaseOnWidth makes this value the
        // design height, so layouts are scaled to fit the screen height to 750 dp.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
