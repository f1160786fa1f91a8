/*
 * Maps cursor rows to PilePointModel for BaseDaoImpl and bulk-inserts a list through the base
 * write helper inside one SQLite transaction.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tj.cn.baseframework.dao.PilePointDao;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;

import java.util.List;

public class PilePointDaoImpl extends BaseDaoImpl<PilePointModel> implements PilePointDao {

    @Override
    protected PilePointModel fromCursor(Cursor cursor) {
        PilePointModel model = new PilePointModel();
        model.fromDdCursor(cursor);
        return model;
    }

    /**
     * 一个事务写入整个列表；null 或空列表不写
     */
    @Override
    public void insertAll(SqlParam param, Strategy strategy, List<PilePointModel> list) {
        if (list == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (PilePointModel model : list) {
                write(db, param.getTable(), strategy, model.getContentValues());
            }
            // Reached only when every write returned without throwing; endTransaction in the
            // finally block then commits, while an exception skips this line and rolls back every
            // row of the call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
