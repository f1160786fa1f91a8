package com.tj.cn.commonutils.callback;

/**
 * Confirm / cancel of a tip dialog.
 */
public interface DialogCallBack {

    void click(Object object);

    void cancel();
}
