/*
 * Exercises how CanBus loads @Node-annotated BusNode classes by name and the order in which a
 * component registration is reported. load gets a class name that does not exist and a node marked
 * use = false; it must get past both, and the unused node must not be retrievable. A registration
 * on MOULD must reach the bound observer first and then the PROCESS node, and MOULD must not be
 * told of its own registration. Every callback records into one shared static list.
 */
package com.tj.cn.baseframework.bus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CanBusTest {

    /**
     * The list is static because the bus, not the test, creates the nested node instances, so they
     * have no other way to reach it.
     */
    static final List<String> events = new ArrayList<>();

    @Node(value = "PROCESS", use = true)
    public static class WaitingNode extends BusNode {
        @Override
        public void notifyOtherNodeRegister(String notifierName, String componentName) {
            events.add("process saw register " + notifierName + "/" + componentName);
        }

        @Override
        public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
            events.add("process saw unregister " + notifierName + "/" + componentName);
        }
    }

    @Node(value = "MOULD", use = true)
    public static class MouldingNode extends BusNode {
        /**
         * Registers or unregisters the MOULD component from inside the node, which is what
         * triggers the notifications under test.
         */
        void up(boolean up) {
            if (up) {
                registerComponent("MOULD", "MOULD_COMPONENT");
            } else {
                unRegisterComponent("MOULD", "MOULD_COMPONENT");
            }
        }

        @Override
        public void notifyOtherNodeRegister(String notifierName, String componentName) {
            // If this entry ever appeared, the node would have been notified of its own
            // registration; the expected list leaves it out.
            events.add("mould saw itself");
        }
    }

    @Node(value = "OFF", use = false)
    public static class UnusedNode extends BusNode {
    }

    @Test
    public void registrationReachesObserversAndOtherNodes() {
        CanBus bus = new CanBus();
        bus.load(WaitingNode.class.getName(), "com.tj.cn.baseframework.bus.missing.NoNode",
                MouldingNode.class.getName(), UnusedNode.class.getName());
        assertNull(bus.getNode("OFF"));
        MouldingNode mould = (MouldingNode) bus.getNode("MOULD");
        mould.bindComponentObserver("ui", new NodeObserver() {
            @Override
            public void componentRegister(String node, String component) {
                events.add("ui register " + node + "/" + component);
            }

            @Override
            public void componentUnRegister(String node, String component) {
                events.add("ui unregister " + node + "/" + component);
            }
        });
        // Cleared after load and observer binding, so only events from the two up calls are
        // compared.
        events.clear();
        mould.up(true);
        mould.up(false);
        // Observer before other node, register before unregister: both orders are fixed by this
        // list.
        assertEquals(Arrays.asList("ui register MOULD/MOULD_COMPONENT", "process saw register MOULD/MOULD_COMPONENT",
                "ui unregister MOULD/MOULD_COMPONENT", "process saw unregister MOULD/MOULD_COMPONENT"), events);

        // 单例按固定类名创建节点，SSM 节点已存在
        assertNotNull(CanBus.Instance().getSsm());
    }
}
