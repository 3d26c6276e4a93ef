package com.pelrevio.superior.http;

import android.util.Log;

/**
 * 网络请求的结果监听器
 */

public abstract class OkHttpListener {
    /**
     * Only onSuccess must be implemented. onFail just logs and onDone does nothing unless
     * overridden.
     */
    abstract public void onSuccess(int status, String response);

    public void onFail(int status, String response) {
        Log.e("网络出了点小问题-->", response);
    }

    public void onDone() {
        //one does not need to use this method
    }
}
