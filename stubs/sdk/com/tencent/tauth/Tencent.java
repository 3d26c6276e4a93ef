// A small stand-in for the QQ SDK (com.tencent.tauth), written for this project.
// It has only the members the app calls and answers as if QQ were not installed; no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    // 最近一次交给 shareToQQ 的参数
    private static Bundle lastShareParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    // QQ 没有安装: 直接回调 onError
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        listener.onError(new UiError(-6, "QQ not installed", null));
    }

    public static Bundle getLastShareParams() {
        return lastShareParams;
    }
}
