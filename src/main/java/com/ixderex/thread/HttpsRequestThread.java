/*
 * Sends one network request per instance and reports the outcome to an Android Handler. The caller
 * passes a Handler, an operation code and a JSON string of parameters. run() picks a base address
 * from the ParmUtil line setting, parses the fields that code needs and hands them to a transport
 * helper. The OkHttp helpers enqueue the call and answer from OkHttp's callback thread. The
 * HttpURLConnection helpers block the thread that runs run(). On success the Message has what set
 * to the operation code and obj set to the response text; failures are reported with codes 1020,
 * 1022, 1023 or 17, depending on the helper.
 */
package com.ixderex.thread;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.util.HttpsManager;
import com.ixderex.util.OkHttpSingle;
import com.ixderex.util.ParmUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance has its operation code and payload fixed at construction, and run() makes exactly
 * one request from them. Several fields are reused as scratch space during that request, so an
 * instance is meant to be run once.
 */
public class HttpsRequestThread implements Runnable {
    /**
     * Receives every result and failure message, including those sent from OkHttp callback
     * threads; sendMessage delivers them on the Handler's own Looper thread.
     */
    private Handler mHandler;
    /**
     * getTypeLine() is called again in each branch that builds a fixed endpoint, not only at the
     * top of run(), so both calls must return the same value for the base prefix and the endpoint
     * to match.
     */
    private ParmUtil getParam = new ParmUtil();//获取当前用户登录的线路-其他IP
    /**
     * Chooses the switch branch in run(). On success it is also used as Message.what, so the
     * handler tells results apart by it.
     */
    private int otherNum = 0;
    /**
     * Parsed into a JSONObject by every branch. Cases 18 and 21 overwrite it with the URL they
     * build, so a second run() on the same instance would fail to parse it and post nothing.
     */
    private String jsonStr;
    /**
     * Holds the last plain-text body read by requestDataForUrl. It is written from the OkHttp
     * callback thread.
     */
    private String resultStr;
    /**
     * Despite its name, it holds the serialized JSON request body for cases 1012 and 1021, not a
     * URL.
     */
    private String urlStr;
    /**
     * Overwritten by requestGzipDataForUrl and requestDataForUrl on each call;
     * requestGzipDataForUrl2 uses locals instead.
     */
    private Request request;
    /**
     * Gets the shared client from OkHttpSingle in the helpers that use the singleton.
     */
    private OkHttpClient builder;
    private Call call;
    /**
     * Base prefix for the user endpoints (codes 1000 to 1006); the apiName field from the payload
     * is appended to it.
     */
    private String requestUserHeardUrl;


    /**
     * Stores only the arguments. A malformed jsonStr is not detected until run() parses it.
     */
    public HttpsRequestThread(Handler mHandler, int otherNum, String jsonStr) {
        this.mHandler = mHandler;
        this.otherNum = otherNum;
        this.jsonStr = jsonStr;
    }


    /**
     * Runs the whole request for otherNum. Any JSONException from a missing key is only printed,
     * and the handler gets no message for that request.
     */
    @Override
    public void run() {
        if (getParam.getTypeLine() == 0) {//线路一
            requestUserHeardUrl = "https://api-a.example/appapi/v1.user/";
        } else if (getParam.getTypeLine() == 1) {//线路五
            requestUserHeardUrl = "https://api-b.example/appapi/v1.user/";
        } else {
            requestUserHeardUrl = getParam.getInputServerAddress() + "/appapi/v1.user/";
        }
        // There is no default branch: an operation code not listed below does nothing and posts no
        // message.
        switch (otherNum) {
            // Posts user, pass and version as a form to the base prefix plus apiName; the reply
            // text reaches the handler with what 1000.
            case 1000://查询用户是否存在
                try {
                    // JSONObject.getString throws JSONException when a key is absent, so every
                    // field read in a branch must exist in the payload.
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String pass = json.getString("pass");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("pass", pass)
                            .add("version", version)
                            .build();
                    // For example, an apiName of "login" gives the base prefix followed by
                    // "login", with no extra separator added.
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same form shape as 1000, but with token sent in place of pass.
            case 1001://获取用户数据
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Adds the key field to the user, token and version form.
            case 1002://修改密码
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    String key = json.getString("key");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("key", key)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends the value read from "newPass" under that same form name, together with user,
            // token and version.
            case 1003://修改昵称
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    String newPass = json.getString("newPass");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("newPass", newPass)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // All ten location values are read as strings and sent as form fields unchanged, so
            // numeric coordinates must be present in the JSON, either as strings or as numbers
            // that getString can coerce.
            case 1004://修改位置信息
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    String country = json.getString("country");
                    String province = json.getString("province");
                    String city = json.getString("city");   // 读取城市
                    String street = json.getString("street"); // 读取街道
                    String latitude = json.getString("latitude"); // 读取纬度
                    String longitude = json.getString("longitude");// 读取经度
                    String precision = json.getString("precision"); //精准度
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .add("country", country)
                            .add("province", province)
                            .add("city", city)
                            .add("street", street)
                            .add("latitude", latitude)
                            .add("longitude", longitude)
                            .add("precision", precision)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only the form body is sent. The jsonObject built here is not passed to the request.
            case 1005://获取最新版本
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String version = json.getString("version");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", user);
                    jsonObject.put("version", version);
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("version", version)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Registration sends eight form fields. The key "Phone" is read and sent with that
            // exact capitalisation.
            case 1006://用户注册
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String apiName = json.getString("apiName");
                    String user = json.getString("user");
                    String pass = json.getString("pass");
                    String uid = json.getString("uid");
                    String captcha = json.getString("captcha");
                    String name1 = json.getString("name1");
                    String Phone = json.getString("Phone");
                    String key = json.getString("key");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("pass", pass)
                            .add("uid", uid)
                            .add("captcha", captcha)
                            .add("name1", name1)
                            .add("Phone", Phone)
                            .add("key", key)
                            .add("version", version)
                            .build();
                    String urll = requestUserHeardUrl + apiName;
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Unlike the user endpoints, the path here is fixed and no apiName is read. The reply
            // is expected to be gzip-compressed and is decoded as GBK by requestGzipDataForUrl.
            case 1007://获取模板大类列表
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("version", version)
                            .build();
                    String urll;
                    // Uses the same three-way line choice as the top of run(), but with a fixed
                    // "/AppApi/v1.Cut/..." path instead of the user prefix.
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.Cut/getCutList";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.Cut/getCutList";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.Cut/getCutList";
                    }
                    requestGzipDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The cutName value is sent as a form field and also passed to the helper, which turns
            // it into Message.arg1.
            case 1008://模板大类数据
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String version = json.getString("version");
                    String cutName = json.getString("cutName");//大类名字
                    String urll;
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("cutName", cutName)
                            .add("version", version)
                            .build();
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.Cut/getCutData";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.Cut/getCutData";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.Cut/getCutData";
                    }
                    // The dedicated helper creates its own client with 15-second timeouts, rather
                    // than the shared one, and sets arg1 from cutName.
                    requestGzipDataForUrl2(urll, body, otherNum, cutName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Model data request; the plain-text reply is posted with what 1009.
            case 1009://模板数据
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String cut = json.getString("cut");
                    String brand = json.getString("brand");
                    String model = json.getString("model");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("token", token)
                            .add("cut", cut)
                            .add("brand", brand)
                            .add("model", model)
                            .add("version", version)
                            .build();
                    String urll;
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.Cut/getModelData";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.Cut/getModelData";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.Cut/getModelData";
                    }
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The five codes share one GET path: only the "url" field is read, and getGetData
            // picks the response charset from the code.
            case 1010://扣影项目
            case 1011://最新发布
            case 1013://热门打印机
            case 1014://市场选型
            case 1015://畅销打印机
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String urll = json.getString("url");
                    // The code is passed as the second argument so getGetData can use it both as
                    // Message.what and to choose between UTF-8 and GB2312.
                    getGetData(urll, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The user and pass inputs are renamed to "username" and "password" in a JSON body,
            // which is posted with HttpURLConnection rather than OkHttp.
            case 1012://发票查询信息
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String pass = json.getString("pass");
                    String type = json.getString("type");
                    String hourl = json.getString("url");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("username", user);
                    jsonObject.put("password", pass);
                    jsonObject.put("type", type);
                    urlStr = jsonObject.toString();
                    postSendData(hourl, urlStr, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The timestamp is sent as a form field alongside the credentials. The reply is posted
            // with what 1028.
            case 1028://表格数据
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String token = json.getString("token");
                    String timestamp = json.getString("timestamp");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("timestamp", timestamp)
                            .add("token", token)
                            .add("version", version)
                            .build();
                    String urll;
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.Cut/getUpdateList";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.Cut/getUpdateList";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.Cut/getUpdateList";
                    }
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Sends seven form fields to the model-key endpoint on the selected line.
            case 1029://获取解压key
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String user = json.getString("user");
                    String pass = json.getString("pass");
                    String token = json.getString("token");
                    String type = json.getString("type");
                    String brand = json.getString("brand");
                    String model = json.getString("model");
                    String version = json.getString("version");
                    String urll;
                    RequestBody body = new FormBody.Builder()
                            .add("user", user)
                            .add("pass", pass)
                            .add("token", token)
                            .add("type", type)
                            .add("brand", brand)
                            .add("model", model)
                            .add("version", version)
                            .build();
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.DownloadModel/getModelKey";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.DownloadModel/getModelKey";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.DownloadModel/getModelKey";
                    }
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only key and version are sent. The reply body is read as a string by
            // requestDataForUrl, so the payload arrives at the handler as text.
            case 1030://获取压缩包
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String key = json.getString("key");
                    String version = json.getString("version");
                    RequestBody body = new FormBody.Builder()
                            .add("key", key)
                            .add("version", version)
                            .build();
                    String urll;
                    if (getParam.getTypeLine() == 0) {//线路一
                        urll = "https://api-a.example/AppApi/v1.DownloadModel/getModelData";
                    } else if (getParam.getTypeLine() == 1) {//线路五
                        urll = "https://api-b.example/AppApi/v1.DownloadModel/getModelData";
                    } else {
                        urll = getParam.getInputServerAddress() + "/AppApi/v1.DownloadModel/getModelData";
                    }
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // All five codes POST the same pid form to one fixed category endpoint, which does not
            // depend on the line setting. The handler can tell the replies apart only by the
            // operation code.
            case 1032://高清视频
            case 1033://视频广告
            case 1034://精美图片
            case 1035://场景应用
            case 1036://最近更新
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String pid = json.getString("pid");
                    RequestBody body = new FormBody.Builder()
                            .add("pid", pid)
                            .build();
                    String urll = "http://templates.example/index.php/api/template/category";
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Lists the entries of one category, selected by category_id.
            case 1037://列表图片
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String category_id = json.getString("category_id");
                    RequestBody body = new FormBody.Builder()
                            .add("category_id", category_id)
                            .build();
                    String urll = "http://templates.example/index.php/api/template/index";
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // POSTs an empty form body to the URL taken from the payload.
            case 1038://模板详情
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String urll = json.getString("url");
                    RequestBody body = new FormBody.Builder()
                            .build();
                    requestDataForUrl(urll, body, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Wraps the code in a one-field JSON object and posts it to the URL given in the
            // payload.
            case 1021://获取上传码
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String code = json.getString("code");
                    String url1 = json.getString("url");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    urlStr = jsonObject.toString();
                    postSendData(url1, urlStr, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Builds the URL from the "ip" field, port 8090 and the "type" field. For example,
            // type "x" gives a path ending in "/rest/printTool/x". The reply is read as UTF-8
            // text.
            case 18://获取票据打印二维码
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String type = json.getString("type");
                    String str_ip = json.getString("ip");
                    String urlgg = "http://" + str_ip + ":8090/rest/printTool/" + type;
                    // From this point jsonStr holds the URL rather than the original JSON payload.
                    jsonStr = urlgg;
                    getRequestUV(mHandler, jsonStr, otherNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Codes 19 and 20 both use the four-argument getRequestUV, which posts only when the
            // reply matches a condition that depends on the code.
            case 19://查询打印结果
            case 20:
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String urll = json.getString("url");
                    // The value stored under "ip" is passed on as the fileName argument, which
                    // getRequestUV compares with the reply or returns as the result.
                    String fileName = json.getString("ip");
                    getRequestUV(mHandler, urll, otherNum, fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // The three text fields are sent as a multipart form to the order endpoint at port
            // 8090 on the given ip. A failure here is reported with what 17 rather than 1020, 1022
            // or 1023.
            case 21://订单提交
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String img = json.getString("img");
                    String type = json.getString("type");
                    String imageName = json.getString("imageName");
                    String ip = json.getString("ip");
                    // HashMap does not keep insertion order, so the parts may reach the server in
                    // any order.
                    Map<String, Object> textParams = new HashMap<>();
                    textParams.put("img", img);
                    textParams.put("type", type);
                    textParams.put("imageName", imageName);
                    String ip_urll = "http://" + ip + ":8090/rest/createOrder";
                    jsonStr = ip_urll;
                    postJobDataToUV(mHandler, jsonStr, otherNum, textParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }


    /** The GBK text of a gzip response body (ZIP流); the body is closed whatever happens. */
    private String readGzipGbk(Response response) throws IOException {
        // Decompresses the whole body into memory before decoding it, so the entire reply must fit
        // in memory. If the body is not in gzip format, the GZIPInputStream constructor throws an
        // IOException, and the caller reports it as 1022.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources closes the gzip stream first and then the response body, on
        // success and on failure alike.
        try (ResponseBody body = response.body();
             GZIPInputStream gunzip = new GZIPInputStream(body.byteStream())) {
            byte[] buffer = new byte[512];
            int n;
            // read returns -1 at the end of the stream, so the loop copies each chunk of up to 512
            // bytes until then.
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        // The decompressed bytes are decoded as GBK, whatever charset the response headers
        // declare.
        return out.toString("GBK");
    }

    /*
     * 获取Gizp压缩数据内容(Gizp压缩)
     * */
    private void requestGzipDataForUrl(String e, RequestBody body, final int otherNum) {
        // An exception thrown while building or enqueuing the call is only printed, and no message
        // is posted. For example, Request.Builder.url throws IllegalArgumentException for a string
        // that is not an http or https URL.
        try {
            builder = OkHttpSingle.getINSTANCE();
            //创建一个Request
            request = new Request.Builder().url(e)
                    .post(body).build();
            call = builder.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls onFailure on its own thread, so results go to the Handler
                    // rather than touching UI state directly.
                    Log.e("error==", "" + e.toString());
                    // SocketTimeoutException and ConnectException are checked before the fallback,
                    // giving 1020 for a timeout, 1023 for a refused or unreachable connection, and
                    // 1022 for any other failure.
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        Message message = new Message();
                        message.what = 1020;
                        mHandler.sendMessage(message);
                    } else if (e instanceof ConnectException) {
                        //判断连接异常
                        Message message = new Message();
                        message.what = 1023;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1022;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status is not checked, so any reply body, including an error page,
                    // is passed through the gzip decoder.
                    String str = "";
                    try {
                        str = readGzipGbk(response);
                    } catch (IOException ex) {
                        Message message = new Message();
                        message.what = 1022;
                        mHandler.sendMessage(message);
                        // Returning here means only the 1022 message is sent for a body that
                        // cannot be read.
                        return;
                    }
                    Message message = new Message();
                    message.what = otherNum;
                    message.obj = str;
                    mHandler.sendMessage(message);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /*
     * 获取Gizp压缩数据内容(Gizp压缩)-添加分类
     * */
    private void requestGzipDataForUrl2(String e, RequestBody body, final int otherNum, final String headStr) {
        try {
            // A new client is built on each call with 15-second connect, read and write timeouts,
            // instead of the shared OkHttpSingle client.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            //创建一个Request
            Request request = new Request.Builder().url(e)
                    .post(body).build();

            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Failures are classified as in requestGzipDataForUrl, but without logging.
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        Message message = new Message();
                        message.what = 1020;
                        mHandler.sendMessage(message);
                    } else if (e instanceof ConnectException) {
                        //判断连接异常
                        Message message = new Message();
                        message.what = 1023;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1022;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = "";
                    try {
                        str = readGzipGbk(response);
                    } catch (IOException ex) {
                        Message message = new Message();
                        message.what = 1022;
                        mHandler.sendMessage(message);
                        return;
                    }
                    // arg1 starts at 0 on a new Message, so a cutName matching none of the names
                    // below gets the same arg1 as the first name.
                    Message message = new Message();
                    message.what = otherNum;
                    message.obj = str;

                    // The twelve exact names map to arg1 values 0 to 11 in the order written. For
                    // example, the seventh name tested, "POS机", gives arg1 6. The comparison is
                    // case- and whitespace-sensitive.
                    if (headStr.equals("手机")) {
                        message.arg1 = 0;
                    }
                    if (headStr.equals("平板")) {
                        message.arg1 = 1;
                    }
                    if (headStr.equals("手表")) {
                        message.arg1 = 2;
                    }
                    if (headStr.equals("电子烟")) {
                        message.arg1 = 3;
                    }
                    if (headStr.equals("电脑")) {
                        message.arg1 = 4;
                    }
                    if (headStr.equals("游戏机")) {
                        message.arg1 = 5;
                    }
                    if (headStr.equals("POS机")) {
                        message.arg1 = 6;
                    }
                    if (headStr.equals("音响")) {
                        message.arg1 = 7;
                    }
                    if (headStr.equals("耳机")) {
                        message.arg1 = 8;
                    }
                    if (headStr.equals("汽车")) {
                        message.arg1 = 9;
                    }
                    if (headStr.equals("相机")) {
                        message.arg1 = 10;
                    }
                    if (headStr.equals("其它")) {
                        message.arg1 = 11;
                    }
                    mHandler.sendMessage(message);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /*
     * 获取数据内容(Post方式Body)
     * */
    private void requestDataForUrl(String e, RequestBody body, final int otherNum) {
        try {
            // Uses the shared client from OkHttpSingle, so its timeouts and other settings apply
            // to every request sent through this helper.
            builder = OkHttpSingle.getINSTANCE();
            //创建一个Request
            request = new Request.Builder()
                    .url(e)
                    .post(body)
                    .build();
            call = builder.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The exception text is logged before it is mapped to 1020, 1023 or 1022, as
                    // in the gzip helper.
                    Log.e("error==", "" + e.toString());
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        Message message = new Message();
                        message.what = 1020;
                        mHandler.sendMessage(message);
                    } else if (e instanceof ConnectException) {
                        //判断连接异常
                        Message message = new Message();
                        message.what = 1023;
                        mHandler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 1022;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // ResponseBody.string() reads the whole body into memory and decodes it using
                    // the charset from the response's Content-Type. No status check is made, so
                    // error bodies reach the handler as normal results.
                    resultStr = response.body().string();
                    response.body().close();
                    Message message = new Message();
                    message.what = otherNum;
                    // The handler receives the same string that was just stored in resultStr.
                    message.obj = resultStr;
                    mHandler.sendMessage(message);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /*
     * 获取数据内容(Post访问)
     * */
    private void postSendData(String urlPath, String Json, int what) {
        // Runs synchronously on the thread executing run(), unlike the enqueued OkHttp helpers.
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(urlPath);
            //打开连接
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");// 提交模式
            conn.setDoOutput(true);// 允许输出参数
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Connect and read timeouts are 12 seconds each; expiry of either lands in the
            // SocketTimeoutException branch and posts 1020.
            conn.setConnectTimeout(12000);//连接超时 单位毫秒
            conn.setReadTimeout(12000);//读取超时 单位毫秒
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            // When Json is null or empty, no body is written and the POST is sent with headers
            // only.
            if (Json != null && !TextUtils.isEmpty(Json)) {

                // Both the length and the bytes come from getBytes() with the platform default
                // charset, so the declared Content-Length matches what is written.
                conn.setRequestProperty("Content-Length", String.valueOf(Json.getBytes().length));
                OutputStream outwritestream = conn.getOutputStream();
                outwritestream.write(Json.getBytes());
                outwritestream.flush();
                outwritestream.close();
            }
            // Only status 200 counts as success. Any other code, including other 2xx codes, posts
            // 1022 without reading the body.
            if (conn.getResponseCode() == 200) {

                StringBuffer sb = new StringBuffer();
                String readLine;
                // 获取返回的数据(从输入流中获取返回信息)
                is = conn.getInputStream();
                // The reply is decoded as GBK, even though the request declares UTF-8.
                InputStreamReader isr = new InputStreamReader(is, "GBK");
                BufferedReader br = new BufferedReader(isr);
                // readLine removes line terminators, so a reply with several lines is joined into
                // one string with no separators.
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                String result = sb.toString();
                is.close();
                //通知主线程,发送消息
                Message message = new Message();
                message.what = what;
                message.obj = result;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1022;
                mHandler.sendMessage(message);
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            Log.e("HTTP", "超时");
            Message message = new Message();
            message.what = 1020;
            mHandler.sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
            Message message = new Message();
            message.what = 1022;
            mHandler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
            Message message = new Message();
            message.what = 1022;
            mHandler.sendMessage(message);
        } finally {
            // The input stream may already have been closed on the success path, and closing it
            // again here is harmless. Disconnecting releases the connection in every outcome.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * 发送get请求获取数据
     *
     * @param urlPath
     */
    private void getGetData(String urlPath, int catNameStr) {
        // Blocking GET with no timeouts set on the connection. Any exception, including a non-2xx
        // status surfacing from getInputStream, is only printed, and no message is posted.
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //默认为get请求，可以不设置
            conn.setRequestMethod("GET");


            // 获取返回的数据(从输入流中获取返回信息)
            InputStream is = conn.getInputStream();

            // The replies for codes 1013, 1014 and 1015 are read as UTF-8. The other callers, 1010
            // and 1011, are read as GB2312.
            if (catNameStr == 1013 || catNameStr == 1015 || catNameStr == 1014) {
                br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            } else {
                br = new BufferedReader(new InputStreamReader(is, "GB2312"));
            }
            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }

            // Lines are joined without separators and the result is trimmed before it is posted
            // under the same code.
            String result = sb.toString().trim();
            //通知主线程更新UI
            Message message = new Message();
            message.what = catNameStr;
            message.obj = result;
            mHandler.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*************************************************************************************************************
     *                                      ----------上传文件服务器----------
     **************************************************************************************************************/

    // 文件上传
    private static final String BOUNDARY_PREFIX = "--";
    /**
     * Multipart framing needs CRLF line endings; each part and the closing delimiter below are
     * built from these two constants.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Writes a multipart/form-data body by hand from params and posts the UTF-8 reply text to
     * handler under what. Every failure path posts what 17 to mHandler, not to the handler
     * argument; run() passes the same object as both.
     */
    private void postJobDataToUV(Handler handler, String urlPath, int what, Map<String, Object> params) {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // The boundary is fixed, so no field value may contain it, or the server would split
            // the form at that point.
            String BOUNDARY = "---------7d4a6d158c9"; // 定义数据分隔线
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + BOUNDARY);
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            // With null or empty params, the body consists of only the closing delimiter.
            if (params != null && !params.isEmpty()) {
                //上传的文本内容
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    writeSimpleFormField(BOUNDARY, outStream, entry);
                }
            }
            // The closing delimiter is the boundary with "--" on both sides. For a boundary B it
            // reads "--B--" followed by CRLF.
            byte[] end_data = (BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX + LINE_END).getBytes();
            outStream.write(end_data);
            //获取返回的数据
            InputStream is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            String result = sb.toString().trim();
            Message message = new Message();
            // obtainMessage replaces the Message created on the previous line with one taken from
            // the handler's pool and targeted at that handler.
            message = handler.obtainMessage();
            message.what = what;
            message.obj = result;
            handler.sendMessage(message);
        } catch (SocketTimeoutException e) {
            //发送消息 失败
            Message message = new Message();
            message.what = 17;
            mHandler.sendMessage(message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            Log.e("HTTP", "编码格式不支持");
            //发送消息 失败
            Message message = new Message();
            message.what = 17;
            mHandler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
            //发送消息 失败
            Message message = new Message();
            message.what = 17;
            mHandler.sendMessage(message);

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //写数据
    private static void writeSimpleFormField(String boundary, DataOutputStream outStream,
                                             Map.Entry<String, Object> entry) throws IOException {
        // Each part is written as "--boundary" CRLF, then the Content-Disposition line and a blank
        // line, then the value and a CRLF. For example, the entry type=1 becomes those three
        // chunks with name="type" and the value 1.
        outStream.write((BOUNDARY_PREFIX + boundary + LINE_END).getBytes());
        outStream.write((String.format("Content-Disposition: form-data; name=\"%s\"", entry.getKey()) + LINE_END + LINE_END).getBytes());
        // Keys and values are converted with getBytes() in the platform default charset, while the
        // request does not declare a charset for the parts.
        outStream.write((entry.getValue().toString() + LINE_END).getBytes());
    }


    /**
     * get 请求
     */
    private void getRequestUV(Handler handler, String urlPath, int what) {
        // Blocking GET with 8-second timeouts that posts the trimmed UTF-8 reply as the result for
        // what.
        StringBuffer sb = new StringBuffer();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            //默认为get请求，可以不设置
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(8000);//连接超时 单位毫秒
            conn.setReadTimeout(8000);//读取超时 单位毫秒
            // 获取返回的数据(从输入流中获取返回信息)
            InputStream is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            String result = sb.toString().trim();
            Message message = new Message();
            message = handler.obtainMessage();
            message.what = what;
            message.obj = result;
            handler.sendMessage(message);
        } catch (SocketTimeoutException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("HTTP", "IO错误");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * get 请求
     */
    private void getRequestUV(Handler handler, String urlPath, int what, String fileName) {
        // Blocking GET with 10-second timeouts that posts only when the reply passes the check for
        // its code. Any other reply, and every error, sends nothing to the handler.
        StringBuffer sb = new StringBuffer();
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            //默认为get请求，可以不设置
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);//连接超时 单位毫秒
            conn.setReadTimeout(10000);//读取超时 单位毫秒
            // 获取返回的数据(从输入流中获取返回信息)
            InputStream is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readLine;
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            String result = sb.toString().trim();
            // For code 20, the reply must be JSON with a "type" field. When that field equals
            // "success", the fileName argument is posted as obj, not the reply text. A non-JSON
            // reply raises JSONException, which is caught below.
            if (what == 20) {
                Log.e("result11==", result);
                JSONObject json = new JSONObject(result);
                String currentVersion = json.getString("type");
                if (currentVersion.equals("success")) {
                    Message message = new Message();
                    message = handler.obtainMessage();
                    message.what = what;
                    message.obj = fileName;
                    handler.sendMessage(message);
                }
            }
            if (what == 19) {
                Log.e("result22==", result);
                // For code 19, the trimmed reply must equal fileName exactly. For example, a reply
                // of " a.png" followed by a newline is trimmed to "a.png" and matches a fileName
                // of "a.png", and it is then posted as obj.
                if (result.equals(fileName)) {
                    Message message = new Message();
                    message = handler.obtainMessage();
                    message.what = what;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        } catch (SocketTimeoutException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("HTTP", "编码格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader and the connection are closed in every outcome, including the cases where
            // no message was posted.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    //信任所有证书
    private static TrustManager myX509TrustManager = new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }
    };

}
