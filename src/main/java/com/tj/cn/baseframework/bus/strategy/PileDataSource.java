/*
 * Loads design pile points from the database into a list that readers take without locking, then
 * calls every registered listener on the thread that ran the load. Background loads go through one
 * executor shared by all instances, so they run one at a time in the order they were queued.
 * loadAllData with isAsyn false runs on the caller's thread instead and is not queued behind them,
 * so the list reflects whichever load finished last.
 */
package com.tj.cn.baseframework.bus.strategy;

import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.geo.CutToRid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从数据库载入桩点。载入按调用顺序在一个后台线程上进行，后一次的结果覆盖前一次。
 */
public class PileDataSource implements IDataSource {

    /**
     * Static, so every PileDataSource queues on this one worker thread and loads never overlap one
     * another.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /**
     * Replaced as a whole by load and never modified here; volatile so a reader on another thread
     * sees the new list once it is assigned. Empty until the first load finishes.
     */
    private volatile List<PilePointModel> piles = new ArrayList<>();
    /**
     * Concurrent so listeners can be added or removed while load iterates them; adding under an
     * existing key replaces the earlier listener.
     */
    private final Map<String, DataListener> listeners = new ConcurrentHashMap<>();

    @Override
    public List<PilePointModel> getPilesInZone() {
        // Returns the list object itself, not a copy.
        return piles;
    }

    @Override
    public void asynLoadData(final String siteIntervalId) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                load("SiteIntervalId = ?", siteIntervalId);
            }
        });
    }

    @Override
    public void loadAllData(boolean isAsyn, int high, int low) {
        // 区块左下角的坐标得到同一个 rid
        final String rid = CutToRid.combine2Rid((double) high * CutToRid.BLOCK, (double) low * CutToRid.BLOCK);
        if (!isAsyn) {
            load("Rid = ?", rid);
            return;
        }
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                load("Rid = ?", rid);
            }
        });
    }

    /**
     * The query filters on the single selection argument and sorts by Row then Sequence. The list
     * is assigned before any listener runs, so a listener calling getPilesInZone already sees the
     * new rows; an empty result still replaces the list and notifies.
     */
    private void load(String selection, String arg) {
        SqlParam param = new SqlParam.Builder(PilePointModel.class)
                .selection(selection, new String[]{arg})
                .orderBy("Row, Sequence").build();
        // A new DAO per load; the query runs synchronously on the current thread.
        piles = new PilePointDaoImpl().queryAll(param);
        for (DataListener listener : listeners.values()) {
            listener.dataChanged(this);
        }
    }

    @Override
    public void addListener(String key, DataListener listener) {
        listeners.put(key, listener);
    }

    @Override
    public void removeListener(String key) {
        listeners.remove(key);
    }
}
