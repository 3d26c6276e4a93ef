package com.pelrevio.superior.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description SharedPreferences工具类
 */
public final class SPUtils {
    // 保存在手机里面的文件名
    private static final String name = "config";
    /**
     * Every method reads and writes the same private file, "config".
     */
    private static final int mode = Context.MODE_PRIVATE;

    /**
     * 存储布尔值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        SharedPreferences.Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * 存储int整形数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        SharedPreferences.Editor edit = config.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * 存储string
     *
     * @param context
     * @param key
     * @param value
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        SharedPreferences.Editor edit = config.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 获取保存布尔值
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        // The getters throw ClassCastException if the key was stored with a different type.
        return config.getBoolean(key, defValue);
    }

    /**
     * 获取保存整形
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        return config.getInt(key, defValue);
    }

    /**
     * 获取保存字符串
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences config =
                context.getSharedPreferences(name, mode);
        return config.getString(key, defValue);
    }

    /**
     * @param context  上下文
     * @param key      键值
     * @param defValue 默认值
     * @description 清除全部缓存
     */
    public static void clearBoolean(Context context, String key, boolean defValue) {
        // This clears every entry in "config", not only the given key. key and defValue are not
        // used.
        SharedPreferences preferencesManger = context.getSharedPreferences(name, mode);
        if (preferencesManger != null) {
            preferencesManger.edit().clear().commit();
        }
    }


    /**
     * @param context  上下文
     * @param key      键值
     * @param defValue 默认值
     * @description 清除全部缓存
     */
    public static void clearInt(Context context, String key, int defValue) {
        // This clears the whole file, like clearBoolean.
        SharedPreferences preferencesManger = context.getSharedPreferences(name, mode);
        if (preferencesManger != null) {
            preferencesManger.edit().clear().commit();
        }
    }

    /**
     * @param context  上下文
     * @param key      键值
     * @param defValue 默认值
     * @description 清除全部缓存
     */
    public static void clearString(Context context, String key, String defValue) {
        // This clears the whole file, like clearBoolean.
        SharedPreferences preferencesManger = context.getSharedPreferences(name, mode);
        if (preferencesManger != null) {
            preferencesManger.edit().clear().commit();
        }
    }
}
