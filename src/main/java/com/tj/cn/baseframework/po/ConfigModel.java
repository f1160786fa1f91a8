/*
 * Holds one named terminal setting with its text value and a long update time, and converts it
 * both ways: to a ContentValues row for writing and from a cursor row for reading.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 终端参数，一个参数一行（表 ConfigModel，主键 Name）
 */
public class ConfigModel {

    private String Name;
    private String Value;
    private long UpdateTime;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public long getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        UpdateTime = updateTime;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("Name", Name);
        values.put("Value", Value);
        values.put("UpdateTime", UpdateTime);
        return values;
    }

    /**
     * The cursor must already sit on a row; getColumnIndexOrThrow throws IllegalArgumentException
     * if the query left out Name, Value or UpdateTime.
     */
    public void fromDdCursor(Cursor cursor) {
        Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        Value = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
        UpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow("UpdateTime"));
    }
}
