/*
 * Decides whether the server's version is newer than the installed one and, if so, shows a dialog
 * that offers to download and install an APK. checkAndShow points the shared file at update.apk in
 * the public Downloads directory and compares the versions. It then either constructs the dialog,
 * which shows itself, or deletes a stale APK and resets the stored progress. The OK button reuses
 * a completed file, or else downloads through ProgressDownloader and launches the package
 * installer on success. With update_flag set the dialog cannot be cancelled, and on the splash
 * screen its dismissal resumes navigation through SplashActivity.onDismiss.
 */
package com.pelrevio.superior.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.Version;
import com.pelrevio.superior.config.Config;
import com.pelrevio.superior.download.ProgressDownloader;
import com.pelrevio.superior.download.ProgressResponseBody;
import com.pelrevio.superior.tool.StringUtils;
import com.pelrevio.superior.tool.Utils;
import com.pelrevio.superior.ui.SplashActivity;

import java.io.File;

public class VersionDialog extends BaseDialog {

    private TextView tv_info;
    private TextView tv_version_code;
    private TextView tv_ok;
    private TextView tv_cancle;
    private TextView tv_update_content;
    private View line_view;
    private Activity mActivity;
    private final Version mVersion;
    private String loadurl = "https://files.example/down/client/buyer.apk";
    /**
     * Static and assigned in checkAndShow, the only caller of the private constructor, so it is
     * set before initView and the click handlers use it.
     */
    private static File file;
    /**
     * Set true only on a forced update, where the dialog stays open; the next OK tap then installs
     * or reports progress instead of starting another download.
     */
    private boolean isDownloading = false;
    private ProgressDownloader downloader;
    private long breakPoints;
    private long thiscontentLength;

    private VersionDialog(Activity activity, Version data) {
        super(activity);
        this.mActivity = activity;
        this.mVersion = data;
        initView();
        // Lets a dismissal through OK or cancel resume the splash flow.
        if (activity instanceof SplashActivity) {
            setOnDismissListener((SplashActivity) activity);
        }
        // Construction shows the dialog; callers keep no reference to it.
        show();
    }

    public static boolean checkAndShow(Activity activity, Version data) {
        file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "update.apk");
        Log.e("version", "======" + data.getVersion());
        try {
            // More than two dot-separated parts means a dotted version, compared part by part with
            // Utils.getVersion(); otherwise the numeric commit path below is used.
            String strs[] = data.getVersion().split("\\.");

            if (strs.length > 2) {
                String localStrs[] = Utils.getVersion().split("\\.");//1.2.3
                if (localStrs.length != strs.length) {
                    Log.e("version", "======" + false);
                    new VersionDialog(activity, data);
                    return true;
                }
                boolean isBiglocal = false;
                // The first differing part decides: server 1.3.0 against local 1.2.9 stops at
                // index 1 with 3 > 2 and shows the dialog, while equal versions run out of parts
                // and stay false.
                for (int i = 0; i < strs.length; i++) {
                    if (Integer.valueOf(strs[i]) > Integer.valueOf(localStrs[i])) {
                        isBiglocal = true;
                        break;
                    }
                    if (Integer.valueOf(strs[i]) < Integer.valueOf(localStrs[i])) {
                        break;
                    }
                }
                if (isBiglocal) {
                    new VersionDialog(activity, data);
                } else {
                    // An older or equal server version means a downloaded APK is no longer needed,
                    // so it is deleted and the stored progress is reset to 0.
                    if (file.exists()) {
                        file.delete();// 低于或等于当前版本就删掉吧
                    }
                    Config.setDownloadProgress(0);
                }
                Log.e("version", "======" + isBiglocal);
                return isBiglocal;
            }

            // Versions with up to two parts are compared as numbers, the server's taken through
            // Utils.getCommitCount and the local one from Utils.getCommitVersion.
            double serVersion = Double.parseDouble(Utils.getCommitCount(data.getVersion()));
            double localVersion = Double.parseDouble(Utils.getCommitVersion());
            if (serVersion > localVersion) {
                new VersionDialog(activity, data);
                return true;
            } else {
                if (file.exists()) {
                    file.delete();// 低于或等于当前版本就删掉吧
                }
                Config.setDownloadProgress(0);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new VersionDialog(activity, data);
            return true;
        }
    }

    private void down(String download_url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(download_url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    private void initView() {
        // Once 30 minutes (1000 * 30 * 60 ms) have passed since the stored download time, any
        // existing APK is deleted and the time is restamped, so an old file is not offered for
        // install.
        if ((System.currentTimeMillis() - Config.getDownloadTime()) >= 1000 * 30 * 60) {
            if (file.exists()) {
                file.delete();
            }
            Config.setDownloadTime(System.currentTimeMillis());
        }
        setContentView(R.layout.version_dialog);
        tv_info = findViewById(R.id.tv_info);
        tv_version_code = findViewById(R.id.tv_version_code);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_update_content = findViewById(R.id.tv_update_content);
        tv_update_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        line_view = findViewById(R.id.line_view);

        // A forced update hides cancel and its divider and makes the dialog non-cancelable, with
        // back presses handled by keylistener.
        if (mVersion.update_flag) {
            tv_cancle.setVisibility(View.GONE);//强制升级，不显示取消
            line_view.setVisibility(View.GONE);
            setOnKeyListener(keylistener);//监听后退按钮
            setCancelable(false);//禁止点击别的地方隐藏dialog
            setCanceledOnTouchOutside(false);
        }
        try {
            Log.e("version", "======" + mVersion.getVersion().split("\\.").length);
            // Dotted versions are shown as they are; a shorter one gets "." inserted by
            // StringUtils.insertString at position length - 2, e.g. position 1 for three
            // characters, and any exception falls back to the raw string.
            if (mVersion.getVersion().split("\\.").length > 2) {
                tv_version_code.setText("版本号: V" + mVersion.getVersion());
            } else {
                tv_version_code.setText("版本号: V" + StringUtils.insertString(mVersion.getVersion(), ".", mVersion.getVersion().length() - 2).toString());
            }
        } catch (Exception e) {
            tv_version_code.setText("版本号: V" + mVersion.getVersion());
        }
        if (!StringUtils.isBlank(mVersion.getVersion_info())) {
            tv_update_content.setText(mVersion.getVersion_info());
        } else {
            tv_update_content.setVisibility(View.GONE);
        }
        //确认下载
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download is already under way or finished for this dialog: install at 100%
                // progress, otherwise only report that it is downloading.
                if (isDownloading && file.exists()) {
                    if (Config.getDownloadProgress() == 100) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        mActivity.startActivity(intent);
                    } else {
                        Utils.Toast("下载中...");
                    }
                    return;
                }
                // A forced update keeps the dialog open and marks the download as started; an
                // optional one is dismissed, which on the splash screen resumes navigation.
                if (mVersion.update_flag) {
                    isDownloading = true;// 强制升级时不关闭对话框
                } else {
                    dismiss();
                }


                // A file completed earlier, recorded by the stored progress of 100, is installed
                // without downloading again.
                if (Config.getDownloadProgress() == 100 && file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    mActivity.startActivity(intent);
                } else {
                    // Progress is reset before each fresh download so that a leftover value is not
                    // read as complete.
                    Config.setDownloadProgress(0);
                    Utils.Toast("开始下载...");

                    // A non-blank android_url from the server overrides the built-in default.
                    if (!StringUtils.isBlank(mVersion.getAndroid_url())) {
                        loadurl = mVersion.getAndroid_url();
                    }
                    downloader = new ProgressDownloader(loadurl, file, new ProgressResponseBody.ProgressListener() {
                        @Override
                        public void onPreExecute(long contentLength) {
                            // 只记录第一次得到的文件总长度
                            if (thiscontentLength == 0) {
                                thiscontentLength = contentLength;
                            }
                        }

                        @Override
                        public void updateProgress(long readBytes, boolean done) {

                        }

                        @Override
                        public void updateDownLoadState(boolean success) {
                            // On success the installer is launched and progress is stored as 100,
                            // which later OK taps and later dialogs use to install without
                            // downloading.
                            if (success) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                mActivity.startActivity(intent);
                                Config.setDownloadProgress(100);
                            } else {
                                isDownloading = false;// 下载失败，再点确定重新下载
                            }

                        }
                    });
                    downloader.download(0);

                }
            }
        });
        //取消下载
        if (tv_cancle.getVisibility() == View.VISIBLE) {
            // Attached only when cancel is visible, that is, for optional updates; dismissing
            // resumes the splash flow through onDismiss.
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Installed only for forced updates.
     */
    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event of a press (repeat count 0) is handled: on the splash
            // screen it finishes the activity, and elsewhere the press is just consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (mActivity instanceof SplashActivity) {
                    // 强制升级，并且在闪屏页，退出程序
                    mActivity.finish();
                }
                return true; //  强制升级情况下，直接吃掉一切返回点击
            }
            // Other keys and repeated back events fall through to the default handling.
            return false;
        }
    };
}
