/*
 * Defines an assembler that attaches process-track observers, switches each sensor subscription on
 * or off, nudges simulated depth and current, and refreshes the pump timer.
 */
package com.tj.cn.baseframework.bus.process;

public interface IAssembly {

    /*绑定流水线*/
    void bindProcessTrackObserver(String key,ProcessTrackObserver observer);
    void unBindProcessTrackObserver(String key);
    void bindMouldComponent(boolean isBind);
    void bindDragPump(boolean isBind);
    void bindEncoder(boolean isBind);
    void bindHall(boolean isBind);
    void bindElectric(boolean isBind);
    void adddepth();
    void updeepth();
    void addelectric();
    void upelectric();
    void refershTimeFlow();
}
