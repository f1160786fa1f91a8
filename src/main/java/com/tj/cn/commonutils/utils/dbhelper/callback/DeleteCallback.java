package com.tj.cn.commonutils.utils.dbhelper.callback;

public interface DeleteCallback {

    /**
     * @param success 至少删除了一行
     * @param count   删除的行数
     */
    void deleteReal(boolean success, int count);
}
