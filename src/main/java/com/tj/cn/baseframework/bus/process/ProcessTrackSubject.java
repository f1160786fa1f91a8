/*
 * Keyed fan-out of pipeline data: each call forwards the same model to every registered observer.
 * There is one observer per key, so re-adding a key replaces the old observer. The concurrent map
 * allows adding or removing during a delivery. Iteration is weakly consistent, so such a change
 * may or may not reach the record being delivered.
 */
package com.tj.cn.baseframework.bus.process;

import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 流水线观察者表：按键绑定，每条数据交给每个观察者
 */
public class ProcessTrackSubject {

    private final ConcurrentHashMap<String, ProcessTrackObserver> observers = new ConcurrentHashMap<>();

    public void addObserver(String key, ProcessTrackObserver observer) {
        observers.put(key, observer);
    }

    public void removeObserver(String key) {
        observers.remove(key);
    }

    public void processTrack(PilingProcessModel model) {
        for (ProcessTrackObserver o : observers.values()) {
            o.processTrack(model);
        }
    }

    public void displayTrack(PilingProcessModel model) {
        for (ProcessTrackObserver o : observers.values()) {
            o.displayTrack(model);
        }
    }

    public void warnyTrack(WarnInfoModel model) {
        for (ProcessTrackObserver o : observers.values()) {
            o.warnyTrack(model);
        }
    }
}
