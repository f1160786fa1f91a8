/*
 * Checks CoordTransform's chain from latitude, longitude and ellipsoidal height to grid x (along
 * the meridian), y (easting) and height against values worked out separately. The references are a
 * meridian arc found by numerical integration, a published projection example, hand-traced seven-
 * and four-parameter cases, height fitting, and a small height grid written by the test. The
 * second test builds point pairs from a known transform and checks that planeParams and
 * sevenParams return parameters that reproduce them, or null when given too few pairs.
 */
package com.tj.cn.baseframework.bus.mould;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tj.cn.baseframework.po.CoordPointModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ZHD.Coordlib.Grid.ZHDBINHead;

public class CoordTransformTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** WGS-84 子午线弧长，Simpson 数值积分 */
    private static double meridianArc(double lat) {
        // e2 is derived from the inverse flattening, and b is the latitude in radians.
        double e2 = CoordTransform.e2(CoordTransform.WGS84_INVF), b = Math.toRadians(lat), s = 0;
        // Simpson's rule needs an even count: endpoints get weight 1, odd indices 4 and even
        // interior indices 2.
        int n = 1000;
        for (int i = 0; i <= n; i++) {
            // m is the meridional radius of curvature, a(1 − e²)/(1 − e² sin²φ)^1.5, at φ = b·i/n.
            double p = Math.sin(b * i / n), m = CoordTransform.WGS84_A * (1 - e2) / Math.pow(1 - e2 * p * p, 1.5);
            s += m * (i == 0 || i == n ? 1 : i % 2 == 1 ? 4 : 2);
        }
        // Weighted sum times step b/n, divided by 3.
        return s * b / n / 3;
    }

    @Test
    public void projectionThenParametersOnKnownPoints() throws Exception {
        CoordTransform t = new CoordTransform();
        // 默认：WGS-84，3° 带(114)，东偏 500000：中央子午线上 y 为东偏，x 为子午线弧长
        assertArrayEquals(new double[]{meridianArc(30), 500000, 12}, t.toGrid(30, 114, 12), 1e-3);
        // 112.4 度在 111 带
        CoordTransform z = new CoordTransform();
        // The default transform must project 112.4° the same way as one fixed to 111°, because
        // 112.4 is 1.4° from 111 and 1.6° from 114, so the zone is picked by longitude.
        z.meridian = 111;
        assertArrayEquals(z.toGrid(30, 112.4, 0), t.toGrid(30, 112.4, 0), 1e-9);
        double[] off = t.toGrid(30.5, 115.3, 0);
        // 115.3 falls in the 114 zone (1.3° away, against 1.7° from 117), so unprojecting with 114
        // must return the input, in radians, to within 1e-8 degrees.
        double[] back = t.unproject(off[0], off[1], 114);
        assertEquals(30.5, Math.toDegrees(back[0]), 1e-8);
        assertEquals(115.3, Math.toDegrees(back[1]), 1e-8);

        // Snyder 例题：Clarke 1866，k0 0.9996，中央子午线 75°W，40°30'N 73°30'W -> x 4484124.4，y 127106.5
        CoordTransform s = new CoordTransform();
        s.a = 6378206.4;
        s.invF = 294.9786982;
        s.meridian = -75;
        s.scale = 0.9996;
        // With zero false easting, y is the raw offset west of the −75° meridian.
        s.falseEasting = 0;
        // project takes radians and an explicit central meridian and returns {x, y}.
        double[] g = s.project(Math.toRadians(40.5), Math.toRadians(-73.5), -75);
        assertArrayEquals(new double[]{4484124.4, 127106.5}, g, 0.1);
        // 投影面高程 6378.2064 m：尺度放大 1/1000
        s.projHeight = 6378.2064;
        // 6378.2064 is a/1000 for this ellipsoid (6378206.4 / 1000), so the factor (a + h)/a is
        // 1.001 and y grows by that factor.
        assertEquals(127106.5 * 1.001, s.project(Math.toRadians(40.5), Math.toRadians(-73.5), -75)[1], 0.1);

        // 七参数：dx 10 m，rz 1"：赤道 0° 处 ECEF (a, 0, 0) -> Y = -a·1"，h 增 10
        t.meridian = 0;
        // At 0°, 0° the ECEF point is (a, 0, 0). A 1" turn about z moves Y by a·π/180/3600 ≈ 30.92
        // m, giving the westward shift, and the 10 m along x lies on the vertical there, so h
        // rises by 10.
        t.seven = new double[]{10, 0, 0, 0, 0, 1, 0};
        double west = CoordTransform.WGS84_A * Math.PI / 180 / 3600;
        assertArrayEquals(new double[]{0, 500000 - west, 10}, t.toGrid(0, 0, 0), 2e-3);
        // 四参数：旋转 90°，x2 = 100 - y，y2 = -50 + x；常数高程 +2；单点校正
        t.plane = new double[]{100, -50, 90, 1};
        t.elevation = new double[]{0, 2, 0, 0, 0, 0};
        t.correction = new double[]{0.1, 0.2, 0.3};
        // With 90° rotation and x at 0, y2 is −50. Correction adds 0.1, 0.2 and 0.3 after the
        // plane and constant height steps, so h = 10 + 2 + 0.3 = 12.3.
        assertArrayEquals(new double[]{100 - (500000 - west) + 0.1, -50 + 0.2, 12.3}, t.toGrid(0, 0, 0), 2e-3);
        // 平面拟合：H = h + a0 + a1(x - x0) + a2(y - y0)
        t.elevation = new double[]{1, 2, 0.001, -0.002, 0, -1000};
        double[] p = t.toGrid(0, 0, 0);
        // The fit uses x and y from before the single-point correction, so the expected value
        // subtracts 0.1 and 0.2 from the output before applying x0 and y0.
        assertEquals(10 + 2 + 0.001 * (p[0] - 0.1) - 0.002 * (p[1] - 0.2 + 1000) + 0.3, p[2], 2e-3);

        // 格网(h2 格式)：高程异常 N = 10 + 0.5·(纬度-30) + 0.25·(经度-114)，H = h - N
        File file = tmp.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(1);
            // Latitude 30–31 and longitude 114–115 at 0.5° spacing give the 3 × 3 nodes below.
            for (double d : new double[]{30, 31, 114, 115, 0.5, 0.5}) {
                out.writeDouble(d);
            }
            out.writeInt(3);
            out.writeInt(3);
            out.writeInt(1);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    // Row i steps latitude by 0.5°, adding 0.25 (0.5 per degree); column j steps
                    // longitude, adding 0.125 (0.25 per degree), which matches the stated formula.
                    out.writeFloat(10 + 0.25f * i + 0.125f * j);
                }
            }
        }
        CoordTransform e = new CoordTransform();
        // First entry 2 selects the grid height correction.
        e.elevation = new double[]{2, 0, 0, 0, 0, 0};
        e.grid = new ZHDBINHead(file.getPath());
        // Because the grid is linear, interpolation is exact: at 30.3, 114.6 N = 10 + 0.15 + 0.15
        // = 10.3, so H = 39.7.
        assertEquals(50 - (10 + 0.5 * 0.3 + 0.25 * 0.6), e.toGrid(30.3, 114.6, 50)[2], 1e-4);
        // 格网外不改正
        assertEquals(50, e.toGrid(29.5, 114.6, 50)[2], 1e-6);
    }

    /**
     * Four points near 30.5N 114.3E with heights 18–30; the destination coordinates are whatever
     * the given transform outputs for them.
     */
    private static List<CoordPointModel> pairs(CoordTransform truth) {
        List<CoordPointModel> list = new ArrayList<>();
        double[][] src = {{30.50, 114.30, 20}, {30.51, 114.31, 25}, {30.505, 114.32, 18}, {30.495, 114.315, 30}};
        for (double[] s : src) {
            double[] d = truth.toGrid(s[0], s[1], s[2]);
            CoordPointModel p = new CoordPointModel();
            p.setSrcX(s[0]);
            p.setSrcY(s[1]);
            p.setSrcZ(s[2]);
            p.setDstX(d[0]);
            p.setDstY(d[1]);
            p.setDstZ(d[2]);
            list.add(p);
        }
        return list;
    }

    private static void assertReproduces(List<CoordPointModel> pairs, CoordTransform t) {
        for (CoordPointModel p : pairs) {
            assertArrayEquals(new double[]{p.getDstX(), p.getDstY(), p.getDstZ()},
                    t.toGrid(p.getSrcX(), p.getSrcY(), p.getSrcZ()), 1e-3);
        }
    }

    @Test
    public void parametersFromPairsReproduceThePairs() {
        CoordTransform truth = new CoordTransform();
        // Translations, a 1.5° rotation and a scale of 1.00002.
        truth.plane = new double[]{-3380000, -500000, 1.5, 1.00002};
        List<CoordPointModel> pairs = pairs(truth);
        CoordTransform t = new CoordTransform();
        t.plane = CoordTransform.planeParams(pairs, t);
        // Four exact pairs must recover the plane parameters to within 1e-6.
        assertArrayEquals(truth.plane, t.plane, 1e-6);
        assertReproduces(pairs, t);

        // 七参数：目标为 CGCS2000 式椭球、中央子午线 114、投影面高程 50
        truth = new CoordTransform();
        truth.invF = 298.257222101;
        truth.meridian = 114;
        truth.projHeight = 50;
        truth.seven = new double[]{-120.5, 80.2, 45.7, 2.1, -1.3, 3.4, 5.6};
        pairs = pairs(truth);
        t = new CoordTransform();
        t.invF = truth.invF;
        t.meridian = 114;
        t.projHeight = 50;
        // The seven parameters are not compared with the true ones; only reproduction of the pairs
        // is checked.
        t.seven = CoordTransform.sevenParams(pairs, t);
        assertReproduces(pairs, t);

        // One pair is too few for plane parameters, two too few for seven, and an empty list also
        // gives null.
        assertNull(CoordTransform.planeParams(pairs.subList(0, 1), t));
        assertNull(CoordTransform.sevenParams(pairs.subList(0, 2), t));
        assertNull(CoordTransform.planeParams(Collections.<CoordPointModel>emptyList(), t));
    }
}
