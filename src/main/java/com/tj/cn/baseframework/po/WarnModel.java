/*
 * Reads an alarm contact's name and phone from a cursor row. Because there are no setters,
 * fromDdCursor is the only way the fields are filled.
 */
package com.tj.cn.baseframework.po;

import android.database.Cursor;

/**
 * 报警联系人（表 WarnModel）
 */
public class WarnModel {

    private String WarnName;
    private String WarnPhone;

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        WarnName = c.getString(c.getColumnIndexOrThrow("WarnName"));
        WarnPhone = c.getString(c.getColumnIndexOrThrow("WarnPhone"));
    }

    public String getWarnName() {
        return WarnName;
    }

    public String getWarnPhone() {
        return WarnPhone;
    }
}
