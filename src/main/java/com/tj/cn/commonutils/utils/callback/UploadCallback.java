package com.tj.cn.commonutils.utils.callback;

/**
 * Outcome of an upload.
 */
public interface UploadCallback {

    void success(Object object);

    void failed(Object object);
}
