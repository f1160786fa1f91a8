package com.tj.cn.commonutils.utils.dbhelper.callback;

import android.database.Cursor;

public abstract class QueryCallback {

    /**
     * 每行调用一次，游标停在该行
     */
    protected abstract void queryReal(Cursor cursor);

    /**
     * 没有任何行时调用
     */
    protected abstract void queryEmptyReal(String msg);

    /**
     * Called by the DAO with the query's cursor: queryReal for each row in order, or
     * queryEmptyReal once when there is no row.
     */
    public void onQuery(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            queryEmptyReal("查询结果为空");
            return;
        }
        do {
            queryReal(cursor);
        } while (cursor.moveToNext());
    }
}
