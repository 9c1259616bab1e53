/*
 * Shows the gallery's picture categories as a list and opens the chosen category's images in
 * SeriesImagesActivity. onCreate checks the app status, builds the view, registers a Bluetooth
 * link receiver, then either lists the names already held by PictureServerDataUtil or fetches them
 * from the server behind a loading dialog. The server reply and the Bluetooth events both arrive
 * as MyHandler messages. handlerGetPicTk parses the reply into the name and id lists before
 * showList binds them. The isInpage flag, set in onResume and cleared in onStop and onDestroy,
 * decides which messages the handler acts on.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ModelListAdapter;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * 定义控件
     */
    private ListView mListView;
    private LinearLayout layout_back;
    private Dialog proDialog;

    /**
     * 工具类定义
     */
    private ModelListAdapter adapter;
    /**
     * Sends the category request; its reply comes back to mHandler as message 1014.
     */
    private ServerDataRequestUtil getNewOrder = new ServerDataRequestUtil();
    private ParmUtil getParam = new ParmUtil();
    /**
     * Holds the category id and name lists; whether they are empty on entry decides whether
     * getParm fetches.
     */
    private PictureServerDataUtil getPic = new PictureServerDataUtil();
    private CommonTool getComm;

    /**
     * 定义自身Handler对象，重写Handler的handleMessage()方法
     */
    private MyHandler mHandler;
    /**
     * Gates MyHandler: link messages arriving after onStop are dropped rather than queued, so
     * toasts only happen while visible; the category reply (1014) is always handled.
     */
    private boolean isInpage = true;
    /**
     * Read from the launching intent and handed on unchanged to whichever activity is opened next.
     */
    private int pagerPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        // If this ends in protectApp, finish() does not return from onCreate, so the setup steps
        // below still run.
        validateAppStatus();
        setContentView(R.layout.activity_photo_gallery);
        // initParm must come before registerBoradcastReceiver, because the receiver posts to
        // mHandler, which initParm creates.
        initParm();
        initView();
        registerBoradcastReceiver();
        getParm();
    }

    /**
     * 初始化参数配置
     */
    private void initParm() {
        CrashHandler.getInstance().init(getApplicationContext(), this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        getComm = new CommonTool(this);
        mHandler = new MyHandler(this);

    }
    /**
     * 系统回调onResume()方法
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-enables Bluetooth and WiFi toasts once the screen is visible again.
        isInpage = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;

    }

    /**
     * 添加广播接收服务
     */
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        // Only link connect and disconnect events are watched; stateChangeReceiver turns them into
        // handler messages 0 and 1.
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }
    /**
     * 关联控件
     */
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        mListView = findViewById(R.id.model_list);
        layout_back.setOnClickListener(this);
    }
    /**
     * 获取传递参数
     */
    private void getParm() {
        // Defaults to 0 when the extra is absent.
        pagerPosition = getIntent().getExtras().getInt("IS_BACK_MAIN_POSITION",0);
        // An empty English name list means nothing is held yet, so the list is requested and shown
        // later from handlerGetPicTk; otherwise it is shown at once.
        if (getPic.getTkImageEnNameList().size() == 0) {
            proDialog = LoadingDialog.getLoadingDialog(PhotoGalleryActivity.this,
                    getString(R.string.show_state35) + "...", true);
            proDialog.show();
            getNewOrder.getImageResources(mHandler, "http://www.picture-server.example:9012/pic/sctype?type=tk");
        } else {
            // The English state picks which of the two parallel name lists is displayed; both are
            // indexed the same way as the id list.
            if (getParam.getEnglishState()) {
                showList(getPic.getTkImageEnNameList());
            } else {
                showList(getPic.getTkImageNameList());
            }
        }
    }

    /**
     * 网络请求返回
     */
    private void handlerGetPicTk(String backData) {
        try {
            // The loading dialog is closed first, so it disappears even when the reply is not a
            // success or fails to parse.
            if (proDialog != null && proDialog.isShowing()){
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }

            }

            JSONObject js = new JSONObject(backData);
            // Any code other than 1 leaves the view and the held lists untouched.
            int back = js.getInt("code");//1成功
            if (back == 1) {
                List<String> tk_image_name_list = new ArrayList<>();
                List<String> tk_image_en_name_list = new ArrayList<>();
                List<String> select_id_list = new ArrayList<>();
                List<Integer> tk_image_id_list = new ArrayList<>();
                tk_image_name_list.clear();
                tk_image_en_name_list.clear();
                select_id_list.clear();
                tk_image_id_list.clear();
                // The held lists are emptied before parsing, so a reply that throws partway leaves
                // them empty rather than stale.
                getPic.getTkImageIdList().clear();
                getPic.getSelectIdUrlList().clear();
                getPic.getTkImageNameList().clear();
                getPic.getTkImageEnNameList().clear();

                // data and tk are read as strings and parsed again, so the reply may carry them
                // either as nested JSON or as JSON text.
                String BackData = js.getString("data");
                JSONObject dataObj = new JSONObject(BackData);
                String dataStr = dataObj.getString("tk");
                String childrenStr = null;
                JSONArray data= new JSONArray(dataStr);
                // Each tk entry adds to the id, name and English-name lists in the same step, so
                // index i refers to the same category in all three; for example the entry
                // {id:3,name:…,ename:…} at i = 0 puts 3 at ids[0].
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = (JSONObject) data.get(i);
                    tk_image_id_list.add(json.getInt("id"));
                    tk_image_name_list.add(json.getString("name"));
                    tk_image_en_name_list.add(json.getString("ename"));
                    // childrenStr ends up holding the children of the last entry whose children
                    // field is not the text "null".
                    if (!json.getString("children").equals("null")) {
                        childrenStr = json.getString("children");
                    }
                }
                if (childrenStr != null) {
                    JSONArray children= new JSONArray(childrenStr);
                    for (int j = 0; j < children.length(); j++) {
                        JSONObject jsonSelect = (JSONObject) children.get(j);
                        select_id_list.add(jsonSelect.getString("url"));
                    }
                }

                // The new lists are stored and shown only when at least one category was parsed.
                if (tk_image_name_list.size() > 0) {
                    getPic.setTkImageEnNameList(tk_image_en_name_list);
                    getPic.setTkImageNameList(tk_image_name_list);
                    getPic.setTkImageIdList(tk_image_id_list);
                    if (getParam.getEnglishState()) {
                        showList(getPic.getTkImageEnNameList());
                    } else {
                        showList(getPic.getTkImageNameList());
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    /**
     * 显示tk机型列表
     */
    private void showList(final List<String> tk_image_name_list) {
        // A null or empty list leaves the ListView unchanged.
        if (tk_image_name_list != null && tk_image_name_list.size() > 0) {
            adapter = new ModelListAdapter(getApplicationContext(), tk_image_name_list);
            mListView.setAdapter(adapter);//设置适配器
            adapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tapped row's position indexes the id list, so with id 57 at position 2
                    // the path becomes "cate_id=57&pages=0", the first page of that category.
                    String which = "cate_id="+String.valueOf(getPic.getTkImageIdList().get(position))+"&pages=0";
                    Intent intent = new Intent(PhotoGalleryActivity.this, SeriesImagesActivity.class);
                    intent.putExtra("IS_BACK_MAIN_POSITION",pagerPosition);
                    // Passes the name as displayed, which is English or not depending on the
                    // language state.
                    intent.putExtra("ID_NAME", tk_image_name_list.get(position));
                    intent.putExtra("URL_PATH", which);
                    startActivity(intent);
                    // This activity closes once the images screen opens, so going back from there
                    // relies on that screen.
                    finish();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_back) {
            // Back does not pop the task stack; it opens CustomPicPrintServerActivity and closes
            // this one, matching the key handler below.
            Intent resultIntent = new Intent(PhotoGalleryActivity.this, CustomPicPrintServerActivity.class);
            startActivity(resultIntent);
            finish();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default finish-and-return is replaced by opening
        // CustomPicPrintServerActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent(PhotoGalleryActivity.this, CustomPicPrintServerActivity.class);
            startActivity(resultIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is asked for, portrait is applied.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 验证运行状态
     */
    private void validateAppStatus() {
        if (AppStatusManager.getInstance() != null) {
            int app_status = AppStatusManager.getInstance().getAppStatus();
            // Status -1 or a missing manager sends the app back through SplashActivity; status 1
            // loads the language setting that getParm and handlerGetPicTk later read; other values
            // do nothing.
            if (app_status == -1) {
                protectApp();
            } else if (app_status == 1) {
                getParam.initLanguageState(PhotoGalleryActivity.this);
            }
        } else {
            protectApp();
        }

    }

    private void protectApp() {
        // Closes every activity tracked by AppManager before restarting from SplashActivity.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 自定义Handler处理消息
     */
    private static class MyHandler extends Handler {

        //定义弱引用实例
        private WeakReference<PhotoGalleryActivity> mWeakReference;
        private String backData;
        public MyHandler(PhotoGalleryActivity activity) {
            mWeakReference = new WeakReference<PhotoGalleryActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected while messages are still queued;
            // once it is gone, messages are dropped.
            if (mWeakReference.get() == null) {
                return;
            }
            PhotoGalleryActivity activity = mWeakReference.get();
            if (activity != null && (activity.isInpage || msg.what == 1014)){
                switch (msg.what) {
                    case 0: // 蓝牙断开
                        ParmUtil.isConnectBle = false;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                        break;
                    case 1: // 蓝牙已连接
                        ParmUtil.isConnectBle = true;
                        activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                        break;
                    case 6: // WiFi断开
                        backData = (String) msg.obj;
                        // Only the payload "BREAK;" marks WiFi as disconnected; other payloads on
                        // message 6 are ignored.
                        if (backData.equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
                        }
                        break;
                    case 1014: // 图库分类数据返回
                        backData = (String) msg.obj;
                        // A null payload skips parsing, so the loading dialog stays open.
                        if (backData != null) {
                            activity.handlerGetPicTk(backData);
                        }
                        break;

                }
            }


        }
    }
    /**
     * 定义广播接收服务
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events are forwarded as messages so the handler's isInpage check decides whether
            // they are handled.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        }
    };



    /**
     * 销毁对象
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isInpage = false;
        AppManager.getAppManager().finishActivity(this);
        // Closing a still-open dialog here keeps it from outliving its window.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        if (stateChangeReceiver != null) {
            // Matches the registration in onCreate; the receiver stays registered until here, even
            // while stopped.
            unregisterReceiver(stateChangeReceiver);
        }
        if (mHandler != null){
            // Drops any queued message, including a category reply still pending.
            mHandler.removeCallbacksAndMessages(null);
        }


    }

    /**
     * For AndroidAutoSize, scaling is based on screen height, which is treated as 750 dp.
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
