/*
 * Restores saved settings into a ParmUtil at startup and then reloads its record lists on a new
 * thread. init reads each key with getParam.getSharedPreferences, which yields a string or null,
 * and turns it into a typed setter call; many keys treat null and "0" as the same default and any
 * other text as the alternative. The reload thread is started last and nothing waits for it, so
 * init returns before the lists are refilled.
 */
package com.ixderex.util;

import android.content.Context;

public class ParmBaseUtil {
    /**
     * Every value init loads is written into this one ParmUtil, and the reload thread clears and
     * replaces lists through it.
     */
    private ParmUtil getParam=new ParmUtil();
    private Context mContext;
    public void init(Context mContext, String appPathstr){
        this.mContext=mContext;
        int year=DateUtil.getNowYear();
        // Only switches the flag on; when the year check fails setNeedSynchronizeData is not
        // called at all.
        if (year>2022) {
            getParam.setNeedSynchronizeData(true);
        }
        String lastUpdateTime=getParam.getSharedPreferences(this.mContext,"last_update_time");
        // A missing or "0" timestamp is replaced by the fixed default; any other text is passed
        // through unchanged.
        if(lastUpdateTime==null) {
            getParam.setLastUpdateTime("2023-09-18 11:12:20");
        }else if(lastUpdateTime.equals("0")){
            getParam.setLastUpdateTime("2023-09-18 11:12:20");
        }else{
            getParam.setLastUpdateTime(lastUpdateTime);
        }

        String isUpdate=getParam.getSharedPreferences(this.mContext,"synchronize_succ");
        // The mapping is inverted: null or "0" mean success (true) and any other stored text means
        // false.
        if(isUpdate==null) {
            getParam.setIsSynchronizeSucc(true);
        }else if(isUpdate.equals("0")){
            getParam.setIsSynchronizeSucc(true);
        }else{
            getParam.setIsSynchronizeSucc(false);
        }

        // The token key depends on the version state stored under "time", read here the same way
        // as it is loaded below.
        String timeStr=getParam.getSharedPreferences(this.mContext,"time");
        // Example: time "1" selects the "ytoken" key, while time absent or "0" selects "token"; a
        // missing token is passed on as null.
        if(timeStr==null||timeStr.equals("0")){
            String token=getParam.getSharedPreferences(this.mContext,"token");
            getParam.setToken(token);
        }else{
            String token=getParam.getSharedPreferences(this.mContext,"ytoken");
            getParam.setToken(token);
        }

        String tstr=getParam.getSharedPreferences(this.mContext,"line");
        // Three-way: null or "0" gives 0, "1" gives 1, and any other text such as "5" gives 2.
        if(tstr==null){
            getParam.setTypeLine(0);
        }else if(tstr.equals("0")){
            getParam.setTypeLine(0);
        }else if(tstr.equals("1")){
            getParam.setTypeLine(1);
        }else{
            getParam.setTypeLine(2);
        }

        tstr=getParam.getSharedPreferences(this.mContext,"openled");
        // Only an exact "1" turns the LED state off; null, "0" or any other text leaves it on.
        if(tstr==null){
            getParam.setLedState(true);
        }else if(tstr.equals("1")){
            getParam.setLedState(false);
        }else{
            getParam.setLedState(true);
        }
        //0居中，1偏移上角
        tstr=getParam.getSharedPreferences(this.mContext,"center_cut");
        // Any text other than "0", not just "1", selects the offset mode.
        if(tstr==null){
            getParam.setCentertShowState(true);
        }else if(tstr.equals("0")){
            getParam.setCentertShowState(true);
        }else{
            getParam.setCentertShowState(false);
        }
        tstr=getParam.getSharedPreferences(this.mContext,"bleflag");
        // Null or "0" give true; any other text gives false.
        if(tstr==null){
            getParam.setBleState(true);
        }else if(tstr.equals("0")){
            getParam.setBleState(true);
        }else{
            getParam.setBleState(false);
        }

        // Same null or "0" test on "time" as the token choice above, so true here goes with the
        // "token" key.
        tstr=getParam.getSharedPreferences(this.mContext,"time");
        if(tstr==null){
            getParam.setUseVersionState(true);
        }else if(tstr.equals("0")){
            getParam.setUseVersionState(true);
        }else{
            getParam.setUseVersionState(false);
        }
        // Here and for xmirror and ymirror, null counts as "0" and any non-"0" text, not only "1",
        // turns the state on.
        tstr=getParam.getSharedPreferences(this.mContext,"sort");
        //1分切，0正常
        if(tstr==null){
            getParam.setSortOutState(false);
        }else if(tstr.equals("0")) {
            getParam.setSortOutState(false);
        }else{
            getParam.setSortOutState(true);
        }
        tstr=getParam.getSharedPreferences(this.mContext,"xmirror");
        //1镜像，0正常
        if(tstr==null){
            getParam.setXmirrorOutState(false);
        }else if(tstr.equals("0")) {
            getParam.setXmirrorOutState(false);
        }else{
            getParam.setXmirrorOutState(true);
        }
        tstr=getParam.getSharedPreferences(this.mContext,"ymirror");
        //1镜像，0正常
        if(tstr==null){
            getParam.setYmirrorOutState(false);
        }else if(tstr.equals("0")) {
            getParam.setYmirrorOutState(false);
        }else{
            getParam.setYmirrorOutState(true);
        }
        tstr=getParam.getSharedPreferences(this.mContext,"agNum");
        if(tstr==null){
            getParam.setAgNum(0.0);
        }else{
            // No fallback for bad text: a stored value like "abc" makes Double.parseDouble throw
            // NumberFormatException out of init, skipping every later key and the reload thread.
            getParam.setAgNum(Double.parseDouble(tstr));
        }
        tstr=getParam.getSharedPreferences(this.mContext,"csNum");
        if(tstr==null){
            getParam.setCsNum(0.0);
        }else{
            // Same parse rule as agNum.
            getParam.setCsNum(Double.parseDouble(tstr));
        }

        tstr=getParam.getSharedPreferences(this.mContext,"a_force");
        if(tstr==null){
            // Forces stay strings; null or "0" give 300 here, 200 for b and 380 for c, so a stored
            // "0" is never kept.
            getParam.setForceA("300");
        }else if(tstr.equals("0")){
            getParam.setForceA("300");
        }else{
            getParam.setForceA(tstr);
        }

        tstr=getParam.getSharedPreferences(this.mContext,"b_force");
        if(tstr==null){
            getParam.setForceB("200");
        }else if(tstr.equals("0")){
            getParam.setForceB("200");
        }else{
            getParam.setForceB(tstr);
        }

        tstr=getParam.getSharedPreferences(this.mContext,"c_force");
        if(tstr==null){
            getParam.setForceC("380");
        }else if(tstr.equals("0")){
            getParam.setForceC("380");
        }else{
            getParam.setForceC(tstr);
        }

        // From here on values are copied verbatim, null included, with no defaults.
        tstr=getParam.getSharedPreferences(this.mContext,"user");
        getParam.setUser(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"pass");
        getParam.setPass(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"printIp");
        getParam.setPrintIp(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"deviceAddress");
        getParam.setDeviceAddress(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"deviceName");
        getParam.setDeviceName(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"deviceID");
        getParam.setDeviceID(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"deviceKey");
        getParam.setDeviceKey(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"printName");
        getParam.setPrintName(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"ip");
        getParam.setIP(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"port");
        getParam.setPort(tstr);
        tstr=getParam.getSharedPreferences(this.mContext,"homeDistance");
        getParam.setBackDistance(tstr);

        tstr=getParam.getSharedPreferences(this.mContext,"server_address");
        getParam.setInputServerAddress(tstr);

        // Runs off the calling thread: each list is cleared and then replaced by what
        // readCutRecordToList reads from appPathstr under the given name; custom_size uses
        // readCutRecordToList3 and goes straight into the static ParmUtil.customSizeMapList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getParam.getCutHistoryRecode().clear();
                getParam.getCutProduct().clear();
                getParam.getCutTime().clear();
                ParmUtil.customSizeMapList.clear();
                getParam.getModifiedProductInfo().clear();
                getParam.getCustomNameInfo().clear();
                getParam.setCutHistoryRecode(getParam.readCutRecordToList(appPathstr,"history"));
                getParam.setCutProduct(getParam.readCutRecordToList(appPathstr,"statistics"));
                getParam.setCutTime(getParam.readCutRecordToList(appPathstr,"cut_time"));
                getParam.setModifiedProductInfo(getParam.readCutRecordToList(appPathstr,"modified_info"));
                ParmUtil.customSizeMapList = getParam.readCutRecordToList3(appPathstr,"custom_size");
                getParam.setCustomNameInfo(getParam.readCutRecordToList(appPathstr,"custom_name"));
            }
        }).start();
    }
}
