/*
 * Describes one piling zone, with its site, mileage bounds, pile length limits, spacing, diameter,
 * design count, type and name, and maps it to and from a table row. getContentValues and
 * fromDdCursor handle the same 15 columns under the field names. The model generates no key of its
 * own, so SiteIntervalId must be set by the caller before a write.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 打桩段（表 PilingZoneModel，主键 SiteIntervalId）
 */
public class PilingZoneModel {

    private String SiteIntervalId;
    private String SiteId;
    /**
     * Mileage bounds are text, unlike PilePointModel's double MileValue, so any numeric comparison
     * needs the caller to parse them.
     */
    private String StartMile;
    private String EndMile;
    /**
     * Length, MinLength and MaxLength are floats stored independently; no ordering between
     * MinLength and MaxLength is enforced here.
     */
    private float Length;
    /**
     * PileType and MakeType are plain int codes passed through unchanged in both directions.
     */
    private int PileType;
    private float MinLength;
    private float MaxLength;
    private float VSpacing;
    private float HSpacing;
    private int MakeType;
    private int PileDiameter;  // mm
    private int DesignNum;
    private int Type;  // PilingZoneTypeEnum.type
    private String PilingZoneName;

    /**
     * SiteIntervalId is included, so the key travels with every write; a null String goes in as
     * SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("SiteIntervalId", SiteIntervalId);
        values.put("SiteId", SiteId);
        values.put("StartMile", StartMile);
        values.put("EndMile", EndMile);
        values.put("Length", Length);
        values.put("PileType", PileType);
        values.put("MinLength", MinLength);
        values.put("MaxLength", MaxLength);
        values.put("VSpacing", VSpacing);
        values.put("HSpacing", HSpacing);
        values.put("MakeType", MakeType);
        values.put("PileDiameter", PileDiameter);
        values.put("DesignNum", DesignNum);
        values.put("Type", Type);
        values.put("PilingZoneName", PilingZoneName);
        return values;
    }

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        // The cursor must sit on a row that selects all 15 columns; an absent one throws
        // IllegalArgumentException partway through, leaving the fields before it overwritten.
        SiteIntervalId = c.getString(c.getColumnIndexOrThrow("SiteIntervalId"));
        SiteId = c.getString(c.getColumnIndexOrThrow("SiteId"));
        StartMile = c.getString(c.getColumnIndexOrThrow("StartMile"));
        EndMile = c.getString(c.getColumnIndexOrThrow("EndMile"));
        Length = c.getFloat(c.getColumnIndexOrThrow("Length"));
        PileType = c.getInt(c.getColumnIndexOrThrow("PileType"));
        MinLength = c.getFloat(c.getColumnIndexOrThrow("MinLength"));
        MaxLength = c.getFloat(c.getColumnIndexOrThrow("MaxLength"));
        VSpacing = c.getFloat(c.getColumnIndexOrThrow("VSpacing"));
        HSpacing = c.getFloat(c.getColumnIndexOrThrow("HSpacing"));
        MakeType = c.getInt(c.getColumnIndexOrThrow("MakeType"));
        PileDiameter = c.getInt(c.getColumnIndexOrThrow("PileDiameter"));
        DesignNum = c.getInt(c.getColumnIndexOrThrow("DesignNum"));
        Type = c.getInt(c.getColumnIndexOrThrow("Type"));
        PilingZoneName = c.getString(c.getColumnIndexOrThrow("PilingZoneName"));
    }

    public String getSiteIntervalId() {
        return SiteIntervalId;
    }

    public void setSiteIntervalId(String siteIntervalId) {
        SiteIntervalId = siteIntervalId;
    }

    public String getSiteId() {
        return SiteId;
    }

    public void setSiteId(String siteId) {
        SiteId = siteId;
    }

    public String getStartMile() {
        return StartMile;
    }

    public void setStartMile(String startMile) {
        StartMile = startMile;
    }

    public String getEndMile() {
        return EndMile;
    }

    public void setEndMile(String endMile) {
        EndMile = endMile;
    }

    public void setLength(float length) {
        Length = length;
    }

    public void setPileType(int pileType) {
        PileType = pileType;
    }

    public void setMinLength(float minLength) {
        MinLength = minLength;
    }

    public float getMaxLength() {
        return MaxLength;
    }

    public void setMaxLength(float maxLength) {
        MaxLength = maxLength;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is needed; without it the
     * parameter would be assigned to itself and the field would stay unchanged. setHSpacing works
     * the same way.
     */
    public void setVSpacing(float VSpacing) {
        this.VSpacing = VSpacing;
    }

    public void setHSpacing(float HSpacing) {
        this.HSpacing = HSpacing;
    }

    public void setMakeType(int makeType) {
        MakeType = makeType;
    }

    public int getPileDiameter() {
        return PileDiameter;
    }

    public void setPileDiameter(int pileDiameter) {
        PileDiameter = pileDiameter;
    }

    public int getDesignNum() {
        return DesignNum;
    }

    public void setDesignNum(int designNum) {
        DesignNum = designNum;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getPilingZoneName() {
        return PilingZoneName;
    }

    public void setPilingZoneName(String pilingZoneName) {
        PilingZoneName = pilingZoneName;
    }
}
