/*
 * Holds the login and work-selection fields as strings in a static map, all starting as "".
 * Getters and setters touch only this map. load copies the first SysModel row into it, and
 * saveConfig replaces the table contents with the map. isAutoDownload is kept apart from the map
 * and is not saved here.
 */
package com.tj.cn.baseframework.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tj.cn.baseframework.bus.db.DbComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录信息和当前工作选择（标段、工点、桩区），存于 SysModel 表的唯一一行。
 * 启动时 load() 读入，saveConfig() 写回；未登录时 RandomCode 为空，所有值都不为 null。
 */
public class SysOperator {

    /** 自动下载开关，由 ConfigUtil 的 AutoDownload 参数载入和设置 */
    public static boolean isAutoDownload;

    /**
     * These 16 names are both the map keys and the SysModel columns; load throws
     * IllegalArgumentException if a column is missing from the table.
     */
    private static final String[] COLUMNS = {"RandomCode", "UserName", "BidId", "BidName", "SiteId",
            "SectName", "AreaId", "AreaName", "SiteIntervalId", "TerminalId", "MachineId", "Category",
            "ProductKey", "DeviceName", "DeviceSecret", "ProjectId"};

    /**
     * ConcurrentHashMap rejects null values, which is why set stores "" for null.
     */
    private static final Map<String, String> values = new ConcurrentHashMap<>();

    static {
        // Every key is present before load runs, so get never misses a listed column.
        for (String column : COLUMNS) {
            values.put(column, "");
        }
    }

    private static String get(String column) {
        return values.get(column);
    }

    private static void set(String column, String value) {
        // A SQL NULL read by load also ends up as "".
        values.put(column, value == null ? "" : value);
    }

    /**
     * 从 SysModel 读入，表为空时保持原值
     */
    public static synchronized void load() {
        // The "1" limit reads at most one row.
        Cursor cursor = DbComponent.getDatabase().query("SysModel", null, null, null, null, null, null, "1");
        try {
            // An empty table leaves the current in-memory values untouched.
            if (cursor.moveToFirst()) {
                for (String column : COLUMNS) {
                    set(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
                }
            }
        } finally {
            // Closed even when a column lookup throws.
            cursor.close();
        }
    }

    /**
     * 写回 SysModel，表中只留这一行
     */
    public static synchronized void saveConfig() {
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            // Every column is written, "" for values never set.
            row.put(column, get(column));
        }
        SQLiteDatabase db = DbComponent.getDatabase();
        // Delete and insert share one transaction; an exception before setTransactionSuccessful
        // rolls back and keeps the old row.
        db.beginTransaction();
        try {
            db.delete("SysModel", null, null);
            db.insert("SysModel", null, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 登录随机码，为空表示未登录 */
    public static String getRandomCode() {
        return get("RandomCode");
    }

    /**
     * Setters change memory only; the value is stored when saveConfig runs.
     */
    public static void setRandomCode(String value) {
        set("RandomCode", value);
    }

    public static String getUserName() {
        return get("UserName");
    }

    public static void setUserName(String value) {
        set("UserName", value);
    }

    /** 标段 */
    public static String getBidId() {
        return get("BidId");
    }

    public static void setBidId(String value) {
        set("BidId", value);
    }

    public static String getBidName() {
        return get("BidName");
    }

    public static void setBidName(String value) {
        set("BidName", value);
    }

    /** 标段小区 */
    public static String getAreaId() {
        return get("AreaId");
    }

    public static void setAreaId(String value) {
        set("AreaId", value);
    }

    public static String getAreaName() {
        return get("AreaName");
    }

    public static void setAreaName(String value) {
        set("AreaName", value);
    }

    /** 工点 */
    public static String getSiteId() {
        return get("SiteId");
    }

    public static void setSiteId(String value) {
        set("SiteId", value);
    }

    /** 当前桩区名 */
    public static String getSectName() {
        return get("SectName");
    }

    public static void setSectName(String value) {
        set("SectName", value);
    }

    /** 当前桩区 */
    public static String getSiteIntervalId() {
        return get("SiteIntervalId");
    }

    public static void setSiteIntervalId(String value) {
        set("SiteIntervalId", value);
    }

    /** 桩型，整数文本 */
    public static String getCategory() {
        // Kept as text; callers parse it.
        return get("Category");
    }

    public static void setCategory(String value) {
        set("Category", value);
    }

    public static String getTerminalId() {
        return get("TerminalId");
    }

    public static void setTerminalId(String value) {
        set("TerminalId", value);
    }

    public static String getMachineId() {
        return get("MachineId");
    }

    public static void setMachineId(String value) {
        set("MachineId", value);
    }

    public static String getProjectId() {
        return get("ProjectId");
    }

    public static void setProjectId(String value) {
        set("ProjectId", value);
    }

    /**
     * ProductKey, DeviceName and DeviceSecret have no getters here but are still written by
     * saveConfig.
     */
    public static void setProductKey(String value) {
        set("ProductKey", value);
    }

    public static void setDeviceName(String value) {
        set("DeviceName", value);
    }

    public static void setDeviceSecret(String value) {
        set("DeviceSecret", value);
    }
}
