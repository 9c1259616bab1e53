package com.ixderex.data;

import java.util.List;
import java.util.Map;

/**
 * Gson target for the decrypted category sync reply (request 1008):
 * {"code":100,"brandList":[[brandCh,brandEn],...],
 *  "data":{brandCh:[[modelCh.plt,modelEn.plt,modelTime,sizeX,sizeY,sort,grade,actualSize],...]}}
 * or, when refused, {"code":107,"errorCode":n} (n as ServerReturnErrorUtil reads it).
 */
public class ResponseData {
    private int code;
    private int errorCode;
    private List<List<String>> brandList;
    private Map<String, List<List<String>>> data;

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<List<String>> getBrandList() {
        return brandList;
    }

    public Map<String, List<List<String>>> getData() {
        return data;
    }
}
