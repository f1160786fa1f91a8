/*
 * Access to piling process records: query hands matching rows to a callback, queryAll returns them
 * as a list, and insert writes a row under a conflict strategy.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;

import java.util.List;

public interface PilingProcessDao {

    void query(SqlParam param, QueryCallback callback);

    List<PilingProcessModel> queryAll(SqlParam param);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);
}
