/*
 * Application subclass that publishes itself through a static field and caches the display's pixel
 * width, height and density when created; Config reaches shared preferences through that instance.
 */
package com.pelrevio.superior;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

public class MyApp extends Application {

    /**
     * Assigned only in onCreate, so it stays null until the application is created.
     */
    public static MyApp singleInstance;
    //屏幕实际尺寸
    public int widthPixels;
    public int heightPixels;
    public float mDensity;

    @Override
    public void onCreate() {
        super.onCreate();
        singleInstance = this;
        // 获取屏幕尺寸(不包含虚拟导航键)
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        mDensity = dm.density;
    }


    /**
     * 获取程序实例单例对象
     */

    @NonNull
    public static MyApp getSingleInstance() {
        return singleInstance;
    }


    @Override
    protected void attachBaseContext(Context base) {
		// MultiDex is installed as soon as the base context is attached, before onCreate runs.
		super.attachBaseContext(base);
        // We installed Multidex here:
        MultiDex.install(this);
    }

}
