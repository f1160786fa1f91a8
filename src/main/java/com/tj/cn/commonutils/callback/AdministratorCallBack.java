package com.tj.cn.commonutils.callback;

/**
 * Entry picked in the administrator dialog (positions 1..3).
 */
public interface AdministratorCallBack {

    void onItemClick(int position);
}
