/*
 * Supplies BaseDaoImpl with a mapper that creates one WarnModel per cursor row and fills it
 * through fromDdCursor.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.WarnDao;
import com.tj.cn.baseframework.po.WarnModel;

public class WarnDaoImpl extends BaseDaoImpl<WarnModel> implements WarnDao {

    @Override
    protected WarnModel fromCursor(Cursor cursor) {
        WarnModel model = new WarnModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
