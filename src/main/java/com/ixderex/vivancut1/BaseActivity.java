/*
 * Base activity that registers itself with AppManager on creation and checks AppStatusManager's
 * status: a missing manager or status -1 sends the app back to SplashActivity, and status 1 sets
 * the UI language. The language code comes from the CollTbl table in the private coll.db database.
 * If that table is missing it is created and seeded with "en"; if it is empty, the code is chosen
 * from shared preferences or the system language and then stored. initState passes the code to
 * switchLanguage, which writes the matching locale into the Resources configuration in one of
 * three ways depending on the API level. onDestroy removes the activity from AppManager again.
 */
package com.ixderex.vivancut1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppManager;
import com.ixderex.util.AppStatusManager;
import com.ixderex.util.AppUtil;
import com.ixderex.util.ParmUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Reads shared preferences and holds the English-state flag that initState sets at its end;
     * each activity gets its own instance.
     */
    private ParmUtil getParam=new ParmUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the status check, so the activity is already added when
        // protectApp calls finishAllActivity.
        AppManager.getAppManager().addActivity(this);
        // Runs on every creation of a subclass; a status other than -1 or 1 leaves the language
        // untouched.
        validateAppStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * No AppStatusManager instance or status -1 leads to protectApp, status 1 leads to initState,
     * and any other status does nothing.
     */
    private void validateAppStatus(){
        if(AppStatusManager.getInstance()!=null){
            int res=AppStatusManager.getInstance().getAppStatus();
            if(res==-1){
                protectApp();
            }else if(res==1){
                initState();
            }
        }else{
            protectApp();
        }
    }

    /**
     * finish() does not return from the caller, so a subclass's onCreate keeps running after
     * protectApp returns.
     */
    private void protectApp(){
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Reports whether the given table can be queried in coll.db. A query against a missing table
     * throws, and the catch logs and returns false. A table that exists yields true whether or not
     * it has rows. Both branches close the cursor and the database before returning, so the caller
     * must open its own connection afterwards.
     */
    private boolean checkDbData(Context context, String table) {
        SQLiteDatabase db = null;
        try {
            db = context.openOrCreateDatabase("coll.db", Activity.MODE_PRIVATE,null);
            db.disableWriteAheadLogging();
            Cursor c = db.query(table, null, null, null, null, null, null);
            if (c.moveToFirst()) {
                while (c.moveToNext()) {
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            } else {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            // True here means only that the table exists; initState checks for rows again.
            return true;
        } catch (Exception e) {
            Log.e("Exceptiondb", "读写错误");
            if (db != null) {
                db.close();
            }
            return false;
        }
    }

    /**
     * Works out the language code cur and applies it. It takes the lgState column of the first
     * CollTbl row when a row exists. Otherwise it uses shared preferences and the system language,
     * and if CollTbl does not exist yet it uses the fixed value "en". Only an empty or new table
     * gets a row inserted, so once stored, the code is read back unchanged on every later start.
     */
    private void initState() {
        String cur;
        if (checkDbData(getApplicationContext(), "CollTbl"))//檢驗資料庫是否存在
        {
            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("coll.db", Activity.MODE_PRIVATE, null);
            Cursor c= sqLiteDatabase.query("CollTbl", null, null, null,
                    null, null, null);
            // The table is empty, so the code is derived here and inserted further down.
            if (!c.moveToFirst()) {
                // For the "language" preference, null means first run, "1" means the user picked a
                // language held in "lg_state", and "0" or any other value follows the system
                // language.
                String getval = getParam.getSharedPreferences(BaseActivity.this, "language");
                if (getval == null)//首次使用APP
                {
                    //得到手機系統語言
                    if(!AppUtil.getSystemLanguage().equals("zh"))
                        cur="en";
                    else
                        cur="zh";
                } else {
                    if (getval.equals("1"))//用戶手動切換為指定的語言類別
                    {
                        // The stored code is used as it is, so it must be one of the codes handled
                        // below; an unknown code ends up as English.
                        cur = getParam.getSharedPreferences(BaseActivity.this, "lg_state");
                    } else if (getval.equals("0"))//跟隨系統變化
                    {
                        if(!AppUtil.getSystemLanguage().equals("zh"))
                            cur="en";
                        else
                            cur="zh";
                    } else {
                        if(!AppUtil.getSystemLanguage().equals("zh"))
                            cur="en";
                        else
                            cur="zh";
                    }
                }
            } else {
                // When a row exists, its lgState wins even if the preferences changed since it was
                // stored.
                cur=c.getString(c.getColumnIndex("lgState"));//得到當前語言類別
            }

            ContentValues values = new ContentValues();
            values.put("lgState", cur);

            //存儲語言至數據庫
            if (c.getCount() == 0)
                sqLiteDatabase.insert("CollTbl", null, values);
            // This connection is closed separately because checkDbData already closed its own.
            c.close();
            sqLiteDatabase.close();


        } else {//创建语言APP数据库
            SQLiteDatabase db = openOrCreateDatabase("coll.db", Activity.MODE_PRIVATE, null);

            // The schema has an autoincrement id and the lgState text column read above.
            String sql = " create table  CollTbl(_id integer primary key autoincrement,"
                    + "lgState text" + ")";


            db.execSQL(sql);
            // A newly created table always starts in English, whatever the system language or the
            // preferences say.
            cur="en";

            ContentValues values = new ContentValues();
            values.put("lgState", cur);

            //存儲語言至數據庫
            db.insert("CollTbl", null, values);

            db.close();

        }
        // Only "zh" and "tw" clear the English flag; every other code, including unknown ones,
        // sets it.
        if (cur.equals("zh")||cur.equals("tw")) {
            getParam.setEnglishState(false);

            if(cur.equals("tw")) {//繁體中文
                switchLanguage(BaseActivity.this, "tw");
            }
            else
                switchLanguage(BaseActivity.this, "zh");//简体中文
        } else {
            getParam.setEnglishState(true);
            if (cur.equals("en")) {
                // Each branch passes cur through unchanged; the chain only sends codes outside
                // this list to the English fallback.
                switchLanguage(BaseActivity.this, "en");//英语
            } else if (cur.equals("ru")) {

                switchLanguage(BaseActivity.this, "ru");//俄语
            }
            else if(cur.equals("ko"))//韩语
            {
                switchLanguage(BaseActivity.this, "ko");
            }
            else if(cur.equals("ar"))//阿拉伯语
            {
                switchLanguage(BaseActivity.this, "ar");
            }
            else if(cur.equals("pt"))//葡萄牙
            {
                switchLanguage(BaseActivity.this, "pt");
            }
            else if(cur.equals("es"))//西班牙
            {
                switchLanguage(BaseActivity.this, "es");
            }
            else if(cur.equals("it"))//意大利
            {
                switchLanguage(BaseActivity.this, "it");
            }
            else if(cur.equals("th"))//泰语
            {
                switchLanguage(BaseActivity.this, "th");
            }
            else if(cur.equals("vi"))//越南语
            {
                switchLanguage(BaseActivity.this, "vi");
            }
            else if(cur.equals("uk"))//乌克兰
            {
                switchLanguage(BaseActivity.this, "uk");
            }
            else if(cur.equals("iw"))//希伯来语
            {
                switchLanguage(BaseActivity.this, "iw");
            }
            else if(cur.equals("hu"))//匈牙利
            {
                switchLanguage(BaseActivity.this, "hu");
            }
            else if(cur.equals("ka"))//格鲁吉亚
            {
                switchLanguage(BaseActivity.this, "ka");
            }
            else if(cur.equals("tr"))//土耳其
            {
                switchLanguage(BaseActivity.this, "tr");
            }
            else if(cur.equals("in"))//印尼
            {
                switchLanguage(BaseActivity.this, "in");
            }
            else if(cur.equals("ms"))//马来语
            {
                switchLanguage(BaseActivity.this, "ms");
            }
            else if(cur.equals("ph"))//菲律宾
            {
                switchLanguage(BaseActivity.this, "ph");
            }
            else if(cur.equals("fr"))//法语
            {
                switchLanguage(BaseActivity.this, "fr");
            }
            else if(cur.equals("mn"))//蒙古语
            {
                switchLanguage(BaseActivity.this, "mn");
            }
            else
                switchLanguage(BaseActivity.this, "en");//英文
        }
    }

    /**
     * Maps a short code to a Locale and writes it into the given activity's Resources
     * configuration. API 24 and later also replace the process-wide default LocaleList, API 17 to
     * 23 use Configuration.setLocale, and older releases set the public locale field. Some codes
     * build a different Locale: "in" becomes language "id", "ph" becomes "tl" with country PH, and
     * "fr" uses country CA. A code with no branch leaves the configuration unchanged, and that
     * configuration is still applied. The method is protected so subclasses can call it to switch
     * language.
     */
    protected void switchLanguage(Activity activity, String language) {
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (language.equals("en"))//英文
            {
                Locale locale = new Locale("en","US");
                LocaleList localeList = new LocaleList(locale);
                // LocaleList.setDefault changes the default for the whole process, not only for
                // this activity's resources.
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("zh"))//中文
            {
                Locale locale = new Locale("zh","CN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("tw"))//中文繁體
            {
                Locale locale = new Locale("zh","TW");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("es"))//西班牙
            {
                Locale locale = new Locale("es","ES");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("it"))//意大利
            {
                Locale locale = new Locale("it","IT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("ar"))//阿拉伯
            {
                Locale locale = new Locale("ar","EG");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("ko"))//韩语
            {
                Locale locale = new Locale("ko","KR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("pt"))//葡萄牙
            {
                Locale locale = new Locale("pt","PT");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("ru"))//俄语
            {
                Locale locale = new Locale("ru","RU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("th"))//泰语
            {
                Locale locale = new Locale("th","TH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("vi"))//越南
            {
                Locale locale = new Locale("vi","VN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else if (language.equals("uk"))//乌克兰
            {
                Locale locale = new Locale("uk","UA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("iw"))//希伯来语
            {
                Locale locale = new Locale("iw","IL");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("hu"))//匈牙利语
            {
                Locale locale = new Locale("hu","HU");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("ka"))//格鲁吉亚语
            {
                Locale locale = new Locale("ka","GE");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("tr"))//土耳其语
            {
                Locale locale = new Locale("tr","TR");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("in"))//印尼
            {
                Locale locale = new Locale("id","ID");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("ms"))//马来
            {
                Locale locale = new Locale("ms","MY");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("ph"))//菲律宾
            {
                Locale locale = new Locale("tl","PH");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("fr"))//法语
            {
                Locale locale = new Locale("fr","CA");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
            else if (language.equals("mn"))//蒙古语
            {
                Locale locale = new Locale("mn","MN");
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (language.equals("en"))//英文
            {
                config.setLocale(new Locale("en", "US"));
            } else if (language.equals("zh"))//中文
            {
                config.setLocale(new Locale("zh", "CN"));
            } else if (language.equals("tw"))//中文繁體
            {
                config.setLocale(new Locale("zh", "TW"));
            } else if (language.equals("es"))//西班牙
            {
                config.setLocale(new Locale("es", "ES"));
            } else if (language.equals("it"))//意大利
            {
                config.setLocale(new Locale("it", "IT"));
            } else if (language.equals("ar"))//阿拉伯
            {
                config.setLocale(new Locale("ar", "EG"));
            } else if (language.equals("ko"))//韩语
            {
                config.setLocale(new Locale("ko", "KR"));
            } else if (language.equals("pt"))//葡萄牙
            {
                config.setLocale(new Locale("pt", "PT"));
            } else if (language.equals("ru"))//俄语
            {
                config.setLocale(new Locale("ru", "RU"));
            } else if (language.equals("th"))//泰语
            {
                config.setLocale(new Locale("th", "TH"));
            } else if (language.equals("vi"))//越南
            {
                config.setLocale(new Locale("vi", "VN"));
            } else if (language.equals("uk"))//乌克兰
            {
                config.setLocale(new Locale("uk", "UA"));
            }  else if (language.equals("iw"))//希伯来语
            {
                config.setLocale(new Locale("iw", "IL"));
            }  else if (language.equals("hu"))//匈牙利
            {
                config.setLocale(new Locale("hu", "HU"));
            }  else if (language.equals("ka"))//格鲁吉亚
            {
                config.setLocale(new Locale("ka", "GE"));
            }  else if (language.equals("tr"))//土耳其
            {
                config.setLocale(new Locale("tr", "TR"));
            }  else if (language.equals("in"))//印尼
            {
                config.setLocale(new Locale("id", "ID"));
            }  else if (language.equals("ms"))//马来
            {
                config.setLocale(new Locale("ms", "MY"));
            }  else if (language.equals("ph"))//菲律宾
            {
                config.setLocale(new Locale("tl", "PH"));
            }  else if (language.equals("fr"))//法语
            {
                config.setLocale(new Locale("fr", "CA"));
            }  else if (language.equals("mn"))//蒙古语
            {
                config.setLocale(new Locale("mn", "MN"));
            }
        }
        else
        {
            if (language.equals("en"))//英文
            {
                // Below API 17, assigning this field is the only way to set the configuration's
                // locale.
                config.locale = new Locale("en", "US");
            } else if (language.equals("zh"))//中文
            {
                config.locale = new Locale("zh", "CN");
            } else if (language.equals("tw"))//中文繁體
            {
                config.locale = new Locale("zh", "TW");
            } else if (language.equals("es"))//西班牙
            {
                config.locale = new Locale("es", "ES");
            } else if (language.equals("it"))//意大利
            {
                config.locale = new Locale("it", "IT");
            } else if (language.equals("ar"))//阿拉伯
            {
                config.locale = new Locale("ar", "EG");
            } else if (language.equals("ko"))//韩语
            {
                config.locale = new Locale("ko", "KR");
            } else if (language.equals("pt"))//葡萄牙
            {
                config.locale = new Locale("pt", "PT");
            } else if (language.equals("ru"))//俄语

            {
                config.locale = new Locale("ru", "RU");
            } else if (language.equals("th"))//泰语
            {
                config.locale = new Locale("th", "TH");
            } else if (language.equals("vi"))//越南
            {
                config.locale = new Locale("vi", "VN");
            } else if (language.equals("uk"))//乌克兰
            {
                config.locale = new Locale("uk", "UA");
            }  else if (language.equals("iw"))//希伯来语
            {
                config.locale  = new Locale("iw", "IL");
            }  else if (language.equals("hu"))//匈牙利语
            {
                config.locale  = new Locale("hu", "HU");
            }  else if (language.equals("ka"))//格鲁吉亚语
            {
                config.locale  = new Locale("ka", "GE");
            }  else if (language.equals("tr"))//土耳其
            {
                config.locale  = new Locale("tr", "TR");
            }  else if (language.equals("in"))//印尼
            {
                config.locale  = new Locale("id", "ID");
            }  else if (language.equals("ms"))//马来
            {
                config.locale  = new Locale("ms", "MY");
            }  else if (language.equals("ph"))//菲律宾
            {
                config.locale  = new Locale("tl", "PH");
            }  else if (language.equals("fr"))//法语
            {
                config.locale  = new Locale("fr", "CA");
            }  else if (language.equals("mn"))//蒙古语
            {
                config.locale  = new Locale("mn", "MN");
            }
        }
        // Applies the edited configuration to these Resources, so strings loaded afterwards use
        // the new locale; views already on screen keep the text they were given.
        resources.updateConfiguration(config, dm);
    }
}
