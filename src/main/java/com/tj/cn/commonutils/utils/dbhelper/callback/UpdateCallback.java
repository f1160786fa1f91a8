/*
 * Supplies the new column values for rows a DAO update selects.
 */
package com.tj.cn.commonutils.utils.dbhelper.callback;

import android.content.ContentValues;

public interface UpdateCallback {

    /**
     * 选中行的新值；position 为 0
     */
    ContentValues updateReal(int position);
}
