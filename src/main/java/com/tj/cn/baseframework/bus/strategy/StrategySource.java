/*
 * Receives rig fixes (track) and display process data (working), passes each one to every bound
 * observer, then in auto mode drives a small state machine over pile, drilled and closed. track,
 * working and setAuto are synchronized on the instance, so fixes from the positioning thread and
 * process data from the pipeline thread never change that state at the same time. Distance is the
 * plane distance between a pile's design X/Y and the rig's X/Y, compared with the configured
 * threshold. The boolean results of openWork and closeWork are not used.
 */
package com.tj.cn.baseframework.bus.strategy;

import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.commonutils.vo.GpsEnum;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手动策略只转发定位和过程数据。自动策略还按 RTK 固定解的钻头位置决定选桩和开始、结束：
 * 钻头进入 ConfigUtil.getDistance()（米）内时选中最近的未完成桩并请求开始（openWork，开始记录）；
 * 过程数据的最大深度过 DRILLED 后实时深度回到 UP 以内（提钻出孔）时请求结束（closeWork）；
 * 没打就离开桩点时也请求结束（深度不足 1 m，界面按未打处理）。结束的桩在钻头离开前不再选中。
 */
public class StrategySource {

    // 算作已钻孔的最大深度（米），与界面“不足 1 m 按未打处理”一致
    private static final float DRILLED = 1f;
    // 算作已提钻出孔的实时深度（米）
    private static final float UP = 0.2f;

    /**
     * Concurrent so the UI can bind or unbind while a callback loop iterates; binding under an
     * existing key replaces the observer.
     */
    private final Map<String, StrategyObserve> observers = new ConcurrentHashMap<>();
    private final IDataSource dataSource;
    /**
     * Read and written only inside the synchronized methods, so it needs no volatile.
     */
    private boolean auto;
    // 自动策略选中并已请求开始的桩
    private PilePointModel pile;
    /**
     * Set once the maximum depth reaches DRILLED for the current pile; cleared only when a new
     * pile is selected or the mode is set.
     */
    private boolean drilled;
    // 刚结束的桩，钻头离开前跳过
    private PilePointModel closed;

    /**
     * Package-private: StrategyNode creates the only instance, sharing its data source.
     */
    StrategySource(IDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void bindObserver(String key, StrategyObserve observe) {
        observers.put(key, observe);
    }

    public void unBindObserver(String key) {
        observers.remove(key);
    }

    synchronized void setAuto(boolean auto) {
        this.auto = auto;
        pile = null;
        closed = null;
        drilled = false;
    }

    /**
     * Observers get every fix, even in manual mode or without a fixed solution; the auto step
     * below runs only afterwards.
     */
    synchronized void track(MouldTrack track) {
        for (StrategyObserve o : observers.values()) {
            o.isHaveWorking(track);
            o.rotaryCar(track.getAngle());
        }
        if (!auto || track.getGpsQualitylnd1() != GpsEnum.Gps1PositionType.RTK_FIXED.getIndex()) {
            return;
        }
        // Read on every fix, so a changed setting applies to the next fix. A non-numeric value
        // makes parseFloat throw, which ends this call after observers were notified.
        float distance = Float.parseFloat(ConfigUtil.getInstance().getDistance());
        // Releasing closed only once the bit is beyond the threshold lets that pile be chosen
        // again after the rig has moved away.
        if (closed != null && distance(closed, track) > distance) {
            closed = null;
        }
        // Example with a threshold of 0.5: selected pile 0.3 m away means keep it and stop; 0.8 m
        // away means close it unfinished and look for another pile in the same pass.
        if (pile != null) {
            if (distance(pile, track) <= distance) {
                return;
            }
            // 没打就离开
            close();
        }
        // Skips finished piles, the just-closed pile (matched by UUID) and piles beyond the
        // threshold; the strict "<" keeps the earlier pile in Row/Sequence order when two are
        // equally near.
        PilePointModel nearest = null;
        for (PilePointModel p : dataSource.getPilesInZone()) {
            if (p.getIsFinish() == PileFinishStateEnum.FINISH.getMode()
                    || (closed != null && closed.getUUID().equals(p.getUUID()))
                    || distance(p, track) > distance) {
                continue;
            }
            if (nearest == null || distance(p, track) < distance(nearest, track)) {
                nearest = p;
            }
        }
        // The pile is held even with no observers bound; each observer gets selected followed by
        // openWork.
        if (nearest != null) {
            pile = nearest;
            drilled = false;
            for (StrategyObserve o : observers.values()) {
                o.selected(pile);
                o.openWork(pile);
            }
        }
    }

    /**
     * Example: a record with drilling depth 1.2 sets drilled; a later record with OffsetZ 0.1 (≤
     * 0.2) closes the pile. With a maximum of only 0.8, drilled stays false and a shallow OffsetZ
     * does not close.
     */
    synchronized void working(PilingProcessModel process) {
        for (StrategyObserve o : observers.values()) {
            o.working(process);
        }
        if (!auto || pile == null) {
            return;
        }
        if (process.getDrillingDepth() >= DRILLED) {
            drilled = true;
        }
        if (drilled && process.getOffsetZ() <= UP) {
            close();
        }
    }

    /**
     * Callers reach this only with pile non-null. drilled is left as is; the next selection resets
     * it.
     */
    private void close() {
        for (StrategyObserve o : observers.values()) {
            o.closeWork(pile);
        }
        closed = pile;
        pile = null;
    }

    /**
     * Horizontal distance only; height plays no part.
     */
    private static double distance(PilePointModel p, MouldTrack track) {
        return Math.hypot(p.getDesignX() - track.getMouldX(), p.getDesignY() - track.getMouldY());
    }
}
