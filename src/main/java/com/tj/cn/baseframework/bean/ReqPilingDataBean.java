/*
 * One sample of a pile's driving process. IotComponent.toPilingBean builds it from a stored
 * PilingProcessModel row and passes it to IotServer.uploadPiling. The class has only setters, so
 * its values leave the app only through Gson serializing the fields.
 */
package com.tj.cn.baseframework.bean;

/**
 * 上传的打桩过程数据（Gson 序列化，字段名即 JSON 键）。
 */
public class ReqPilingDataBean {

    private double currentX;
    private double currentY;
    private float currentH;
    /**
     * Filled from the process row's offsetZ value.
     */
    private float depth;
    private int isUp;
    private float speed;
    private String pileName;
    private String uuid;
    private float electric;
    /**
     * Text produced by TimeConvert.getTimeToString from the row's Timetemp value.
     */
    private String timeStamp;
    private float perfusionV;
    private float vertical;
    private float offsetX;
    private float offsetY;
    /**
     * Set from SysOperator.getSiteIntervalId() when the upload runs, not from the stored row, so
     * every sample carries the site interval that is current at that moment.
     */
    private String pileareaId;
    private int orderNumber;
    /**
     * Filled with SysOperator.getMachineId() turned into text by appending an empty string.
     */
    private String freedom2;  // 机器编号

    public void setCurrentX(double currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(double currentY) {
        this.currentY = currentY;
    }

    public void setCurrentH(float currentH) {
        this.currentH = currentH;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setIsUp(int isUp) {
        this.isUp = isUp;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPileName(String pileName) {
        this.pileName = pileName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setElectric(float electric) {
        this.electric = electric;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setPerfusionV(float perfusionV) {
        this.perfusionV = perfusionV;
    }

    public void setVertical(float vertical) {
        this.vertical = vertical;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setPileareaId(String pileareaId) {
        this.pileareaId = pileareaId;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setFreedom2(String freedom2) {
        this.freedom2 = freedom2;
    }
}
