package com.tj.cn.commonutils.callback;

/**
 * Result dialog: object is the result shown, type 1 = upload, 4 = print.
 */
public interface Result_DialogCallBack {

    void click(Object object, int type);

    void cancel();
}
