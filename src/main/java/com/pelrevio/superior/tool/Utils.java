/*
 * Static helpers shared across the app: a name-keyed registry of open activities that can be
 * finished one at a time or all together, network and version queries, dp/sp/px conversions, a
 * centered custom toast, and WeChat API registration and payment requests. Several helpers reach
 * the application through MyApp.getSingleInstance(), so they need that instance to exist when
 * called. The activity registry is one static HashMap shared by every caller with no
 * synchronization, so calls to it should come from a single thread.
 */
package com.pelrevio.superior.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.PayOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * Maps a caller-chosen name to an activity; putting a name that already exists replaces the
     * old entry without finishing that activity.
     */
    public static Map<String, Activity> activitySet = new HashMap<>();

    public static void setActivityList(String name, Activity activity) {
        if (activitySet != null) {
            activitySet.put(name, activity);
        }
    }

    /**
     * Finishes and removes the entry whose key equals name. name must be non-null because equals
     * is called on it, and an unknown name does nothing.
     */
    public static void finishActivity(String name) {
        if (activitySet == null) return;
        Iterator<Map.Entry<String, Activity>> iterator = activitySet.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Activity> next = iterator.next();
            String key = next.getKey();
            Activity value = next.getValue();
            if (name.equals(key)) {
                value.finish();
                // Removing through the iterator lets the map shrink inside the loop without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Finishes every registered activity, then empties the map in one step after the loop, because
     * removing entries inside a for-each loop would throw.
     */
    public static void clerActivityList() {
        for (Map.Entry<String, Activity> next : activitySet.entrySet()) {
            next.getValue().finish();
        }
        activitySet.clear();
    }

    /**
     * Returns true only when the system reports an active network that is connected; with no
     * active network it returns false.
     */
    public static boolean isNetWork() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getSingleInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (cm != null && info != null) {
            return info.isConnected();
        }
        return false;
    }

    //获取当前时间
    public static String getTime() {
        // Formats the current local time on a 24-hour clock after the fixed prefix, so 2:05 pm
        // gives the prefix followed by 14:05.
        return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    //注册微信
    public static IWXAPI registerWeiXin(Activity activity) {
        // Creates the API for the given id with signature checking off and registers that same id;
        // the returned object is what payWEIXIN takes as api.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", false);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        return wxApi;
    }

    //微信支付
    public static void payWEIXIN(IWXAPI api, PayOrderInfo.PayParams params) {
        // Copies each server-supplied field one to one into a PayReq and sends it. Nothing is
        // computed here, so sign must already match the other fields.
        PayReq payReq = new PayReq();
        payReq.appId = params.appid;
        payReq.partnerId = params.partnerid;
        payReq.prepayId = params.prepayid;
        payReq.packageValue = params.packageValue;
        payReq.nonceStr = params.noncestr;
        payReq.timeStamp = params.timestamp;
        payReq.sign = params.sign;
        api.sendReq(payReq);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // Rounds half up by adding 0.5 before truncating: at density 3.0, 10 dp gives 30.5 and
        // returns 30, and 10.2 dp gives 31.1 and returns 31. Returns 0 while there is no
        // application instance.
        return MyApp.getSingleInstance() == null ? 0 : (int) (dpValue * MyApp.getSingleInstance().mDensity + 0.5f);
    }

    //  px转dp
    public static int px2dp(Context context, float px) {
        // Inverse of dip2px, using the given context's density: 45 px at density 3.0 gives 15.5
        // and returns 15.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font-size setting, so text sizes follow that
     * setting; rounding works as in dip2px.
     */
    public static int sp2px(float dpValue) {
        final float scale = MyApp.getSingleInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }

    //获取当前软件的版本号
    public static String getCommitVersion() {
        // Joins the second and third dot-separated parts: "1.2.3" becomes "1.23" and any fourth
        // part is dropped. Names with fewer than three parts come back unchanged, including the
        // empty string that getVersion returns on failure.
        String version = getVersion();
        String[] ss = version.split("\\.");
        if (ss.length > 2) {
            return ss[0] + "." + ss[1] + ss[2];
        }
        return version;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersion() {
        PackageManager manager = MyApp.getSingleInstance().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(MyApp.getSingleInstance().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The empty string is returned when the package lookup fails.
        return "";
    }

    /**
     * Shows msg in the inflated toast_layout view, centered on screen, for the short duration. Any
     * exception, for example from inflating the layout, is printed and swallowed, so callers never
     * see it.
     */
    public static void Toast(String msg) {
        try {
            Toast toast = new Toast(MyApp.getSingleInstance());
            toast.setGravity(Gravity.CENTER, 0, 0);
            View inflate = LayoutInflater.from(MyApp.getSingleInstance()).inflate(R.layout.toast_layout, null);
            TextView tv_tips = inflate.findViewById(R.id.tv_tips);
            tv_tips.setText(msg);
            toast.setView(inflate);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same transformation as getCommitVersion, but on a string passed in: "2.0.10"
     * becomes "2.010".
     */
    public static String getCommitCount(String version) {
        String[] ss = version.split("\\.");
        if (ss.length > 2) {
            return ss[0] + "." + ss[1] + ss[2];
        }
        return version;

    }
}
