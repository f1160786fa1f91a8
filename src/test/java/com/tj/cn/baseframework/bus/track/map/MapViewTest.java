/*
 * Builds a PileMap inside a MapView and checks that zone loads and kilometre-block loads reach it,
 * that screen coordinates follow the pile extent, and that taps report the pile under the finger
 * or null. The test stores five piles in three zones, sets Z1 as the working zone, and binds the
 * track component's map to the data source it shares with the strategy. It then waits for two
 * data-changed notices before checking order, screen mapping and taps. pile() is static and is
 * also used by StrategyTest.
 */
package com.tj.cn.baseframework.bus.track.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.db.DbComponent;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.track.TrackComponent;
import com.tj.cn.baseframework.bus.track.callback.MapViewCallBack;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.geo.CutToRid;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void open() {
        new BaseDbComponent("DB", tmp.getRoot() + "/db", "cfg.db");
    }

    @After
    public void close() {
        // Clears the zone set during the test, since SysOperator keeps it beyond this instance.
        SysOperator.setSiteIntervalId("");
        DbComponent.getDatabase().close();
    }

    /**
     * Uses the UUID as the pile name, fixes the diameter at 500 and derives the rid from the
     * design coordinates, so piles from this helper can be found by block loads.
     */
    public static PilePointModel pile(String uuid, String zone, int row, int seq, double north, double east) {
        PilePointModel p = new PilePointModel();
        p.setUUID(uuid);
        p.setPileName(uuid);
        p.setSiteIntervalId(zone);
        p.setRow(row);
        p.setSequence(seq);
        p.setDesignX(north);
        p.setDesignY(east);
        p.setPileDiameter(500);
        p.setRid(Long.parseLong(CutToRid.combine2Rid(north, east)));
        return p;
    }

    private static List<String> uuids(List<PilePointModel> piles) {
        List<String> list = new ArrayList<>();
        for (PilePointModel p : piles) {
            list.add(p.getUUID());
        }
        return list;
    }

    @Test
    public void zoneAndRidBlockLoadsReachTheMapAndTapsSelectThePileUnderTheFinger() throws Exception {
        // Inserted as b, a, c, but the assert below expects a, b, c: row 1 seq 1, row 1 seq 2, row
        // 2 seq 1.
        new PilePointDaoImpl().insertAll(new SqlParam.Builder(PilePointModel.class).build(), Strategy.IGNORE, Arrays.asList(
                pile("b", "Z1", 1, 2, 3000010, 500004), pile("a", "Z1", 1, 1, 3000010, 500000),
                pile("c", "Z1", 2, 1, 3000000, 500000), pile("x", "Z2", 3, 1, 3000005, 500002),
                pile("far", "Z3", 1, 1, 3005000, 500000)));

        // MainActivity.bind：地图绑定到策略节点的数据源，载入工作桩区
        SysOperator.setSiteIntervalId("Z1");
        MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
        final List<PilePointModel> taps = new ArrayList<>();
        // Every tap adds one entry, and the entry is null when no pile lies under the finger.
        view.setCallBack(new MapViewCallBack() {
            @Override
            public void selected(PilePointModel element) {
                taps.add(element);
            }
        });
        PileMap map = view.getMap();
        // A 400 by 400 map puts the screen centre at (200, 200).
        map.reSize(new Size(400, 400));
        TrackComponent track = CanBus.Instance().getTrack().getComponent();
        IDataSource source = track.getDataSource();
        assertSame(CanBus.Instance().getStrategy().getDataSource(), source);
        // Counts two dataChanged calls, one per load of Z1, so the await passes only after both
        // have notified.
        final CountDownLatch loaded = new CountDownLatch(2);
        source.addListener("test", new IDataSource.DataListener() {
            @Override
            public void dataChanged(IDataSource s) {
                loaded.countDown();
            }
        });
        track.bindMap(map);
        // 监听者的次序不定：再载入一次，它开始时第一次载入的监听者(地图)都已跑完
        source.asynLoadData("Z1");
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        source.removeListener("test");
        assertEquals(Arrays.asList("a", "b", "c"), uuids(source.getPilesInZone()));

        // 桩点范围中心 (3000005, 500002) 在屏幕中心；北向上、东向右，每米 20 像素
        assertEquals(200 + 2 * 20, map.screenX(500004), 0.01);
        // North 3000010 is 5 m above centre and north is up, so y = 200 − 100 = 100.
        assertEquals(200 - 5 * 20, map.screenY(3000010), 0.01);
        // 5 px is 0.25 m at 20 px per metre, and a tap that far right of and above b still picks
        // b.
        tap(view, map.screenX(500004) + 5, map.screenY(3000010) - 5);
        // The screen centre lies exactly on x, but x is in Z2 and not loaded, so the tap yields
        // null.
        tap(view, 200, 200);
        assertEquals("b", taps.get(0).getUUID());
        assertNull(taps.get(1));

        // rid 区块：只有同一公里格里的桩
        source.loadAllData(false, CutToRid.north2High(3000005), CutToRid.east2Low(500002));
        // north2High(3000005) is 3000 and east2Low(500002) is 500; x shares that block with the Z1
        // piles, while "far" does not.
        assertEquals(Arrays.asList("a", "b", "c", "x"), uuids(source.getPilesInZone()));
        source.loadAllData(false, CutToRid.north2High(3005000), CutToRid.east2Low(500000));
        assertEquals(Arrays.asList("far"), uuids(source.getPilesInZone()));

        // 钻机定位后地图以钻机为中心；null 数据源时不再有桩点
        map.setRig(3005000, 500000, 90);
        // The view is drawn once after the rig is placed and before the next tap.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // With the rig at "far", that pile sits at the screen centre and is chosen.
        tap(view, 200, 200);
        map.setDataSource(null);
        tap(view, 200, 200);
        assertEquals("far", taps.get(2).getUUID());
        assertNull(taps.get(3));
    }

    /**
     * Sends a down and an up at the same instant and place, which the view treats as a tap.
     */
    private static void tap(MapView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
