/*
 * Keeps picture-list state in static fields, so every instance and any direct static access share
 * one copy; the lists start empty and picPosition starts at 0.
 */
package com.ixderex.util;

import java.util.ArrayList;
import java.util.List;

public class PictureServerDataUtil {
    public static int picPosition=0;
    /**
     * The setters assign the caller's list object itself, so later changes through either
     * reference are seen by all readers, and passing null makes the getter return null.
     */
    public static List<String> printIdList=new ArrayList<>();
    public static List<String> tkImageNameList=new ArrayList<>();
    public static List<String> tkImageEnNameList=new ArrayList<>();
    public static List<String> selectIdUrlList=new ArrayList<>();
    public static List<Integer> tkImageIdList=new ArrayList<>();

    /**
     * Writes the static through this; a value set on one instance is what every other instance
     * reads.
     */
    public void setPicPosition(int picPositions){
        this.picPosition=picPositions;
    }

    public int getPicPosition(){
        return picPosition;
    }

    public void setPrintIdList(List<String> printIdLists){
        this.printIdList=printIdLists;
    }

    public List<String> getPrintIdList(){
        return printIdList;
    }

    public void setTkImageNameList(List<String> tkImageNameLists){
        this.tkImageNameList=tkImageNameLists;
    }

    public List<String> getTkImageNameList(){
        return tkImageNameList;
    }

    public void setTkImageEnNameList(List<String> tkImageEnNameLists){
        this.tkImageEnNameList=tkImageEnNameLists;
    }

    public List<String> getTkImageEnNameList(){
        return tkImageEnNameList;
    }

    public void setSelectIdUrlList(List<String> selectIdUrlLists){
        this.selectIdUrlList=selectIdUrlLists;
    }

    public List<String> getSelectIdUrlList(){
        return selectIdUrlList;
    }

    public void setTkImageIdList(List<Integer> tkImageIdLists){
        this.tkImageIdList=tkImageIdLists;
    }

    public List<Integer> getTkImageIdList(){
        return tkImageIdList;
    }
}
