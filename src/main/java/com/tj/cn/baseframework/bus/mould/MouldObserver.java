/*
 * Callback through which MouldComponent hands each computed MouldTrack to a bound consumer.
 */
package com.tj.cn.baseframework.bus.mould;

public interface MouldObserver {
    void mouldTrackNotify(MouldTrack track);
}
