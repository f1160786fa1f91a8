/*
 * Lets BaseDaoImpl turn each cursor row into a new PilingZoneModel, with the model's own
 * fromDdCursor reading the columns.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.po.PilingZoneModel;

public class PilingZoneDaoImpl extends BaseDaoImpl<PilingZoneModel> implements PilingZoneDao {

    @Override
    protected PilingZoneModel fromCursor(Cursor cursor) {
        PilingZoneModel model = new PilingZoneModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
