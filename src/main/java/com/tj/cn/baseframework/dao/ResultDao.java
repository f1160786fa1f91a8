package com.tj.cn.baseframework.dao;

import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;

import java.util.List;

public interface ResultDao {

    int queryCount(SqlParam param);

    List<ResultModel> queryAll(SqlParam param);
}
