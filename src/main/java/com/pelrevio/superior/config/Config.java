/*
 * Static helpers that store and read small values in three private SharedPreferences files: an
 * environment number in "development", a cookie string in "AppCookie", and download progress and
 * time in "FirstLoad". Each call gets its file through MyApp's static instance, so the application
 * must already be created. Writes use apply, which saves to disk asynchronously, while later reads
 * in the same process see the new value at once.
 */
package com.pelrevio.superior.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrevio.superior.MyApp;

public class Config {



    public static void setElement(int i) {
        SharedPreferences sharedPreferences = MyApp.getSingleInstance().getSharedPreferences("development", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("num", i);
        edit.apply();
    }



    /**
     * Returns 0 when the application instance is not yet set, and 1 when no number has been
     * stored; the trailing comment maps 0 to development, 1 to test and 2 to the third
     * environment.
     */
    public static int getElement() {
        SharedPreferences sharedPreferences = null;
        if(MyApp.getSingleInstance() != null){
            sharedPreferences = MyApp.getSingleInstance().getSharedPreferences("development", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("num", 1);
        }
        return 0;

        //0开发环境 1测试环境 2 生成环境
    }




    public static void setAppCookie(String c) {
        SharedPreferences sharedPreferences = MyApp.getSingleInstance().getSharedPreferences("AppCookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("cookie", c);
        edit.apply();
    }

    /**
     * 获取cookie
     */
    public static String getAppCookie() {
        SharedPreferences sharedPreferences = MyApp.getSingleInstance().getSharedPreferences("AppCookie", Context.MODE_PRIVATE);
        return sharedPreferences.getString("cookie", "");
    }


    public static void setDownloadProgress(long value) {
        SharedPreferences sp = MyApp.getSingleInstance().getSharedPreferences("FirstLoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("progress", value);
        edit.apply();
    }

    /**
     * Reads "downloadtime" from the same FirstLoad file that holds progress, and defaults to 0.
     */
    public static long getDownloadTime() {
        SharedPreferences sp = MyApp.getSingleInstance().getSharedPreferences("FirstLoad", Context.MODE_PRIVATE);
        return sp.getLong("downloadtime", 0);
    }

    public static void setDownloadTime(long value) {
        SharedPreferences sp = MyApp.getSingleInstance().getSharedPreferences("FirstLoad", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("downloadtime", value);
        edit.apply();
    }

    public static long getDownloadProgress() {
        SharedPreferences sp = MyApp.getSingleInstance().getSharedPreferences("FirstLoad", Context.MODE_PRIVATE);
        return sp.getLong("progress", 0);
    }

}
