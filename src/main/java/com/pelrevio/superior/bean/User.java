/*
 * Parsed reply of the version-upgrade request. op_flag and info carry the outcome and the server's
 * message, and versionInfo carries the Version details of the latest release.
 */
package com.pelrevio.superior.bean;

// 版本升级接口的返回
public class User {

    private String op_flag;
    private String info;
    private Version versionInfo;

    public String getOp_flag() {
        return op_flag;
    }

    public void setOp_flag(String op_flag) {
        this.op_flag = op_flag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Version getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(Version versionInfo) {
        this.versionInfo = versionInfo;
    }
}
