/*
 * Base for nodes on the software bus. The bus field is set by CanBus.load. registerComponent and
 * unRegisterComponent first notify this node's observers, then ask the bus to notify every other
 * node. Subclasses override the two notifyOtherNode methods to react to other nodes' components.
 */
package com.tj.cn.baseframework.bus.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 总线节点基类。registerComponent 通知本节点的 NodeObserver，再由 CanBus 通知其他每个节点的
 * notifyOtherNodeRegister；unRegisterComponent 同理。
 */
public class BusNode {

    /**
     * A ConcurrentHashMap, so binding or unbinding observers while a notification loop runs does
     * not throw ConcurrentModificationException. Binding the same id again replaces the earlier
     * observer.
     */
    private final ConcurrentHashMap<String, NodeObserver> componentObservers = new ConcurrentHashMap<>();
    /**
     * Package-private so that only CanBus.load can set it. It stays null for a node created
     * outside load, and such a node only notifies its own observers.
     */
    CanBus bus;

    /**
     * 本节点所在的总线
     */
    protected CanBus getBus() {
        return bus;
    }

    public void bindComponentObserver(String id, NodeObserver observer) {
        componentObservers.put(id, observer);
    }

    public void unBindComponentObserver(String id) {
        componentObservers.remove(id);
    }

    protected void registerComponent(String nodeName, String componentName) {
        for (NodeObserver o : componentObservers.values()) {
            o.componentRegister(nodeName, componentName);
        }
        // Local observers are notified before the other nodes.
        if (bus != null) {
            bus.notifyRegister(this, nodeName, componentName);
        }
    }

    protected void unRegisterComponent(String nodeName, String componentName) {
        for (NodeObserver o : componentObservers.values()) {
            o.componentUnRegister(nodeName, componentName);
        }
        if (bus != null) {
            bus.notifyUnRegister(this, nodeName, componentName);
        }
    }

    /**
     * 其他节点注册了组件
     */
    public void notifyOtherNodeRegister(String notifierName, String componentName) {
    }

    /**
     * 其他节点解除了组件
     */
    public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
    }
}
