/*
 * Builds JSON request bodies for account, balance, upgrade, cutting-data, printer and car-catalog
 * calls, and queues each one on a shared executor as an HttpsRequestThread. Every public request
 * method fills a fresh JSONObject from its arguments. It then calls sendHttpOther with the
 * caller's Handler and a fixed numeric code that travels with the body. No method sends anything
 * on the calling thread or returns a result. The class keeps no state, so calls may come in any
 * order and several may be queued at once.
 */
package com.ixderex.util;

import android.os.Handler;

import com.ixderex.thread.HttpsRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDataRequestUtil {

    /**
     * There are no fields, so sharing one instance or making a new one per call behaves the same.
     */
    public ServerDataRequestUtil() {
    }


    /**
     * Wraps the handler, the code and the JSON text in a new HttpsRequestThread and hands it to
     * CommonParmUtil.mExecutorService. The network work therefore runs off the calling thread and
     * this method returns at once. This class only chooses the code, for example 1000 for login or
     * 21 for a UV image upload; what the thread does with the code and the handler is decided
     * there.
     */
    public void sendHttpOther(Handler handler, int whatCmd, String data){
        CommonParmUtil.mExecutorService.execute(
                new HttpsRequestThread(handler,whatCmd,data));
    }

    //上传图片到UV打印机
    public void  upLoadPicToUV(Handler handler,String img,String id,String imageName,String ip){
        // The caller's id goes under the key "type", not "id". img, imageName and ip go under
        // their own names, and the body is queued with code 21.
        try {
            // In org.json a null value removes its key, so a null argument leaves that key out of
            // the body rather than sending an empty field.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("img", img);
            jsonObj.put("type", id);
            jsonObj.put("imageName",imageName);
            jsonObj.put("ip",ip);
            sendHttpOther(handler, 21,jsonObj.toString());
        } catch (JSONException e) {
            // If building the JSON throws, the exception is only printed and nothing is queued, so
            // the caller's handler gets nothing for this request. Every request method below
            // handles failure the same way.
            e.printStackTrace();
        }
    }

    //UV打印机测试打印/清洗墨水
    public void  printTestClearInkUV(Handler handler,String id,String ip){
        // Only the command id (under "type") and the printer ip are sent, with code 18. Whether
        // this prints a test page or cleans ink depends on the id value alone.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", id);
            jsonObj.put("ip", ip);
            sendHttpOther(handler, 18,jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //网络检测
    public void checkConnectPrint(Handler handler, String ip) {
        try {
            String url = "http://" + ip + ":" + "8081" + "/ip";
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            jsonObj.put("ip", ip);
            sendHttpOther(handler, 19, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //网络检测
    public void checkConnectUV(Handler handler, String ip) {
        try {
            // Same shape as checkConnectPrint, but with port 8090, path /rest/connect and code 20
            // instead of 19. The code is what keeps the two checks apart once they are queued.
            String url = "http://" + ip + ":" + "8090" + "/rest/connect";
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            jsonObj.put("ip", ip);
            sendHttpOther(handler, 20, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登陆
    public void loginUser(Handler handler, String user, String pass, String version) {
        try {
            // The account calls name their server function in an "apiName" field ("login" here) as
            // well as carrying their own code, 1000. user, pass and version are sent exactly as
            // given.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("pass", pass);
            jsonObj.put("version", version);
            jsonObj.put("apiName", "login");
            sendHttpOther(handler, 1000, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取升级列表
    public void getUpdateList(Handler handler, String user,String token, String timestamp, String version) {
        try {
            // Sends the token the caller holds plus a caller-formatted timestamp string. There is
            // no apiName, only code 1028.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            jsonObj.put("timestamp", timestamp);
            sendHttpOther(handler, 1028, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询余额与余额限制
    public void getUserUsable(Handler handler, String user, String token, String version) {
        try {
            // Sends the same user, token and version trio as the other signed-in calls, with
            // apiName "getUserMoney" and code 1001.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            jsonObj.put("apiName", "getUserMoney");
            sendHttpOther(handler, 1001, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册码充值
    public void useKey(Handler handler, String user, String token, String version, String key) {
        try {
            // The recharge key string is sent untouched, with apiName "useKey" and code 1002.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            jsonObj.put("key", key);
            jsonObj.put("apiName", "useKey");
            sendHttpOther(handler, 1002, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //修改密码
    public void setUserPass(Handler handler, String user, String token, String version, String newPass) {
        try {
            // Only user and token identify the account; the old password is not in the body. The
            // new one goes under "newPass" with apiName "setSelfNewPass" and code 1003.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            jsonObj.put("newPass", newPass);
            jsonObj.put("apiName", "setSelfNewPass");
            sendHttpOther(handler, 1003, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置位置信息
    public void setUserLocation(Handler handler, String user, String token, String country,String province,String city,String street,String latitude,String longitude,String precision,String version) {
        try {
            // Every location value, including latitude, longitude and precision, is sent as a
            // string, so any number formatting or rounding is up to the caller. The body is queued
            // with code 1002 and apiName "setUserLocation".
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("country", country);
            jsonObj.put("province", province);
            jsonObj.put("city", city);
            jsonObj.put("street", street);
            jsonObj.put("latitude", latitude);
            jsonObj.put("longitude", longitude);
            jsonObj.put("precision", precision);
            jsonObj.put("version", version);
            jsonObj.put("apiName", "setUserLocation");
            sendHttpOther(handler, 1002, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //找回密码功能
    public void getRegisterCode(Handler handler, String user, String version) {
        try {
            // No token is sent, only user and version, with apiName "getRegisterCode" and code
            // 1005.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("version", version);
            jsonObj.put("apiName", "getRegisterCode");
            sendHttpOther(handler, 1005, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册
    public void  registerUser(Handler handler,String user,String version,String uid,String captcha,String name1,String phone,String key,String pass){
        try {
            // JSON keys are case-sensitive. The phone number goes under "Phone" with a capital P,
            // while the other keys start lower-case, so the receiving side must use that exact
            // spelling. The body is queued with code 1006.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("version", version);
            jsonObj.put("uid",uid);
            jsonObj.put("captcha", captcha);
            jsonObj.put("name1", name1);
            jsonObj.put("Phone", phone);
            jsonObj.put("key", key);
            jsonObj.put("pass", pass);
            jsonObj.put("apiName", "registerUser");
            sendHttpOther(handler, 1006, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取数据
    public void  getCutClass(Handler handler,String user,String token,String version){
        try {
            // The three cutting-data calls grow step by step. This one sends user, token and
            // version with code 1007. getClassData adds cutName with code 1008, and getPltData
            // adds cut, brand and model with code 1009. None of them carry an apiName.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            sendHttpOther(handler, 1007, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取列表子数据
    public void  getClassData(Handler handler,String user,String token,String version,String cutName){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("cutName", cutName);
            jsonObj.put("version", version);
            sendHttpOther(handler, 1008, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
//获取对应数据
    public void  getPltData(Handler handler,String user,String token,String version,String cut,String brand,String model){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("token", token);
            jsonObj.put("version", version);
            jsonObj.put("cut", cut);
            jsonObj.put("brand", brand);
            jsonObj.put("model", model);
            sendHttpOther(handler, 1009, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //检测APP是否升级
    public void checkUpdateApp(Handler handler, String url) {
        // Six requests send only a complete caller-built URL under "url": this one with code 1010,
        // getAllNum with 1011, getPrintParm with 1013, the two image-resource calls with 1014 and
        // 1015, and getCarPlt with 1038.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1010, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询裁床剩余量
    public void getAllNum(Handler handler, String url) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1011, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //注册账户
    public void snedAccount(Handler handler,  String url, String user, String pass, String type) {
        // Sends the caller's url together with user, pass and type, queued as code 1012.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("pass", pass);
            jsonObj.put("type", type);
            jsonObj.put("url", url);
            sendHttpOther(handler, 1012, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设备注册
    public void checkSnExit(Handler handler, String url, String code) {
        // Pairs the caller's url with a "code" value, queued as 1021.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            jsonObj.put("code", code);
            sendHttpOther(handler, 1021, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取设备分辨率
    public void getPrintParm(Handler handler, String url) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1013, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取服务器图片资源
    public void getImageResources(Handler handler,  String url) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1014, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取服务器图片资源
    public void getImageResourcesType(Handler handler, String url) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1015, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //矩阵
    public void getModelKey(Handler handler,String user,String pass,String token,String type,String brand,String model,String version){
        // Sends both pass and token, along with type, brand, model and version, with code 1029.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user", user);
            jsonObj.put("pass", pass);
            jsonObj.put("token", token);
            jsonObj.put("type", type);
            jsonObj.put("brand", brand);
            jsonObj.put("model", model);
            jsonObj.put("version", version);
            sendHttpOther(handler, 1029, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends only a caller-held key and the version, with code 1030.
     */
    public void getModelData(Handler handler,String key,String version){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key", key);
            jsonObj.put("version", version);
            sendHttpOther(handler, 1030,jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //汽车肖像
    public void getCarPlt(Handler handler, String url) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("url", url);
            sendHttpOther(handler, 1038, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Catman,获取汽车品牌列表
    public void getCarBrandList(Handler handler, String pid){
        // Each Catman list call from here to getCarSubtypeList sends a single "pid" value. They
        // differ only in their code: 1032 for brand, 1033 for year, 1034 for type, 1035 for series
        // and 1036 for subtype.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pid", pid);
            sendHttpOther(handler, 1032, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Catman,获取汽车年款列表
    public void getCarYearList(Handler handler, String pid){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pid", pid);
            sendHttpOther(handler, 1033, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Catman,获取车的种类列表
    public void getCarTypeList(Handler handler, String pid){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pid", pid);
            sendHttpOther(handler, 1034, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Catman,获取车的系列列表
    public void getCarSeriesList(Handler handler, String pid){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pid", pid);
            sendHttpOther(handler, 1035, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //Catman,获取车的子类型列表
    public void getCarSubtypeList(Handler handler, String pid){
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("pid", pid);
            sendHttpOther(handler, 1036, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getCarInfo(Handler handler, String categoryId){
        try {
            JSONObject jsonObj = new JSONObject();
            // The JSON key is "category_id" with an underscore, unlike the camel-case parameter
            // name, and the code is 1037.
            jsonObj.put("category_id", categoryId);
            sendHttpOther(handler, 1037, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
