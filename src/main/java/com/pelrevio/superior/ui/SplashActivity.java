/*
 * Shows a full-screen splash, asks the server whether a newer app version exists, and then opens
 * IntroActivity. onCreate sends the update request and schedules next to run after 500 ms. next
 * only navigates while updateShowing is false. When the version dialog is shown, its dismissal
 * calls onDismiss, which clears the flag and runs next itself, so a dialog shown before the timer
 * fires holds navigation until it closes.
 */
package com.pelrevio.superior.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.Constants;
import com.pelrevio.superior.bean.User;
import com.pelrevio.superior.config.IpConfig;
import com.pelrevio.superior.http.HttpHelpImp;
import com.pelrevio.superior.http.HttpManager;
import com.pelrevio.superior.http.OkHttpListener;
import com.pelrevio.superior.tool.Utils;
import com.pelrevio.superior.view.dialog.VersionDialog;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Set from checkAndShow's result; true blocks next until onDismiss clears it.
     */
    private boolean updateShowing;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // After the first run, finish() makes isFinishing() true, so the timer and onDismiss
            // between them start IntroActivity only once.
            if (!updateShowing && !isFinishing()) {
                startActivity(new Intent(SplashActivity.this,IntroActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        params.systemUiVisibility = flag;
        window.setAttributes(params);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        httpUpdate();
        // If the response has not set updateShowing within these 500 ms, next navigates without
        // waiting for it.
        new Handler().postDelayed(next,500);


    }

    public void httpUpdate() {
        String url = IpConfig.VERSION_UPDATE;
        HttpHelpImp httpHelpImp = new HttpHelpImp(MyApp.getSingleInstance(), url);
        String version = Utils.getCommitVersion();
        Map<String, String> m = new HashMap<>();
        m.put("os_flag", "android");
        m.put("app_version", version);
        httpHelpImp.setPostParams(HttpManager.REQUESTMODEL, m);
        HttpManager.httpPost(httpHelpImp, SplashActivity.this, new OkHttpListener() {
            @Override
            public void onSuccess(int tag, String response) {
                User user = JSON.parseObject(response, User.class);
                // Only a success op_flag reaches the version check; any other result shows the
                // server's info, or a fixed message when info is empty, and leaves updateShowing
                // false.
                if (Constants.opt_flag_success.equals(user.getOp_flag())) {
                    updateShowing = VersionDialog.checkAndShow(SplashActivity.this, user.getVersionInfo());
                } else {
                    String info = user.getInfo();
                    Utils.Toast(TextUtils.isEmpty(info) ? "更新请求失败!" : info);
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        updateShowing = false;
        next.run();
    }
}
