/*
 * Carries one sampled frame of a piling run: position, drilling depth and speed, current values,
 * the DegreeX, DegreeY and Verticality readings, offsets, two ordering numbers and the pile's UUID
 * and name. getContentValues and fromDdCursor cover the same 20 columns by name, so a column added
 * or renamed has to be changed in both.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 打桩过程数据，一帧一行（表 PilingProcessModel，主键 Id 自增，不在值里）
 */
public class PilingProcessModel {

    /**
     * Plane position is double and height float, the same type split PilePointModel uses for its
     * positions.
     */
    private double CurrentX;
    private double CurrentY;
    private float CurrentH;
    private float DrillingDepth;
    private int IsUp;  // PileWorkStateEnum.getState()
    private float DrillingSpeed;
    private float Electric;
    /**
     * Frame spacing is a plain difference: values 1000000 and 1000500 are 500 ms apart.
     */
    private long Timetemp;  // ms
    private float DegreeX;
    private float DegreeY;
    private float Verticality;
    private float PerfusionV;
    /**
     * Not the key in this table, so several frames may carry the same pile UUID; PileName is
     * stored beside it.
     */
    private String UUID;
    /**
     * OffsetX, OffsetY and OffsetZ are floats; OffsetZ sits after Number in both column lists,
     * which has no effect because every lookup is by name.
     */
    private float OffsetX;
    private float OffsetY;
    /**
     * Stored as given; nothing in this class sorts frames by these numbers or by Timetemp.
     */
    private int OrderNumber;
    private int Number;
    private float OffsetZ;
    private String PileName;
    private float HoldingElectric;  // TEXT 列

    /**
     * Builds a new map on each call; with no Id in it, every plain insert of the same object adds
     * another row.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("CurrentX", CurrentX);
        values.put("CurrentY", CurrentY);
        values.put("CurrentH", CurrentH);
        values.put("DrillingDepth", DrillingDepth);
        values.put("IsUp", IsUp);
        values.put("DrillingSpeed", DrillingSpeed);
        values.put("Electric", Electric);
        values.put("Timetemp", Timetemp);
        values.put("DegreeX", DegreeX);
        values.put("DegreeY", DegreeY);
        values.put("Verticality", Verticality);
        values.put("PerfusionV", PerfusionV);
        values.put("UUID", UUID);
        values.put("OffsetX", OffsetX);
        values.put("OffsetY", OffsetY);
        values.put("OrderNumber", OrderNumber);
        values.put("Number", Number);
        values.put("OffsetZ", OffsetZ);
        values.put("PileName", PileName);
        values.put("HoldingElectric", HoldingElectric);
        return values;
    }

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        // Reads only the current row and ignores Id even when the query selects it, since no field
        // holds it; an absent column makes getColumnIndexOrThrow throw IllegalArgumentException
        // after the earlier fields are already set.
        CurrentX = c.getDouble(c.getColumnIndexOrThrow("CurrentX"));
        CurrentY = c.getDouble(c.getColumnIndexOrThrow("CurrentY"));
        CurrentH = c.getFloat(c.getColumnIndexOrThrow("CurrentH"));
        DrillingDepth = c.getFloat(c.getColumnIndexOrThrow("DrillingDepth"));
        IsUp = c.getInt(c.getColumnIndexOrThrow("IsUp"));
        DrillingSpeed = c.getFloat(c.getColumnIndexOrThrow("DrillingSpeed"));
        Electric = c.getFloat(c.getColumnIndexOrThrow("Electric"));
        Timetemp = c.getLong(c.getColumnIndexOrThrow("Timetemp"));
        DegreeX = c.getFloat(c.getColumnIndexOrThrow("DegreeX"));
        DegreeY = c.getFloat(c.getColumnIndexOrThrow("DegreeY"));
        Verticality = c.getFloat(c.getColumnIndexOrThrow("Verticality"));
        PerfusionV = c.getFloat(c.getColumnIndexOrThrow("PerfusionV"));
        UUID = c.getString(c.getColumnIndexOrThrow("UUID"));
        OffsetX = c.getFloat(c.getColumnIndexOrThrow("OffsetX"));
        OffsetY = c.getFloat(c.getColumnIndexOrThrow("OffsetY"));
        OrderNumber = c.getInt(c.getColumnIndexOrThrow("OrderNumber"));
        Number = c.getInt(c.getColumnIndexOrThrow("Number"));
        OffsetZ = c.getFloat(c.getColumnIndexOrThrow("OffsetZ"));
        PileName = c.getString(c.getColumnIndexOrThrow("PileName"));
        HoldingElectric = c.getFloat(c.getColumnIndexOrThrow("HoldingElectric"));
    }

    public double getCurrentX() {
        return CurrentX;
    }

    public void setCurrentX(double currentX) {
        CurrentX = currentX;
    }

    public double getCurrentY() {
        return CurrentY;
    }

    public void setCurrentY(double currentY) {
        CurrentY = currentY;
    }

    public float getCurrentH() {
        return CurrentH;
    }

    public void setCurrentH(float currentH) {
        CurrentH = currentH;
    }

    public float getDrillingDepth() {
        return DrillingDepth;
    }

    public void setDrillingDepth(float drillingDepth) {
        DrillingDepth = drillingDepth;
    }

    public int getIsUp() {
        return IsUp;
    }

    public void setIsUp(int isUp) {
        IsUp = isUp;
    }

    public float getDrillingSpeed() {
        return DrillingSpeed;
    }

    public void setDrillingSpeed(float drillingSpeed) {
        DrillingSpeed = drillingSpeed;
    }

    public float getElectric() {
        return Electric;
    }

    public void setElectric(float electric) {
        Electric = electric;
    }

    public long getTimetemp() {
        return Timetemp;
    }

    public void setTimetemp(long timetemp) {
        Timetemp = timetemp;
    }

    public void setDegreeX(float degreeX) {
        DegreeX = degreeX;
    }

    public void setDegreeY(float degreeY) {
        DegreeY = degreeY;
    }

    public float getVerticality() {
        return Verticality;
    }

    public void setVerticality(float verticality) {
        Verticality = verticality;
    }

    public float getPerfusionV() {
        return PerfusionV;
    }

    public void setPerfusionV(float perfusionV) {
        PerfusionV = perfusionV;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public float getOffsetX() {
        return OffsetX;
    }

    public void setOffsetX(float offsetX) {
        OffsetX = offsetX;
    }

    public float getOffsetY() {
        return OffsetY;
    }

    public void setOffsetY(float offsetY) {
        OffsetY = offsetY;
    }

    public int getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public float getOffsetZ() {
        return OffsetZ;
    }

    public void setOffsetZ(float offsetZ) {
        OffsetZ = offsetZ;
    }

    public String getPileName() {
        return PileName;
    }

    public void setPileName(String pileName) {
        PileName = pileName;
    }

    public float getHoldingElectric() {
        return HoldingElectric;
    }

    public void setHoldingElectric(float holdingElectric) {
        HoldingElectric = holdingElectric;
    }
}
