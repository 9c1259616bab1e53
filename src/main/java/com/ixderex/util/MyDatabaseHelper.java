/*
 * Wraps one SQLite database whose single table has autoincremented ids and a text lgState column,
 * with insert, query, update and delete on it. The insert and update methods open the writable
 * connection and close it again, while the delete methods reuse the connection kept in the db
 * field.
 */
package com.ixderex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "coll.db";

    private static final String TBL_NAME = "CollTbl";

    /**
     * Set only by onCreate and the delete methods; colse closes it.
     */
    private SQLiteDatabase db;

    private static final String CREATE_TBL = " create table  " + TBL_NAME + "(_id integer primary key autoincrement,lgState text)";

    /**
     * Uses a file name chosen by the caller instead of coll.db, at the same schema version 2.
     */
    public   MyDatabaseHelper(@Nullable Context context, @Nullable String name) {
        super(context, name, null, 2);
    }

    public void insert(ContentValues contentValues, String tblName) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(tblName, null, contentValues);
        db.close();
    }

    /**
     * Returns an open cursor over every row of the named table; the caller must close it.
     */
    public Cursor query(String tblName) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(tblName, null, null, null, null, null, null);
        return cursor;
    }

    public void del(String tblName, int id) {
        // insert() closes the shared connection, so reopen when the cached one is closed
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        db.delete(tblName, "_id=?", new String[]{String.valueOf(id)});
    }



    public MyDatabaseHelper(@Nullable Context context) {
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db=db;
        // Runs only when the database file is first created, so on later opens db stays null until
        // a delete sets it.
        db.execSQL(CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void insert(ContentValues contentValues) {
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TBL_NAME, null, contentValues);
        db.close();
    }

    /**
     * No WHERE clause, so every row's lgState takes the new value; an empty table is left
     * unchanged.
     */
    public void update(String  state) {
        SQLiteDatabase db = getWritableDatabase();
        String state1 = "update CollTbl set lgState=?";
        db.execSQL(state1,new Object[]{state});
        db.close();
    }

    public Cursor query() {
        SQLiteDatabase db = getWritableDatabase();
        return db.query(TBL_NAME, null, null, null, null, null, null);
    }

    public void del(int id) {//根据id删除
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        db.delete(TBL_NAME, "_id=?", new String[]{String.valueOf(id)});
    }
    /**
     * Does nothing unless onCreate or a delete has set db.
     */
    public void colse() {
        if(db!=null){
            db.close();
        }
    }
}
