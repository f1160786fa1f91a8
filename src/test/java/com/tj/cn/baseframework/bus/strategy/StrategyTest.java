package com.tj.cn.baseframework.bus.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.track.map.MapViewTest;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrategyTest {

    private static final double N = 3000000, E = 500000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private StrategyNode node;

    @Before
    public void open() throws Exception {
        new BaseDbComponent("DB", tmp.getRoot() + "/db", "cfg.db");
        PilePointModel done = MapViewTest.pile("done", "Z1", 1, 1, N + 0.2, E);
        done.setIsFinish(PileFinishStateEnum.FINISH.getMode());
        new PilePointDaoImpl().insertAll(new SqlParam.Builder(PilePointModel.class).build(), Strategy.IGNORE, Arrays.asList(
                done, MapViewTest.pile("a", "Z1", 1, 2, N, E), MapViewTest.pile("c", "Z1", 1, 3, N + 0.6, E),
                MapViewTest.pile("other", "Z2", 1, 1, N + 0.25, E)));
        ConfigUtil.getInstance().setDistance("0.5");
        SysOperator.setSiteIntervalId("Z1");
        // 节点建立时在后台载入工作桩区
        node = new StrategyNode();
        for (int i = 0; i < 500 && node.getDataSource().getPilesInZone().size() < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, node.getDataSource().getPilesInZone().size());
        node.getStrategy().bindObserver("test", new StrategyObserve() {
            @Override
            public void isHaveWorking(MouldTrack track) {
                events.add("track " + track.getMouldX());
            }

            @Override
            public void rotaryCar(double angle) {
            }

            @Override
            public void selected(PilePointModel element) {
                events.add("selected " + element.getUUID());
            }

            @Override
            public boolean openWork(PilePointModel pileModel) {
                return events.add("open " + pileModel.getUUID());
            }

            @Override
            public boolean closeWork(PilePointModel pileModel) {
                return events.add("close " + pileModel.getUUID());
            }

            @Override
            public void working(PilingProcessModel process) {
                events.add("working " + process.getOffsetZ());
            }
        });
    }

    @After
    public void close() {
        SysOperator.setSiteIntervalId("");
        DbComponent.getDatabase().close();
    }

    private void track(double north, int quality) {
        node.getStrategy().track(new MouldTrack(north, E, 0, 90, 0, 0, 0, 0, quality));
    }

    private void row(float maxDepth, float depth) {
        PilingProcessModel row = new PilingProcessModel();
        row.setDrillingDepth(maxDepth);
        row.setOffsetZ(depth);
        node.getStrategy().working(row);
    }

    private List<String> drain() {
        List<String> list = new ArrayList<>(events);
        events.clear();
        return list;
    }

    @Test
    public void manualOnlyForwardsTracksAndRows() {
        node.registeManual();
        track(N, 4);
        row(3, 0.1f);
        assertEquals(Arrays.asList("track " + N, "working 0.1"), drain());
    }

    @Test
    public void autoSelectsNearestUnfinishedPileOnApproachAndClosesAfterDrillingOrPassingBy() {
        node.registerAuto();
        // 接近：5 m、1 m 外不选；非固定解不选；0.25 m 处最近的是已完成桩，选未完成的 a
        track(N - 5, 4);
        track(N - 1, 4);
        track(N - 0.1, 2);
        drain();
        track(N + 0.25, 4);
        assertEquals(Arrays.asList("track " + (N + 0.25), "selected a", "open a"), drain());
        track(N + 0.1, 4);
        row(0.5f, 0.5f);
        row(3, 3);
        row(3, 1);
        assertTrue(drain().indexOf("close a") < 0);
        // 提钻出孔后结束，钻头离开前不再选中 a
        row(3, 0.1f);
        assertEquals(Arrays.asList("working 0.1", "close a"), drain());
        track(N, 4);
        assertEquals(Arrays.asList("track " + N), drain());
        // 经过 c 没有打就离开：开始后又结束
        track(N + 0.6, 4);
        track(N + 2, 4);
        assertEquals(Arrays.asList("track " + (N + 0.6), "selected c", "open c", "track " + (N + 2), "close c"), drain());
    }
}
