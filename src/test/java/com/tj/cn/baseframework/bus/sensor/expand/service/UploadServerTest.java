/*
 * Exercises the HTTP upload server against a stub platform server that serves stub data, through
 * an SsmNode set up for each test. Most calls answer asynchronously, so call() wraps each request
 * in an HttpCallback and blocks until it reports back. Tests cover login, site, zone and pile
 * queries with paging, device config sync, the rid pile download that answers on the caller's
 * thread, and a file upload, share and download round trip.
 */
package com.tj.cn.baseframework.bus.sensor.expand.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.bean.RespLotDownSiteBySectBean;
import com.tj.cn.baseframework.bean.RespLotIntervalSiteBean;
import com.tj.cn.baseframework.bean.RespLotPileBean;
import com.tj.cn.baseframework.bean.RespPile4RidBean;
import com.tj.cn.baseframework.bus.db.BaseDbComponent;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.po.FileInfo;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.geo.CutToRid;
import com.tj.cn.commonutils.vo.DeviceTransEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Gson gson = new Gson();
    private PlatformServer platform;
    private SsmNode ssm;
    private UploadServer api;

    @Before
    public void setUp() throws Exception {
        new BaseDbComponent("BASE", tmp.getRoot().getPath(), "base.db");
        ConfigUtil config = ConfigUtil.getInstance();
        config.config.load();
        // Port 0 picks a free port; the upload config points at it before initUploadServer creates
        // the server.
        platform = PlatformServer.start(0, "stubs/data/platform.json");
        config.setUploadSerial("127.0.0.1", platform.getPort());
        config.setUploadTrans(DeviceTransEnum.HTTP);
        ssm = new SsmNode();
        ssm.initUploadServer();
        api = (UploadServer) ssm.get("SSM_UPLOAD");
    }

    @After
    public void tearDown() throws Exception {
        platform.stop();
        // Closing the transport and re-running init removes the server from the node.
        ConfigUtil.getInstance().setUploadTrans(DeviceTransEnum.CLOSE);
        ssm.initUploadServer();
    }

    /** 等工作线程回调：成功返回应答，失败抛出错误文本 */
    private String call(Consumer<HttpCallback> request) throws Exception {
        // A success is queued as a one-element array and an error as {null, message}, so a null
        // first element tells the two apart.
        BlockingQueue<String[]> reply = new LinkedBlockingQueue<>();
        request.accept(new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                reply.add(new String[]{body});
            }

            @Override
            public void onError(String msg) {
                reply.add(new String[]{null, msg});
            }
        });
        // Null after 10 s means neither callback ran, which is reported as "timeout".
        String[] r = reply.poll(10, TimeUnit.SECONDS);
        if (r == null || r[0] == null) {
            throw new AssertionError(r == null ? "timeout" : r[1]);
        }
        return r[0];
    }

    @Test
    public void loginGivesSessionOrRefusal() throws Exception {
        JsonObject ok = JsonParser.parseString(call(cb -> api.Login("admin", "123456", cb))).getAsJsonObject();
        assertEquals(200, ok.get("code").getAsInt());
        JsonObject session = ok.getAsJsonObject("data");
        assertEquals("admin", session.get("UserName").getAsString());
        assertEquals(32, session.get("RandomCode").getAsString().length());
        assertEquals("101", session.get("BidId").getAsString());
        // parseInt throws if Category or MachineId is not a whole number, which fails the test.
        Integer.parseInt(session.get("Category").getAsString());
        Integer.parseInt(session.get("MachineId").getAsString());

        // A wrong password still arrives through onSuccess; the refusal is the 401 code in the
        // body.
        JsonObject refused = JsonParser.parseString(call(cb -> api.Login("admin", "12345", cb))).getAsJsonObject();
        assertEquals(401, refused.get("code").getAsInt());
        assertEquals("用户名或密码错误", refused.get("msg").getAsString());
    }

    @Test
    public void sitesZonesAndPilesFollowTheIds() throws Exception {
        RespLotDownSiteBySectBean sites = gson.fromJson(call(cb -> api.Worksite("101", "11", "1", cb)), RespLotDownSiteBySectBean.class);
        assertEquals(200, sites.getCode());
        assertEquals(1, sites.getRows().size());
        assertEquals("1001", sites.getRows().get(0).getWorksiteId());
        assertEquals("一标段", sites.getRows().get(0).getBidName());
        assertEquals("12+300.0", sites.getRows().get(0).getStartMile());

        RespLotIntervalSiteBean zones = gson.fromJson(call(cb -> api.Pilearea("1001", "101", "11", cb)), RespLotIntervalSiteBean.class);
        assertEquals(200, zones.getCode());
        assertEquals(2, zones.getRows().size());
        assertEquals("5001", zones.getRows().get(0).getPileareaId());
        assertEquals(12, zones.getRows().get(0).getDesignNum());
        assertEquals(5, zones.getRows().get(0).getIntervalLength(), 1e-9);

        // Page 0 with size 5000 returns all 12 piles in one page.
        RespLotPileBean all = gson.fromJson(call(cb -> api.Pilesite("101", "11", "1001", "5001", 0, 5000, cb)), RespLotPileBean.class);
        assertEquals(200, all.getCode());
        assertEquals(12, all.getTotal());
        assertEquals(12, all.getRows().size());
        RespLotPileBean.RowsBean second = all.getRows().get(4);
        assertEquals(2, Integer.parseInt(second.getRowNo()));
        assertEquals(1, Integer.parseInt(second.getSequenceNo()));
        // A mile value such as "12+341.8" reads as 12341.8 once the plus sign is removed.
        assertEquals(12341.8f, Float.parseFloat(second.getMileValue().replace("+", "")), 1e-3);

        // Pages are zero-based: page 1 of size 5 starts at the sixth pile, index 5 of the full
        // list.
        RespLotPileBean page = gson.fromJson(call(cb -> api.Pilesite("101", "11", "1001", "5001", 1, 5, cb)), RespLotPileBean.class);
        assertEquals(12, page.getTotal());
        assertEquals(5, page.getRows().size());
        assertEquals(all.getRows().get(5).getUuid(), page.getRows().get(0).getUuid());

        JsonObject sync = JsonParser.parseString(call(cb -> api.syncDeviceConfig("515", "23", "0", "2024-05-01 08:00:00",
                "[{\"Name\":\"AutoCar\",\"Value\":\"true\"},{\"Name\":\"Distance\",\"Value\":\"0.5\"}]", cb))).getAsJsonObject();
        assertEquals(200, sync.get("code").getAsInt());
        // The sync answers with the number of config entries sent, here the two in the JSON array.
        assertEquals(2, sync.get("data").getAsInt());
    }

    @Test
    public void ridPilesArriveBeforeTheCallReturns() throws Exception {
        // 钻机在 30.5N 114.3E 附近，高斯投影(中央子午线 114°)约 X 3375580 北、Y 528800 东
        String rid = CutToRid.combine2Rid(3375580.0, 528799.7);
        Thread caller = Thread.currentThread();
        // A plain array is enough because the callback must run on this thread before DownRidPiles
        // returns, as the assertSame checks.
        String[] got = new String[2];
        HttpCallback cb = new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                assertSame(caller, Thread.currentThread());
                got[0] = body;
            }

            @Override
            public void onError(String msg) {
                got[1] = msg;
            }
        };
        api.DownRidPiles(rid, cb);
        RespPile4RidBean bean = gson.fromJson(got[0], RespPile4RidBean.class);
        assertEquals("0", bean.getResultcode());
        assertEquals(1, bean.getData().size());
        assertEquals("5001", bean.getData().get(0).getSiteIntervalId());
        List<PilePointModel> piles = bean.getData().get(0).getList();
        assertEquals(12, piles.size());
        // Every pile's design coordinates map back to the requested rid, and each pile belongs to
        // zone 5001.
        for (PilePointModel p : piles) {
            assertEquals(rid, CutToRid.combine2Rid(p.getDesignX(), p.getDesignY()));
            assertEquals("5001", p.getSiteIntervalId());
        }

        platform.stop();
        api.DownRidPiles(rid, cb);
        // With the platform stopped, the connection error reaches onError, its text starting with
        // the exception class name.
        assertTrue(got[1], got[1].startsWith("java.net.ConnectException"));
    }

    @Test
    public void sharedFileComesBackByCode() throws Exception {
        File file = tmp.newFile("桩记录.txt");
        // The content mixes non-ASCII text, a NUL and the character U+00FF, so the download must
        // match every byte of it.
        byte[] content = "桩号 1-1\r\n深度 12.0\r\n\0\377".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);

        // Uploading gives a file code, saveCode turns the uploaded file into a share code, and
        // share() lists the files behind that code.
        FileInfo uploaded = FileInfo.parseJson(call(cb -> api.shareFile("1", "1", "day", Collections.singletonList(file), cb)));
        assertEquals(200, uploaded.getCode());
        FileInfo shared = FileInfo.parseJson(call(cb -> api.saveCode(Collections.singletonList(uploaded), cb)));
        assertEquals(200, shared.getCode());

        JsonArray items = JsonParser.parseString(call(cb -> api.share(shared.getData().getCode(), cb)))
                .getAsJsonObject().getAsJsonArray("data");
        assertEquals(1, items.size());
        JsonObject item = items.get(0).getAsJsonObject();
        assertEquals("桩记录.txt", item.get("name").getAsString());
        assertEquals(uploaded.getData().getCode(), item.get("code").getAsString());
        try (InputStream in = new URL(item.get("path").getAsString()).openStream()) {
            // The buffer is one byte longer than the content, so any extra bytes in the download
            // would show as a larger count.
            byte[] back = new byte[content.length + 1];
            int n = 0;
            for (int r; (r = in.read(back, n, back.length - n)) > 0; ) {
                n += r;
            }
            assertEquals(content.length, n);
            assertArrayEquals(content, Arrays.copyOf(back, n));
        }
    }
}
