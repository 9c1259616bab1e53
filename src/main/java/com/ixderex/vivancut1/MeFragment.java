/*
 * Builds the "Me" tab: a header showing the account name, the total data count and the usable
 * balance read from ParmUtil, a column of MyOneLineView rows, and a log-out button. Each row is
 * registered with this fragment and a number, and onRootClick switches on that number to open a
 * password prompt, another activity or a confirm dialog. The clear-cache and restore-default
 * dialogs show a shared loading dialog and do their work. The restore flow sends machine commands
 * only when a BLE or Wi-Fi link flag is set. Both flows then open ClassifyActivity with id 2 and
 * finish the host activity. Worker threads are kept in fields so onDestroy can interrupt any that
 * are still running.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.util.CommonTool;
import com.ixderex.util.GlideCacheUtil;
import com.ixderex.util.ParmUtil;
import com.ixderex.view.CommonDialog;
import com.ixderex.view.CustomEditTextPassDialog;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.MyOneLineView;

import org.json.JSONException;
import org.json.JSONObject;

//“我的”页面
public class MeFragment extends Fragment implements MyOneLineView.OnRootClickListener {
    private View mView;
    private Button outLog;
    /**
     * Header labels. Both initView and onResume fill them, and handleGetUsableData refreshes
     * tv_usable after a balance reply.
     */
    public TextView tv_usable,tv_account,tv_all_num;
    private CustomEditTextPassDialog customDialog;
    private LinearLayout llRoot;
    private String appPathstr;
    private Context mContext;
    private ParmUtil getParam;
    private CommonTool getComm;

    private GlideCacheUtil glideUtil=new GlideCacheUtil();
    /**
     * Loading dialog shared by the restore-default and clear-cache flows. The code that ends each
     * flow dismisses it, and onDestroy dismisses it if it is still showing.
     */
    private Dialog proDialog;
    private Thread writeDbDataThread;//写入本地数据的进程
    /**
     * Each of these threads clears its own field once its work is done, so onDestroy only
     * interrupts a thread that is still running.
     */
    private Thread clearCacheThread;
    private Thread setMachineThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied. mContext
        // is the host activity and is used later for preferences and intents.
        mView = inflater.inflate(R.layout.tab_me, null);
        mContext = getActivity();

        // initParm must run first, because initView reads getParam to fill the header.
        initParm();
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
            //账户、总数据及金额显示

            tv_account.setText(getString(R.string.account)+getParam.getUser());
            // Refilled on every resume, so a balance or total changed on another screen shows when
            // the user comes back to this tab.
            tv_all_num.setText(getString(R.string.total_data)+getParam.getAllNum());
            // The usable label ends with show_state46 when getUseVersionState is true and with
            // show_state45 otherwise; initView and handleGetUsableData use the same rule.
            if (getParam.getUseVersionState()){
                tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+getString(R.string.show_state46));
            }else {
                tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+getString(R.string.show_state45));
            }



    }

    private void initParm(){
        appPathstr=getActivity().getFilesDir().toString();
        getComm=new CommonTool(getActivity());
        getParam=new ParmUtil();
    }

    //分段输出长日志
    public static void Log(String tag,String msg) {
        // Splits a long message into chunks of 2001 minus the tag length. For example, with tag
        // "TAG" p is 1998, and a 5000-character message is logged as 1998, 1998 and then 1004
        // characters.
        int p = 2001-tag.length();
        // Loops only while the remainder is longer than one chunk. The last piece, which is empty
        // only when msg was empty, is written after the loop.
        while (msg.length()>p){
            String logContent = msg.substring(0, p);
            msg =msg.substring(p);
            Log.e(tag, logContent);
        }
        Log.e(tag, msg);

    }
    private void initView(){
        outLog=(Button) mView.findViewById(R.id.bt_out_login);
        tv_account=(TextView)mView.findViewById(R.id.tv_account);
        tv_usable=(TextView)mView.findViewById(R.id.tv_usable);
        tv_all_num=(TextView)mView.findViewById(R.id.tv_all_num);


        tv_account.setText(getString(R.string.account)+getParam.getUser());
        tv_all_num.setText(getString(R.string.total_data)+getParam.getAllNum());
        if (getParam.getUseVersionState()){
            tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+getString(R.string.show_state46));
        }else {
            tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+getString(R.string.show_state45));
        }

        llRoot=(LinearLayout) mView.findViewById(R.id.ll_root);
        // Each row passes this fragment as listener together with a number (1, 2, 3, 5, 6, 7).
        // onRootClick reads that number back from the clicked view's tag, so the numbers here and
        // the cases there must stay in step.
        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_recharge, getString(R.string.product_consumables),"",true).setOnRootClickListener(MeFragment.this,1));
        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_statistics, getString(R.string.cut_statistics),"",true).setOnRootClickListener(MeFragment.this,2));

        // The cache size text is computed once, when the view is built. After clearing, the flow
        // relaunches ClassifyActivity instead of updating this row.
        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_update,getString(R.string.clear_cache),glideUtil.getCacheSize(mContext),true).setOnRootClickListener(MeFragment.this,3));
        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_pass,getString(R.string.change_pass),"",true).setOnRootClickListener(MeFragment.this,5));

        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_default,getString(R.string.restore_default),"",true).setOnRootClickListener(MeFragment.this,6));
        llRoot.addView(new MyOneLineView(getActivity()).initMine(R.mipmap.id_about,getString(R.string.about),"",true).setOnRootClickListener(MeFragment.this,7));

        outLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOutAccountDialog();
            }
        });
    }

    //输入密码弹出框
    private void showPassDialog(final String pass){

        // Each call creates a new dialog and overwrites customDialog, and the listeners below read
        // that field.
        customDialog = new CustomEditTextPassDialog(getActivity());
        final EditText editText=(EditText)customDialog.getEditText();

        customDialog.setOnSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the check, so it closes whether or not the
                // password matches.
                if (customDialog!=null && customDialog.isShowing()){
                    customDialog.dismiss();
                }

                // The input is trimmed and then compared exactly, case-sensitively, with the
                // expected string. A match opens RechargeAccountActivity; anything else shows the
                // incorrect-password text via getComm.showText.
                String editPass=editText.getText().toString().trim();
                if (editPass.equals(pass)){
                    Intent intent=new Intent(getActivity(), RechargeAccountActivity.class);
                    startActivity(intent);
                }else {
                    getComm.showText(getString(R.string.error_incorrect_pass));
                }
            }
        });
        customDialog.setOnCanlceListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customDialog!=null && customDialog.isShowing()){
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setTitle(getString(R.string.enter_password));
        customDialog.show();

    }

    @Override
    public void onRootClick(View v) {
        // The tag must be an Integer matching the numbers given to setOnRootClickListener in
        // initView. A number with no case, such as 4, does nothing.
        int tag=(int) v.getTag();
        switch (tag){
            case 1:
                // Row 1 is guarded by a password prompt, and the literal is the value the typed
                // text must equal.
                showPassDialog("52");
                break;
            case 2:
                startActivity(new Intent(getActivity(), CutStatisticsActivity.class));
                break;
            case 3:
                showCleanCacheDialog();
                break;
            case 5:
                startActivity(new Intent(getActivity(), ChangePassActivity.class));
                break;
            case 6:
                showDefaultDialog();
                break;
            case 7:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;

        }
    }

    private void showDefaultDialog(){
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage(getString(R.string.tip_default_data)).setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // The loading dialog stays up until setMachineState dismisses it.
                        proDialog=LoadingDialog.getLoadingDialog(getActivity(),getString(R.string.restore_default),true);
                        proDialog.show();

                        getParam.setCsNum(0.00);
                        getParam.setAgNum(0.00);
                        // Every stored setting below is written as the string "0", including agNum
                        // and csNum, which the setters above also zero.
                        getParam.setSharedPreferences(mContext,"center_cut","0");
                        getParam.setSharedPreferences(mContext,"sort","0");
                        getParam.setSharedPreferences(mContext,"rotate","0");
                        getParam.setSharedPreferences(mContext,"xmirror","0");
                        getParam.setSharedPreferences(mContext,"ymirror","0");
                        getParam.setSharedPreferences(mContext,"openled","0");
                        getParam.setSharedPreferences(mContext,"agNum","0");
                        getParam.setSharedPreferences(mContext,"csNum","0");
                        getParam.setSharedPreferences(mContext,"rotateNum","0");
                        getParam.setSharedPreferences(mContext,"a_force","0");
                        getParam.setSharedPreferences(mContext,"b_force","0");
                        getParam.setSharedPreferences(mContext,"c_force","0");
                        getParam.setCsNum(0.00);
                        getParam.setAgNum(0.00);
                        getParam.setYmirrorOutState(false);
                        getParam.setXmirrorOutState(false);
                        getParam.setExchangeOutState(true);
                        getParam.setSortOutState(false);
                        getParam.setCentertShowState(true);
                        // The A, B and C force values are set to "300", "200" and "380", after the
                        // stored a_force, b_force and c_force keys were written as "0".
                        getParam.setForceA("300");
                        getParam.setForceB("200");
                        getParam.setForceC("380");

                        setMachineState();//对机器刀片进行初始化设置

                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    //对机器初始化设置
    protected void setMachineState() {
        // With either link flag set, commands go out on a worker thread so the 1200 ms pause does
        // not block the UI thread. With neither flag set, the machine is skipped and the flow goes
        // straight to navigation.
        if (ParmUtil.isConnectBle || ParmUtil.isConnectWifi){
            setMachineThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each command is sent and then mirrored into ParmUtil.nowForce or
                        // ParmUtil.nowSpeed. An interrupt during the pause, as from onDestroy,
                        // lands in the catch after the first command, so the second command and
                        // the navigation are skipped.
                        getComm.sendCmd("THCF300;");
                        ParmUtil.nowForce="300";
                        Thread.sleep(1200);
                        getComm.sendCmd("THCV50;");
                        ParmUtil.nowSpeed="50";
                        if (proDialog!=null && proDialog.isShowing()){
                            proDialog.dismiss();
                        }
                        // The thread clears its own field before navigating, so onDestroy, which
                        // runs as the activity finishes, finds nothing to interrupt.
                        if (setMachineThread!=null){
                            setMachineThread.interrupt();
                            setMachineThread=null;
                        }


                        Bundle bundle = new Bundle();
                        // ClassifyActivity is opened with extra id = 2, and then the host activity
                        // is finished.
                        bundle.putInt("id", 2);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(mContext, ClassifyActivity.class);
                        startActivity(intent);
                        getActivity().finish();


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            setMachineThread.start();

        }else {
            // Navigation here happens only while the loading dialog is showing. In the restore
            // flow it was just shown, so that path relaunches ClassifyActivity; if the dialog is
            // not showing, the call does nothing.
            if (proDialog!=null&& proDialog.isShowing()){
                if (proDialog.isShowing()){
                    proDialog.dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 2);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(mContext, ClassifyActivity.class);
                    startActivity(intent);
                    getActivity().finish();


                }
            }
        }
    }

    /**
     * Returns the app's own package name from PackageManager, or null if the lookup throws
     * NameNotFoundException.
     */
    private String getPakeName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
            Log.d("TAG","自身包名为："+packInfo);
            return packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showOutAccountDialog(){
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage(getString(R.string.tip_log_out)).setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // Logging out clears both account flags, marks data as needing sync, sets
                        // isAutoLogin to "1" and both tokens to "0". It then opens LoginActivity
                        // and finishes the host activity, so Back does not return to this screen.
                        dialog.dismiss();
                        ParmUtil.isGetAccoutSucc=false;
                        ParmUtil.isSendAccoutSucc=false;
                        getParam.setNeedSynchronizeData(true);
                        getParam.setSharedPreferences(getActivity(),"isAutoLogin","1");
                        getParam.setSharedPreferences(mContext,"token", "0");
                        getParam.setSharedPreferences(mContext,"ytoken","0");
                        Intent intent=new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

//清除缓存
    private void showCleanCacheDialog(){
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage(getString(R.string.tip_clean_cache)).setTitle(getString(R.string.tip))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        proDialog =LoadingDialog.getLoadingDialog(getActivity(),getString(R.string.clear_cache)+"...",true);
                        proDialog.show();

                        clearCacheThread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // clearImageAllCache runs on this worker thread, before the pause
                                // below, so the UI thread is not blocked while files are removed.
                                glideUtil.clearImageAllCache(getActivity());
                                try {
                                    // Keeps the loading dialog visible for at least 3 seconds
                                    // after the cache is cleared. An interrupt here is logged
                                    // and ends the thread without navigating away.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (proDialog!=null && proDialog.isShowing()){
                                    proDialog.dismiss();
                                }
                                // Clears the field as setMachineState does, so onDestroy skips
                                // this finished thread.
                                if (clearCacheThread!=null){
                                    clearCacheThread.interrupt();
                                    clearCacheThread=null;
                                }


                                Bundle bundle = new Bundle();
                                bundle.putInt("id", 2);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), ClassifyActivity.class);
                                startActivity(intent);
                                getActivity().finish();




                            }
                        });
                        clearCacheThread.start();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    //处理返回的账户可用余额
    private void handleGetUsableData(String receiveData){

        // Null input is ignored. For {"code":100,"money":"12.5"} the success flag is set, "12.5"
        // is stored as usable and the label is refreshed; code 107 only clears the flag, and other
        // codes change nothing.
        if (receiveData!=null){
            try {
                JSONObject obj=new JSONObject(receiveData);
                // A missing or non-numeric code, or a missing money field, throws JSONException,
                // which is printed and otherwise ignored.
                int code=obj.getInt("code");
                switch (code){
                    case 100:
                        ParmUtil.isGetAccoutSucc=true;
                        String usable=obj.getString("money");
                        getParam.setUsable(usable);
                        //金额显示
                        if (getParam.getUseVersionState()){
                            tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+getString(R.string.show_state46));
                        }else {
                            tv_usable.setText(getString(R.string.usable)+getParam.getUsable()+ getString(R.string.show_state45));
                        }

                        break;
                    case 107:
                        ParmUtil.isGetAccoutSucc=false;
                        break;

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and interrupts any worker still held in a field. An
        // interrupted clear-cache or machine thread stops at its sleep, even if the interrupt
        // arrives before the sleep, and skips navigation.
        if (proDialog!=null && proDialog.isShowing()){
            proDialog.dismiss();
            proDialog=null;
        }
        if (writeDbDataThread!=null){
            writeDbDataThread.interrupt();
            writeDbDataThread=null;
        }

        if (clearCacheThread!=null){
            clearCacheThread.interrupt();
            clearCacheThread=null;
        }

        if (setMachineThread!=null){
            setMachineThread.interrupt();
            setMachineThread=null;
        }


    }
    }
