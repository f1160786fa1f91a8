/*
 * Access to sites: a query that hands matching rows to a callback, and an insert under a conflict
 * strategy.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.SiteModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;

public interface SiteDao {

    void query(SqlParam param, QueryCallback callback);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);
}
