/*
 * Access to piling zones: a callback query, a count of matching rows, an insert under a conflict
 * strategy, and a delete whose outcome goes to the callback.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.DeleteCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;

public interface PilingZoneDao {

    void query(SqlParam param, QueryCallback callback);

    int queryCount(SqlParam param);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);

    void delete(SqlParam param, DeleteCallback callback);
}
