/*
 * Result listener for a request: onSuccess receives the response body and onError a message text.
 */
package com.tj.cn.baseframework.bus.sensor.base.socket.http;

/**
 * HTTP 请求结果回调。
 */
public interface HttpCallback {

    void onSuccess(String body);

    void onError(String msg);
}
