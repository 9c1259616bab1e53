/*
 * Runs SQL for a category table named type and for brand and model tables whose names callers
 * supply. Most methods first normalise the table name by removing spaces and turning hyphens into
 * underscores, so "Knife-Set A" becomes "Knife_SetA"; oncreateTypeTab and insertTypeData use the
 * fixed name type. Callers open the database and pass it in, and only tabIsExist opens its own
 * readable handle. The onCreate and onUpgrade hooks are empty, so the helper never creates or
 * migrates a table by itself.
 */
package com.ixderex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MyDatabaseUtil extends SQLiteOpenHelper {
    private Context context;
    public MyDatabaseUtil( Context context,  String name,  SQLiteDatabase.CursorFactory factory,  int version) {
        super(context, name, factory, version);
        this.context=context;
    }
    //删除表
    public void deleteTable(SQLiteDatabase db,String tableName){
        // Plain DROP TABLE has no IF EXISTS, so execSQL throws SQLException when no table has the
        // normalised name.
        db.execSQL("DROP TABLE "+tableName.replace(" ", "").replace("-", "_").trim());
    }
    //清除表里面的内容
    public void clearTable(SQLiteDatabase db,String tableName){
        // DELETE removes every row but keeps the table; an AUTOINCREMENT counter kept in
        // sqlite_sequence is not reset, so new ids continue from the old maximum.
        db.execSQL("delete "+" from "+tableName.replace(" ", "").replace("-", "_").trim());
    }
    /**
     * Answers from sqlite_master through a handle from getReadableDatabase, not the db argument;
     * any exception while opening or querying is swallowed and reported as false.
     */
    public boolean tabIsExist(SQLiteDatabase db,String tableName){
        boolean result = false;
        tableName=tableName.replace(" ", "").replace("-", "_");
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db1 = this.getReadableDatabase();
            // count(*) returns exactly one row, so c is read whenever rawQuery succeeds; the name
            // is bound as a parameter rather than joined into the SQL text.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db1.rawQuery(sql, new String[]{tableName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Plain CREATE TABLE, so a second call throws once the type table exists; id is filled by
     * AUTOINCREMENT.
     */
    public void oncreateTypeTab(SQLiteDatabase db) {
        db.execSQL("Create table type (" +
                "id integer primary key autoincrement," +
                "catName varchar" +
                ")");
    }

    /**
     * One insert per entry in list order, refilling the same ContentValues each pass; a failed row
     * makes insert return -1 and the loop carries on.
     */
    public void insertTypeData(SQLiteDatabase db, ArrayList<String> catNames) {
        ContentValues values=new ContentValues();
        for(int i=0;i<catNames.size();i++) {
            values.put("catName", catNames.get(i));
            db.insert("type", null, values);
        }
    }

    //刀模品牌表格，有中英文名字
    public void insertBrandData(SQLiteDatabase db, String catName, ArrayList<String> barndChCatNames, ArrayList<String> brandEnCatNames) {
        // Row count follows barndChCatNames; brandEnCatNames needs at least as many entries or
        // get(i) throws IndexOutOfBoundsException partway, after earlier rows were already
        // inserted.
        catName = catName.replace(" ", "").replace("-", "_");
        ContentValues values=new ContentValues();
        for(int i=0;i<barndChCatNames.size();i++) {
            values.put("brandChName", barndChCatNames.get(i));
            values.put("brandEnName", brandEnCatNames.get(i));
            db.insert(catName, null, values);
        }
    }

    //刀模型号表，有中英文名字，X刀模大小，Y刀模大小，分类，等级，实际大小
    public void insertModelData(SQLiteDatabase db, String catName, ArrayList<String> barndChCatNames, ArrayList<String> brandEnCatNames, ArrayList<String> brandTypeCatNames,
                                ArrayList<String> brandXCatNames, ArrayList<String> brandYCatNames,ArrayList<String> brandSortCatNames,ArrayList<String> brandGradeCatNames,ArrayList<String> modelRealSizeCatNames) {
        catName = catName.replace(" ", "").replace("-", "_");
        ContentValues values=new ContentValues();
        // Writes rows only if both name lists are non-null with equal sizes and the X and Y lists
        // have equal sizes; e.g. 3 names with 3 X but 2 Y values inserts nothing and reports
        // nothing. The type, sort, grade and real-size lists are read by the same index, so each
        // needs at least barndChCatNames.size() entries.
        if(barndChCatNames!=null&&brandEnCatNames!=null&&barndChCatNames.size()==brandEnCatNames.size()&&brandXCatNames.size()==brandYCatNames.size()){
            for(int i=0;i<barndChCatNames.size();i++) {
                values.put("modelChName", barndChCatNames.get(i));
                values.put("modelEnName", brandEnCatNames.get(i));
                // The modelTime column takes its value from brandTypeCatNames.
                values.put("modelTime", brandTypeCatNames.get(i));
                values.put("sizeX", brandXCatNames.get(i));
                values.put("sizeY", brandYCatNames.get(i));
                values.put("sort",brandSortCatNames.get(i));
                values.put("grade",brandGradeCatNames.get(i));
                values.put("actualSize",modelRealSizeCatNames.get(i));
                db.insert(catName, null, values);
            }
        }

    }

    /**
     * The table needs brandName, brandChName and brandEnName columns or SQLite rejects the update;
     * the logged number is the count of changed rows, 0 when the id is absent.
     */
    public void updateBrandData(SQLiteDatabase db, String catName, int id, String brandName,String brandChName,String brandEnName) {
        catName = catName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        values.put("brandName", brandName);
        values.put("brandChName", brandChName);
        values.put("brandEnName", brandEnName);
        Log.d("updataData",""+db.update(catName, values, "id=?", new String[]{String.valueOf(id)}));
    }

    /**
     * Only the two names and two sizes change; modelTime, sort, grade and actualSize keep their
     * values.
     */
    public void updateModelData(SQLiteDatabase db, String catName, int id, String modelChName,String modelEnName,int sizeX,int sizeY) {
        catName = catName.replace(" ", "").replace("-", "_");
        ContentValues values = new ContentValues();
        values.put("modelChName", modelChName);
        values.put("modelEnName", modelEnName);
        values.put("sizeX", sizeX);
        values.put("sizeY", sizeY);
        Log.d("updataData",""+db.update(catName, values, "id=?", new String[]{String.valueOf(id)}));
    }

    /**
     * Logs the number of rows removed, 0 when no id matched; deleteModelData runs the identical
     * statement.
     */
    public void deleteBrandData(SQLiteDatabase db, String catName, int id){
        catName =catName.replace(" ", "").replace("-", "_");
        Log.d("deleteData",""+db.delete(catName, "id=?", new String[]{String.valueOf(id)}));
    }

    public void deleteModelData(SQLiteDatabase db, String catName, int id){
        catName =catName.replace(" ", "").replace("-", "_");
        Log.d("deleteData",""+db.delete(catName, "id=?", new String[]{String.valueOf(id)}));
    }

    /**
     * Logs three brand columns for every row and returns nothing; getColumnIndex yields -1 for an
     * absent column, so all three must exist for getString to succeed.
     */
    public void queryBrandData(SQLiteDatabase db, String catName){
        catName = catName.replace(" ", "").replace("-", "_");
        Cursor cursor=db.query(catName, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                //游标移动
                String name = cursor.getString(cursor.getColumnIndex("brandName"));
                String cheng = cursor.getString(cursor.getColumnIndex("brandChName"));
                String en = cursor.getString(cursor.getColumnIndex("brandEnName"));
                Log.d("queryData",name+"--"+cheng+"--"+en);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Same walk as queryBrandData over model columns; getInt reads a size stored as text such as
     * "120" as 120.
     */
    public void queryModelData(SQLiteDatabase db, String catName){
        catName = catName.replace(" ", "").replace("-", "_");
        Cursor cursor=db.query(catName, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                //游标移动
                String chName=cursor.getString(cursor.getColumnIndex("modelChName"));
                String enName=cursor.getString(cursor.getColumnIndex("modelEnName"));
                int sizeX=cursor.getInt(cursor.getColumnIndex("sizeX"));
                int sizeY=cursor.getInt(cursor.getColumnIndex("sizeY"));
                Log.d("queryData",chName+"--"+enName+"--"+sizeX+"--"+sizeY);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
