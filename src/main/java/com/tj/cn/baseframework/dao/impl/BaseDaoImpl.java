package com.tj.cn.baseframework.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.DeleteCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO calls on the database DbComponent opened last. Every call runs on the caller's thread, and
 * its callback has run when the call returns.
 */
public abstract class BaseDaoImpl<T> {

    /**
     * 游标当前行转成 model
     */
    protected abstract T fromCursor(Cursor cursor);

    protected SQLiteDatabase db() {
        return DbComponent.getDatabase();
    }

    private Cursor cursor(SqlParam param) {
        return db().query(param.getTable(), null, param.getSelection(), param.getSelectionArgs(),
                null, null, param.getOrderBy(), param.getLimit());
    }

    public void query(SqlParam param, QueryCallback callback) {
        Cursor cursor = cursor(param);
        try {
            callback.onQuery(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * 符合条件的行数（不计 limit）
     */
    public int queryCount(SqlParam param) {
        return (int) DatabaseUtils.queryNumEntries(db(), param.getTable(), param.getSelection(),
                param.getSelectionArgs());
    }

    public List<T> queryAll(SqlParam param) {
        List<T> list = new ArrayList<>();
        Cursor cursor = cursor(param);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Writes insertReal(0). The conflict on the primary key follows the strategy; with REPLACE and
     * a selection, the rows the selection matches are removed first, so the new row replaces them.
     */
    public void insert(SqlParam param, Strategy strategy, InsertCallback callback) {
        SQLiteDatabase db = db();
        int rows;
        db.beginTransaction();
        try {
            if (strategy == Strategy.REPLACE && param.getSelection() != null) {
                db.delete(param.getTable(), param.getSelection(), param.getSelectionArgs());
            }
            rows = write(db, param.getTable(), strategy, callback.insertReal(0));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        callback.addCount(rows);
    }

    /**
     * @return 1 when the row was written, 0 when IGNORE kept the existing row
     */
    protected static int write(SQLiteDatabase db, String table, Strategy strategy, ContentValues values) {
        int conflict = strategy == Strategy.IGNORE ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_REPLACE;
        return db.insertWithOnConflict(table, null, values, conflict) == -1 ? 0 : 1;
    }

    public void update(SqlParam param, UpdateCallback callback) {
        db().update(param.getTable(), callback.updateReal(0), param.getSelection(), param.getSelectionArgs());
    }

    /**
     * The callback may be null. deleteReal gets (at least one row deleted, rows deleted).
     */
    public void delete(SqlParam param, DeleteCallback callback) {
        int rows = db().delete(param.getTable(), param.getSelection(), param.getSelectionArgs());
        if (callback != null) {
            callback.deleteReal(rows > 0, rows);
        }
    }
}
