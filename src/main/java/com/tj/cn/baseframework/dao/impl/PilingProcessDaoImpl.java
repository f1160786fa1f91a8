/*
 * Gives BaseDaoImpl its row mapper for process frames: each cursor row becomes a new
 * PilingProcessModel filled by fromDdCursor from that row's columns.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.PilingProcessDao;
import com.tj.cn.baseframework.po.PilingProcessModel;

public class PilingProcessDaoImpl extends BaseDaoImpl<PilingProcessModel> implements PilingProcessDao {

    @Override
    protected PilingProcessModel fromCursor(Cursor cursor) {
        PilingProcessModel model = new PilingProcessModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
