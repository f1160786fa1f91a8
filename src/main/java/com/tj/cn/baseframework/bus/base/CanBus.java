/*
 * Builds the single bus. Instance() creates it on first call and loads the node classes named in
 * NODES, in that order. Each node is stored under its @Node value, and the getSsm/getMould-style
 * getters look nodes up by those names. A node that registers a component reaches every other node
 * through notifyRegister.
 */
package com.tj.cn.baseframework.bus.base;

import com.tj.cn.baseframework.bus.iot.IotNode;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.process.ProcessNode;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.strategy.StrategyNode;
import com.tj.cn.baseframework.bus.track.TrackNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 软件总线：按 NODES 中的类名创建带 @Node(use = true) 的节点，以节点名登记。
 * 尚不存在的类跳过，新节点类放到对应包里即可接入。
 */
public class CanBus {

    /**
     * Loading follows this order, which is also the order in which notifyRegister visits the
     * nodes.
     */
    private static final String[] NODES = {
            "com.tj.cn.baseframework.bus.sensor.SsmNode",
            "com.tj.cn.baseframework.bus.mould.MouldNode",
            "com.tj.cn.baseframework.bus.track.TrackNode",
            "com.tj.cn.baseframework.bus.strategy.StrategyNode",
            "com.tj.cn.baseframework.bus.process.ProcessNode",
            "com.tj.cn.baseframework.bus.iot.IotNode"};

    private static CanBus instance;

    /**
     * The map keeps insertion order. If two classes share a node name, the later instance replaces
     * the earlier one but keeps its position.
     */
    private final Map<String, BusNode> nodes = new LinkedHashMap<>();

    public static synchronized CanBus Instance() {
        if (instance == null) {
            // 先赋值，节点构造时再调 Instance() 不会重复创建
            instance = new CanBus();
            // A node constructor that calls Instance() on the same thread gets this instance with
            // only the nodes loaded before it.
            instance.load(NODES);
        }
        return instance;
    }

    CanBus() {
    }

    void load(String... classNames) {
        for (String name : classNames) {
            Class<?> clazz;
            try {
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Node node = clazz.getAnnotation(Node.class);
            // The annotation is read at run time, which needs the RUNTIME retention on Node.
            // Classes without @Node or with use = false are skipped silently.
            if (node == null || !node.use()) {
                continue;
            }
            try {
                // Needs an accessible no-argument constructor. Failing that, or a failing
                // constructor, ends loading with a RuntimeException carrying the class name.
                BusNode busNode = (BusNode) clazz.newInstance();
                busNode.bus = this;
                nodes.put(node.value(), busNode);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(name, e);
            }
        }
    }

    /**
     * 按节点名取节点，没有时为 null
     */
    public BusNode getNode(String name) {
        return nodes.get(name);
    }

    public SsmNode getSsm() {
        // Throws ClassCastException if the node stored under "SSM" is not an SsmNode; returns null
        // if no node by that name was loaded.
        return (SsmNode) nodes.get("SSM");
    }

    public MouldNode getMould() {
        return (MouldNode) nodes.get("MOULD");
    }

    public ProcessNode getProcess() {
        return (ProcessNode) nodes.get("PROCESS");
    }

    public IotNode getIot() {
        return (IotNode) nodes.get("IOT");
    }

    public TrackNode getTrack() {
        return (TrackNode) getNode("TRACK");
    }

    public StrategyNode getStrategy() {
        return (StrategyNode) getNode("STRATEGY");
    }

    void notifyRegister(BusNode from, String nodeName, String componentName) {
        for (BusNode node : nodes.values()) {
            // The sender is skipped by identity, so it never gets its own registration back
            // through this path.
            if (node != from) {
                node.notifyOtherNodeRegister(nodeName, componentName);
            }
        }
    }

    void notifyUnRegister(BusNode from, String nodeName, String componentName) {
        for (BusNode node : nodes.values()) {
            if (node != from) {
                node.notifyOtherNodeUnRegister(nodeName, componentName);
            }
        }
    }
}
