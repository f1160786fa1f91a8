package com.tj.cn.baseframework.bus.sensor.expand.board;

public interface BoardObserver {
    /** Called for every GGA sentence */
    void notifyFix(BoardFix fix);
}
