/*
 * Holds one row of the SiteModel table as nine string fields and converts it both ways.
 * getContentValues builds the values for a write, and fromDdCursor fills the fields from the row a
 * cursor stands on. Both use the field names as column names, so a model written and read back
 * keeps its values.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 工点（表 SiteModel，主键 AreaId+SiteId）。DbName 存标段名，不是数据库文件
 */
public class SiteModel {

    private String DbName;
    private String ZoneCode;
    private String AreaName;
    private String SiteCode;
    private String SiteStartMile;
    private String SiteEndMile;
    private String SiteCenterMile;
    private String AreaId;
    private String SiteId;

    /**
     * Every field is put, nulls included, so an unset field is written as a NULL column rather
     * than left out of the write.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("DbName", DbName);
        values.put("ZoneCode", ZoneCode);
        values.put("AreaName", AreaName);
        values.put("SiteCode", SiteCode);
        values.put("SiteStartMile", SiteStartMile);
        values.put("SiteEndMile", SiteEndMile);
        values.put("SiteCenterMile", SiteCenterMile);
        values.put("AreaId", AreaId);
        values.put("SiteId", SiteId);
        return values;
    }

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        // getColumnIndexOrThrow throws if a column is missing, so the query must select all nine
        // columns. The cursor must already be on a row, as it is inside QueryCallback.queryReal.
        DbName = c.getString(c.getColumnIndexOrThrow("DbName"));
        ZoneCode = c.getString(c.getColumnIndexOrThrow("ZoneCode"));
        AreaName = c.getString(c.getColumnIndexOrThrow("AreaName"));
        SiteCode = c.getString(c.getColumnIndexOrThrow("SiteCode"));
        SiteStartMile = c.getString(c.getColumnIndexOrThrow("SiteStartMile"));
        SiteEndMile = c.getString(c.getColumnIndexOrThrow("SiteEndMile"));
        SiteCenterMile = c.getString(c.getColumnIndexOrThrow("SiteCenterMile"));
        AreaId = c.getString(c.getColumnIndexOrThrow("AreaId"));
        SiteId = c.getString(c.getColumnIndexOrThrow("SiteId"));
    }

    public String getDbName() {
        return DbName;
    }

    public void setDbName(String dbName) {
        DbName = dbName;
    }

    /**
     * ZoneCode has no getter; once set, it leaves the object only through getContentValues.
     */
    public void setZoneCode(String zoneCode) {
        ZoneCode = zoneCode;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getSiteCode() {
        return SiteCode;
    }

    public void setSiteCode(String siteCode) {
        SiteCode = siteCode;
    }

    public String getSiteStartMile() {
        return SiteStartMile;
    }

    public void setSiteStartMile(String siteStartMile) {
        SiteStartMile = siteStartMile;
    }

    public String getSiteEndMile() {
        return SiteEndMile;
    }

    public void setSiteEndMile(String siteEndMile) {
        SiteEndMile = siteEndMile;
    }

    /**
     * Like ZoneCode, SiteCenterMile has no getter and is read back only through getContentValues.
     */
    public void setSiteCenterMile(String siteCenterMile) {
        SiteCenterMile = siteCenterMile;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getSiteId() {
        return SiteId;
    }

    public void setSiteId(String siteId) {
        SiteId = siteId;
    }
}
