/*
 * Holds one alarm message in memory: who was alerted (name and phone), the pile it concerns, the
 * text and when it was sent. It has only getters and setters, and no table mapping or cursor
 * reading.
 */
package com.tj.cn.baseframework.po;

/**
 * 一条报警（不入库）
 */
public class WarnInfoModel {

    private String InfoId;
    private String UUID;  // 桩名
    private String WarnName;
    private String WarnPhone;
    private String WarnInfo;
    /**
     * Epoch milliseconds, so TimeConvert.getDateToString or caculateHMSTimeToString can format it
     * directly.
     */
    private long SendTime;  // ms

    public String getInfoId() {
        return InfoId;
    }

    public void setInfoId(String infoId) {
        InfoId = infoId;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getWarnName() {
        return WarnName;
    }

    public void setWarnName(String warnName) {
        WarnName = warnName;
    }

    public String getWarnPhone() {
        return WarnPhone;
    }

    public void setWarnPhone(String warnPhone) {
        WarnPhone = warnPhone;
    }

    public String getWarnInfo() {
        return WarnInfo;
    }

    public void setWarnInfo(String warnInfo) {
        WarnInfo = warnInfo;
    }

    public long getSendTime() {
        return SendTime;
    }

    public void setSendTime(long sendTime) {
        SendTime = sendTime;
    }
}
