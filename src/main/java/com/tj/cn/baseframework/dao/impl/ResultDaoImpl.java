/*
 * Row mapper for BaseDaoImpl that builds a fresh ResultModel per cursor row and lets the model
 * read its own columns.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.ResultDao;
import com.tj.cn.baseframework.po.ResultModel;

public class ResultDaoImpl extends BaseDaoImpl<ResultModel> implements ResultDao {

    @Override
    protected ResultModel fromCursor(Cursor cursor) {
        ResultModel model = new ResultModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
