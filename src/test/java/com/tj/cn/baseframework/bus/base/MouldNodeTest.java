/*
 * End-to-end run of the bus with real SsmNode and MouldNode instances plus a test PROCESS node,
 * with GNSS data replayed from a recorded NMEA file. Each initBoardServer call must register the
 * MOULD component, or unregister and register it again when it already exists. A rebuild keeps the
 * same MouldComponent and its observers, and closing the transport only unregisters it.
 * Notifications may come from other threads, hence the blocking queues and timed polls. Before
 * each test, setUp opens a fresh database in the temporary folder and reloads the configuration.
 */
package com.tj.cn.baseframework.bus.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.mould.CoordTransform;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MouldNodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A blocking queue lets next() wait for notifications produced off the test thread.
     */
    static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** 代替 ProcessNode：记下其他节点的注册 */
    @Node(value = "PROCESS", use = true)
    public static class WaitingNode extends BusNode {
        @Override
        public void notifyOtherNodeRegister(String notifierName, String componentName) {
            events.add("register " + notifierName + "/" + componentName);
        }

        @Override
        public void notifyOtherNodeUnRegister(String notifierName, String componentName) {
            events.add("unregister " + notifierName + "/" + componentName);
        }
    }

    private ConfigUtil config;

    @Before
    public void setUp() {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        config = ConfigUtil.getInstance();
        // The reload makes the singleton's settings come from the new database rather than from an
        // earlier test.
        config.config.load();
        events.clear();
    }

    /**
     * Returns the next event that mentions MOULD and skips all others, or null after five seconds
     * with nothing; a null ends the loop, so a missing event fails the assertion instead of
     * hanging.
     */
    private String next() throws InterruptedException {
        String event;
        do {
            event = events.poll(5, TimeUnit.SECONDS);
        } while (event != null && !event.contains("MOULD"));
        return event;
    }

    @Test
    public void boardServerUpRegistersMouldComponentAndTracksFlow() throws Exception {
        config.setGnssTrans(DeviceTransEnum.File);
        config.setGnssSerial(new File("stubs/data/board.nmea").getAbsolutePath(), 20, 0);
        CanBus bus = new CanBus();
        bus.load(SsmNode.class.getName(), MouldNode.class.getName(), WaitingNode.class.getName());
        MouldNode node = bus.getMould();
        // Before the board server starts, the node holds no component.
        assertNull(node.getMould());

        bus.getSsm().initBoardServer();
        assertEquals("register MOULD/MOULD_COMPONENT", next());
        MouldComponent component = node.getMould();
        // Tracks come from the file replay, so they are queued and polled with a timeout instead
        // of being read directly.
        final BlockingQueue<MouldTrack> tracks = new LinkedBlockingQueue<>();
        component.bindSubject("test", new MouldObserver() {
            @Override
            public void mouldTrackNotify(MouldTrack track) {
                tracks.add(track);
            }
        });
        // 文件回放：30.5N 114.3E，海拔 23.4，RTK 固定
        MouldTrack track = tracks.poll(5, TimeUnit.SECONDS);
        assertNotNull(track);
        assertEquals(4, track.getGpsQualitylnd1());
        // The expected grid position uses a default CoordTransform on the replayed fix, with a
        // tolerance of 10 in each coordinate.
        double[] p = new CoordTransform().toGrid(30.5, 114.3, 23.4);
        assertArrayEquals(p, new double[]{track.getMouldX(), track.getMouldY(), track.getMouldH()}, 10);

        // 板卡重建：先解除再注册，组件和观察者保留
        bus.getSsm().initBoardServer();
        assertEquals("unregister MOULD/MOULD_COMPONENT", next());
        assertEquals("register MOULD/MOULD_COMPONENT", next());
        // A rebuild must keep the same component instance, not create a new one.
        assertSame(component, node.getMould());
        // Tracks from before the rebuild are cleared, so a non-null poll proves the observer bound
        // earlier still receives new tracks.
        tracks.clear();
        assertNotNull(tracks.poll(5, TimeUnit.SECONDS));

        // With the transport set to CLOSE, a re-init must unregister the component without
        // registering it again.
        config.setGnssTrans(DeviceTransEnum.CLOSE);
        bus.getSsm().initBoardServer();
        assertEquals("unregister MOULD/MOULD_COMPONENT", next());
    }
}
