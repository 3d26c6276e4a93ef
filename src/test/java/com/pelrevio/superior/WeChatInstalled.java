package com.pelrevio.superior;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * A test-only package entry for WeChat, holding what the real WeChat SDK looks up before it starts WeChat: the pay
 * entry's meta-data (pay) and the signature it checks (share, its own WXApiImplComm.WX_APP_SIGNATURE).
 */
public class WeChatInstalled {

    public static void install(Context context) throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // The pay path needs this meta-data entry to find WeChat's pay activity.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Read by reflection from the SDK itself, so the signature always matches what the SDK
        // compares.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        wx.signatures = new Signature[] {new Signature((String) sign.get(null))};
        // Registers the package with Robolectric's package manager so the SDK sees WeChat as
        // installed.
        shadowOf(context.getPackageManager()).installPackage(wx);
    }
}
