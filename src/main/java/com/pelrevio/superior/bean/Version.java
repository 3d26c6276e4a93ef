/*
 * Carries the latest version number, the change notes and the Android package download URL from an
 * upgrade reply, plus the forced-upgrade flag.
 */
package com.pelrevio.superior.bean;

// 版本升级信息
public class Version {

    private String version;//最新版本号
    private String version_info;//更新内容
    private String android_url;//安装包下载地址
    /**
     * This field is public and has no accessor, unlike the others, so a JSON mapper fills it and
     * callers read it directly.
     */
    public boolean update_flag;//是否强制升级

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_info() {
        return version_info;
    }

    public void setVersion_info(String version_info) {
        this.version_info = version_info;
    }

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }
}
