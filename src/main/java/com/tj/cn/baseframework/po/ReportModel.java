/*
 * Plain holder with getters and setters for one pile's depth, diameter, heights, four ms times,
 * lift speed, current, perfusion, verticality, record count and two location strings, plus contact
 * and ground-condition text. It has no ContentValues, cursor or parcel mapping. Most names match
 * ResultModel's columns, though some numeric types differ there.
 */
package com.tj.cn.baseframework.po;

/**
 * 一根桩的成桩报告，由 WorkShop.getReport 生成（不入库）
 */
public class ReportModel {

    /**
     * Float depth, while ResultModel keeps its PileDepth as a double.
     */
    private float PileDrillDepth;
    /**
     * The contact fields and GeoCondition are free text with no format imposed here.
     */
    private String HolePeople;
    private String HolePhone;
    private String PilePeople;
    private String PilePhone;
    private String GeoCondition;
    private int PileDiameter;  // mm
    private float CooileTop;
    private float TopHeight;
    /**
     * Spans come from subtraction: values 600000 and 690000 are 90000 ms apart, which is 1.5 min
     * after dividing by 60000.
     */
    private long SinksTime;  // ms，下同
    private long SinkeTime;
    private long LiftsTime;
    private long LifteTime;
    /**
     * In these units, 12 m covered in 90000 ms (1.5 min) gives 12 / 1.5 = 8.0.
     */
    private float Avliftspd;  // m/min
    private float HoldingI;
    private float PerfusionV;
    /**
     * Float here but double in ResultModel, so copying a value from there needs a narrowing cast.
     */
    private float Verticality;
    private int PileDepthCount;  // 过程记录条数
    /**
     * Each location stays one string; this class neither splits nor builds it.
     */
    private String Actualloc;  // XλYλH
    private String Designloc;  // XλYλH

    public float getPileDrillDepth() {
        return PileDrillDepth;
    }

    public void setPileDrillDepth(float pileDrillDepth) {
        PileDrillDepth = pileDrillDepth;
    }

    public String getHolePeople() {
        return HolePeople;
    }

    public void setHolePeople(String holePeople) {
        HolePeople = holePeople;
    }

    public String getHolePhone() {
        return HolePhone;
    }

    public void setHolePhone(String holePhone) {
        HolePhone = holePhone;
    }

    public String getPilePeople() {
        return PilePeople;
    }

    public void setPilePeople(String pilePeople) {
        PilePeople = pilePeople;
    }

    public String getPilePhone() {
        return PilePhone;
    }

    public void setPilePhone(String pilePhone) {
        PilePhone = pilePhone;
    }

    public String getGeoCondition() {
        return GeoCondition;
    }

    public void setGeoCondition(String geoCondition) {
        GeoCondition = geoCondition;
    }

    public int getPileDiameter() {
        return PileDiameter;
    }

    public void setPileDiameter(int pileDiameter) {
        PileDiameter = pileDiameter;
    }

    public float getCooileTop() {
        return CooileTop;
    }

    public void setCooileTop(float cooileTop) {
        CooileTop = cooileTop;
    }

    public float getTopHeight() {
        return TopHeight;
    }

    public void setTopHeight(float topHeight) {
        TopHeight = topHeight;
    }

    public long getSinksTime() {
        return SinksTime;
    }

    public void setSinksTime(long sinksTime) {
        SinksTime = sinksTime;
    }

    public long getSinkeTime() {
        return SinkeTime;
    }

    public void setSinkeTime(long sinkeTime) {
        SinkeTime = sinkeTime;
    }

    public long getLiftsTime() {
        return LiftsTime;
    }

    public void setLiftsTime(long liftsTime) {
        LiftsTime = liftsTime;
    }

    public long getLifteTime() {
        return LifteTime;
    }

    public void setLifteTime(long lifteTime) {
        LifteTime = lifteTime;
    }

    public float getAvliftspd() {
        return Avliftspd;
    }

    public void setAvliftspd(float avliftspd) {
        Avliftspd = avliftspd;
    }

    public float getHoldingI() {
        return HoldingI;
    }

    public void setHoldingI(float holdingI) {
        HoldingI = holdingI;
    }

    public float getPerfusionV() {
        return PerfusionV;
    }

    public void setPerfusionV(float perfusionV) {
        PerfusionV = perfusionV;
    }

    public float getVerticality() {
        return Verticality;
    }

    public void setVerticality(float verticality) {
        Verticality = verticality;
    }

    public int getPileDepthCount() {
        return PileDepthCount;
    }

    public void setPileDepthCount(int pileDepthCount) {
        PileDepthCount = pileDepthCount;
    }

    public String getActualloc() {
        return Actualloc;
    }

    public void setActualloc(String actualloc) {
        Actualloc = actualloc;
    }

    public String getDesignloc() {
        return Designloc;
    }

    public void setDesignloc(String designloc) {
        Designloc = designloc;
    }
}
