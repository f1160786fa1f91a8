/*
 * Result callback for registration, each outcome carrying a message.
 */
package com.tj.cn.baseframework.bus.sensor.base.SR;

/**
 * 注册/解除注册的结果回调。
 */
public interface RegistryCallBack {

    void onSuccess(String msg);

    void onError(String msg);
}
