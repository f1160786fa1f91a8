/*
 * Config DAO built on BaseDaoImpl; it adds only the row mapping that turns each cursor row into a
 * ConfigModel.
 */
package com.tj.cn.baseframework.dao.impl;

import android.database.Cursor;

import com.tj.cn.baseframework.dao.ConfigDao;
import com.tj.cn.baseframework.po.ConfigModel;

public class ConfigDaoImpl extends BaseDaoImpl<ConfigModel> implements ConfigDao {

    @Override
    protected ConfigModel fromCursor(Cursor cursor) {
        // A fresh model for each row, so every entry in the list returned by queryAll is a
        // separate object.
        ConfigModel model = new ConfigModel();
        model.fromDdCursor(cursor);
        return model;
    }
}
