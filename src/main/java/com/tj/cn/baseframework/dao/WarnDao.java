/*
 * Read-only access to warnings through a query that hands matching rows to a callback.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;

public interface WarnDao {

    void query(SqlParam param, QueryCallback callback);
}
