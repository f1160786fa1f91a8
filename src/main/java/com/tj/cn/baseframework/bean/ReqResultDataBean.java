/*
 * Finished-pile result sent to IotServer.UploadPileResult. IotComponent.toResultBean builds it
 * from a ResultModel and converts several fields on the way: timestamps become text, millisecond
 * durations are rounded to seconds and the λ-separated location strings are split into
 * coordinates.
 */
package com.tj.cn.baseframework.bean;

/**
 * 上传的成桩结果（Gson 序列化，字段名即 JSON 键）。
 */
public class ReqResultDataBean {

    /**
     * When built by toResultBean, a null UUID or pile number becomes an empty string, so both keys
     * still appear in the JSON.
     */
    private String uuid;
    private String pileareaId;
    private String pileName;
    private double designLength;
    private int pileDiameter;
    private String sinksTime;
    private String sinkeTime;
    /**
     * Computed as Math.round(milliseconds / 1000f), so 12,400 ms gives 12 and 12,500 ms gives 13.
     */
    private long sinkaTime;  // 秒
    private String liftsTime;
    private String lifteTime;
    private long liftaTime;  // 秒
    /**
     * Sum of the separately rounded sink and lift seconds. For example, 12,500 ms and 30,500 ms
     * give 13 + 31 = 44, one more than rounding the 43,000 ms total would.
     */
    private int pileTime;  // 秒
    private float avliftspeed;
    private double pileDepth;
    private int processCount;
    /**
     * Parsed with Integer.parseInt from the result's machine id text.
     */
    private int machineId;
    private int row;
    private int sequence;
    /**
     * Hole deviation in cm as computed by IotComponent.toResult: actual minus design, times 100,
     * rounded.
     */
    private double offsetX;
    private double offsetY;
    /**
     * currentX/Y/H and designX/Y/H come from the first three λ-separated parts of Actualloc and
     * Designloc, in that order.
     */
    private double currentX;
    private double currentY;
    private double currentH;
    private double designX;
    private double designY;
    private double designH;
    /**
     * The field name is the JSON key, so this spelling is the key the receiver gets; renaming the
     * field changes the key.
     */
    private float electirc;  // 保持电流
    private double vertical;
    /**
     * toResultBean sets all three to empty strings. Gson omits null fields by default, so the
     * empty strings keep the keys in the output.
     */
    private String freedom1;
    private String freedom2;
    private String freedom3;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPileareaId(String pileareaId) {
        this.pileareaId = pileareaId;
    }

    public void setPileName(String pileName) {
        this.pileName = pileName;
    }

    public void setDesignLength(double designLength) {
        this.designLength = designLength;
    }

    public void setPileDiameter(int pileDiameter) {
        this.pileDiameter = pileDiameter;
    }

    public void setSinksTime(String sinksTime) {
        this.sinksTime = sinksTime;
    }

    public void setSinkeTime(String sinkeTime) {
        this.sinkeTime = sinkeTime;
    }

    public void setSinkaTime(long sinkaTime) {
        this.sinkaTime = sinkaTime;
    }

    public void setLiftsTime(String liftsTime) {
        this.liftsTime = liftsTime;
    }

    public void setLifteTime(String lifteTime) {
        this.lifteTime = lifteTime;
    }

    public void setLiftaTime(long liftaTime) {
        this.liftaTime = liftaTime;
    }

    public void setPileTime(int pileTime) {
        this.pileTime = pileTime;
    }

    public void setAvliftspeed(float avliftspeed) {
        this.avliftspeed = avliftspeed;
    }

    public void setPileDepth(double pileDepth) {
        this.pileDepth = pileDepth;
    }

    public void setProcessCount(int processCount) {
        this.processCount = processCount;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setCurrentX(double currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(double currentY) {
        this.currentY = currentY;
    }

    public void setCurrentH(double currentH) {
        this.currentH = currentH;
    }

    public void setDesignX(double designX) {
        this.designX = designX;
    }

    public void setDesignY(double designY) {
        this.designY = designY;
    }

    public void setDesignH(double designH) {
        this.designH = designH;
    }

    public void setElectirc(float electirc) {
        this.electirc = electirc;
    }

    public void setVertical(double vertical) {
        this.vertical = vertical;
    }

    public void setFreedom1(String freedom1) {
        this.freedom1 = freedom1;
    }

    public void setFreedom2(String freedom2) {
        this.freedom2 = freedom2;
    }

    public void setFreedom3(String freedom3) {
        this.freedom3 = freedom3;
    }
}
