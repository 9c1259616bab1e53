/*
 * Keeps app-wide state for a cutting-machine client in static fields and offers helpers around it.
 * The state covers account and connection values, Bluetooth and Wi-Fi streams, model lists and
 * option flags, read and written through instance getters and setters. Other helpers read and
 * write local text, JSON and record files and store single values in SharedPreferences.
 * sendFileToMachine streams a file to whichever link is active on a background thread while a
 * progress dialog is shown. initLanguageState works out the UI language from the SQLite table
 * CollTbl in coll.db, creating and seeding it on first run, then applies it through
 * switchLanguage.
 */
package com.ixderex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ixderex.data.BrandDataInfo;
import com.ixderex.view.MyDialog;
import com.ixderex.view.RoundProgressBar;
import com.ixderex.vivancut1.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Almost every field is static, so all ParmUtil instances share one set of values, and a value set
 * through one instance is read back through any other. The exceptions are lastClickTime and
 * MIN_CLICK_DELAY_TIME, which belong to each instance, so isFastClick keeps separate timing per
 * object.
 */
public class ParmUtil {
    //设备类型   100手机   101  手表  102 ipad  103 照相机 104 汽车  105 其他
    public static final int TYPE_PHONE = 100;
    public static final int TYPE_WATCH = 101;
    public static final int TYPE_IPAD = 102;
    public static final int TYPE_CAMERA = 103;
    public static final int TYPE_CAR = 104;
    public static final int TYPE_OTHER = 105;
    /**
     * The device-type codes run without gaps from 100 to 113. No method in this class reads them,
     * so callers must compare against these exact values.
     */
    public static final int TYPE_POS = 106;
    public static final int TYPE_E_CIGARETTE = 107;
    public static final int TYPE_PSP = 108;
    public static final int TYPE_COMPUTER = 109;
    public static final int TYPE_SOUND = 110;
    public static final int TYPE_EARPHONE = 111;
    public static final int TYPE_CUSTOM = 112;
    public static final int TYPE_UNKNOWN = 113;

    /**
     * isCutMessage tests a value against some of these codes, so every message code must stay
     * distinct. At present the sets 0–9, 10–22 and 1000–1038, plus -1, do not overlap.
     */
    public static final int EXIT_APP=-1;
    public static final int LOGIN_USER=1000;
    public static final int GET_USER_USABLE=1001;
    public static final int USE_KEY=1002;
    public static final int SET_USER_PASS=1003;
    public static final int SET_LOCATION=1004;
    public static final int GET_REGISTER_CODE=1005;
    public static final int REGISTER_USER=1006;
    public static final int GET_CUT_CLASS=1007;
    public static final int GET_CLASS_DATA=1008;
    public static final int GET_PLT_DATA=1009;
    public static final int CHECK_UPDATE=1010;
    public static final int GET_ALL_NUM=1011;
    public static final int SEND_ACCOUNT=1012;
    public static final int GET_PRINT_PARM=1013;
    public static final int GET_PIC_TK=1014;
    public static final int GET_PIC_TYPE=1015;//水印类型
    public static final int GET_PRINTER_LIST=1016;
    public static final int COMMIT_PRINT=1017;
    public static final int REFRESH_PRINTER_INFORMATION=1018;
    public static final int CANCLE_PRINTER_JOB=1019;
    public static final int SOCKET_TIME_OUT=1020;
    public static final int CHECK_SN_CODE=1021;
    public static final int ERROR_NETWORK=1022;
    public static final int ERROR_CONNECT_SERVER =1023;
    public static final int MSG_GET_STATUS=1024;
    public static final int MSG_STOP_DISCOVERY=1025;
    public static final int SEND_FILE_CANON=1026;
    public static final int GET_PASS=1027;
    public static final int GET_UPDATE_LIST=1028;
    public static final int GET_MODEL_KEY=1029;
    public static final int GET_MODEL_DATA=1030;
    public static final int UPDATE_VIEW=1031;
    public static final int GET_CAR_BRAND=1032;
    public static final int GET_CAR_YEAR=1033;
    public static final int GET_CAR_TYPE=1034;
    public static final int GET_CAR_SERIES=1035;
    public static final int GET_CAR_SUBTYPE=1036;
    public static final int GET_CAR_INFO=1037;
    public static final int GET_CAR_PLT=1038;



    /**
     * These codes 10–22 follow directly after the connection-state codes 0–9 declared below
     * isCutMessage, so together they form one range from 0 to 22 with no value shared.
     */
    public static final int SEND_FILE_DATA=10;
    public static final int CLEAN_CACHE=11;
    public static final int SHOW_PIC_NAME=12;
    public static final int SHOW_PIC_IMAGE=13;
    public static final int GET_HTML_PIC_IMAGE=14;
    public static final int GET_BACK_PIC_IMAGE=15;
    public static final int CHECK_IP_TIME_OUT =16;
    public static final int  UPLOAD_PIC_FAILE =17;
    public static final int  PRINT_TOOL=18;
    public static final int CHECK_CONNECT_PC=19;
    public static final int CHECK_CONNECT_UV=20;
    public static final int  UPLOAD_PIC=21;
    public static final int  GET_CANON_IP=22;

    /**
     * A cut's file send and the server replies to its plot request: the cut screens handle these
     * even while stopped, so a charged cut is still sent and its wait dialog closed.
     */
    public static boolean isCutMessage(int what){
        // The result is a plain comparison with no state involved. For example, what=1009
        // (GET_PLT_DATA) gives true, while UPDATE_VIEW (1031) or CLEAN_CACHE (11) give false.
        return what==SEND_FILE_DATA||what==GET_PLT_DATA||what==SOCKET_TIME_OUT||what==ERROR_NETWORK
                ||what==ERROR_CONNECT_SERVER;
    }

    /**
     * Connection results use 0–2 for Bluetooth and 3–5 for Wi-Fi, with 6–9 for data and view
     * events. Keep them below 10 so they do not collide with SEND_FILE_DATA and the codes after
     * it.
     */
    public static final int REC_MACHINE_DATA=6;
    public static final int SHOW_BRAND_VIEW=7;
    public static final int SHOW_DATA_TO_VIEW=8;
    public static final int SLEEP_OVER=9;
    public static final int WIFI_CLOSE=3;
    public static final int WIFI_CONNECTED=4;
    public static final int WIFI_CONNECTFAILE=5;
    public static final int BLE_CLOSE=0;
    public static final int BLE_CONNECTED=1;
    public static final int BLE_CONNECTFAILE=2;
    /**
     * Each of these keys holds its own name as its string value, so the spelling BRNAD_NAME must
     * match wherever that key is read back.
     */
    public static final String MODEL_NAME="MODEL_NAME";
    public static final String CAT_CLICK_POSITION="CAT_CLICK_POSITION";
    public static final String BRNAD_NAME="BRNAD_NAME";
    public static final String REQUEST_SERVER_URL1="https://console.cutter-a.example";
    public static final String REQUEST_SERVER_URL2="https://console.cutter-b.example";
    /**
     * Account, network and counter strings start as "0" rather than null. Reading them before any
     * setter runs therefore gives "0", and calling string methods on them cannot throw a
     * NullPointerException.
     */
    public static String user="0";
    public static String pass="0";
    public static String ip="0";
    public static String port="0";
    public static String nowUsable="0";
    public static String nowPsc="0";
    public static String nowTotalData="0";
    public static String deviceId="0";
    public static String modelName="";
    public static String modelShowName="";
    public static String modelTypeName="";
    public static String brandName="";
    public static String brandShowName="";
    public static String searchBrandStr="";
    public static String searchModelStr="";
    public static String catName="";
    public static String catShowName="";
    public static String selectPicUrl="";
    /**
     * Boolean flags default to false unless initialised here. isYmirror and isExchange start true,
     * so getYmirrorState and getExchangeOutState report true until they are set.
     */
    public static boolean isBackBrand;
    public static boolean isCentertShow;
    public static boolean isClickHistory;
    public static boolean isAuto;
    public static boolean isAutoCutCircle;
    public static boolean isXmirror;
    public static boolean isYmirror=true;
    public static boolean isSort;
    public static boolean isExchange=true;
    public static boolean isSearchForBrand;
    public static String modelTime="";
    public static String nowBack="0";
    public static  String  nowForce="0";
    /**
     * These are the values getForceA, getForceB and getForceC return until the matching setter
     * replaces them.
     */
    public static  String  aForceNum="300";
    public static  String  bForceNum="200";
    public static  String  cForceNum="380";
    /**
     * sendFileToMachine writes to bleOs when isBle is true and to wifiOs otherwise. If the chosen
     * stream is null, that chunk is skipped without error but the progress count still advances.
     */
    public static BluetoothDevice device;
    public static BluetoothAdapter mBTAdapter;
    public static  BluetoothSocket bTSocket;
    public static InputStream bleIs;
    public static OutputStream bleOs;
    public static InputStream wifiIs;
    public static OutputStream wifiOs;
    public static Socket socket;
    /**
     * Because isBle starts true, the Bluetooth stream is the one chosen for sending until
     * setBleState(false) is called.
     */
    public static boolean isBle=true;
    public static boolean isGetAccoutSucc;
    public static boolean isSendAccoutSucc;
    public static String deviceAddress="0";
    public static String deviceName="0";
    public static String nowSpeed="0";
    public static String nowUsableDay="0";
    public static String nowUsableTime="0";
    public static String nowtoken="0";
    public static boolean isReactionOpen=false;
    public static String deviceKey="0";
    public static boolean isNum=true;
    public static String printName="0";
    public static String printIpadress="0";
    public static boolean isCheckUpdate;
    public static boolean isNeedReconnect=true;
    public static boolean isChangeReconnect=true;
    public static String modelSizeX="";
    public static String modelSizeY="";
    public static String modelActualSize="0-0";
    public static int memBranePosition;
    public static int catPosition;
    public static int brandPosition;
    public static int modelPosition;
    /**
     * sizePosition starts at 1, while the other position indexes start at 0.
     */
    public static int sizePosition=1;
    public static boolean isNowMatchUser =true;
    public static boolean isEnglish=false;
    /**
     * These are boxed Doubles starting at 0.0. setAgNum(null) or setCsNum(null) makes the getters
     * return null, which fails if a caller unboxes it.
     */
    public static Double agNum=0.0;
    public static Double csNum=0.0;
    /**
     * isSending is true only while the send loop in sendFileToMachine runs. It is reset after the
     * catch blocks, so it also clears when reading or writing fails.
     */
    public static boolean isSending;
    private static boolean isCutSuccess=true;
    public static boolean isOpenLed=true;
    public static BrandDataInfo phoneBrandDataInfo;
    public static BrandDataInfo brandDataInfo;
    /**
     * Each row here has the same shape that readCutRecordToList3 returns: a map with the keys
     * "wSize" and "lSize".
     */
    public static ArrayList<HashMap<String,String>> customSizeMapList=new ArrayList<>();

    public static   ArrayList<String> updateList=new ArrayList<>();
    public static   ArrayList<String> upDataTypeList=new ArrayList<>();
    public static   ArrayList<String> upDataTypeBrandList=new ArrayList<>();
    public static   ArrayList<String> catNameList=new ArrayList<>();
    public static   ArrayList<String> catEnNameList=new ArrayList<>();
    public static ArrayList<String> brandChNameList=new ArrayList<>();
    public static ArrayList<String> brandEnNameList=new ArrayList<>();
    public static  ArrayList<String> brandUrlList=new ArrayList<>();
    public static   String brandEnName="";
    /**
     * TYPE_NEW_SERVER and TYPE_LINE are mutable statics despite their constant-style names.
     * TYPE_LINE changes through setTypeLine.
     */
    public static    int TYPE_NEW_SERVER=0;
    public static    boolean isCloudBox=false;

    public static int TYPE_LINE =0;

    /**
     * These list setters store the given reference without copying it, and the getters return that
     * same list. A caller that changes a returned list changes it for every other caller.
     */
    private static String cutData;
    private static List<String> modelDataOriginList=new ArrayList<>();
    private static List<String> modelEnDataOriginList=new ArrayList<>();
    private static List<String> modelXSizeOriginList=new ArrayList<>();
    private static List<String> modelYSizeOriginList=new ArrayList<>();
    private static List<String> modelTimeOriginList=new ArrayList<>();
    private static List<Integer> modelSortOriginList=new ArrayList<>();
    private static List<String> modelGradeOriginList=new ArrayList<>();
    private static List<String> modelActualSizeOriginList=new ArrayList<>();
    private static List<String> modelDataShowList =new ArrayList<>();
    private static List<String> modelClassifyTypeList=new ArrayList<>();
    private static List<String> modelModelTypeList=new ArrayList<>();
    private static List<String> modelModeMatchList=new ArrayList<>();
    private static List<String> cutHistoryRecode=new ArrayList<>();
    private static List<String> cutProduct=new ArrayList<>();
    private static List<String> cutTime=new ArrayList<>();
    private static List<String> modifiedProductInfo=new ArrayList<>();
    private static List<String> customNameInfo=new ArrayList<>();
    /**
     * Synchronisation starts as needed and successful, with no run in progress. The three flags
     * are read and written only through their getters and setters.
     */
    private static boolean isSynchronizeData =true;
    private static boolean isSynchronizeSucc =true;
    private static boolean isSynchronizeing=false;
    /**
     * This fixed timestamp string is what getLastUpdateTime returns until setLastUpdateTime stores
     * another value.
     */
    private static String lastUpdateTime="2023-09-18 11:12:20";
    private static String inputServerAddress="";
    public static String isNowGetDataName="";
    public static int TYPE_PRODUCT;
    /**
     * lastClickTime starts at 0 for each new instance, so the first isFastClick call on an object
     * always returns true.
     */
    private  long lastClickTime;
    private final int MIN_CLICK_DELAY_TIME = 8000;
    /**
     * Returns true only when at least 8000 ms have passed since the previous call on this
     * instance. The time is recorded on every call, including calls that return false. For
     * example, calls at 0, 5000 and 14000 ms give true, false and true: 14000 minus 5000 is 9000,
     * which is at least 8000.
     */
    public  boolean isFastClick() {
        boolean flag = false;

        long currentClickTime = System.currentTimeMillis();

        if (currentClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }

        lastClickTime = currentClickTime;

        return flag;
    }

    /**
     * Unless isConnectWifi or isConnectBle is true, sendFileToMachine only shows its dialog. The
     * background thread then ends without sending or dismissing it, and the dialog can still be
     * cancelled by the user.
     */
    public static String modelUrl="";
    public static boolean isConnectBle;
    public static boolean isConnectWifi;

    //删除数据包
    public  void deleteFile(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.isFile() && file.exists()) {
            file.delete();

        } else {
            Log.e("Login", "can not find file");

        }
    }
    //过滤掉重复数据
    public List<String>  removeListLast(List<String>oldList){
    String  name1=null;
        List<String> oldLists=new ArrayList<>();
        List<String> oldListss=new ArrayList<>();
        oldLists.clear();
        oldListss.clear();
    if(oldList!=null){
        for(int i=0;i<oldList.size();i++){
            // oldLists is pre-filled with min(size, 20) placeholders so the loop below can use
            // set(i, …) without going out of range.
            oldLists.add("1");
            if(i==19){
                break;
            }
        }
        for(int i=0;i<oldList.size();i++){
            // For more than 20 entries, the last element goes first and the remaining slots take
            // the elements shifted one place. For example, a0..a21 becomes [a21, a0, a1, …, a18],
            // and a19 and a20 are dropped.
            if(oldList.size()>20){
                if(i==0){
                    name1=oldList.get(i);
                    oldLists.set(i,oldList.get(oldList.size()-1));
                }else{
                    oldLists.set(i,name1);
                    name1=oldList.get(i);
                }
                if(i==19){
                    break;
                }
            }else{
                // With 20 or fewer entries, the order is kept unchanged. For example, [x, y, x] is
                // copied as is and then reduced to [x, y] below.
                oldLists.set(i,oldList.get(i));
            }

        }}else{
        oldList=new ArrayList<>();
        }
    // Duplicates are removed with contains on a growing list, so the first occurrence wins and the
    // later copies are dropped.
    if(!oldLists.isEmpty()){
        for(String nameS:oldLists){
            if(!oldListss.contains(nameS)){
                oldListss.add(nameS);
            }
        }
    }
    return oldListss;
    }

    public void setInputServerAddress(String inputServerAddress) {
        this.inputServerAddress = inputServerAddress;
    }
    public String getInputServerAddress() {
        if(inputServerAddress.contains("php.cutter-a.example")){
            return "http://"+inputServerAddress;
        }else{
            return "https://"+inputServerAddress;
        }

    }
    //保存数据
    public void setSharedPreferences(Context context,String name,String parm){
        int mode = Context.MODE_APPEND;
        SharedPreferences mysps = context.getSharedPreferences(name, mode);
        SharedPreferences.Editor editor = mysps.edit();// 获取编辑器
        editor.putString(name,parm);
        editor.commit();// 提交修改
    }
    /**
     * Reads the same file/key pairing that setSharedPreferences writes. A missing key and an empty
     * string both come back as null. If an exception is caught, the method returns whatever two
     * held at that point.
     */
    public String getSharedPreferences(Context context,String name){
        String two = null;
        try{
            SharedPreferences read = context.getSharedPreferences(name, 0);
            two = read.getString(name, "");

            if(two.equals("")){
                return null;
            }else {
                return two;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return two;
    }
    /**
     * Inflates and shows the dialog on the calling thread, so it is meant to be called from the
     * activity's UI thread. The file transfer then runs on a new background thread.
     */
    public void sendFileToMachine(final String path, final Activity activity){
        View layoutView=activity.getLayoutInflater().inflate(R.layout.send_file_dialog, null);
        RoundProgressBar mRoundProgressBar= layoutView.findViewById(R.id.roundProgressBar2);
        MyDialog mMyDialog = new MyDialog(activity, 0, 0, layoutView, R.style.MyDialogOne);
        mMyDialog.setCancelable(true);
        mMyDialog.show();
        new Thread(new Runnable(){

            @Override
            public void run()
            {
                if (isConnectWifi||isConnectBle) {
                    isSending=true;
                    try
                    {
                        FileInputStream fis = new FileInputStream(path);
                        try {
                        // The progress maximum is the byte count that available() reports before
                        // reading. sf adds up the bytes read, so a fully read file brings the bar
                        // to exactly that value.
                        int filesize = fis.available();//文件大小
                        // The file goes out in 128-byte chunks with a 50 ms pause after each one.
                        // For example, a 12,800-byte file is 100 chunks, which means at least 5
                        // seconds of pauses alone.
                        byte[] buffer = new byte[128];
                        int len = 0,sf=0;
                        mRoundProgressBar.setMax(filesize);
                        while ((len = fis.read(buffer)) > 0){
                            sf=sf+len;
                            // The link is chosen again for each chunk from isBle. Calling
                            // setBleState during a send switches the remaining chunks to the other
                            // stream.
                            if(ParmUtil.this.getBleState()) {
                                if(bleOs!=null){
                                    bleOs.write(buffer,0,len);
                                    bleOs.flush();
                                }
                            }else{
                                if(wifiOs!=null){
                                    wifiOs.write(buffer,0,len);
                                    wifiOs.flush();
                                }
                            }
                            mRoundProgressBar.setProgress(sf);
                            Thread.sleep(50);
                        }
                        } finally {
                            fis.close();
                        }
                        // The dialog is dismissed only after the whole loop finishes. On an
                        // IOException or an interruption, it stays open.
                        mMyDialog.cancel();

                    }catch (IOException e){
                        e.printStackTrace();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    isSending=false;

                }
            }
        }).start();
    }



    /**
     * Returns true only for an existing regular file. A directory, a missing file or any exception
     * gives false.
     */
    public boolean readTextExit(String path, String fileName) {
        try {
            File file = new File(path, fileName);
            if (file.isFile() && file.exists()) {

                return true;
            }else{
                return false;
            }
        }catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }
    //将json写入本地
    public void  writeJsonDataLocal(String path,String fileName,String data){
        try{
            File fileFloder = new File(path);
            if (!fileFloder.exists()){
                fileFloder.mkdirs();
            }
            File file=new File(path,fileName);
            if(file.exists()){
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(data);
            osw.close();

        }catch(IOException e){
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    //读数据包
    public String readLocalJson(String path, String fileName) {
        String readData="";
        try{
            File file = new File(path, fileName);
            InputStream inputStream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                readData = new String(buffer, "UTF-8");
            } finally {
                inputStream.close();
            }
        }catch(Exception e){
        }
        return readData;
    }

    /**
     * Returns one entry per line as UTF-8. If the file is missing, it logs and returns an empty
     * list. On a read error, it returns the lines read before the error.
     */
    public List<String>readCutRecordToList(String path,String fileName){

        List<String> allString=new ArrayList<>();
        try {
            File file = new File(path, fileName);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String mimeTypeLine = null;
                while((mimeTypeLine =br.readLine()) != null){
                    if(mimeTypeLine.lastIndexOf("<")==-1||mimeTypeLine.lastIndexOf(">")==-1){
                        allString.add(mimeTypeLine);
                    }else{
                        // Splitting at the last '<' and joining the two parts again gives back the
                        // original text. For example, "a<b>" becomes "a" + "<b>" = "a<b>", so both
                        // branches add the same string.
                        String takedata = mimeTypeLine.substring(0, mimeTypeLine.lastIndexOf('<'));
                        String takedatas = mimeTypeLine.substring(mimeTypeLine.lastIndexOf('<'), mimeTypeLine.length());
                        allString.add(takedata+takedatas);
                    }
                }
                isr.close();
                br.close();
            } else {
                Log.e("Login", "can not find file:" + fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allString;
    }
    /**
     * Each line becomes one map that is split at its last ';'. For example, "12;34" gives wSize
     * "12" and lSize "34", while "1;2;3" gives wSize "1;2" and lSize "3".
     */
    public ArrayList<HashMap<String,String>> readCutRecordToList3(String path, String fileName){

        ArrayList<HashMap<String,String>> allString=new ArrayList<>();
        HashMap<String,String> showMap=new HashMap<>();
        try {
            File file = new File(path, fileName);
            if (file.isFile() && file.exists()) {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String mimeTypeLine = null;
                try {
                while((mimeTypeLine =br.readLine()) != null){
                    // A line without ';' makes lastIndexOf return -1, so substring throws. The
                    // outer catch then returns only the rows parsed before that line.
                    String wS = mimeTypeLine.substring(0, mimeTypeLine.lastIndexOf(';'));
                    String lS = mimeTypeLine.substring(mimeTypeLine.lastIndexOf(';')+1, mimeTypeLine.length());
                    showMap=new HashMap<>();
                    showMap.put("wSize",wS);
                    showMap.put("lSize",lS);
                    allString.add(showMap);
                }
                } finally {
                    isr.close();
                    br.close();
                }
            } else {
                Log.e("Login", "can not find file:" + fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allString;
    }
    public void setNowGetDataName(String name){
        isNowGetDataName=name;
    }
    public String getNowGetDataName(){
        return isNowGetDataName;
    }
    public void setCheckUpdate(boolean parm){
        isCheckUpdate=parm;
    }
    public boolean getCheckUpdate(){
        return isCheckUpdate;
    }
    public void setTypeLine(int typeLines){
        TYPE_LINE=typeLines;
    }
    public int getTypeLine(){
        return TYPE_LINE;
    }
    public void setTypeProduct(int type){
        TYPE_PRODUCT=type;
    }
    public int getTypeProduct(){
        return TYPE_PRODUCT;
    }
    public static int TYPE_MODEL=1;
    public void setTypeModel(int types){
        TYPE_MODEL=types;
    }
    public int getTypeModel(){
        return TYPE_MODEL;
    }
    public static int TYPE_PRE_MODEL;
    public void setTypePreModel(int types){
        TYPE_PRE_MODEL=types;
    }
    public int getTypePreModel(){
        return TYPE_PRE_MODEL;
    }
    /**
     * The print type is stored in isCloudBox, so getTypePrint and isCloudBox always hold the same
     * value.
     */
    public void setTypePrint(boolean typePrint){
        isCloudBox=typePrint;
    }
    public boolean getTypePrint(){
        return isCloudBox;
    }
    public void setReactionState(boolean state){
        isReactionOpen=state;
    }
    public boolean getReactionState(){
        return isReactionOpen;
    }
    public void setLedState(boolean state){
        isOpenLed=state;
    }
    public boolean getLedState(){
        return isOpenLed;
    }
    public void setCentertShowState(boolean state){
        isCentertShow=state;
    }
    public boolean getCentertShowState(){
        return isCentertShow;
    }
    public void setBleState(boolean state){
        isBle=state;
    }
    public boolean getBleState(){
        return isBle;
    }
    /**
     * The use-version state is stored in isNum, which starts true.
     */
    public void setUseVersionState(boolean state){
        isNum=state;
    }
    public boolean getUseVersionState(){
        return isNum;
    }
    public void setLastUpdateTime(String update){
        lastUpdateTime=update;
    }
    public String getLastUpdateTime(){
        return lastUpdateTime;
    }
    public void setIsSynchronizeSucc(boolean isSucc){
        isSynchronizeSucc=isSucc;
    }
    public boolean getIsSynchronizeSucc(){
        return isSynchronizeSucc;
    }
    public void setNeedSynchronizeData(boolean isSynchronizeDatas){
        isSynchronizeData=isSynchronizeDatas;
    }
    public boolean getNeedSynchronizeData(){
        return isSynchronizeData;
    }
    public void setSortOutState(boolean sort){
        isSort=sort;
    }
    public boolean getSortOutState(){
        return isSort;
    }
    public void setExchangeOutState(boolean isE){
        isExchange=isE;
    }
    public boolean getExchangeOutState(){
        return isExchange;
    }
    /**
     * This setter pairs with getXmirrorState, and setYmirrorOutState pairs with getYmirrorState,
     * even though the getter names lack "Out".
     */
    public void setXmirrorOutState(boolean isXmir){
        isXmirror=isXmir;
    }
    public boolean getXmirrorState(){
        return isXmirror;
    }
    public void setAutoState(boolean auto){
        isAuto=auto;
    }
    public boolean getAutoState(){
        return isAuto;
    }
    public void setAutoCutCircleState(boolean autoCut){
        isAutoCutCircle=autoCut;
    }
    public boolean getAutoCutCircleState(){
        return isAutoCutCircle;
    }
    public void setYmirrorOutState(boolean isY){
        isYmirror=isY;
    }
    public boolean getYmirrorState(){
        return isYmirror;
    }
    public void setEnglishState(boolean english){
        isEnglish=english;
    }
    public boolean getEnglishState(){
        return isEnglish;
    }
    public void setUsable(String usable){
        nowUsable=usable;
    }
    public String getUsable(){
        return  nowUsable;
    }
    /**
     * The total count is stored in nowTotalData, and setBackDistance below stores into nowBack.
     * Both start as "0".
     */
    public void setAllNum(String nums){
        nowTotalData=nums;
    }
    public String getAllNum(){
        return  nowTotalData;
    }
    public void setBackDistance(String nums){
        nowBack=nums;
    }
    public String getBackDistance(){
        return  nowBack;
    }
    public void setDeviceAddress(String address){
        deviceAddress=address;
    }
    public String  getDeviceAddress(){
        return  deviceAddress;
    }

    public void setDeviceName(String name){
        deviceName=name;
    }
    public String getDeviceName(){
        return  deviceName;
    }
    public void setIP(String ip1){
        ip=ip1;
    }
    public String getIP(){
        return  ip;
    }
    public void setPort(String port1){
        port=port1;
    }
    public String getPort(){
        return  port;
    }
    public void setToken(String token){
        nowtoken=token;
    }
    public String getToken(){
        return  nowtoken;
    }

    public void setForceA(String force){
        aForceNum=force;
    }
    public String getForceA(){
        return aForceNum;
    }
    public void setForceB(String force){
        bForceNum=force;
    }
    public String getForceB(){
        return bForceNum;
    }
    public void setForceC(String force){
        cForceNum=force;
    }
    public String getForceC(){
        return cForceNum;
    }
    public void setUser(String user1){
        user=user1;
    }
    public String getUser(){
        return  user;
    }
    public void setPass(String pass1){
        pass=pass1;
    }
    public String getPass(){
        return  pass;
    }
    public void setDeviceID(String id){
        deviceId=id;
    }
    public String getDeviceID(){
        return  deviceId;
    }
    public void setDeviceKey(String key){
        deviceKey=key;
    }
    public String getDeviceKey(){
        return  deviceKey;
    }
    public void setPrintName(String name){
        printName=name;
    }
    public String getPrintName(){
        return  printName;
    }
    public void setPrintIp(String ip){
        printIpadress=ip;
    }
    public String getPrintIp(){
        return  printIpadress;
    }
    public void setAgNum(Double num){
        agNum=num;
    }
    public Double getAgNum(){
        return  agNum;
    }
    public void setCsNum(Double num){
        csNum=num;
    }
    public Double getCsNum(){
        return  csNum;
    }
    public void setIsCutSuccess(boolean isc){
        isCutSuccess=isc;
    }
    public boolean getIsCutSuccess(){
       return  isCutSuccess;
    }
    /**
     * Although this is written through this, modelDataOriginList is static. The new list replaces
     * the shared one for every instance.
     */
    public void setModelDataOriginList(List<String> modelDataOriginList){
        this.modelDataOriginList=modelDataOriginList;
    }
    public List<String> getModelDataOriginList(){
        return modelDataOriginList;
    }
    public void setModelEnDataOriginList(List<String> modelEnDataOriginList){
        this.modelEnDataOriginList=modelEnDataOriginList;
    }
    public List<String> getModelEnDataOriginList(){
        return modelEnDataOriginList;
    }
    public void setModelYSizeOriginList(List<String> modelYSizeOriginList){
        this.modelYSizeOriginList=modelYSizeOriginList;
    }
    public List<String> getModelYSizeOriginList(){
        return modelYSizeOriginList;
    }
    public void setModelTimeOriginList(List<String> modelTimeOriginList){
        this.modelTimeOriginList=modelTimeOriginList;
    }
    public List<String> getModelTimeOriginList(){
        return modelTimeOriginList;
    }
    public void setModelXSizeOriginList(List<String> modelXSizeOriginList){
        this.modelXSizeOriginList=modelXSizeOriginList;
    }
    public List<String> getModelXSizeOriginList(){
        return modelXSizeOriginList;
    }
    /**
     * The sort, grade and actual-size lists have only getters. They can be filled only by changing
     * the returned list in place.
     */
    public List<Integer> getModelSortOriginList(){
        return modelSortOriginList;
    }
    public List<String> getModelGradeOriginList(){
        return modelGradeOriginList;
    }
    public List<String> getModelActualSizeOriginList(){
        return modelActualSizeOriginList;
    }
    public void setModelDataShowList(List<String> modelDataShowList){
        this.modelDataShowList=modelDataShowList;
    }
    public List<String> getModelDataShowList(){
        return modelDataShowList;
    }
    public void setModelClassifyTypeList(List<String> modelClassifyTypeList){
        this.modelClassifyTypeList=modelClassifyTypeList;
    }
    public List<String> getModelClassifyTypeList(){
        return modelClassifyTypeList;
    }
    public void setModelTypeList(List<String> modelModelTypeList){
        this.modelModelTypeList=modelModelTypeList;
    }
    public List<String> getModelTypeList(){
        return modelModelTypeList;
    }
    public void setModelModeMatchList(List<String> modelTypeList){
        this.modelModeMatchList=modelTypeList;
    }
    public List<String> getModelModeMatchList(){
        return modelModeMatchList;
    }
    public void setCustomNameInfo(List<String> customNameInfo){
        this.customNameInfo=customNameInfo;
    }
    public List<String> getCustomNameInfo(){
        return customNameInfo;
    }
    public void setCutHistoryRecode(List<String> cutHistoryRecode){
        this.cutHistoryRecode=cutHistoryRecode;
    }
    public List<String> getCutHistoryRecode(){
        return cutHistoryRecode;
    }
    public void setCutTime(List<String> cutTime){
        this.cutTime=cutTime;
    }
    public List<String> getCutTime(){
        return cutTime;
    }
    public void setModifiedProductInfo(List<String> modifiedProductInfo){
        this.modifiedProductInfo=modifiedProductInfo;
    }
    public List<String> getModifiedProductInfo(){
        return modifiedProductInfo;
    }
    public void setCutProduct(List<String> cutProductList){
        this.cutProduct=cutProductList;
    }
    public List<String> getCutProduct(){
        return cutProduct;
    }
    /**
     * isSynchronizeing is static, so this flag is shared by all instances even though it is set
     * through this.
     */
    public void setIsSynchronizeing(boolean isSynchronizeing){
        this.isSynchronizeing=isSynchronizeing;
    }
    public boolean getIsSynchronizeing(){
        return  isSynchronizeing;
    }
    /**
     * fileName is a full path. If the file does not exist, the method returns null. If reading
     * fails partway, it returns the bytes read up to that point, decoded.
     */
    public String readToText(String fileName) {
        FileInputStream fis=null;
        if (new File(fileName).exists()) {
            StringBuffer sb = new StringBuffer();
            // Bytes are read in 2 KB chunks and decoded as UTF-8 once, after reading stops.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b=new byte[1024*2];
            int hasRead;
            try {
                fis=new FileInputStream(fileName);
                while ((hasRead=fis.read(b))!=-1){
                    bos.write(b,0,hasRead);
                }
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(fis!=null){
                    try {
                        fis.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            // Decoding the collected bytes once means a multi-byte UTF-8 character that was split
            // across two 2 KB reads is still decoded correctly.
            sb.append(new String(bos.toByteArray(), Charset.forName("utf-8")));
            return sb.toString();
        }
        return null;
    }
    /**
     * tableName is placed directly into the SQL text, so it must be a plain table identifier. Any
     * failure, for example a missing table, makes the method return false.
     */
    public boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName){

        boolean result = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but still exposes the column names. getColumnIndex then
            // gives -1 when columnName is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        }catch (Exception e){

        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
    /**
     * Returns true when TableName can be queried in coll.db, even if it has no rows, and false
     * when the query throws. For example, it returns false when the table has not yet been
     * created.
     */
    private boolean checkDbData(Context context,String TableName){
        try {
            SQLiteDatabase mSQLiteDatabase = context.openOrCreateDatabase(
                    "coll.db", Context.MODE_PRIVATE, null);
            // Write-ahead logging is turned off before the query, using the same database file
            // that initLanguageState opens next.
            mSQLiteDatabase.disableWriteAheadLogging();
            Cursor mCursor;
            try {
                mCursor = mSQLiteDatabase.query(TableName, null, null, null, null, null,null);
            } catch (RuntimeException e) {
                mSQLiteDatabase.close();
                throw e;
            }
            // The loop steps through the remaining rows without reading them. Both branches then
            // close the cursor and the database.
            if (mCursor.moveToFirst()) {
                while(mCursor.moveToNext()) {
                }
                if (null != mCursor && !mCursor.isClosed()) {
                    mCursor.close();
                }
                mSQLiteDatabase.close();
            }else{
                if (null != mCursor && !mCursor.isClosed()) {
                    mCursor.close();
                }
                mSQLiteDatabase.close();
            }
            return true;
        }catch(Exception e){
            Log.e("Exceptiondb","读写错误");
            return  false;
        }
    }
    /**
     * The language is decided in this order: the first stored row, then the "language" preference,
     * then the system language. The chosen code is applied through switchLanguage. For example, on
     * a first run with a French system language, CollTbl is created, "en" is stored, the English
     * flag is set and switchLanguage receives "en".
     */
    public void  initLanguageState(Activity activity){
        String languageState;
        if(checkDbData(activity.getApplicationContext(),"CollTbl")){
            SQLiteDatabase db=activity.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
            Cursor cursor=db.query("CollTbl", null,null, null, null, null,null);
            boolean isExit=cursor.moveToFirst();
            // The first row is read and decides the language. A row is inserted below only when
            // the table is empty.
            if(isExit){
                // lgState is the only data column, created by the create-table branch below, so
                // getColumnIndex finds it in a table that this class set up.
                languageState=cursor.getString(cursor.getColumnIndex("lgState"));
            }else{
                // When the table exists but is empty, the "language" preference decides. A null
                // result falls back to the system language, reduced to "zh" or "en".
                String state= getSharedPreferences(activity, "language");
                if(state==null){
                    languageState=AppUtil.getSystemLanguage();
                    Log.e("language==",languageState);
                    if(!languageState.equals("zh")){
                        languageState="en";
                    }else{
                        languageState="zh";
                    }
                }else if(state.equals("1")){
                    // When the preference is "1", the code is read from "lg_state". That value
                    // must be stored beforehand, because a null here reaches languageState.equals
                    // further down.
                    languageState= getSharedPreferences(activity, "lg_state");
                }else{
                    if(!AppUtil.getSystemLanguage().equals("zh")){
                        languageState="en";
                    }else{
                        languageState="zh";
                    }
                }
            }
            // The value is written only when the table was empty, so an existing first row is
            // never overwritten by this method.
            ContentValues values=new ContentValues();
            values.put("lgState",languageState);
            //插入数据
            if(!isExit)
                db.insert("CollTbl", null, values);
            cursor.close();
            db.close();
        }else{
            // When the table is missing, only "zh" or "en" is stored, chosen from the system
            // language. Any other language can only come from an existing row or from the
            // "lg_state" preference.
            if(AppUtil.getSystemLanguage().equals("zh")){
                languageState="zh";
            }else{

                languageState="en";
            }
            SQLiteDatabase db=activity.openOrCreateDatabase("coll.db", Context.MODE_PRIVATE, null);
            String sql =" create table "+
                    " CollTbl("+

                    "_id integer primary key autoincrement,"+

                    "lgState text"+
                    ")";
            db.execSQL(sql);
            ContentValues values=new ContentValues();
            values.put("lgState",languageState);
            //插入数据
            db.insert("CollTbl", null, values);
            db.close();
        }

        // "zh" and "tw" clear the English flag. Every other code sets it, including languages that
        // are not English. A code not listed in this chain is applied as "en".
        if(!languageState.equals("zh")&&!languageState.equals("tw")){
            setEnglishState(true);
            if(languageState.equals("en")){
                switchLanguage(activity,"en");
            }else  if(languageState.equals("ru")){
                switchLanguage(activity,"ru");
            }else  if(languageState.equals("ko")){
                switchLanguage(activity,"ko");
            }else  if(languageState.equals("ar")){
                switchLanguage(activity,"ar");
            }else  if(languageState.equals("pt")){
                switchLanguage(activity,"pt");
            }else  if(languageState.equals("es")){
                switchLanguage(activity,"es");
            }else  if(languageState.equals("it")){
                switchLanguage(activity,"it");
            }else  if(languageState.equals("th")){
                switchLanguage(activity,"th");
            }else  if(languageState.equals("vi")){
                switchLanguage(activity,"vi");
            }else  if(languageState.equals("uk")){
                switchLanguage(activity,"uk");
            }else  if(languageState.equals("iw")){
                switchLanguage(activity,"iw");
            }else  if(languageState.equals("hu")){
                switchLanguage(activity,"hu");
            }else  if(languageState.equals("ka")){
                switchLanguage(activity,"ka");
            }else  if(languageState.equals("tr")){
                switchLanguage(activity,"tr");
            }else  if(languageState.equals("in")){
                switchLanguage(activity,"in");
            }else  if(languageState.equals("ms")){
                switchLanguage(activity,"ms");
            }else  if(languageState.equals("ph")){
                switchLanguage(activity,"ph");
            }else  if(languageState.equals("fr")){
                switchLanguage(activity,"fr");
            }else  if(languageState.equals("mn")){
                switchLanguage(activity,"mn");
            }else{
                switchLanguage(activity,"en");
            }
        }else {
            setEnglishState(false);
            if(languageState.equals("tw")){
                switchLanguage(activity,"tw");
            }else{
                switchLanguage(activity,"zh");
            }

        }
    }
    /**
     * Maps a short language code to a Locale and applies it to the activity's resources. For a
     * code it does not know, the configuration is left unchanged but is still applied. The three
     * branches cover different API levels, so the same code must be added to all three.
     */
    @SuppressLint("NewApi")
    protected  void   switchLanguage(Activity activity,String languages) {

        Resources resources =activity.getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();

        Configuration config = resources.getConfiguration();
        // From API 24, the locale is set as a LocaleList, and LocaleList.setDefault also changes
        // the default for the whole process, not only for this activity.
        if (Build.VERSION.SDK_INT >= 24) {
            if (languages.equals("en")) {
                Locale locale=new Locale("en", "US");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);

            }else if (languages.equals("zh")) {
                Locale locale=new Locale("zh", "CN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("tw")) {
                Locale locale=new Locale("zh", "TW");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("es")) {
                Locale locale=new Locale("es", "ES");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("it")) {
                Locale locale=new Locale("it", "IT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("ar")) {
                Locale locale=new Locale("ar", "EG");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("ko")) {
                Locale locale=new Locale("ko", "KR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("pt")) {
                Locale locale=new Locale("pt", "PT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("ru")) {
                Locale locale=new Locale("ru", "RU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("th")) {
                Locale locale=new Locale("th", "TH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("vi")) {
                Locale locale=new Locale("vi", "VN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("uk")) {
                Locale locale=new Locale("uk", "UA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("iw")) {//希伯来语
                Locale locale=new Locale("iw", "IL");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("hu")) {//匈牙利
                Locale locale=new Locale("hu", "HU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (languages.equals("ka")) {//格鲁吉亚语
                Locale locale=new Locale("ka", "GE");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("tr")) {//土耳其
                Locale locale=new Locale("tr", "TR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("in")) {//印尼
                // The stored code "in" is turned into the Locale language "id", so the code kept
                // in CollTbl differs from the Locale's language here.
                Locale locale=new Locale("id", "ID");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("ms")) {//马来西亚
                Locale locale=new Locale("ms", "MY");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("ph")) {//菲律宾
                // The stored code "ph" is turned into the Locale language "tl" with region PH.
                Locale locale=new Locale("tl", "PH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("fr")) {//加拿大法语
                Locale locale=new Locale("fr", "CA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }else if (languages.equals("mn")) {//蒙古尔
                Locale locale=new Locale("mn", "MN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }

        } else if (Build.VERSION.SDK_INT >= 17){
            if(languages.equals("en")){
                config.setLocale( new Locale("en","US"));
            }else if (languages.equals("zh")) {
                config.setLocale(new Locale ("zh", "CN"));
            }else if (languages.equals("tw")) {
                config.setLocale(new Locale ("zh", "TW"));
            }else if (languages.equals("es")) {
                config.setLocale(new Locale ("es", "ES"));
            } else if (languages.equals("it")) {
                config.setLocale(new Locale ("it", "IT"));
            } else if (languages.equals("ar")) {
                config.setLocale(new Locale ("ar", "EG"));
            } else if (languages.equals("ko")) {
                config.setLocale(new Locale ("ko", "KR"));
            } else if (languages.equals("pt")) {
                config.setLocale(new Locale ("pt", "PT"));
            } else if (languages.equals("ru")) {
                config.setLocale(new Locale ("ru", "RU"));
            } else if (languages.equals("th")) {
                config.setLocale(new Locale ("th", "TH"));
            } else if (languages.equals("vi")) {
                config.setLocale(new Locale ("vi", "VN"));
            } else if (languages.equals("uk")) {
                config.setLocale(new Locale ("uk", "UA"));
            } else if (languages.equals("iw")) {//希伯来语
                config.setLocale(new Locale ("iw", "IL"));
            } else if (languages.equals("hu")) {//匈牙利
                config.setLocale(new Locale ("hu", "HU"));
            } else if (languages.equals("ka")) {//格鲁吉亚语
                config.setLocale(new Locale ("ka", "GE"));
            }else if (languages.equals("tr")) {//土耳其
                config.setLocale(new Locale ("tr", "TR"));
            }else if (languages.equals("in")) {//印尼
                config.setLocale(new Locale ("id", "ID"));
            }else if (languages.equals("ms")) {//马来西亚
                config.setLocale(new Locale ("ms", "MY"));
            }else if (languages.equals("ph")) {//菲律宾
                config.setLocale(new Locale ("tl", "PH"));
            }else if (languages.equals("fr")) {//加拿大法语
                config.setLocale(new Locale ("fr", "CA"));
            }else if (languages.equals("mn")) {//蒙古尔
                config.setLocale(new Locale("mn", "MN"));
            }

        }else{

            // Below API 17, the public locale field is assigned directly. This branch covers the
            // same codes as the branches above.
            if (languages.equals("en")) {
                config.locale = new Locale ("en", "US");
            }else if (languages.equals("zh")) {
                config.locale = new Locale ("zh", "CN");
            } else if (languages.equals("tw")) {
                config.locale = new Locale ("zh", "TW");
            } else if (languages.equals("es")) {
                config.locale = new Locale ("es", "ES");
            } else if (languages.equals("it")) {
                config.locale = new Locale ("it", "IT");
            } else if (languages.equals("ar")) {
                config.locale = new Locale ("ar", "EG");
            } else if (languages.equals("ko")) {
                config.locale = new Locale ("ko", "KR");
            } else if (languages.equals("pt")) {
                config.locale = new Locale ("pt", "PT");
            } else if (languages.equals("ru")) {
                config.locale = new Locale ("ru", "RU");
            } else if (languages.equals("th")) {
                config.locale = new Locale ("th", "TH");
            } else if (languages.equals("vi")) {
                config.locale = new Locale ("vi", "VN");
            } else if (languages.equals("uk")) {
                config.locale = new Locale ("uk", "UA");
            } else if (languages.equals("iw")) {//希伯来语
                config.locale = new Locale ("iw", "IL");
            } else if (languages.equals("hu")) {//匈牙利
                config.locale = new Locale ("hu", "HU");
            } else if (languages.equals("ka")) {//格鲁吉亚语
                config.locale = new Locale ("ka", "GE");
            }else if (languages.equals("tr")) {//土耳其
                config.locale = new Locale ("tr", "TR");
            }else if (languages.equals("in")) {//印尼
                config.locale = new Locale ("id", "ID");
            }else if (languages.equals("ms")) {//马来西亚
                config.locale = new Locale ("ms", "MY");
            }else if (languages.equals("ph")) {//菲律宾
                config.locale = new Locale ("tl", "PH");
            }else if (languages.equals("fr")) {//加拿大法语
                config.locale = new Locale ("fr", "CA");
            }else if (languages.equals("mn")) {//蒙古尔
                config.locale = new Locale ("mn", "MN");
            }

        }
        // Resource lookups made after this call use the new locale. Text that was loaded from
        // resources before the call is not updated by this method.
        resources.updateConfiguration(config, dm);
    }
}
