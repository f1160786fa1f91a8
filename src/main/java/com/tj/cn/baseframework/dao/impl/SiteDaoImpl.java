/*
 * Converts each cursor row into a new SiteModel through the model's fromDdCursor, for
 * BaseDaoImpl's queries.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.SiteDao;
import com.tj.cn.baseframework.po.SiteModel;

public class SiteDaoImpl extends BaseDaoImpl<SiteModel> implements SiteDao {

    @Override
    protected SiteModel fromCursor(Cursor cursor) {
        SiteModel model = new SiteModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
