/*
 * Builds JSON argument strings for print-server requests and passes each, with an integer event
 * code and the caller's Handler, to a new HttpRequestThread. Every request method except
 * getPrinterEnum follows one path: fill a fresh JSONObject, serialise it with toString and call
 * sendOrderToServer; on JSONException the stack trace is printed and nothing is sent. Event codes
 * are the named constants below or the literals 1016 to 1019.
 */
package com.ixderex.util;

import android.os.Handler;

import com.ixderex.thread.HttpRequestThread;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintServerOrderUtil {
    /**
     * Codes passed as eventCode; the four requests using 1016 to 1019 write those numbers inline
     * instead.
     */
    private final int GET_PRINTER_PARAMS = 3;
    private final int SEARCH_NETWORK_PRINTER = 4;
    private final int REFRESH_PRINTER_STATE = 5;
    private final int GET_PRINTER_JOB_STATE = 6;
    private final int GET_DEVICE_INFO = 7;
    private final int GET_PRINTER_ENUM = 8;
    private final int SEARCH_PRINTER_ENUM = 11;
    private final int QUERY_DEVICE_TASK = 12;
    private final int UNINSTALL_DRIVER_EVENT = 13;
    private final int GET_FILE_PAGES = 14;

    /**
     * Does no request work itself: it builds a new HttpRequestThread from the three arguments and
     * passes it to the shared CommonParmUtil.mExecutorService.
     */
    public void sendOrderToServer(Handler mMainHandler,
                                  int eventCode,
                                  String eventArgs) {
        CommonParmUtil.mExecutorService.execute(new HttpRequestThread(mMainHandler, eventCode, eventArgs));
    }

    /**
     * Code 1018 carries deviceId alone, with no deviceKey.
     */
    public void refreshPrinterInformation(Handler mMainHandler, String deviceId){
        try {
            JSONObject mRefreshPrinterSend = new JSONObject();
            mRefreshPrinterSend.put("deviceId", deviceId);
            sendOrderToServer(mMainHandler, 1018, mRefreshPrinterSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Code 1016; JSONObject.put with a null value drops the key, so a null deviceKey yields JSON
     * holding deviceId only.
     */
    public void getPrinterList(Handler mMainHandler, String deviceId, String deviceKey){
        try {
            JSONObject sendArgs = new JSONObject();
            sendArgs.put("deviceId", deviceId);
            sendArgs.put("deviceKey", deviceKey);
            sendOrderToServer(mMainHandler, 1016, sendArgs.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    public void getPrinterParams(Handler mMainHandler, String printerModel){
        try {
            JSONObject mGetPrinterParamsSend = new JSONObject();
            mGetPrinterParamsSend.put("printerModel", printerModel);
            sendOrderToServer(mMainHandler, GET_PRINTER_PARAMS, mGetPrinterParamsSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Same deviceId and deviceKey payload as getPrinterList, but sent under
     * SEARCH_NETWORK_PRINTER.
     */
    public void searchNetworkPrinter(final Handler mMainHandler, String deviceId, String deviceKey){
        try {
            JSONObject mSearchNetworkPrinterSend = new JSONObject();
            mSearchNetworkPrinterSend.put("deviceId", deviceId);
            mSearchNetworkPrinterSend.put("deviceKey", deviceKey);
            sendOrderToServer(mMainHandler, SEARCH_NETWORK_PRINTER, mSearchNetworkPrinterSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * printerId goes in as a JSON number, e.g. 42 serialises as "printerId":42, not as a string.
     */
    public void refreshPrinterState(Handler mMainHandler, String deviceId, String deviceKey, int printerId ){
        try {
            JSONObject mRefreshPrinterStateSend = new JSONObject();
            mRefreshPrinterStateSend.put("deviceId", deviceId);
            mRefreshPrinterStateSend.put("deviceKey", deviceKey);
            mRefreshPrinterStateSend.put("printerId", printerId);
            sendOrderToServer(mMainHandler, REFRESH_PRINTER_STATE, mRefreshPrinterStateSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * The id is sent under task_id as a number; canclePrinterJob uses the same key with a String,
     * so 17 here serialises as 17 but "17" there as "17".
     */
    public void getPrinterJobState(Handler mMainHandler, String deviceId, String deviceKey, int taskId){
        try {
            JSONObject args = new JSONObject();
            args.put("deviceId", deviceId);
            args.put("deviceKey", deviceKey);
            args.put("task_id", taskId);
            sendOrderToServer(mMainHandler, GET_PRINTER_JOB_STATE, args.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Code 1019; taskId is taken as text and sent as a JSON string.
     */
    public void canclePrinterJob(Handler mMainHandler, String deviceId, String deviceKey, String taskId){
        try {
            JSONObject sendArgs = new JSONObject();
            sendArgs.put("deviceId", deviceId);
            sendArgs.put("deviceKey", deviceKey);
            sendArgs.put("task_id", taskId);
            sendOrderToServer(mMainHandler, 1019, sendArgs.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    public void getDeviceInfo(Handler mMainHandler, String deviceId, String deviceKey){
        try {
            JSONObject mGetDeviceInfoSend = new JSONObject();
            mGetDeviceInfoSend.put("deviceId", deviceId);
            mGetDeviceInfoSend.put("deviceKey", deviceKey);
            sendOrderToServer(mMainHandler, GET_DEVICE_INFO, mGetDeviceInfoSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * No JSONObject is built, so nothing can throw; the argument string is empty rather than "{}".
     */
    public void getPrinterEnum(Handler mMainHandler){
        sendOrderToServer(mMainHandler, GET_PRINTER_ENUM, "");
    }

    /**
     * Code 1017 with six fields; toString escapes each string value, so a path containing
     * backslashes or quotes still forms valid JSON, and isLocaSendPc goes out as a number.
     */
    public void commitPrint(Handler mMainHandler, String deviceName,
                            String deviceId,
                            String deviceKey,
                            String filePath,
                            String headerStr,
                            int isLocaSendPc){
        try {
            JSONObject mCommitPrintSend = new JSONObject();
            mCommitPrintSend.put("deviceName", deviceName);
            mCommitPrintSend.put("deviceId", deviceId);
            mCommitPrintSend.put("deviceKey", deviceKey);
            mCommitPrintSend.put("filePath", filePath);
            mCommitPrintSend.put("headerStr", headerStr);
            mCommitPrintSend.put("isLocaSendPc", isLocaSendPc);
            sendOrderToServer(mMainHandler, 1017, mCommitPrintSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * The search text goes out as query under SEARCH_PRINTER_ENUM; a null query leaves the object
     * empty.
     */
    public void searchPrinterEnum(Handler mMainHandler, String query){
        try {
            JSONObject mSearchPrinterEnumSend = new JSONObject();
            mSearchPrinterEnumSend.put("query", query);
            sendOrderToServer(mMainHandler, SEARCH_PRINTER_ENUM, mSearchPrinterEnumSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    public void queryDeviceTask(Handler mMainHandler, String deviceId, String deviceKey){
        try {
            JSONObject mQueryDeviceTaskSend = new JSONObject();
            mQueryDeviceTaskSend.put("deviceId", deviceId);
            mQueryDeviceTaskSend.put("deviceKey", deviceKey);
            sendOrderToServer(mMainHandler, QUERY_DEVICE_TASK, mQueryDeviceTaskSend.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }

    /**
     * Seven fields, four of them ints; printerModel is an int here while getPrinterParams sends it
     * as a string, so the same key can serialise as 3 or "3".
     */
    public void getFilePages(Handler mMainHandler, String deviceId,
                             String deviceKey,
                             int devicePort,
                             int printerModel,
                             String jobFile,
                             int dmPaperSize,
                             int dmOrientation){
        try {
            JSONObject sendArgs = new JSONObject();
            sendArgs.put("deviceId", deviceId);
            sendArgs.put("deviceKey", deviceKey);
            sendArgs.put("devicePort", devicePort);
            sendArgs.put("printerModel", printerModel);
            sendArgs.put("jobFile", jobFile);
            sendArgs.put("dmPaperSize", dmPaperSize);
            sendArgs.put("dmOrientation", dmOrientation);
            sendOrderToServer(mMainHandler, GET_FILE_PAGES, sendArgs.toString());
        } catch (JSONException mE) {
            mE.printStackTrace();
        }
    }
}
