package com.tj.cn.commonutils.utils.dbhelper.callback;

import android.content.ContentValues;

public abstract class InsertCallback {

    private int count;

    /**
     * 要写入的行；单条插入时 position 为 0
     */
    public abstract ContentValues insertReal(int position);

    /**
     * 已写入的行数（IGNORE 跳过的行不计）
     */
    public int count() {
        return count;
    }

    /**
     * Called by the DAO with the rows it wrote.
     */
    public void addCount(int rows) {
        count += rows;
    }
}
