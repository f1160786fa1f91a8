/*
 * Receives a node's component register and unregister events after BusNode.bindComponentObserver.
 */
package com.tj.cn.baseframework.bus.base;

/**
 * 节点组件注册/解除注册的观察者。
 */
public interface NodeObserver {

    void componentRegister(String node, String component);

    void componentUnRegister(String node, String component);
}
