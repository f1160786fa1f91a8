/*
 * Plain holder for the NTRIP login: Socket4Cors Base64-encodes userId:pwd for Basic authorization
 * and requests mountpoint as the path. Each field stays null until set.
 */
package com.tj.cn.baseframework.bus.sensor.expand.cros;

/**
 * NTRIP 登录参数：用户名、密码、挂载点。
 */
public class NtripParam {

    private String userId;
    private String pwd;
    private String mountpoint;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMountpoint() {
        return mountpoint;
    }

    public void setMountpoint(String mountpoint) {
        this.mountpoint = mountpoint;
    }
}
