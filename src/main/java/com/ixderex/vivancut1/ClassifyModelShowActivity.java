/*
 * Shows the models of one model family as a grid of image entries, filtered by the tab chosen with
 * bt_a (type 1) or bt_b (type 2), and leads the user to a size choice and then a cutting screen.
 * The flow runs as follows. showClassifyModel calls GetMarchStr to rebuild the classify list in
 * ParmUtil, builds one image request URL per entry, and calls sortModelData to order the entries.
 * It then posts message 8 so that MyHandler calls showDataToView. A grid tap copies the chosen
 * model's data into static ParmUtil fields and opens the size dialog or jumps straight to the next
 * screen. Bluetooth connection broadcasts reach MyHandler as messages, and MyHandler drops every
 * message while isInpage is false.
 */
package com.ixderex.vivancut1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.adapter.ClassModelListAdapter;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.OkHttpClient;

/**
 * 分类显示型号
 */
@SuppressLint("SetJavaScriptEnabled")
public class ClassifyModelShowActivity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {
    /**
     * This instance is created here so that validateAppStatus, which runs in onCreate before
     * initParm, has an object to call; initParm then replaces it with a new one.
     */
    private ParmUtil getParam = new ParmUtil();
    /**
     * Set true in onResume and false in onStop and onDestroy; MyHandler discards every message
     * while it is false.
     */
    private boolean isInpage = true;
    private CommonTool getComm;
    private MyHandler mHandler;
    private int clickMark = 0;
    private TextView tv_model;
    private LinearLayout iv_back;
    private Button bt_a, bt_b;
    private GridView mCircleBabyGridView;
    private ClassModelListAdapter adapter;
    /**
     * These four lists stay parallel by index (names, URLs, grades, sort keys) so that swap can
     * reorder them together and a grid position selects the same model in each.
     */
    private List<String> classModelUrlOriginList = new ArrayList<>();
    private List<String> classModelGradeOriginList = new ArrayList<>();
    private List<String> classModelTempOriginList = new ArrayList<>();
    private List<String> classModelDataOriginList = new ArrayList<>();
    private List<Integer> classModelSortOriginList = new ArrayList<>();
    private String modelName;
    private String httpHeadUrl;
    private String getData;
    private boolean isClickItem = false;
    private View getlistview;
    /**
     * Rows of the size dialog, each a map with a "text" label and a "state" string of "true" or
     * "false" that drives its checkbox.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<>();
    private AlertDialog builder2;
    /**
     * The selected size, 0 for none and 1 or 2 for the two dialog rows; screens that follow
     * receive selectId - 1 as ParmUtil.sizePosition.
     */
    private int selectId = 1;
    private SimpleAdapter adapterSize;

    @SuppressLint({"SourceLockedOrientationActivity", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除应用标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
        AppManager.getAppManager().addActivity(this);
        // Runs before setContentView; if protectApp is triggered, finish() does not end this
        // method, so the rest of onCreate still executes.
        validateAppStatus();
        setContentView(R.layout.activity_model_classify);
        initParm();
        initView();
        registerBoradcastReceiver();
        // Loads the grid for the type that ParmUtil already holds, which also sets which tab
        // initView has highlighted.
        showClassifyModel(getParam.getTypeModel());
    }

    /**
     * 初始化参数和组件
     */
    private void initParm() {
        //防止程序突然崩溃，但这个不能阻止崩溃
        CrashHandler.getInstance().init(getApplicationContext(), this);
        //设置状态栏颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);

        getComm = new CommonTool(this);
        getParam = new ParmUtil();
        mHandler = new MyHandler(this);
    }

    @Override
    protected void onResume() {
        // The page counts as visible again, so MyHandler accepts messages once more.
        super.onResume();
        isClickItem = false;
        isInpage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInpage = false;
    }

    /**
     * Combines the socket factory and trust manager built below with 30-second connect, read and
     * write timeouts and retry on connection failure; each call builds a new client.
     */
    public static OkHttpClient getNoCheckOkHttpClient() {
        SSLSocketFactory sslSocketFactory = getNoCheckSSLSocketFactory();
        X509TrustManager mX509TrustManager = getTrustManager();
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS) // 连接超时时间
                .readTimeout(30, TimeUnit.SECONDS) // 读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS) // 写入超时时间
                .sslSocketFactory(sslSocketFactory, mX509TrustManager)//ssl证书
                .retryOnConnectionFailure(true).build();
    }


    /**
     * 获取这个SSLSocketFactory
     */
    public static SSLSocketFactory getNoCheckSSLSocketFactory() {
        try {
            // The SSL context is initialized with the single trust manager from getTrustManager
            // and a new SecureRandom; any failure is rethrown unchecked.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{getTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取系统默认的 TrustManager
     */
    public static X509TrustManager getTrustManager() {
        try {
            // Initializing the factory with a null KeyStore loads the platform's default trusted
            // certificates, and the first X509TrustManager found is returned; if there is none, an
            // IllegalStateException is thrown.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }


    /**
     * 初始化标题名称等信息
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        mCircleBabyGridView = (GridView) findViewById(R.id.gridview);
        tv_model = (TextView) findViewById(R.id.tv_model);
        iv_back = (LinearLayout) findViewById(R.id.layout_back);
        tv_model.setText(ParmUtil.modelTypeName);

        bt_a = (Button) findViewById(R.id.bt_a);
        bt_b = (Button) findViewById(R.id.bt_b);
        bt_a.setOnClickListener(this);
        bt_b.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // The tab of the current type gets white text and the other tab the grey colour; any type
        // other than 1 or 2 leaves both buttons at their layout colours.
        if (getParam.getTypeModel() == 1) {
            bt_a.setTextColor(Color.parseColor("#FFFFFF"));
            bt_b.setTextColor(Color.parseColor("#524e4d"));
        } else if (getParam.getTypeModel() == 2) {
            bt_a.setTextColor(Color.parseColor("#524e4d"));
            bt_b.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_a:
                bt_a.setTextColor(Color.parseColor("#FFFFFF"));
                bt_b.setTextColor(Color.parseColor("#524e4d"));

                // The new type is stored through getParam before the reload, because GetMarchStr
                // filters by it and the dialog later reads it back through getTypeModel.
                getParam.setTypeModel(1);
                showClassifyModel(getParam.getTypeModel());
                break;
            case R.id.bt_b:
                bt_a.setTextColor(Color.parseColor("#524e4d"));
                bt_b.setTextColor(Color.parseColor("#FFFFFF"));

                getParam.setTypeModel(2);
                showClassifyModel(getParam.getTypeModel());
                break;
            case R.id.layout_back:
                finish();
                break;
        }
    }

    //显示分类Model
    private void showClassifyModel(int typeModel) {
        //判断是中文还是英文版，url地址
        if (getParam.getTypeLine() == 0) { //线上-国内
            // typeLine 0 and 1 select fixed hosts, and any other value uses the server address the
            // user typed in; the query string is appended later for each model.
            httpHeadUrl = "https://api.cut-cn.example/appapi/v1.image/getModelImageV2?";
        } else if (getParam.getTypeLine() == 1) { //线上-国外
            httpHeadUrl = "https://api.cut-intl.example/appapi/v1.image/getModelImageV2?";
        } else { //线下
            httpHeadUrl = getParam.getInputServerAddress() + "/appapi/v1.image/getModelImageV2?";
        }
        //获取当前Model分类型号列表
        if (!GetMarchStr(ParmUtil.modelTypeName, typeModel)) {
            return;
        }
        // Each call rebuilds the URLs from scratch so they stay index-aligned with the classify
        // list that GetMarchStr has just rewritten.
        classModelUrlOriginList.clear();
        if (getParam.getModelClassifyTypeList() != null && getParam.getModelClassifyTypeList().size() > 0) {
            for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
                String markModelName = getParam.getModelClassifyTypeList().get(i);
                if (getParam.getEnglishState()) { //是否是英文版本
                    // English names are mapped to their Chinese counterpart by shared index, so
                    // this only runs when both lists have the same length; if no entry matches,
                    // modelName keeps whatever value it held before.
                    if (getParam.getModelEnDataOriginList().size() == getParam.getModelDataOriginList().size()) {
                        for (int j = 0; j < getParam.getModelEnDataOriginList().size(); j++) {
                            String enModelName = getParam.getModelEnDataOriginList().get(j);
                            //有标记符号<>，继续比较截取符号<>前面的内容
                            if (enModelName.indexOf('<') != -1 && enModelName.indexOf('>') != -1) {
                                String brandTag = enModelName.substring(enModelName.indexOf('<') + 1, enModelName.indexOf('>'));
                                String tempModelName = enModelName.substring(0, enModelName.indexOf('<'));
                                if (tempModelName.equals(markModelName)) {
                                    if (brandTag.equals(ParmUtil.brandEnName)) {
                                        modelName = getParam.getModelDataOriginList().get(j).substring(0, getParam.getModelDataOriginList().get(j).indexOf('<'));
                                        break;
                                    }
                                }
                            } else {
                                if (enModelName.equals(markModelName)) {
                                    modelName = getParam.getModelDataOriginList().get(j);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    modelName = markModelName;
                }
                //再判断是否有'+','+'需要转换一下
                getData = "cut=" + ParmUtil.catName + "&brand=" + ParmUtil.brandName + "&model=" + modelName + "&user=" + getParam.getUser() + "&token=" + getParam.getToken();
                // A raw '+' in a query string is read as a space, so every '+' in the whole query,
                // token included, is sent as %2b; no other characters are encoded.
                if (getData.indexOf("+") != -1) {
                    getData = getData.replace("+", "%2b");
                }
                classModelUrlOriginList.add(httpHeadUrl + getData);
            }
        }
        // Sorting must follow URL building because the size check in sortModelData compares
        // against classModelUrlOriginList.
        sortModelData(); //对Model排序
        // The grid is built later from the handler rather than here, so showDataToView runs only
        // when isInpage is true.
        Message msg = mHandler.obtainMessage();
        msg.what = 8;
        mHandler.sendMessage(msg);
    }

    //对Model数据进行排序
    private void sortModelData() {
        // All four derived lists are cleared, apart from the URLs just built, so that repeated tab
        // switches do not pile up stale entries.
        classModelTempOriginList.clear();
        classModelSortOriginList.clear();
        classModelDataOriginList.clear();
        classModelGradeOriginList.clear();
        //判断是中文还是英文版
        if (getParam.getEnglishState()) {
            classModelTempOriginList.addAll(getParam.getModelEnDataOriginList());
        } else {
            classModelTempOriginList.addAll(getParam.getModelDataOriginList());
        }
        // The display names are the classify entries themselves; the loop below finds, for each
        // one, the sort key and grade at the matching index of the full model list.
        classModelDataOriginList.addAll(getParam.getModelClassifyTypeList());
        // Matching follows the rules used in showClassifyModel, but the tag is checked against the
        // English brand in English mode and the Chinese brand otherwise; an entry with no match
        // adds no sort key or grade.
        for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
            String markModelName = getParam.getModelClassifyTypeList().get(i);
            for (int j = 0; j < classModelTempOriginList.size(); j++) {
                String enModelName = classModelTempOriginList.get(j);
                //有标记符号<>，继续比较截取符号<>前面的内容
                if (enModelName.indexOf('<') != -1 && enModelName.indexOf('>') != -1) {
                    String brandTag = enModelName.substring(enModelName.indexOf('<') + 1, enModelName.indexOf('>'));
                    String tempModelName = enModelName.substring(0, enModelName.indexOf('<'));
                    String tempBrandName;
                    if (getParam.getEnglishState()) {
                        tempBrandName = ParmUtil.brandEnName;
                    } else {
                        tempBrandName = ParmUtil.brandName;
                    }
                    if (tempModelName.equals(markModelName)) {
                        if (brandTag.equals(tempBrandName)) {
                            classModelSortOriginList.add(getParam.getModelSortOriginList().get(j));
                            classModelGradeOriginList.add(getParam.getModelGradeOriginList().get(j));
                            break;
                        }
                    }
                } else {
                    if (markModelName.equals(enModelName)) {
                        classModelSortOriginList.add(getParam.getModelSortOriginList().get(j));
                        classModelGradeOriginList.add(getParam.getModelGradeOriginList().get(j));
                        break;
                    }
                }
            }
        }
        // Sorting happens only when all four lists are the same size, so a single unmatched
        // classify entry leaves the grid in classify order.
        if (classModelSortOriginList.size() == classModelDataOriginList.size() && classModelDataOriginList.size() == classModelUrlOriginList.size() && classModelUrlOriginList.size() == classModelGradeOriginList.size()) {
            // This is a selection sort in descending order of sort key; for example, keys [3,7,5]
            // become [7,3,5] after i=0 and [7,5,3] after i=1.
            for (int i = 0; i < classModelSortOriginList.size() - 1; i++) {
                int max = i;  // 假设当前索引 i 是最大值的索引
                // 在剩余的未排序数组中查找最大值的索引
                for (int j = i + 1; j < classModelSortOriginList.size(); j++) {
                    if (classModelSortOriginList.get(j) > classModelSortOriginList.get(max)) {
                        max = j;
                    }
                }
                // 交换当前元素与最大值元素
                swap(i, max);
            }
        }
    }

    // 交换各列表中两个位置的元素
    private void swap(int i, int j) {
        // Swaps positions i and j in all four parallel lists so that name, URL, grade and key stay
        // together; when i equals j it changes nothing.
        int temp = classModelSortOriginList.get(i);
        classModelSortOriginList.set(i, classModelSortOriginList.get(j));
        classModelSortOriginList.set(j, temp);
        String tempModelData = classModelDataOriginList.get(i);
        classModelDataOriginList.set(i, classModelDataOriginList.get(j));
        classModelDataOriginList.set(j, tempModelData);
        String tempModelUrl = classModelUrlOriginList.get(i);
        classModelUrlOriginList.set(i, classModelUrlOriginList.get(j));
        classModelUrlOriginList.set(j, tempModelUrl);
        String tempModelGrade = classModelGradeOriginList.get(i);
        classModelGradeOriginList.set(i, classModelGradeOriginList.get(j));
        classModelGradeOriginList.set(j, tempModelGrade);
    }

    //匹配标记
    private boolean GetMarchStr(String strValue, int typeModel) {
        // The shared classify list and the selected model name and URL are reset on every call, so
        // earlier filtering does not leak into this one.
        getParam.getModelClassifyTypeList().clear();
        ParmUtil.modelName = null;
        ParmUtil.modelUrl = null;
        // A family name with a "<tag>" is handled by brand: the tag is looked up in the model
        // lists to set both brand names, and candidates are built with the tag attached. Both
        // brand names are cleared first, so they stay null if no entry carries the same tag.
        // substring throws if '>' appears before '<'.
        if (strValue.indexOf('<') != -1 && strValue.indexOf('>') != -1) {
            ParmUtil.brandEnName = null;
            ParmUtil.brandName = null;
            String brandTag = strValue.substring(strValue.indexOf('<') + 1, strValue.indexOf('>'));
            String brandTag2 = strValue.substring(strValue.indexOf('<'), strValue.indexOf('>') + 1);
            // The Chinese and English model lists are read by the same index i, so they must line
            // up one to one; the English brand comes from the matched entry and the Chinese brand
            // from the same index in the other list.
            if (getParam.getEnglishState()) { //是否英文版
                for (int i = 0; i < getParam.getModelEnDataOriginList().size(); i++) {
                    String enModelName = getParam.getModelEnDataOriginList().get(i);
                    // Entries without both '<' and '>' carry no tag and are skipped.
                    if (enModelName.indexOf('<') == -1 || enModelName.indexOf('>') == -1) {
                        continue;
                    }
                    String enClassifyTag = enModelName.substring(enModelName.indexOf('<') + 1, enModelName.indexOf('>'));
                    String enClassifyTag2 = enModelName.substring(enModelName.indexOf('<'), enModelName.indexOf('>') + 1);
                    if (brandTag.equals(enClassifyTag) && brandTag2.equals(enClassifyTag2)) {
                        String chClassifyTag = getParam.getModelDataOriginList().get(i);
                        ParmUtil.brandEnName = enClassifyTag;
                        ParmUtil.brandName = chClassifyTag.substring(chClassifyTag.indexOf('<') + 1, chClassifyTag.indexOf('>'));
                        break;
                    }
                }
            } else {
                for (int i = 0; i < getParam.getModelDataOriginList().size(); i++) {
                    String chModelName = getParam.getModelDataOriginList().get(i);
                    if (chModelName.indexOf('<') == -1 || chModelName.indexOf('>') == -1) {
                        continue;
                    }
                    String chClassifyTag = chModelName.substring(chModelName.indexOf('<') + 1, chModelName.indexOf('>'));
                    String chClassifyTag2 = chModelName.substring(chModelName.indexOf('<'), chModelName.indexOf('>') + 1);
                    if (brandTag.equals(chClassifyTag) && brandTag2.equals(chClassifyTag2)) {
                        String enClassifyTag = getParam.getModelEnDataOriginList().get(i);
                        ParmUtil.brandName = chClassifyTag;
                        ParmUtil.brandEnName = enClassifyTag.substring(enClassifyTag.indexOf('<') + 1, enClassifyTag.indexOf('>'));
                        break;
                    }
                }
            }
            // The tag is dropped from strValue, so the fallback in the else branch further down
            // adds the bare name.
            strValue = strValue.substring(0, strValue.indexOf('<')); //截取前面字符串值
            // For the family "Foo<Bar>" and a type "X", the candidate is "FooX<Bar>"; each match
            // in the match list adds "FooX". Because there is no break, duplicates can be added,
            // and the de-duplication step below removes them.
            for (int i = 0; i < getParam.getModelTypeList().size(); i++) {
                for (int j = 0; j < getParam.getModelModeMatchList().size(); j++) {
                    StringBuffer markNameBuil = new StringBuffer().append(strValue).append(getParam.getModelTypeList().get(i)).append("<" + brandTag + ">");
                    String markName = markNameBuil.toString();
                    if (getParam.getModelModeMatchList().get(j).equals(markName)) {
                        //比较成功，获取添加数据
                        getParam.getModelClassifyTypeList().add(strValue + getParam.getModelTypeList().get(i));
                    }
                }
            }
        } else {
            // Without a tag the candidate is strValue followed by the type, and the first exact
            // match in the match list is added as it stands.
            for (int i = 0; i < getParam.getModelTypeList().size(); i++) {
                String markName = strValue + getParam.getModelTypeList().get(i);
                for (int j = 0; j < getParam.getModelModeMatchList().size(); j++) {
                    if (getParam.getModelModeMatchList().get(j).equals(markName)) {
                        //比较成功，获取添加数据
                        getParam.getModelClassifyTypeList().add(getParam.getModelModeMatchList().get(j));
                        break;
                    }
                }
            }
        }
        // Matches are filtered by suffix according to the tab; any typeModel other than 1 or 2
        // keeps nothing, so the list ends up empty.
        if (getParam.getModelClassifyTypeList().size() > 0) {
            //编辑分类保留选项
            List<String> tempSearchList = new ArrayList<>();
            List<String> tempSearchOnlyList = new ArrayList<>();
            // An entry with "-A" or "-DA" is kept unless a "-B" or "-DB" comes later in the name.
            // For example, "X-B-A" is kept (last "-A" at 4 > "-B" at 2), while "X-A-B" is dropped.
            if (typeModel == 1) { //保留-A/-DA型号（在-B/-DB之后出现时）及无-A/-B/-C/-D后缀的型号
                for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
                    if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1 || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA") != -1) {
                        if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1) {
                            if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B")) {
                                tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                            }
                        } else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB") != -1) {
                            if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB") || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB")) {
                                tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                            }
                        } else {
                            tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                        }
                    }
                }
                // This pass also keeps names that contain none of "-A", "-B", "-C" or "-D"
                // anywhere; since "-DA" contains "-D", such names are never added twice by the two
                // passes.
                for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
                    if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") == -1 && getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") == -1 && getParam.getModelClassifyTypeList().get(i).lastIndexOf("-C") == -1 && getParam.getModelClassifyTypeList().get(i).lastIndexOf("-D") == -1) {
                        tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                    }
                }
            } else if (typeModel == 2) { //保留-B/-DB型号（在-A/-DA之后出现时）
                // This mirrors type 1: an entry with "-B" or "-DB" is kept unless an "-A" or "-DA"
                // appears after it, so "X-A-B" is kept and "X-B-A" is dropped; names without
                // suffixes are not kept here.
                for (int i = 0; i < getParam.getModelClassifyTypeList().size(); i++) {
                    if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") != -1 || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB") != -1) {
                        if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") != -1) {
                            if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A") || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-A")) {
                                tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                            }
                        } else if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA") != -1) {
                            if (getParam.getModelClassifyTypeList().get(i).lastIndexOf("-B") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA") || getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DB") > getParam.getModelClassifyTypeList().get(i).lastIndexOf("-DA")) {
                                tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                            }
                        } else {
                            tempSearchOnlyList.add(getParam.getModelClassifyTypeList().get(i));
                        }
                    }
                }
            }
            //去除重复项
            if (!tempSearchOnlyList.isEmpty()) {
                // Removes duplicates while keeping the first-seen order.
                for (String item : tempSearchOnlyList) {
                    if (!tempSearchList.contains(item)) {
                        tempSearchList.add(item);
                    }
                }
            }
            // The filtered list replaces the contents of the shared classify list, which
            // showClassifyModel and sortModelData read next.
            getParam.getModelClassifyTypeList().clear();
            getParam.setModelClassifyTypeList(tempSearchList);
            return true;
        } else {
            // When nothing matched, the family name alone (with any tag already removed) becomes
            // the single grid entry, and the method still returns true.
            getParam.getModelClassifyTypeList().add(strValue);
            return true;
        }
    }

    //点击返回键的时候
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen and reports the event as handled, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //禁止app更改页面竖向
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Whatever orientation is requested, the screen stays in portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    class ItemOnClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    }

    //设置数据到view里
    private void showDataToView() {
        // The adapter receives the sorted name, URL and grade lists, and a tapped position reads
        // the same index from those lists.
        adapter = new ClassModelListAdapter(getApplicationContext(), classModelDataOriginList, classModelUrlOriginList, classModelGradeOriginList);
        mCircleBabyGridView.setAdapter(adapter);
        mCircleBabyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URL and display name go into static ParmUtil fields for the cutting screen
                // that follows; the loops below fill in the model name, X and Y size, time and
                // actual size from the first matching entry of the full list.
                ParmUtil.modelUrl = classModelUrlOriginList.get(position); //获取Model图片地址
                ParmUtil.modelShowName = classModelDataOriginList.get(position);
                String tempModelData;
                // English mode matches the display name against English entries but copies the
                // Chinese name, without its tag, at the same index; the Chinese branch below
                // matches against the Chinese list. If nothing matches, the size fields keep their
                // earlier values.
                if (getParam.getEnglishState()) { //是否是英文版本
                    for (int i = 0; i < getParam.getModelEnDataOriginList().size(); i++) {
                        tempModelData = getParam.getModelEnDataOriginList().get(i);
                        //有标记符号<>，继续比较截取符号<>前面的内容
                        if (tempModelData.indexOf('<') != -1 && tempModelData.indexOf('>') != -1) {
                            String brandTag = tempModelData.substring(tempModelData.indexOf('<') + 1, tempModelData.indexOf('>'));
                            String tempModelName = tempModelData.substring(0, tempModelData.indexOf('<'));
                            if (ParmUtil.modelShowName.equals(tempModelName)) {
                                if (brandTag.equals(ParmUtil.brandEnName)) {
                                    ParmUtil.modelName = getParam.getModelDataOriginList().get(i).substring(0, getParam.getModelDataOriginList().get(i).indexOf('<'));
                                    ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(i);
                                    ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(i);
                                    ParmUtil.modelTime = getParam.getModelTimeOriginList().get(i);
                                    ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(i);
                                    break;
                                }
                            }
                        } else {
                            if (ParmUtil.modelShowName.equals(getParam.getModelEnDataOriginList().get(i))) {
                                ParmUtil.modelName = getParam.getModelDataOriginList().get(i);
                                ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(i);
                                ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(i);
                                ParmUtil.modelTime = getParam.getModelTimeOriginList().get(i);
                                ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(i);
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < getParam.getModelDataOriginList().size(); i++) {
                        tempModelData = getParam.getModelDataOriginList().get(i);
                        //有标记符号<>，继续比较截取符号<>前面的内容
                        if (tempModelData.indexOf('<') != -1 && tempModelData.indexOf('>') != -1) {
                            String brandTag = tempModelData.substring(tempModelData.indexOf('<') + 1, tempModelData.indexOf('>'));
                            String tempModelName = tempModelData.substring(0, tempModelData.indexOf('<'));
                            if (ParmUtil.modelShowName.equals(tempModelName)) {
                                if (brandTag.equals(ParmUtil.brandName)) {
                                    ParmUtil.modelName = getParam.getModelDataOriginList().get(i).substring(0, getParam.getModelDataOriginList().get(i).indexOf('<'));
                                    ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(i);
                                    ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(i);
                                    ParmUtil.modelTime = getParam.getModelTimeOriginList().get(i);
                                    ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(i);
                                    break;
                                }
                            }
                        } else {
                            if (ParmUtil.modelShowName.equals(getParam.getModelDataOriginList().get(i))) {
                                ParmUtil.modelName = getParam.getModelDataOriginList().get(i);
                                ParmUtil.modelSizeX = getParam.getModelXSizeOriginList().get(i);
                                ParmUtil.modelSizeY = getParam.getModelYSizeOriginList().get(i);
                                ParmUtil.modelTime = getParam.getModelTimeOriginList().get(i);
                                ParmUtil.modelActualSize = getParam.getModelActualSizeOriginList().get(i);
                                break;
                            }
                        }
                    }
                }
                // Runs after the lookup so that checkSizeRight can check the model size that was
                // just copied.
                showSizeSelectDialog(ClassifyModelShowActivity.this);
            }
        });
    }


    // 首次选择默认类别
    private int getFstSelectState(int typeModel) {
        try {
            if (ParmUtil.modelSizeX == null || ParmUtil.modelSizeY == null || ParmUtil.modelSizeX.equals("null") || ParmUtil.modelSizeY.equals("null") || (ParmUtil.modelSizeX.equals("176") && ParmUtil.modelSizeY.equals("176"))) {
                return 0;
            } else {
                float wSize = Float.parseFloat(ParmUtil.modelSizeX);
                float lSize = Float.parseFloat(ParmUtil.modelSizeY);
                float wCutSize = wSize / 40;
                float lCutSize = lSize / 40;
                if (typeModel == 2) { //白膜类型选择
                    if (wCutSize < 110 && lCutSize < 172) {
                        return 1; //1表示类型-120X180
                    } else if (wCutSize < 110 && lCutSize < 187) {
                        return 2; //2表示类型-120X190
                    }
                } else { //其他类型选择
                    if (wCutSize < 120 && lCutSize < 167) {
                        return 1; //1表示类型-120X180
                    } else if (wCutSize < 120 && lCutSize < 177) {
                        return 2; //2表示类型-120X190
                    }
                }
                if (ParmUtil.customSizeMapList == null || ParmUtil.customSizeMapList.size() <= 0) {
                    return 0;
                } else {
                    for (int i = 0; i < ParmUtil.customSizeMapList.size(); i++) {
                        try {
                            float wCustSize = Float.parseFloat(ParmUtil.customSizeMapList.get(i).get("wSize"));
                            float lCustSize = Float.parseFloat(ParmUtil.customSizeMapList.get(i).get("lSize"));
                            if (wCutSize < wCustSize && lCutSize < lCustSize - 13) {
                                selectId = i + 3;
                                return selectId; //自定义尺寸从3开始，依次递增
                            }
                        } catch (Exception e) {
                        }
                    }
                    return 0;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    //初始化选择类型列表
    private void initCheckboxState(boolean state, int typeModel) {
        // true preselects the second row (selectId 2) and false clears both rows (selectId 0); the
        // rows are rebuilt from scratch each time.
        selectId = 0;
        if (state) {
            selectId = 2;
        }
        mData.clear();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("text", "120mm*180mm");
        if (selectId == 1) {
            map.put("state", "true");
        } else {
            map.put("state", "false");
        }
        mData.add(map);
        map = new HashMap<String, Object>();
        map.put("text", "120mm*190mm");
        if (selectId == 2) {
            map.put("state", "true");
        } else {
            map.put("state", "false");
        }
        mData.add(map);
    }

    //显示选择尺寸框
    private void showSizeSelectDialog(Activity activity) {
        // Type 2 with product 100 skips the dialog and passes the current selectId minus 1, which
        // is 0 while selectId still has its initial value of 1.
        if (getParam.getTypeModel() == 2 && getParam.getTypeProduct() == 100) { //白膜跳转页面
            ParmUtil.sizePosition = selectId - 1;
            startActivity(new Intent(activity, BackFilmCuttingActivity.class));
            finish();
        } else {
            // The dialog opens with the 120mm*190mm row checked, which matches sizePosition 1 and
            // selectId 2.
            ParmUtil.sizePosition = 1;
            initCheckboxState(true, getParam.getTypeModel());
            getlistview = LayoutInflater.from(this).inflate(R.layout.dialog_select_size, null);
            Button bt_cancel = (Button) getlistview.findViewById(R.id.bt_cancel);
            Button bt_ok = (Button) getlistview.findViewById(R.id.bt_ok);
            ListView listView = (ListView) getlistview.findViewById(R.id.size_list);
            // The "state" value is bound to the checkbox by the custom binder; the "text" value
            // falls through to the adapter's default binding because the binder returns false for
            // any view that is not a CheckBox.
            adapterSize = new SimpleAdapter(this, mData, R.layout.size_item, new String[]{"text", "state"}, new int[]{R.id.text, R.id.checkbox});
            adapterSize.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String isBinded) {
                    if (!(view instanceof CheckBox)) {
                        return false;
                    }
                    if (isBinded.equals("true")) {
                        ((CheckBox) view).setChecked(true);
                    } else {
                        ((CheckBox) view).setChecked(false);
                    }
                    return true;
                }
            });
            listView.setAdapter(adapterSize);
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The rows act as a single choice that can also be cleared: tapping a checked row
            // clears it and sets selectId to 0, while tapping an unchecked row clears both and
            // checks only the tapped one.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    if (checkBox.isChecked()) {
                        selectId = 0;
                        checkBox.setChecked(false);
                        Map<String, Object> map = new HashMap<String, Object>();
                        switch (position) {
                            case 0:
                                map = new HashMap<String, Object>();
                                map.put("text", "120mm*180mm");
                                map.put("state", "false");
                                mData.set(position, map);
                                break;
                            case 1:
                                map = new HashMap<String, Object>();
                                map.put("text", "120mm*190mm");
                                map.put("state", "false");
                                mData.set(position, map);
                                break;
                        }
                    } else {
                        // initCheckboxState(false) resets both rows and sets selectId to 0 before
                        // the tapped row is marked, so the two rows are never selected together.
                        checkBox.setChecked(true);
                        initCheckboxState(false, getParam.getTypeModel());
                        Map<String, Object> map = new HashMap<String, Object>();
                        switch (position) {
                            case 0:
                                selectId = 1;
                                map = new HashMap<String, Object>();
                                map.put("text", "120mm*180mm");
                                map.put("state", "true");
                                mData.set(position, map);
                                break;
                            case 1:
                                selectId = 2;
                                map = new HashMap<String, Object>();
                                map.put("text", "120mm*190mm");
                                map.put("state", "true");
                                mData.set(position, map);
                                break;
                        }
                    }
                    Log.e("selectId==", selectId + "");
                    adapterSize.notifyDataSetChanged();
                }
            });
            // The listeners are attached after show() so they can dismiss the dialog instance that
            // was created.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(getlistview);
            final AlertDialog dialog = builder.setTitle(getString(R.string.select_cut_tip)).create();
            dialog.show();
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog is dismissed before this check, so tapping OK with no size
                    // selected shows the tip and closes the dialog without opening a cutting
                    // screen.
                    if (selectId == 0) {
                        getComm.showText(getString(R.string.select_size_tip1));
                    } else {
                        //判断所选尺寸是否符合
                        checkSizeRight(selectId - 1);
                        // checkSizeRight only warns and does not stop navigation; sizePosition
                        // becomes 0 or 1, and type 3 opens the tearing-foil screen while every
                        // other type opens the other-film screen.
                        if (getParam.getTypeModel() == 3) { //类型3跳转TearingFoil切割界面
                            ParmUtil.sizePosition = selectId - 1;
                            Intent intent = new Intent(activity, TearingFoilCuttingActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ParmUtil.sizePosition = selectId - 1;
                            Intent intent = new Intent(activity, OtherFilmCuttingActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }
    }

    //判断所选尺寸是否符合
    private void checkSizeRight(int index) {
        // Stays false when the sizes are missing, equal the text "null", are both "176", or fail
        // to parse, so no warning is shown in those cases.
        boolean rightMark = false;
        if (ParmUtil.modelSizeX != null && ParmUtil.modelSizeY != null && !ParmUtil.modelSizeX.equals("null") && !ParmUtil.modelSizeY.equals("null") && !(ParmUtil.modelSizeX.equals("176") && ParmUtil.modelSizeY.equals("176"))) {
            try {
                float wSize = Float.parseFloat(ParmUtil.modelSizeX);
                float lSize = Float.parseFloat(ParmUtil.modelSizeY);
                float wCutSize = wSize / 40;
                float lCutSize = lSize / 40;
                //判断所选尺寸(120*180,120*190)，是否符合model的尺寸，不符合，则弹出提示框
                if (index == 0 || index == 1) { //宽或长任一超出时提示
                    // Both sizes are divided by 40, and the limits are width 120 with length 167
                    // for row 0, or width 120 with length 177 for row 1. For example, X "4400" and
                    // Y "6800" give 110 and 170, which warns for row 0 but not for row 1.
                    if (index == 0) {
                        if (wCutSize > 120 || lCutSize > 167) {
                            rightMark = true;
                        }
                    } else if (index == 1) {
                        if (wCutSize > 120 || lCutSize > 177) {
                            rightMark = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (rightMark) {
            getComm.showText(getString(R.string.select_size_tip3));
        }
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory; messages arriving after the activity is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ClassifyModelShowActivity> mWeakReference;

        public MyHandler(ClassifyModelShowActivity aty) {
            super();
            mWeakReference = new WeakReference<ClassifyModelShowActivity>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            ClassifyModelShowActivity aty = mWeakReference.get();
            if (aty != null) {
                if (!aty.isInpage) {
                    return;
                }
                // 0 and 1 come from the Bluetooth receiver and update the shared connection flag,
                // 8 builds the grid, and 6 carries a result string where "OK;" reports completion
                // and "BREAK;" clears the Wi-Fi flag.
                switch (msg.what) {
                    case 0: //蓝牙断开
                        ParmUtil.isConnectBle = false;
                        aty.getComm.showText(aty.getString(R.string.tip_ble_close));
                        break;
                    case 1: //蓝牙连接成功
                        ParmUtil.isConnectBle = true;
                        aty.getComm.showText(aty.getString(R.string.tip_ble_connected));
                        break;
                    case 6: //切割结果
                        String cmdStr = (String) msg.obj;
                        if (cmdStr.equals("OK;")) {
                            aty.getComm.showText(aty.getString(R.string.cut_complete));
                        }
                        if (cmdStr.equals("BREAK;")) {
                            ParmUtil.isConnectWifi = false;
                            aty.getComm.showText(aty.getString(R.string.tip_wifi_close));
                        }
                        break;
                    case 8:
                        aty.showDataToView();
                        break;
                }
            }
        }
    }

    /**
     * Converts ACL connect and disconnect broadcasts into messages 1 and 0 so that the flag update
     * and toast run through MyHandler's isInpage gate.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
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

    // 动态注册蓝牙广播
    private void registerBoradcastReceiver() {
        IntentFilter stateChangeFilter = new IntentFilter();
        stateChangeFilter
                .addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 蓝牙断开广播
        stateChangeFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 蓝牙连接广播
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole lifetime of the activity.
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    //验证app状态是否正常
    private void validateAppStatus() {
        // A missing AppStatusManager instance or a status of -1 restarts the app from the splash
        // screen, and status 1 applies the language setting; any other status does nothing.
        if (AppStatusManager.getInstance() != null) {
            int appStatus = AppStatusManager.getInstance().getAppStatus();
            if (appStatus == -1) { //app意外情况
                protectApp();
            } else if (appStatus == 1) { //当前app状态正常
                getParam.initLanguageState(this); //改变系统当前的语言状态
            }
        } else {
            protectApp();
        }
    }

    //保护app
    private void protectApp() {
        // Every activity tracked by AppManager is closed before the splash screen starts, and then
        // this activity finishes as well.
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
        // The unregister call pairs with the registration in onCreate.
        if (stateChangeReceiver != null) {
            unregisterReceiver(stateChangeReceiver);
        }
        // Clearing the queue drops a pending message 8 or a Bluetooth message, so none of them is
        // handled after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes the screen adaptation library scale against the screen height
        // rather than the width.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // The design height in dp that the adaptation library scales the layout against.
        return 750;
    }
}
