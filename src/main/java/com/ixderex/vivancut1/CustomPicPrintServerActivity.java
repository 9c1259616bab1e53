/*
 * Places one picture over an overlay image on a fixed-size canvas and renders the result at full
 * size to a JPEG for upload. A picture from the camera, the gallery, a URL or a cached upload.jpg
 * is loaded with Glide into rotateBitmap, a 2126-pixel-high scaleBitmap and a view-high copy shown
 * in mIv5. Drags and pinches on mIv5 move a screen matrix and a full-size matrix in step, and
 * sending draws scaleBitmap through the full-size matrix on a worker thread. An upload server on
 * port 8080 and the printer lookups report through MyHandler, whose message 15, posted once mIv4
 * is laid out, starts both image loads.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.WriterException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.encoding.QRCodeEncoder;
import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.ClickSleep;
import com.ixderex.util.CommonTool;
import com.ixderex.util.CrashHandler;
import com.ixderex.util.GlideApp;
import com.ixderex.util.ParmUtil;
import com.ixderex.util.PictureServerDataUtil;
import com.ixderex.util.ServerDataRequestUtil;
import com.ixderex.util.StatusBarUtil;
import com.ixderex.util.UploadServer;
import com.ixderex.util.WifiAdmin;
import com.ixderex.view.BottomMenu;
import com.ixderex.view.LoadingDialog;
import com.ixderex.view.MyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the buttons, touch listener for mIv5 and one-shot pre-draw listener
 * for mIv4; the CustomAdapt methods at the end set the screen-adaptation size.
 */
public class CustomPicPrintServerActivity extends AppCompatActivity implements CustomAdapt,View.OnClickListener,ViewTreeObserver.OnPreDrawListener,View.OnTouchListener{
    /**
     * Public Pictures directory, resolved once when the class loads; camera output files are named
     * under it by timestamp.
     */
    public static final String SAVED_IMAGE_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();
    /**
     * Gesture states kept in MODE by onTouch: a move translates in MODE_DRAG, scales in MODE_SCALE
     * and does nothing in MODE_NONE.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_DRAG = 1;
    public static final int MODE_SCALE = 2;
    private Button bt_upload,bt_photo,bt_preview,bt_photo_gallery,bt_send_file,bt_auto_get,bt_rotate_pic;
    private RelativeLayout relativeLayout1;
    private LinearLayout LinearLayout_back,LinearLayout_add;
    private ImageView mIv2,mIv4,mIv5;
    private WifiAdmin mWifiAdmin;
    /**
     * Angle on the rotate button's cycle: 0, 90, 180, 270, then back to 0; loadPicToview resets it
     * to 0 for each new picture.
     */
    private int rotateNum=0;
    /**
     * Picture at its loaded resolution; rotatePic rotates this bitmap, not the scaled copies, and
     * replaces it with the result.
     */
    private Bitmap rotateBitmap;
    /**
     * Screen-space gesture matrices for mIv5: startMatrix is the matrix at gesture start and
     * endMatrix the one applied after each event.
     */
    private Matrix startMatrix = new Matrix();
    private Matrix endMatrix = new Matrix();
    private PointF startPointF = new PointF();
    /**
     * The same gesture replayed in the coordinates of the full-size render: offsets are multiplied
     * by scaleNumX and scaleNumY, and endMatrix2 is what saveBitmapToFile draws scaleBitmap with.
     */
    private Matrix startMatrix2 = new Matrix();
    private Matrix endMatrix2 = new Matrix();
    private PointF startPointF2 = new PointF();
    /**
     * Overlay size factors, modelSizeY/6960 and modelSizeX/4000, set in initBackFilmToView; both
     * are reset to 0 there before the sizes are checked.
     */
    private float xScalePreviewNum,yScalePreviewNum;
    private boolean isPreview=false;
    /**
     * Measured size of mIv4 in pixels, 0 until the global layout callback in initStae fills them.
     */
    private int height=0;
    private int width=0;
    private String[] permissions = {"android.permission.CAMERA"};
    private ViewGroup.LayoutParams lp;
    private BottomMenu menuWindow;
    private String photoPath;
    private final int REQUEST_CODE_SCAN = 0;
    private final int REQUEST_CODE_PHOTO_PICTURE = 110;
    private final int REQUEST_TAKE_PHOTO_CODE = 111;
    /**
     * Current gesture state, one of the MODE_ constants.
     */
    private int MODE;
    /**
     * Finger spacing when the second pointer went down; the pinch scale is the current spacing
     * divided by this.
     */
    private float distance;
    private float scaleMultiple;
    private String taskId="";
    /**
     * Size of the recolored overlay bitmap, read by showAdaptiveImgIV4.
     */
    private float bitmapWidth,bitmapHeight;
    private float displayHeight,displayWidth;
    private Matrix avatarMatrix;
    private ParmUtil getParam=new ParmUtil();
    private PictureServerDataUtil getPic=new PictureServerDataUtil();
    private ServerDataRequestUtil getNewOrder=new ServerDataRequestUtil();
    /**
     * Overlay bitmap shown in mIv4; showPreview puts it back when leaving preview.
     */
    private Bitmap getUrlBitmap;
    private Bitmap showBitmap;
    /**
     * Picture scaled to 2126 pixels high, or 1181 wide after a quarter turn; this is the input of
     * the full-size render.
     */
    private Bitmap scaleBitmap;
    /**
     * Ratios from mIv4 pixels to render pixels, 1181/width and 2126/height, set after layout.
     */
    private float scaleNumX;
    private float scaleNumY;
    /**
     * Scale that fits the overlay to the view height; only updated when height is known.
     */
    private float scaleNum;
    private String indexIp;
    private Dialog proDialog;
    private boolean isSending=false;
    /**
     * Set when a printer reply is handled; autoGetIp checks it before each probe.
     */
    private boolean isCheckOver=false;
    /**
     * One-shot timeout for the printer scan; MyHandler cancels it on message 19 or 16.
     */
    private Timer timer;
    /**
     * Scan timeout in milliseconds.
     */
    private long timeout = 10000;
    private String localIp;
    private TextView tv_target_ip;
    private MyDialog mMyDialog;
    private UploadServer mUploadServer;
    private CommonTool getComm;
    private MyHandler mHandler;
    private Thread saveBitmapThread;
    /**
     * isFstAdd marks the first touch, when the full-size matrix starts from the view matrix
     * instead of endMatrix2. isInpage turns false in onStop and true again in onResume; MyHandler
     * drops every message while it is false.
     */
    private boolean isFstAdd=true,isInpage=true;
    /**
     * Throttles the send button; see the bt_send_file case.
     */
    private ClickSleep mClickSleep = new ClickSleep();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//自动隐藏键盘
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有调用requestWindowFeature(Window.FEATURE_NO_TITLE);请在setContentView()前调用。否则将抛出异常。
        AppManager.getAppManager().addActivity(this);//管理所有activity
        // When AppStatusManager has no instance or reports status -1, every activity is finished
        // and SplashActivity is started.
        validateAppStatus();//校验应用状态
        setContentView(R.layout.activity_custom_pic);
        // initParm must come first: it creates mHandler, which initUpLoadServer hands to the
        // server and initStae's layout callback posts to.
        initParm();
        initView();
        initUpLoadServer();//启动后台服务
        initStae();
        // The Bluetooth receiver registered here is unregistered in onDestroy.
        registerBoradcastReceiver();
    }

    /**
     * 初始化参数
     */
    private void initParm(){
        CrashHandler.getInstance().init(getApplicationContext(),this);//防止程序崩溃，收集日志
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);// 设置布局内容填充状态栏
        StatusBarUtil.setTranslucentStatus(this);// 设置状态栏透明
        mWifiAdmin = new WifiAdmin(this);//wifi管理类
        getComm=new CommonTool(this);
        // Holds the activity weakly, so queued messages cannot keep it alive; see MyHandler.
        mHandler=new MyHandler(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-enables MyHandler after onStop had set this false.
        isInpage =true;
    }
    private void initUpLoadServer() {
        // Port 8080 must match the URL that showQrCode encodes. If start throws, the error is only
        // printed and the activity carries on without the server.
        mUploadServer = new UploadServer(this, mHandler, 8080);
        try {
            mUploadServer.start();//开启服务
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initView(){
        LinearLayout_add=findViewById(R.id.LinearLayout_add);
        bt_upload=findViewById(R.id.bt_upload);
        LinearLayout_back=findViewById(R.id.layout_back);
        bt_photo=findViewById(R.id.bt_photo);
        bt_preview=findViewById(R.id.bt_preview);
        bt_photo=findViewById(R.id.bt_photo);
        bt_send_file=findViewById(R.id.bt_send_file);
        bt_rotate_pic=findViewById(R.id.bt_rotate_pic);
        bt_photo_gallery=findViewById(R.id.bt_photo_gallery);
        bt_auto_get=findViewById(R.id.bt_auto_get);
        relativeLayout1=findViewById(R.id.relativeLayout1);
        mIv5=findViewById(R.id.s5);
        mIv4=findViewById(R.id.s4);
        mIv2=findViewById(R.id.s2);
        tv_target_ip=findViewById(R.id.tv_target_ip);

        // Fixed dp sizes: a 194 by 290 dp container holding two 162 dp views, mIv5 for the picture
        // and mIv4 for the overlay, and a 32 dp view mIv2; 162 + 32 = 194.
        lp=relativeLayout1.getLayoutParams();
        lp.width= dip2px(getApplicationContext(),194.f);
        lp.height=dip2px(getApplicationContext(),290.f);
        relativeLayout1.setLayoutParams(lp);
        lp=mIv5.getLayoutParams();
        lp.width=dip2px(getApplicationContext(),162.f);
        lp.height=dip2px(getApplicationContext(),290.f);
        mIv5.setLayoutParams(lp);
        lp=mIv4.getLayoutParams();
        lp.width=dip2px(getApplicationContext(),162.f);
        lp.height=dip2px(getApplicationContext(),290.f);
        mIv4.setLayoutParams(lp);
        lp=mIv2.getLayoutParams();
        lp.width=dip2px(getApplicationContext(),32.f);
        lp.height=dip2px(getApplicationContext(),290.f);
        mIv2.setLayoutParams(lp);

        LinearLayout_add.setOnClickListener(this);
        LinearLayout_back.setOnClickListener(this);
        bt_photo_gallery.setOnClickListener(this);
        bt_auto_get.setOnClickListener(this);
        bt_upload.setOnClickListener(this);
        bt_photo.setOnClickListener(this);
        bt_preview.setOnClickListener(this);
        bt_send_file.setOnClickListener(this);
        bt_rotate_pic.setOnClickListener(this);
    }
    /**
     * 初始化状态
     */
    private void initStae(){
        // Shows the saved printer IP, or just the label when none is stored.
        if(getParam.getPrintIp()==null||getParam.getPrintIp().length()<=0){
            tv_target_ip.setText("IP:"+"   180mm*120mm");
        }else{
            tv_target_ip.setText("IP:"+getParam.getPrintIp()+"   180mm*120mm");
        }
        mIv5.setDrawingCacheEnabled(true);//允许生成缓存
        // MATRIX scale type is required for setImageMatrix in onTouch to take effect.
        mIv5.setScaleType(ImageView.ScaleType.MATRIX);
        mIv5.setOnTouchListener(this);
        mIv5.setBackgroundColor(Color.WHITE);
        mIv4.setScaleType(ImageView.ScaleType.MATRIX);
        mIv4.setDrawingCacheEnabled(true);
        // Runs after layout so mIv4's real pixel size is known; everything that scales to the view
        // depends on the width and height set here.
        mIv4.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width=mIv4.getWidth();
                height=mIv4.getHeight();
                try {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(4);
                    // Render size over view size. Example: a 486 by 870 pixel view gives scaleNumX
                    // = 1181/486 ≈ 2.430 and scaleNumY = 2126/870 ≈ 2.444.
                    String data=String.valueOf((float)1181/width);
                    scaleNumX=Float.parseFloat(data);
                    String data1=String.valueOf((float)2126/height);
                    scaleNumY=Float.parseFloat(data1);
                } catch (NumberFormatException e) {
                    String data=String.valueOf((float)1181/width);
                    scaleNumX=Float.parseFloat(data);
                    String data1=String.valueOf((float)2126/height);
                    scaleNumX=Float.parseFloat(data1);
                } catch (Exception e) {
                    String data=String.valueOf((float)1181/width);
                    scaleNumX=Float.parseFloat(data);
                    String data1=String.valueOf((float)2126/height);
                    scaleNumX=Float.parseFloat(data1);
                }
                // Removed at once, so the ratios are computed and message 15 posted only for the
                // first layout pass.
                mIv4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Message msg = new Message();
                // Message 15 makes MyHandler load the selected picture and the overlay, now that
                // the sizes exist.
                msg.what = 15;
                mHandler.sendMessage(msg);
            }
        });

    }
    /**
     *  根据手机的分辨率将剩余的dp值转成px值
     */
    public static int dip2px(Context context, float dpValue)
    {
        //获取当前手机的像素密度
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 162 dp at density 2.75 is 445.5, plus 0.5 is 446.0, truncated to 446 px.
        return (int) (dpValue * scale + 0.5f); // 四舍五入取整
    }
    @Override
    public void onClick(View button) {
        Intent intent;
        // Ids without a case here fall through to default and do nothing.
        switch (button.getId()) {
            case R.id.bt_upload://显示二维码
                showQrCode();
                break;
            case R.id.bt_photo_gallery://相册管理
                intent=new Intent(this,PhotoGalleryActivity.class);
                intent.putExtra("IS_BACK_MAIN_POSITION",0);
                startActivity(intent);
                // This screen closes when the gallery opens.
                finish();
                break;
            case R.id.bt_photo://拍照或选择本地照片
                startGoPhoto();
                break;
            case R.id.bt_preview://预览
                showPreview();
                break;
            case R.id.LinearLayout_add://扫码
                intent = new Intent(this, CaptureActivity.class);
                // The scanned text comes back in onActivityResult under REQUEST_CODE_SCAN.
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.bt_send_file://发给打印机
                // Sending needs a stored printer IP. After an accepted press runWithTime(5000) is
                // started, and while mClickSleep reports running, further presses only show a
                // message.
                if(getParam.getPrintIp()!=null&&getParam.getPrintIp().length()>0){
                    if(!mClickSleep.isRuning()){
                        savePicSendFile();
                        mClickSleep.runWithTime(5000);
                    }else{
                        getComm.showText(getString(R.string.show_state80));
                    }
                }else{
                    getComm.showText(getString(R.string.show_result_tip7));
                }
                break;
            case R.id.bt_rotate_pic://旋转照片
                if (rotateBitmap!=null){
                    // Only when a picture is loaded. Example: from 270 the next press gives 0, and
                    // from 0 it gives 90.
                    if (rotateNum==270){
                        rotateNum=0;
                    }else{
                        rotateNum+=90;
                    }
                    rotatePic(rotateNum);
                }
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.bt_auto_get:
                autoGetIp();
                break;
            default:
                break;
        }
    }

    /**
     * 自动获取局域网内打印机IP
     */
    private void autoGetIp(){
        // Both flags are reset so a new scan can run and message 16 may close its dialog.
        isSending=false;
        isCheckOver=false;
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo ifi = wm.getConnectionInfo();
        // The Wi-Fi IPv4 address as a dotted string; without a dot nothing happens, with no dialog
        // and no timer.
        String ip = mWifiAdmin.ipIntToString(ifi.getIpAddress());//得到IPV4地址
        if(ip!=null&&ip.indexOf(".")!=-1){
            // The timer starts before the probes, so the scan ends with message 16 after timeout
            // if no reply is handled first.
            addCountDown();
            int x = ip.lastIndexOf(".");
            // Keeps everything up to and including the last dot. For an address a.b.c.d, localIp
            // is "a.b.c." and the loop probes a.b.c.1 through a.b.c.255.
            localIp = ip.substring(0,x + 1);
            proDialog=LoadingDialog.getLoadingDialog(this,getString(R.string.tip_match_devices),true);
            proDialog.show();
            for(int i=1;i<256;i++){
                // isCheckOver stops further probes once handlerCheckConnect has run.
                if(!isCheckOver){
                    indexIp=localIp;
                    indexIp=indexIp+String.valueOf(i);
                    getNewOrder.checkConnectPrint(mHandler,indexIp);
                }else{
                    break;
                }
            }
        }
    }

    /**
     * 自动获取局域网内打印机IP的定时器
     */
    private void addCountDown(){
        // Each call stores a new Timer in the field, which is the one MyHandler cancels on 19 or
        // 16.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer on its first run, so despite the 1 ms period it
                // fires once, timeout ms after scheduling, and posts message 16.
                timer.cancel();
                timer.purge();
                Message message = mHandler.obtainMessage();
                message.what = 16;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, timeout, 1);//超时后触发，退出倒计时
    }
    /**
     *生成二维码
     */
    private void showQrCode(){
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo ifi = wm.getConnectionInfo();
        String ip = mWifiAdmin.ipIntToString(ifi.getIpAddress());//得到IPV4地址
        QRCodeEncoder qrCodeEncoder;
        String url;
        url = "http://"+ip+":"+8080;
        if ("".equals(url)) {
            Toast.makeText(this, "没有输入任何内容，无法生成二维码", Toast.LENGTH_SHORT).show();
        } else {
            qrCodeEncoder = new QRCodeEncoder(this,240, url);// 返回bitmap，可按需转换成drawable等

            try {
                Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
                View view = getLayoutInflater().inflate(R.layout.show_code_dialog, null);
                ImageView mIvQrcode = view.findViewById(R.id.iv_qrcode);
                mMyDialog=new MyDialog(this,0,0,view,R.style.MyDialogOne);
                mMyDialog.setCancelable(true);
                mMyDialog.show();
                mIvQrcode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *旋转图片
     */
    private void rotatePic(int input){
        // Always turns rotateBitmap a further 90 degrees; input, the new total angle, only picks
        // which dimension the scaled copies are fitted to.
        Bitmap input_bitmap=adjustPhotoRotation(rotateBitmap, 90);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The rotated bitmap goes through JPEG bytes so Glide can load it like any other source;
        // the result arrives later on the Glide callback.
        input_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 把位图压缩为字节数组
        byte[] buffer = baos.toByteArray();
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(buffer)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        rotateBitmap=bitmap;
                        Bitmap mBitmap,showBitmap;
                        // At 90 or 270 the picture lies sideways, so its width is fitted: a 3000
                        // by 4000 photo turned once is 4000 by 3000 and scales by 1181/4000 to
                        // about 1181 by 886. At 0 or 180 the height is fitted to 2126, as in
                        // loadPicToview.
                        if (input==90||input==270){
                            float num=(float)1181/(float)bitmap.getWidth();
                            mBitmap=scaleBitmap(bitmap,num);
                            scaleBitmap=mBitmap;
                            float num1=(float)width/(float)bitmap.getWidth();
                            showBitmap=scaleBitmap(bitmap,num1);
                        }else{
                            float num=(float)2126/(float)bitmap.getHeight();
                            mBitmap=scaleBitmap(bitmap,num);
                            scaleBitmap=mBitmap;
                            float num1=(float)height/(float)bitmap.getHeight();
                            showBitmap=scaleBitmap(bitmap,num1);
                        }
                        // scaleBitmap is refreshed too, but the gesture matrices are kept, so the
                        // earlier drag and zoom apply to the turned picture.
                        mIv5.setImageBitmap(showBitmap);
                    }
                });

    }

    /**
     * Uniform scale with filtering; null in, null out. The source is not recycled.
     */
    private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    /**
     * 旋转方法，返回值bitNew就是旋转之后获得的新图片
     */
    private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        // Rotating about the centre leaves the picture partly off the new canvas, so the
        // translation is reset below.
        m.setRotate(orientationDegree, bm.getWidth() / 2f, bm.getHeight() / 2f);

        // 以左上角为基点的坐标原点，旋转90度后X，Y的左边需要调整
        float x=0.f,y=0.f;
        if (orientationDegree==90){
            x=bm.getHeight();
            y=0.f;
        }else{
            x=bm.getHeight();
            y=bm.getWidth();
        }
        float[] mapped = new float[9];
        m.getValues(mapped);
        // Subtracting the current translation makes the final translation exactly (x, y). For 90
        // degrees that is (height, 0): a point (px, py) maps to (height - py, px), so a w by h
        // bitmap fills the h by w canvas exactly.
        m.postTranslate(x-mapped[Matrix.MTRANS_X],y-mapped[Matrix.MTRANS_Y]);
        // Canvas with width and height swapped, as a quarter turn needs.
        Bitmap bitNew = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitNew);
        canvas.drawBitmap(bm, m, paint);

        return bitNew;
    }

    /**
     * 预览
     */

    private void showPreview() {
        // Entering preview hides the overlay by swapping in the empty1 image and clearing mIv4's
        // background, leaving only the picture.
        if(!isPreview){
            mIv4.setBackgroundColor(Color.TRANSPARENT);
            mIv4.invalidate();
            Bitmap src2=BitmapFactory.decodeResource(getResources(), R.mipmap.empty1);
            mIv4.setImageBitmap(src2);
            mIv5.setBackgroundColor(Color.WHITE);
            mIv4.invalidate();//重绘View
            mIv5.invalidate();//重绘View
            isPreview=true;
        }else{
            // Leaving preview restores mIv4's tinted background and, once it has loaded, the
            // overlay bitmap.
            mIv5.setBackgroundColor(Color.WHITE);
            mIv4.setBackgroundColor(Color.parseColor("#401C87C0"));
            mIv5.invalidate();//重绘View
            mIv4.invalidate();//重绘View
            if(getUrlBitmap!=null){
                mIv4.setImageBitmap(getUrlBitmap);
            }
            isPreview=false;
        }
    }
    /**
     * Returns the first address, IPv4 or IPv6, on any interface that is neither loopback nor
     * link-local, or null when none exists or enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && ! inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress---error-", ex.toString());
        }
        return null;
    }
    /*
       弹出拍照/相册选择菜单
    */
    private void startGoPhoto(){
        // The menu's buttons are handled by clickListener below.
        menuWindow = new BottomMenu(CustomPicPrintServerActivity.this, clickListener);
        // 显示窗口
        menuWindow.show();
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn1://拍照
                    // Camera capture needs mounted external storage. photoPath gets a timestamped
                    // .jpg under SAVED_IMAGE_PATH; the file is created before the camera starts,
                    // and onActivityResult reads it.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        photoPath = SAVED_IMAGE_PATH + "/" + System.currentTimeMillis() + ".jpg";
                        File file = new File(photoPath);
                        // 判断文件是否已经存在，不存在则创建一个
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        takePhoto();
                    } else {
                        Toast.makeText(CustomPicPrintServerActivity.this, "No SD Card!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn2://本地相册获取照片
                    // Gallery pick; the chosen Uri comes back under REQUEST_CODE_PHOTO_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_PICTURE);
                    break;
            }
        }
    };
    /**
     * Decodes a raw resource in RGB_565, which keeps no alpha channel and uses two bytes per
     * pixel.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }

    /**
     * 生成打印图片
     */
    private void savePicSendFile(){
        // isSending=true keeps a later network-error message (16) from dismissing this loading
        // dialog.
        isSending=true;
        // The same view changes as entering preview, so the overlay is hidden before the render.
        mIv4.setBackgroundColor(Color.TRANSPARENT);
        mIv4.invalidate();
        Bitmap src2=BitmapFactory.decodeResource(getResources(), R.mipmap.empty1);
        mIv4.setImageBitmap(src2);
        mIv5.setBackgroundColor(Color.WHITE);
        mIv4.invalidate();//重绘View
        mIv5.invalidate();//重绘View
        // Dismissed by saveBitmapToFile once the file is written.
        proDialog = LoadingDialog.getLoadingDialog(this, getString(R.string.tip_resource_loading)+"...", true);
        proDialog.show();
        // The full-size render and the JPEG write run off the UI thread; saveBitmapThread is
        // interrupted and cleared when it finishes or in onDestroy.
        saveBitmapThread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmapToFile();
            }
        });
        saveBitmapThread.start();

    }
    //将图片根据矩阵转换
    private static Bitmap bitmapToMatrix(Bitmap sourceBitmap, Matrix matrix){
        // Draws sourceBitmap through matrix onto a white 1181 by 2126 canvas; anything mapped
        // outside it is cut off. Null in, null out.
        if(sourceBitmap==null){
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap=Bitmap.createBitmap(1181,2126, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(sourceBitmap,matrix,paint);
        return bitmap;
    }
    //按资源所在目录的密度解码，避免缩放
    private Bitmap decodeResource(Resources resources, int id)
    {
        // value.density is the density of the folder the resource came from; using it as the
        // target makes the decode return the file's own pixel size without scaling.
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }
    private void saveBitmapToFile(){
        // Renders scaleBitmap with endMatrix2, which holds every drag and pinch replayed in render
        // coordinates.
        Bitmap inputBitmap=null;
        if (endMatrix2!=null){
            inputBitmap=bitmapToMatrix(scaleBitmap,endMatrix2);
        }else{
            inputBitmap=scaleBitmap;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas=new Canvas();
        // Output page: 1417 by 2126, white, with the strip on the left and the picture to its
        // right.
        Bitmap bitmap=Bitmap.createBitmap(1417,2126, Bitmap.Config.ARGB_8888);
        canvas=new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // The left_box180 strip, scaled by height to fit 236 by 2126 and drawn at (22, 42); 22 +
        // 236 = 258, where the picture starts.
        Bitmap inputBitmap1=zoomImg(decodeResource(this.getResources(),R.mipmap.left_box180), 236, 2126,false);
        canvas.drawBitmap(inputBitmap1,22.f ,42.f,paint);
        if (inputBitmap!=null){
            // Shrinks the render by 0.96 and recycles inputBitmap. Example: 1181 by 2126 becomes
            // about 1134 by 2041, so drawn at (258, 42) it ends near x 1392 and y 2083, inside the
            // page.
            Bitmap scaledB=scaleImage(inputBitmap);
            canvas.drawBitmap(scaledB,258.f ,42.f ,paint);
        }

        // Fixed name in the cache directory; an older file is deleted first, so the existence
        // check below reflects this save.
        final String filePath = getDiskCacheDir(getApplicationContext())+"/svae_img.jpg";
        File pngFile = new File(filePath);
        if (pngFile.exists()){
            pngFile.delete();
        }
        // The page is turned 180 degrees before writing; rotateBitmap recycles the unrotated page.
        saveFileDpi(rotateBitmap(bitmap,180.f), pngFile, 300);//保存文件
        bitmap.recycle();
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        if (saveBitmapThread != null) {//关闭线程
            saveBitmapThread.interrupt();
            saveBitmapThread = null;
        }
        // If saveFileDpi hit an exception it deleted the file, and this returns with the activity
        // still open.
        if (!pngFile.exists()) {
            return;
        }
        // On success the upload screen opens and this one closes.
        startActivity(new Intent(this, UploadPictureWebActivity.class));
        this.finish();
    }
    //将图片缩放
    public static Bitmap scaleImage(Bitmap bm) {
        // Ownership rule: the input bitmap is recycled, so callers must not use it afterwards.
        // Null in, null out.
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();//原图宽度
        int height = bm.getHeight();//原图高度
        Matrix matrix = new Matrix();
        matrix.postScale((float)0.96,(float)0.96);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0,width, height, matrix, true);
        if (null != bm && !bm.isRecycled() )
        {
            bm.recycle();
        }
        return newbm;
    }
    /**
     * Scales uniformly by the width ratio when widthMaxStuck is true, otherwise by the height
     * ratio, and draws from the top-left onto an exact newWidth by newHeight canvas. Example: 100
     * by 1000 into 236 by 2126 by height scales by 2.126 to about 213 wide, leaving the right 23
     * columns transparent; a source that ends up too wide is cropped on the right.
     */
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight , boolean widthMaxStuck) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scale=newWidth * 1.f / width;//计算缩放率,新尺寸除原始尺寸
        float sh=newHeight * 1.f / height;//计算缩放率,新尺寸除原始尺寸
        // 创建操作图片用的 Matrix 对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        if (widthMaxStuck){
            matrix.postScale(scale, scale,0.f,0.f);
        }else{
            matrix.postScale(sh, sh,0.f,0.f);
        }
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(newBitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bm,matrix,paint);// 创建新的图片
        return newBitmap;
    }


    /**
     * Compresses to JPEG at quality 100 in memory, then writes the bytes to savePath. Any
     * exception is logged and savePath is deleted, which saveBitmapToFile relies on to detect
     * failure.
     */
    public void saveFileDpi(Bitmap bitmap, File savePath, int dpi) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            byte[] b = os.toByteArray();
            os.close();
            FileOutputStream writer = new FileOutputStream(savePath);
            writer.write(b);
            writer.close();
            Log.e("aaa","saved");
        } catch (Exception e) {
            Log.e("aaa","Wrong in Class 'BitmapToPng'");
            Log.e("aaa",String.valueOf(e.getMessage()));
            savePath.delete();
        }
    }

    /**
     * Returns a copy 21 bytes longer: the first 33 bytes of png, then the 21 values of arrayPixel,
     * then the rest of png from offset 33. png must be at least 33 bytes long or arraycopy throws.
     */
    private static byte[] setDpi(byte[] png, int dpi) {
        byte[] arrayMax = new byte[png.length + 21];
        System.arraycopy(png, 0, arrayMax, 0, 33);
        System.arraycopy(png, 33, arrayMax, 54, png.length - 33);
        int arrayPixel[] = { 0x00, 0x00, 0x00, 0x09, 0x70, 0x48, 0x59, 0x73,
                0x00, 0x00, 0x17, 0x12, 0x00, 0x00, 0x17, 0x12, 0x01, 0x67, 0x9f,
                0xd2, 0x52 };
        for (int i = 0; i < 21; i++) {
            arrayMax[33 + i] = (byte) (arrayPixel[i] & 0xff);
        }
        // Written big-endian into offsets 41 to 44 and again 45 to 48, both inside the inserted
        // block. Example: dpi 300 gives 300 / 0.0254 ≈ 11811.02, truncated to 11811.
        int size = (int) (dpi / 0.0254);
        arrayMax[41] = ((byte) (size >> 24));
        arrayMax[42] = ((byte) (size >> 16));
        arrayMax[43] = ((byte) (size >> 8));
        arrayMax[44] = ((byte) (size & 0xff));
        arrayMax[45] = ((byte) (size >> 24));
        arrayMax[46] = ((byte) (size >> 16));
        arrayMax[47] = ((byte) (size >> 8));
        arrayMax[48] = ((byte) (size & 0xff));
        return arrayMax;
    }



    // return null 并不回收
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // Rotates by alpha degrees with createBitmap, which sizes the result to the rotated
        // bounds; the input is recycled unless createBitmap returned the same object.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source itself when nothing changes; recycling it then
        // would destroy the result.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }
    /**
     * 获取应用程序名称
     */
    public static synchronized String getAppName(Context context) {
        // Reads the app label resource; returns null on any failure.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Launches the camera to write into photoPath, which clickListener set; without CAMERA
     * permission it returns without launching anything or asking for the permission.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 加载路径
        File file = new File(photoPath);
        // The MediaStore row points at photoPath, and its Uri is given to the camera as
        // EXTRA_OUTPUT.
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        // 检查是否有相机权限，以免崩溃
        if (ContextCompat.checkSelfPermission(this,
                permissions[0])
                == PackageManager.PERMISSION_GRANTED) {
            //申请的权限已经被授予
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);
        }
    }


    /**
     * Scales uniformly so the width becomes newWidth. Example: 800 by 600 to 400 gives 400 by 300.
     */
    public Bitmap setImgSize(Bitmap myBitmap, int newWidth) {
        int width = myBitmap.getWidth(); // 得到图片的宽，高
        int height = myBitmap.getHeight();
        float scaleWidth =  newWidth*1.f/width; // 根据图像的大小做适当的缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * Recolors a silhouette: fully opaque pixels take new_color's RGB with full alpha, partly
     * transparent pixels are cleared to 0, and pixels with alpha 0 are left as they are. Example
     * with new_color 0xff0000ff: 0xff123456 becomes 0xff0000ff, and 0x80123456 becomes 0.
     */
    public static Bitmap change_bitmap_for_curr_color(Bitmap old_bmp,int new_color) {
        if (old_bmp == null) {
            return old_bmp;
        }
        int width = old_bmp.getWidth();
        int height = old_bmp.getHeight();
        // Drops new_color's alpha; the pixel's own alpha is ORed back in below.
        new_color = new_color & 0x00ffffff;//获取颜色RGB值
        int[] pixels = new int[width * height];//定义像素组

        //读取原图像的所有像素点，存放到像素组中
        old_bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++) {//行
            for (int j = 0; j < width; j++) {//列
                int index = i * width + j;
                int pixel = pixels[index];//获取每一个像素点颜色
                if (pixel != 0) {//全透明的像素不处理
                    int uc = ((pixel) & 0xff000000);//取透明度通道
                    if (uc != 0) {
                        if (uc == 0xff000000) {//不透明的像素换成新颜色，半透明的清空
                            pixel = new_color | uc;
                        } else {
                            pixel = 0;
                        }
                    }
                    pixels[index] = pixel;//保存新像素点
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes mBitmap as JPEG into the cache directory under classcode, replacing an existing file;
     * a null bitmap writes nothing.
     */
    public void savePicture(Bitmap mBitmap,String classcode)
    {
        if(mBitmap==null) return;
        File path=new File(getDiskCacheDir(this)+"/"+classcode);
        try {
            if(path.exists()){
                path.delete();
            }
            saveMyBitmap(path, mBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Root of external storage when it is mounted.
     */
    public String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if   (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();   //获取根目录
        }
        return sdDir.toString();
    }
    /**
     * Streams mBitmap as JPEG quality 100 into namePath; errors are printed and not rethrown.
     */
    public void saveMyBitmap(File namePath, Bitmap mBitmap) throws IOException {
        Log.i("tag",SystemClock.currentThreadTimeMillis()+"");
        try {
            namePath.createNewFile();
            FileOutputStream fos = new FileOutputStream(namePath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);//100表示不压缩
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("MainActivity", namePath.getAbsolutePath());//保存成功路径
    }
    /**
     * Stretches to exactly newWidth by newHeight, with the axes scaled independently. Example: 100
     * by 50 to 200 by 200 scales x by 2 and y by 4.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newBitmap;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try{
            // Keeps parent views from intercepting the gesture.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // getActionMasked is getAction with the pointer index bits removed, so the AND yields
            // the masked action, and ACTION_POINTER_DOWN matches for any finger.
            switch (motionEvent.getAction()&motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts from the matrix mIv5 currently draws with.
                    startMatrix.set(mIv5.getImageMatrix());
                    // The first gesture seeds the render matrix from the view matrix; later
                    // gestures continue from endMatrix2, so every gesture accumulates.
                    if (isFstAdd){
                        startMatrix2.set(startMatrix);
                        isFstAdd=false;
                    }else{
                        startMatrix2.set(endMatrix2);
                    }
                    startPointF.set(motionEvent.getX(), motionEvent.getY());
                    // The touch point in render coordinates, used as the pinch pivot there.
                    startPointF2.set(motionEvent.getX()*scaleNumX, motionEvent.getY()*scaleNumY);
                    MODE = MODE_DRAG;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (MODE == MODE_DRAG) {
                        // Each move rebuilds from the start matrices, so offsets are total
                        // movement since the down event, not per-event deltas. Example: a 10-pixel
                        // drag to the right with scaleNumX 2.43 shifts the render by about 24.3
                        // pixels.
                        endMatrix.set(startMatrix);
                        endMatrix.postTranslate(motionEvent.getX() - startPointF.x, motionEvent.getY() - startPointF.y);
                        endMatrix2.set(startMatrix2);
                        endMatrix2.postTranslate((motionEvent.getX() - startPointF.x)*scaleNumX, (motionEvent.getY() - startPointF.y)*scaleNumY);

                    } else if (MODE == MODE_SCALE) {
                        // Example: fingers 200 pixels apart at pointer down and 300 now give 1.5.
                        // Both matrices scale about the first finger's down point, each in its own
                        // coordinates.
                        scaleMultiple = getDistance(motionEvent) / distance;
                        endMatrix.set(startMatrix);
                        endMatrix.postScale(scaleMultiple, scaleMultiple, startPointF.x, startPointF.y);
                        endMatrix2.set(startMatrix2);
                        endMatrix2.postScale(scaleMultiple, scaleMultiple, startPointF2.x, startPointF2.y);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startMatrix.set(endMatrix);//必须要有该操作，否则该Activity重新显示时，图片会退回原来的大小
                    // The second finger resets the base to the current matrices, so the pinch
                    // starts from where the drag left off.
                    distance = getDistance(motionEvent);
                    startMatrix2.set(endMatrix2);
                    MODE = MODE_SCALE;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture; moves are ignored until all fingers
                    // lift and a new touch starts.
                    MODE = MODE_NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    MODE = MODE_NONE;
                    break;
            }
            // Applied after every event, including down and up, which reapply the current matrix.
            mIv5.setImageMatrix(endMatrix);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return true;
    }
    /**
     * Distance between the first two pointers; needs at least two.
     */
    private static float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                if(data!=null){
                    String device_id = data.getStringExtra("result");
                    // Results without a ":" are ignored. The scheme and the port are each
                    // optional below.
                    if(device_id==null||device_id.indexOf(":")==-1) return;
                    int start=device_id.indexOf("//")==-1?0:device_id.indexOf("//")+2;
                    int end=device_id.lastIndexOf(":")<start?device_id.length():device_id.lastIndexOf(":");
                    String ip=device_id.substring(start,end);


                    // The IP is stored in ParmUtil and in shared preferences under printIp, the
                    // same key handlerCheckConnect writes.
                    getParam.setPrintIp(ip);
                    tv_target_ip.setText("IP:"+ip+"   180mm*120mm");
                    getParam.setPrintIp(ip);
                    getParam.setSharedPreferences(this,"printIp",getParam.getPrintIp());
                    Toast.makeText(this,getString(R.string.bind_succ),Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_PHOTO_PICTURE://相册返回
                // 0 is RESULT_CANCELED: the user backed out of the gallery.
                if (resultCode == 0) {
                    Toast.makeText(getApplication(),getString(R.string.show_result_tip6),Toast.LENGTH_LONG).show();
                } else {
                    try{
                        // A null data or Uri throws here and is caught, so the current picture
                        // stays unchanged.
                        Uri uri = data.getData();
                        loadPicToview(uri,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO_CODE:
                try{
                    File file = new File(photoPath);
                    // The camera writes into photoPath. A cancelled capture or a missing file
                    // means no photo was taken.
                    if (resultCode == RESULT_OK && file.exists()) {
                        loadPicToview(file,false);
                    }else {
                        Toast.makeText(this,getString(R.string.show_result_tip5),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * type may be any model Glide accepts; callers here pass a Uri, a File or a URL String. The
     * result replaces the source picture, resets the rotation to 0 and sets scaleBitmap and the
     * displayed copy, while the gesture matrices are kept.
     */
    private void loadPicToview(Object type,boolean isCache){
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);//不缓存
        // The memory cache is always skipped; the disk cache is used only when isCache is true,
        // which only the URL load from message 15 passes.
        RequestOptions options1 = new RequestOptions().skipMemoryCache(true);
        if (isCache){
            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(type)
                .apply(options)
                .apply(options1)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Log.e("mBitmapHeight4==",bitmap.getHeight()+"");
                        rotateBitmap=bitmap;
                        rotateNum=0;
                        Bitmap mBitmap;
                        // Example: a 3000 by 4000 photo scales by 2126/4000 = 0.5315 to about 1594
                        // by 2126 for the render, and with an 870-pixel view by 0.2175 to about
                        // 652 by 870 for display.
                        float num=(float)2126/(float)bitmap.getHeight();
                        mBitmap=scaleBitmap(bitmap,num);
                        scaleBitmap=mBitmap;
                        float num1=(float)height/(float)bitmap.getHeight();
                        Bitmap showBitmap=scaleBitmap(bitmap,num1);
                        Log.e("showBitmapHeight4==",showBitmap.getHeight()+"");
                        mIv5.setImageBitmap(showBitmap);

                    }
                });
    }

    /**
     * External cache when storage is mounted or built in, otherwise the internal cache.
     */
    private String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    ***************
    *监听蓝牙连接状态
    ***************
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACL connect and disconnect map to messages 1 and 0; other actions are ignored.
            String action = intent.getAction();
            if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }else if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    };
    private void registerBoradcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        registerReceiver(stateChangeReceiver, intentFilter);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any requested orientation is replaced by portrait.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 显示内部存储的html图片
     */
    private void showHtmlPic(){
        // Posted through a new main-thread Handler, so the load runs on a later loop pass. Both
        // Glide caches are bypassed, so the current contents of the fixed upload.jpg name are
        // read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        final String filePath = getDiskCacheDir(CustomPicPrintServerActivity.this)+"/upload.jpg";
                        File pngFile = new File(filePath);
                        // If the file is absent nothing changes.
                        if (pngFile.exists()){
                            //读取
                            final Uri uri = Uri.fromFile(pngFile);
                            loadPicToview(uri,false);
                        }
                    }
                });
            }
        });
    }

    /*

    线程处理
     */


    private static class MyHandler extends Handler {
        private String backData;
        /**
         * Weak, so a pending message does not keep a finished activity in memory.
         */
        private WeakReference<CustomPicPrintServerActivity> mWeakReference;

        public MyHandler(CustomPicPrintServerActivity activity) {
            mWeakReference = new WeakReference<CustomPicPrintServerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            final CustomPicPrintServerActivity activity = mWeakReference.get();
            // Messages arriving after onStop are dropped, not kept for later.
            if (activity == null||!activity.isInpage) {
                return;
            }
            switch (msg.what) {
                // msg.obj is the matched printer IP string; the timeout timer is stopped first so
                // it cannot report failure afterwards.
                case 19://匹配打印机
                    if(activity.timer!=null){
                        activity.timer.cancel();
                        activity.timer.purge();
                    }
                    String backStr=(String)msg.obj;
                    if(backStr!=null){
                        activity.handlerCheckConnect(backStr);
                    }
                    break;
                case 16://显示网络链接异常
                    // The dialog is left open while a send is in progress, which is when isSending
                    // is true.
                    if(activity.proDialog!=null&&activity.proDialog.isShowing()&&!activity.isSending){
                        activity.proDialog.dismiss();
                    }
                    // Also ends a running scan's timeout.
                    if(activity.timer!=null){
                        activity.timer.cancel();
                        activity.timer.purge();
                    }
                    activity.getComm.showText(activity.getString(R.string.tip_network_error));/*网络异常*/
                    break;
                case 14://上传图片成功
                    // Upload finished: closes the QR dialog if it is open and shows the cached
                    // upload.jpg.
                    if(activity.mMyDialog!=null&&activity.mMyDialog.isShowing()){
                        activity.mMyDialog.dismiss();
                    }
                    activity.showHtmlPic();
                    break;
                case 15://布局完成，显示图片和模型图片
                    // The preselected picture URL loads with disk caching; the overlay loads
                    // either way.
                    if(!ParmUtil.selectPicUrl.equals("")&&ParmUtil.selectPicUrl.length()>0){
                        activity.loadPicToview(ParmUtil.selectPicUrl,true);
                    }
                    activity.initBackFilmToView();
                    break;
                case 6:
                    backData = (String)msg.obj;
                    // msg.obj must be a String here.
                    if (backData.equals("BREAK;")) {
                        ParmUtil.isConnectWifi = false;
                        activity.getComm.showText(activity.getString(R.string.tip_wifi_close));
                    }
                    break;
                case 1:
                    // Connection flags are static fields of ParmUtil.
                    ParmUtil.isConnectBle = true;
                    activity.getComm.showText(activity.getString(R.string.tip_ble_connected));
                    break;
                case 0:
                    ParmUtil.isConnectBle = false;
                    activity.getComm.showText(activity.getString(R.string.tip_ble_close));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     *
     *获取打印机信息
     */
    private void handlerGetPrinterList(String info){
        try {
            if(proDialog!=null&&proDialog.isShowing()&&proDialog.isShowing()){
                proDialog.dismiss();
            }
            // Reads data.row[0].drivce_name on code 200 and saves it as printName; other codes
            // change nothing, and an empty row array throws a JSONException that is caught.
            JSONObject jsonObject = new JSONObject(info);
            int code = jsonObject.getInt("code");
            if (code==200) {//成功
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                String row = jsonObject1.getString("row");
                JSONArray jsonArray = new JSONArray(row);
                JSONObject jsonobjects= (JSONObject) jsonArray.get(0);
                getParam.setPrintName(jsonobjects.getString("drivce_name"));
                getParam.setSharedPreferences(CustomPicPrintServerActivity.this,"printName",getParam.getPrintName());
                Toast.makeText(CustomPicPrintServerActivity.this,getString(R.string.show_result_tip8)+getParam.getPrintName(),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     *打印机返回打印结果
     */
    private void handlerCanclePrinterJob(String info){
        try {
            // Code 200 with msg "success" reports a finished print, 200 with another msg reports
            // failure, and other codes show nothing.
            JSONObject jsonObject = new JSONObject(info);
            int code = jsonObject.getInt("code");
            if(code==200){
                String msg=jsonObject.getString("msg");
                if(msg.equals("success")){
                    getComm.showText(getString(R.string.show_result_tip3));/*打印成功*/
                }else{
                    getComm.showText(getString(R.string.show_result_tip4));/*打印失败*/
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /**
     *提交订单到打印机
     */
    private void  handlerCommitPrint(String info){
        try {
            JSONObject jsonObject = new JSONObject(info);
            int code = jsonObject.getInt("code");
            if(code==200){
                String data=jsonObject.getString("data");
                JSONObject jsonobject1= new JSONObject(data);
                // The task_id from a code-200 reply is kept in taskId.
                taskId=jsonobject1.getString("task_id");
                Log.e("taskId-->",taskId);
                getComm.showText(getString(R.string.show_result_tip1));/*发送成功，请到打印机取件*/
            }else{
                getComm.showText(getString(R.string.show_result_tip2));/*请求超时，发送失败，请重试*/
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
    /*
    ************处理服务器返回的数据*****************
     */
    /**
     *读取打包盒型号
     */
    private void handlerGetPrintParm(String info){
        try {
            List<String> mList=new ArrayList<>();
            mList.clear();
            // The box list is rebuilt from scratch: old IDs are cleared even if parsing then
            // fails.
            getPic.getPrintIdList().clear();
            JSONObject jsonObject = new JSONObject(info);
            String data=jsonObject.getString("data");
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonobjects= (JSONObject) jsonArray.get(i);
                mList.add(jsonobjects.getString("printBoxSN"));
            }
            getPic.setPrintIdList(mList);
            // After the box list is stored, the image resources are requested through getNewOrder
            // with mHandler.
            getNewOrder.getImageResources(mHandler,"http://pictures.example:9012/pic/sctype?type=tk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *读取图片类型
     */
    private void handlerGetPicType(String info){
        try {
            if(proDialog!=null&&proDialog.isShowing()&&proDialog.isShowing()){
                proDialog.dismiss();
            }
            JSONObject jsonObject = new JSONObject(info);
            int code = jsonObject.getInt("code");
            // Codes 0 and 1 are accepted; message 13 is sent only when at least one url was read.
            if(code==0||code==1){
                List<String> mList=new ArrayList<>();
                mList.clear();
                getPic.getSelectIdUrlList().clear();
                String data=jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                for(int i = 0;i<jsonArray.length();i++){
                    JSONObject jsonobjects= (JSONObject) jsonArray.get(i);
                    mList.add(jsonobjects.getString("url"));
                }
                if(mList.size()>0){
                    getPic.setSelectIdUrlList(mList);
                    Message msg=new Message();
                    msg.what=13;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *获取打包盒图分类
     */
    private void handlerGetPicTk(String info){
        try {
            if(proDialog!=null&&proDialog.isShowing()&&proDialog.isShowing()){
                proDialog.dismiss();
            }
            JSONObject jsonObject = new JSONObject(info);
            int code = jsonObject.getInt("code");
            if(code==1){
                List<String> mList=new ArrayList<>();
                List<String> mList1=new ArrayList<>();
                List<String> mList2=new ArrayList<>();
                List<Integer> mList3=new ArrayList<>();
                mList.clear();
                mList1.clear();
                mList2.clear();
                mList3.clear();
                getPic.getTkImageIdList().clear();
                getPic.getSelectIdUrlList().clear();
                getPic.getTkImageNameList().clear();
                getPic.getTkImageEnNameList().clear();
                String data=jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                String tk=jsonObject1.getString("tk");
                JSONArray jsonArray = new JSONArray(tk);
                String childStr=null;
                // Example: with three entries where the first and third have non-null children,
                // only the third's children are used, since each later match overwrites childStr.
                for(int i = 0;i<jsonArray.length();i++){
                    JSONObject jsonobjects= (JSONObject) jsonArray.get(i);
                    mList3.add(jsonobjects.getInt("id"));
                    mList.add(jsonobjects.getString("name"));
                    mList1.add(jsonobjects.getString("ename"));
                    if(!jsonobjects.getString("children").equals("null")){
                        childStr=jsonobjects.getString("children");
                    }
                }
                if(childStr!=null){
                    JSONArray jsonArray1 = new JSONArray(childStr);
                    for(int i = 0;i<jsonArray1.length();i++){
                        JSONObject  jsonObject2= (JSONObject) jsonArray1.get(i);
                        mList2.add(jsonObject2.getString("url"));
                    }

                }
                // Message 12 follows a non-empty name list, and 13 a non-empty url list.
                if(mList.size()>0){
                    getPic.setTkImageEnNameList(mList1);
                    getPic.setTkImageNameList(mList);
                    getPic.setTkImageIdList(mList3);
                    Message msg=new Message();
                    msg.what=12;
                    mHandler.sendMessage(msg);
                }
                if(mList2.size()>0){
                    getPic.setSelectIdUrlList(mList2);
                    Message msg=new Message();
                    msg.what=13;
                    mHandler.sendMessage(msg);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *匹配到打印机后保存其IP
     */
    private void handlerCheckConnect(String backData) {
        if(proDialog!=null&&proDialog.isShowing()){
            proDialog.dismiss();
        }
        // Stops autoGetIp's probe loop.
        isCheckOver=true;
        getParam.setPrintIp(backData);
        tv_target_ip.setText("IP:"+backData+"   180mm*120mm");
        getParam.setSharedPreferences(this,"printIp",backData);
        getComm.showText(getString(R.string.tip_match_devices_success));
    }
    private void initBackFilmToView() {
        GlideApp.with(this.getApplicationContext())
                .asBitmap()
                .load(ParmUtil.modelUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Bitmap scaledBitmap;
                        // Fits the overlay to mIv4's height. Example: an 870-pixel view and a
                        // 2000-pixel-high image give 0.435.
                        if (height!=0){
                            scaleNum=(float)height/(float)bitmap.getHeight();
                        }
                        scaledBitmap=scaleBitmap(bitmap,scaleNum);
                        yScalePreviewNum=0.f;
                        xScalePreviewNum=0.f;
                        // Without a usable modelSizeY or a measured view, the height-fitted
                        // overlay is shown as is, with no recolor or size factor.
                        if(ParmUtil.modelSizeY.equals("")||ParmUtil.modelSizeY.equals("null")||width==0||height==0||ParmUtil.modelSizeY==null){
                            getUrlBitmap=scaledBitmap;
                            mIv4.setImageBitmap(getUrlBitmap);
                            return;
                        }
                        // modelSizeY is capped at 6960, and the cap is written back into ParmUtil,
                        // so yScalePreviewNum is at most 1. Example: "3480" gives 0.5, and "8000"
                        // is cut to 6960, giving 1.
                        if(Float.parseFloat(ParmUtil.modelSizeY)>6960){
                            ParmUtil.modelSizeY=String.valueOf(6960);
                        }
                        try {
                            NumberFormat nf = NumberFormat.getInstance();
                            nf.setMaximumFractionDigits(4);
                            String date=String.valueOf(Float.parseFloat(ParmUtil.modelSizeY)/(float)6960);
                            yScalePreviewNum=Float.parseFloat(date);
                            String date1=String.valueOf(Float.parseFloat(ParmUtil.modelSizeX)/(float)4000);
                            xScalePreviewNum=Float.parseFloat(date1);
                            // Recolors to opaque red, scales by the height factor, records the
                            // size for showAdaptiveImgIV4 and waits for the next pre-draw to
                            // position it.
                            scaledBitmap=replaceBitmapColor(scaledBitmap,0xffff0000);
                            getUrlBitmap=scaleBitmap(scaledBitmap,yScalePreviewNum);
                            bitmapWidth=getUrlBitmap.getWidth();
                            bitmapHeight=getUrlBitmap.getHeight();
                            mIv4.setImageBitmap(getUrlBitmap);
                            mIv4.getViewTreeObserver().addOnPreDrawListener(CustomPicPrintServerActivity.this);
                        } catch (NumberFormatException e) {
                            // A non-numeric modelSizeY or modelSizeX shows the height-fitted
                            // overlay unchanged.
                            getUrlBitmap=scaledBitmap;
                            mIv4.setImageBitmap(getUrlBitmap);
                        } catch (Exception e) {
                            String date=String.valueOf(Float.parseFloat(ParmUtil.modelSizeY)/(float)6960);
                            yScalePreviewNum=Float.parseFloat(date);
                            String date1=String.valueOf(Float.parseFloat(ParmUtil.modelSizeX)/(float)4000);
                            xScalePreviewNum=Float.parseFloat(date1);
                            Bitmap bitmap1=replaceBitmapColor(scaledBitmap,0xffff0000);
                            getUrlBitmap=scaleBitmap(bitmap1,yScalePreviewNum);
                            bitmapWidth=getUrlBitmap.getWidth();
                            bitmapHeight=getUrlBitmap.getHeight();
                            mIv4.setImageBitmap(getUrlBitmap);
                            mIv4.getViewTreeObserver().addOnPreDrawListener(CustomPicPrintServerActivity.this);
                        }
                    }
                });

    }
    private static Bitmap replaceBitmapColor(Bitmap bmp, int color) {
        // Works on a mutable ARGB_8888 copy; bmp is not modified.
        Bitmap copyBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        int width=copyBitmap.getWidth();
        int height=copyBitmap.getHeight();
        // x walks rows and y walks columns, matching getPixel(y, x).
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                int pixel = copyBitmap.getPixel(y, x);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Non-zero pixels only: pure black RGB and light pixels with every channel above
                // 100 become transparent, and the rest take color. Example: 0xff808080 is cleared,
                // 0xff204060 becomes color, 0xff000000 is cleared.
                if (pixel != 0) {
                    if (red == 0 && green == 0 && blue == 0) {
                        copyBitmap.setPixel(y, x, 0);
                    } else if (red > 100 && green > 100 && blue > 100) {
                        copyBitmap.setPixel(y, x, 0);
                    } else {
                        copyBitmap.setPixel(y, x, color);
                    }
                }
            }
        }

        return copyBitmap;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // From here MyHandler ignores messages until onResume.
        isInpage=false;
    }

    @Override
    public boolean onPreDraw() {
        if (mIv4 != null) {
            // Removed first, so it runs once per registration.
            mIv4.getViewTreeObserver().removeOnPreDrawListener(this);
            showAdaptiveImgIV4();
        }
        // Returning false cancels this frame; setImageMatrix has already requested a redraw with
        // the new matrix.
        return false;
    }

    protected void showAdaptiveImgIV4() {
        avatarMatrix = new Matrix();
        float viewWidth = mIv4.getWidth();
        float viewHeight = mIv4.getHeight();

        // Fit-inside scale times yScalePreviewNum, then centred. Example: a 480 by 860 view, a 200
        // by 430 bitmap and a factor of 0.5 give min(2.4, 2.0) × 0.5 = 1.0, a 200 by 430 image
        // offset by (140, 215).
        float scaleX = viewWidth / (float) bitmapWidth;
        float scaleY = viewHeight / (float)bitmapHeight;
        float scale = Math.min(scaleX * yScalePreviewNum, scaleY * yScalePreviewNum);

        displayWidth = (int)(scale * bitmapWidth);
        displayHeight = (int)(scale * bitmapHeight);

        avatarMatrix.postScale(scale, scale);
        avatarMatrix.postTranslate(Math.abs(findViewById(R.id.s4).getWidth() - displayWidth) / 2,
                Math.abs(findViewById(R.id.s4).getHeight() - displayHeight) / 2);
        mIv4.setImageMatrix(avatarMatrix);
    }



    private void validateAppStatus(){
        // A missing AppStatusManager and a status of -1 both restart from SplashActivity.
        if (AppStatusManager.getInstance() != null){
            if (AppStatusManager.getInstance().getAppStatus() == -1){
                protectApp();
            }
        }else{
            protectApp();
        }
    }
    /*
   异常状态
   */
    private void protectApp(){
        // Clears every tracked activity before the splash screen starts.
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(this,SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The server is stopped before anything else is torn down.
        mUploadServer.stop();
        super.onDestroy();
        if (saveBitmapThread != null) {
            saveBitmapThread.interrupt();
            saveBitmapThread = null;
        }
        isInpage=false;
        AppManager.getAppManager().finishActivity(this);
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
        if(stateChangeReceiver!=null){
            unregisterReceiver(stateChangeReceiver);//解除广播
        }
        // Removes every pending message and callback, so none reaches the destroyed activity.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public float getSizeInDp() {
        // Design size in dp for the CustomAdapt screen adaptation; with isBaseOnWidth false, it is
        // applied to the screen height.
        return 750;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }


}
