package com.tj.cn.baseframework.po;

import android.database.Cursor;

/**
 * 成桩结果（表 ResultModel，主键 UUID+TerminalId+MachineId），时间为 ms
 */
public class ResultModel {

    private String PileNo;
    private long SinksTime;
    private long SinkeTime;
    private long LiftsTime;
    private long LifteTime;
    private long SinkaTime;
    private long LiftaTime;
    private int PileDiameter;
    private double PileDepth;
    private int PileDepthCount;
    private String UUID;
    private double Verticality;
    private double HoleDeviationX;
    private double HoleDeviationY;
    private float Avliftspd;
    private int Row;
    private int Sequence;
    private float HoldingI;
    private double DpLength;
    private String Actualloc;  // XλYλH
    private String Designloc;  // XλYλH
    private String MachineId;
    private String SiteIntervalId;
    private String Status;  // "0" 已审核

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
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
}
