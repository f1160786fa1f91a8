/*
 * Operations on design pile points, in both callback style (query with a cursor callback, insert,
 * update, delete) and direct-return style (queryCount, queryAll, insertAll). PileDataSource uses
 * queryAll with a selection and Row, Sequence ordering to fill the map and the strategy.
 */
package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.DeleteCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.UpdateCallback;

import java.util.List;

public interface PilePointDao {

    void query(SqlParam param, QueryCallback callback);

    int queryCount(SqlParam param);

    List<PilePointModel> queryAll(SqlParam param);

    void insert(SqlParam param, Strategy strategy, InsertCallback callback);

    /**
     * Writes the whole list in one call with the given conflict strategy.
     */
    void insertAll(SqlParam param, Strategy strategy, List<PilePointModel> list);

    void update(SqlParam param, UpdateCallback callback);

    void delete(SqlParam param, DeleteCallback callback);
}
