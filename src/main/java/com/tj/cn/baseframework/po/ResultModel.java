/*
 * Holds the stored outcome for one pile: identifiers, six ms times, depth and diameter,
 * deviations, verticality, lift speed, current, perfusion, locations, a status string, contacts
 * and heights. getContentValues writes all 34 fields under their own names, including the key
 * columns UUID, TerminalId and MachineId. fromDdCursor copies columns of the current cursor row
 * into fields by name. Getters and setters pass values to and from callers without conversion.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 成桩结果（表 ResultModel，主键 UUID+TerminalId+MachineId），时间为 ms
 */
public class ResultModel {

    private String PileNo;
    /**
     * The six times are long ms values; a span is a difference, for example 3600000 − 3510000 =
     * 90000 ms, or 1.5 min.
     */
    private long SinksTime;
    private long SinkeTime;
    private long LiftsTime;
    private long LifteTime;
    private long SinkaTime;
    private long LiftaTime;
    private int PileDiameter;
    /**
     * PileDepth is a double measure and PileDepthCount an int count; they are separate columns and
     * neither is derived from the other here.
     */
    private double PileDepth;
    private int PileDepthCount;
    /**
     * First of the three key columns; with TerminalId and MachineId it identifies the row, so two
     * results for one pile can coexist when the terminal or machine differs.
     */
    private String UUID;
    /**
     * Double here, whereas ReportModel holds Verticality as a float.
     */
    private double Verticality;
    private double HoleDeviationX;
    private double HoleDeviationY;
    private float Avliftspd;
    private int Row;
    private int Sequence;
    private float HoldingI;
    /**
     * Double here but float in PilePointModel; widening a float into this field is exact, while
     * narrowing back may round.
     */
    private double DpLength;
    private String Actualloc;  // XλYλH
    private String Designloc;  // XλYλH
    /**
     * Key column; a null MachineId is put into the values as null like any other String.
     */
    private String MachineId;
    private String SiteIntervalId;
    /**
     * Held as a String, so a check must compare text with equals; == on two equal strings can be
     * false.
     */
    private String Status;  // "0" 已审核
    /**
     * Key column, written by getContentValues and set only through setTerminalId.
     */
    private String TerminalId;
    /**
     * Nothing in this class fills it automatically, so an unset value is written as 0.
     */
    private long TimesTamp;  // 写入时间
    private float PerfusionV;
    private String HolePeople;
    private String HolePhone;
    private String PilePeople;
    private String PilePhone;
    private String GeoCondition;
    private float TopHeight;
    private float CooileTop;

    /**
     * Fresh map on each call; ints, longs, floats and doubles go in under their own boxed types
     * and Strings as given, nulls included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("PileNo", PileNo);
        values.put("SinksTime", SinksTime);
        values.put("SinkeTime", SinkeTime);
        values.put("LiftsTime", LiftsTime);
        values.put("LifteTime", LifteTime);
        values.put("SinkaTime", SinkaTime);
        values.put("LiftaTime", LiftaTime);
        values.put("PileDiameter", PileDiameter);
        values.put("PileDepth", PileDepth);
        values.put("PileDepthCount", PileDepthCount);
        values.put("UUID", UUID);
        values.put("Verticality", Verticality);
        values.put("HoleDeviationX", HoleDeviationX);
        values.put("HoleDeviationY", HoleDeviationY);
        values.put("Avliftspd", Avliftspd);
        values.put("Row", Row);
        values.put("Sequence", Sequence);
        values.put("HoldingI", HoldingI);
        values.put("DpLength", DpLength);
        values.put("Actualloc", Actualloc);
        values.put("Designloc", Designloc);
        values.put("MachineId", MachineId);
        values.put("SiteIntervalId", SiteIntervalId);
        values.put("Status", Status);
        values.put("TerminalId", TerminalId);
        values.put("TimesTamp", TimesTamp);
        values.put("PerfusionV", PerfusionV);
        values.put("HolePeople", HolePeople);
        values.put("HolePhone", HolePhone);
        values.put("PilePeople", PilePeople);
        values.put("PilePhone", PilePhone);
        values.put("GeoCondition", GeoCondition);
        values.put("TopHeight", TopHeight);
        values.put("CooileTop", CooileTop);
        return values;
    }

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        // Needs a cursor on a valid row; each getColumnIndexOrThrow raises
        // IllegalArgumentException if its column is absent, leaving the fields set before it
        // already overwritten.
        PileNo = c.getString(c.getColumnIndexOrThrow("PileNo"));
        SinksTime = c.getLong(c.getColumnIndexOrThrow("SinksTime"));
        SinkeTime = c.getLong(c.getColumnIndexOrThrow("SinkeTime"));
        LiftsTime = c.getLong(c.getColumnIndexOrThrow("LiftsTime"));
        LifteTime = c.getLong(c.getColumnIndexOrThrow("LifteTime"));
        SinkaTime = c.getLong(c.getColumnIndexOrThrow("SinkaTime"));
        LiftaTime = c.getLong(c.getColumnIndexOrThrow("LiftaTime"));
        PileDiameter = c.getInt(c.getColumnIndexOrThrow("PileDiameter"));
        PileDepth = c.getDouble(c.getColumnIndexOrThrow("PileDepth"));
        PileDepthCount = c.getInt(c.getColumnIndexOrThrow("PileDepthCount"));
        UUID = c.getString(c.getColumnIndexOrThrow("UUID"));
        Verticality = c.getDouble(c.getColumnIndexOrThrow("Verticality"));
        HoleDeviationX = c.getDouble(c.getColumnIndexOrThrow("HoleDeviationX"));
        HoleDeviationY = c.getDouble(c.getColumnIndexOrThrow("HoleDeviationY"));
        Avliftspd = c.getFloat(c.getColumnIndexOrThrow("Avliftspd"));
        Row = c.getInt(c.getColumnIndexOrThrow("Row"));
        Sequence = c.getInt(c.getColumnIndexOrThrow("Sequence"));
        HoldingI = c.getFloat(c.getColumnIndexOrThrow("HoldingI"));
        DpLength = c.getDouble(c.getColumnIndexOrThrow("DpLength"));
        Actualloc = c.getString(c.getColumnIndexOrThrow("Actualloc"));
        Designloc = c.getString(c.getColumnIndexOrThrow("Designloc"));
        MachineId = c.getString(c.getColumnIndexOrThrow("MachineId"));
        SiteIntervalId = c.getString(c.getColumnIndexOrThrow("SiteIntervalId"));
        Status = c.getString(c.getColumnIndexOrThrow("Status"));
    }

    public String getPileNo() {
        return PileNo;
    }

    public long getSinksTime() {
        return SinksTime;
    }

    public long getSinkeTime() {
        return SinkeTime;
    }

    public long getLiftsTime() {
        return LiftsTime;
    }

    public long getLifteTime() {
        return LifteTime;
    }

    public long getSinkaTime() {
        return SinkaTime;
    }

    public long getLiftaTime() {
        return LiftaTime;
    }

    public int getPileDiameter() {
        return PileDiameter;
    }

    public double getPileDepth() {
        return PileDepth;
    }

    public int getPileDepthCount() {
        return PileDepthCount;
    }

    public String getUUID() {
        return UUID;
    }

    public double getVerticality() {
        return Verticality;
    }

    public double getHoleDeviationX() {
        return HoleDeviationX;
    }

    public double getHoleDeviationY() {
        return HoleDeviationY;
    }

    public float getAvliftspd() {
        return Avliftspd;
    }

    public int getRow() {
        return Row;
    }

    public int getSequence() {
        return Sequence;
    }

    public float getHoldingI() {
        return HoldingI;
    }

    public double getDpLength() {
        return DpLength;
    }

    public String getActualloc() {
        return Actualloc;
    }

    public String getDesignloc() {
        return Designloc;
    }

    public String getMachineId() {
        return MachineId;
    }

    public String getSiteIntervalId() {
        return SiteIntervalId;
    }

    public String getStatus() {
        return Status;
    }

    public void setPileNo(String pileNo) {
        PileNo = pileNo;
    }

    public void setSinksTime(long sinksTime) {
        SinksTime = sinksTime;
    }

    public void setSinkeTime(long sinkeTime) {
        SinkeTime = sinkeTime;
    }

    public void setLiftsTime(long liftsTime) {
        LiftsTime = liftsTime;
    }

    public void setLifteTime(long lifteTime) {
        LifteTime = lifteTime;
    }

    public void setSinkaTime(long sinkaTime) {
        SinkaTime = sinkaTime;
    }

    public void setLiftaTime(long liftaTime) {
        LiftaTime = liftaTime;
    }

    public void setPileDiameter(int pileDiameter) {
        PileDiameter = pileDiameter;
    }

    public void setPileDepth(double pileDepth) {
        PileDepth = pileDepth;
    }

    public void setPileDepthCount(int pileDepthCount) {
        PileDepthCount = pileDepthCount;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setVerticality(double verticality) {
        Verticality = verticality;
    }

    public void setHoleDeviationX(double holeDeviationX) {
        HoleDeviationX = holeDeviationX;
    }

    public void setHoleDeviationY(double holeDeviationY) {
        HoleDeviationY = holeDeviationY;
    }

    public void setAvliftspd(float avliftspd) {
        Avliftspd = avliftspd;
    }

    public void setRow(int row) {
        Row = row;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public void setHoldingI(float holdingI) {
        HoldingI = holdingI;
    }

    public void setDpLength(double dpLength) {
        DpLength = dpLength;
    }

    public void setActualloc(String actualloc) {
        Actualloc = actualloc;
    }

    public void setDesignloc(String designloc) {
        Designloc = designloc;
    }

    public void setMachineId(String machineId) {
        MachineId = machineId;
    }

    public void setSiteIntervalId(String siteIntervalId) {
        SiteIntervalId = siteIntervalId;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Set this before writing, since getContentValues sends the field as one of the three key
     * columns.
     */
    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public void setTimesTamp(long timesTamp) {
        TimesTamp = timesTamp;
    }

    public void setPerfusionV(float perfusionV) {
        PerfusionV = perfusionV;
    }

    public void setHolePeople(String holePeople) {
        HolePeople = holePeople;
    }

    public void setHolePhone(String holePhone) {
        HolePhone = holePhone;
    }

    public void setPilePeople(String pilePeople) {
        PilePeople = pilePeople;
    }

    public void setPilePhone(String pilePhone) {
        PilePhone = pilePhone;
    }

    public void setGeoCondition(String geoCondition) {
        GeoCondition = geoCondition;
    }

    public void setTopHeight(float topHeight) {
        TopHeight = topHeight;
    }

    public void setCooileTop(float cooileTop) {
        CooileTop = cooileTop;
    }
}
