/*
 * Returns the current display width in pixels from the context's resources.
 */
package com.pelrevio.superior.tool;

import android.content.Context;

/**
 * @description 屏幕工具类
 */
public class ScreenUtils {

    //获取屏幕宽度(像素)
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
