/*
 * Access to result rows: a count of matching rows, the matching rows as a list, and an insert
 * under a conflict strategy.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;

import java.util.List;

public interface ResultDao {

    int queryCount(SqlParam param);

    List<ResultModel> queryAll(SqlParam param);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);
}
