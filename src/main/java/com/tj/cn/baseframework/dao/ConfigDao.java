/*
 * Access to configuration rows: queryAll returns the rows that match the parameters as ConfigModel
 * objects, and insert writes one row under the given conflict strategy and reports through the
 * callback.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.ConfigModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;

import java.util.List;

public interface ConfigDao {

    List<ConfigModel> queryAll(SqlParam param);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);
}
