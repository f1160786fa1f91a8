/*
 * Converts WGS-84 GNSS positions to local grid coordinates and fits transform parameters from
 * control-point pairs. load builds an instance from ConfigUtil. toGrid runs toTarget, which goes
 * to ECEF, applies the Bursa seven-parameter shift and converts back to geodetic on the target
 * ellipsoid. It then runs project (Transverse Mercator, third-order Krüger series), planeTrans,
 * the elevation fit and a fixed correction. gridBearing reuses toGrid on two nearby points.
 * planeParams and sevenParams solve least-squares fits and use a base instance for the steps they
 * do not estimate. load replaces all fields, so an instance holds one snapshot of the
 * configuration.
 */
package com.tj.cn.baseframework.bus.mould;

import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.po.CoordPointModel;

import java.io.IOException;
import java.util.List;

import ZHD.Coordlib.Grid.Grid;
import ZHD.Coordlib.Grid.ZHDBINHead;

/**
 * 坐标转换：WGS-84 经纬度、高 -> 七参数(布尔莎，ECEF) -> 目标椭球经纬度 -> 高斯投影 -> 平面四参数
 * -> 高程拟合 -> 单点校正。x 北、y 东、H 高。
 * 七参数 {dx, dy, dz (m), rx, ry, rz (秒), m (ppm)}，坐标系旋转:
 * X2 = T + (1+m)·[1 rz -ry; -rz 1 rx; ry -rx 1]·X1。
 * 四参数 {dx, dy (m), 旋转 (度), 尺度 k}: x2 = dx + k(x cosα - y sinα)，y2 = dy + k(x sinα + y cosα)。
 * 投影面高程 H0: 在长半轴放大为 a + H0 的相似椭球上投影。
 * 高程拟合 {模式, a0, a1, a2, x0, y0}: 0 常数 H = h + a0；1 平面 H = h + a0 + a1(x - x0) + a2(y - y0)；
 * 2 格网 H = h - 格网值(高程异常，按目标椭球经纬度插值)。
 */
public class CoordTransform {

    static final double WGS84_A = 6378137, WGS84_INVF = 298.257223563;
    /**
     * Converts arc seconds to radians: π/180/3600 ≈ 4.848e-6.
     */
    private static final double SEC = Math.PI / 180 / 3600;

    double a = WGS84_A, invF = WGS84_INVF;
    /** 中央子午线(度)，NaN 时取所在 3° 带 */
    double meridian = Double.NaN, scale = 1, falseEasting = 500000, falseNorthing = 0, projHeight = 0;
    /**
     * With these defaults the steps do nothing: zero seven parameters give no shift, {0,0,0,1} is
     * the identity plane transform, and elevation mode 0 with a0 = 0 keeps the height.
     */
    double[] seven = new double[7];
    double[] plane = {0, 0, 0, 1};
    double[] elevation = new double[6];
    ZHDBINHead grid;
    double[] correction = new double[3];

    /**
     * 按 ConfigUtil 中的坐标系参数
     */
    public static CoordTransform load() {
        ConfigUtil c = ConfigUtil.getInstance();
        CoordTransform t = new CoordTransform();
        double[] e = c.getEllipse();
        t.a = e[0];
        t.invF = e[1];
        double[] p = c.getProjection();
        t.meridian = p[0];
        t.scale = p[1];
        t.falseEasting = p[2];
        t.falseNorthing = p[3];
        t.projHeight = p[4];
        t.seven = c.getEllipseTrans();
        t.plane = c.getPlane();
        t.elevation = c.getElevation();
        t.correction = c.getCorrection();
        // Only mode 2 reads the grid file. If reading fails, grid stays null, and toGrid then
        // keeps the target-ellipsoid height without subtracting any anomaly.
        if ((int) t.elevation[0] == 2) {
            try {
                t.grid = new ZHDBINHead(c.getElevationFile());
            } catch (IOException e1) {
                t.grid = null;
            }
        }
        return t;
    }

    /**
     * WGS-84 纬度、经度(度)和高 -> {x, y, H}
     */
    public double[] toGrid(double lat, double lon, double h) {
        // g is {lat rad, lon rad, h} on the target ellipsoid. The central meridian is still picked
        // from the WGS-84 input longitude.
        double[] g = toTarget(lat, lon, h);
        double[] xy = planeTrans(project(g[0], g[1], lon0(lon)), plane);
        double x = xy[0], y = xy[1], H = g[2];
        // Any mode other than 0 or 1 falls to the default branch, which acts only when a grid is
        // loaded.
        switch ((int) elevation[0]) {
            case 0:
                H += elevation[1];
                break;
            case 1:
                // Example for mode 1: a0 = 1.2, a1 = 0.001, a2 = 0, x0 = 3000000 and x = 3000100
                // give H = h + 1.2 + 0.1 = h + 1.3.
                H += elevation[1] + elevation[2] * (x - elevation[4]) + elevation[3] * (y - elevation[5]);
                break;
            default:
                if (grid != null) {
                    // GridFixHeight receives the target-ellipsoid latitude and longitude in
                    // radians, as toTarget returns them.
                    H -= Grid.GridFixHeight(grid, g[0], g[1]);
                }
                break;
        }
        // The correction is added after every other step, so it shifts the final x, y and H
        // directly.
        return new double[]{x + correction[0], y + correction[1], H + correction[2]};
    }

    /**
     * 真方位角(度)在格网上的方位角(度，0..360)：含子午线收敛角和四参数旋转
     */
    public double gridBearing(double lat, double lon, double h, double azimuth) {
        // WGS-84 constants give the prime-vertical radius N and meridian radius M. These only turn
        // a step of d = 10 m along the true azimuth into degree offsets: north d·cos z / (M+h),
        // east d·sin z / ((N+h)·cos b).
        double e2 = e2(WGS84_INVF), b = Math.toRadians(lat), w = Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
        double n = WGS84_A / w, m = WGS84_A * (1 - e2) / (w * w * w), d = 10, z = Math.toRadians(azimuth);
        double[] p1 = toGrid(lat, lon, h);
        double[] p2 = toGrid(lat + Math.toDegrees(d * Math.cos(z) / (m + h)),
                lon + Math.toDegrees(d * Math.sin(z) / ((n + h) * Math.cos(b))), h);
        // Both points pass the full toGrid chain, so the bearing includes meridian convergence and
        // the plane rotation. atan2(Δeast, Δnorth) measures clockwise from grid north, and
        // negative results are wrapped, e.g. −30 becomes 330.
        double g = Math.toDegrees(Math.atan2(p2[1] - p1[1], p2[0] - p1[0]));
        return g < 0 ? g + 360 : g;
    }

    /**
     * WGS-84 -> 目标椭球 {纬度, 经度 (弧度), 高}
     */
    double[] toTarget(double lat, double lon, double h) {
        double[] xyz = toEcef(Math.toRadians(lat), Math.toRadians(lon), h, WGS84_A, WGS84_INVF);
        return toGeodetic(bursa(xyz, seven), a, invF);
    }

    double lon0(double lon) {
        // With no configured meridian the zone centre is the nearest multiple of 3°, e.g. lon
        // 116.4 gives 3·round(38.8) = 117.
        return Double.isNaN(meridian) ? 3 * Math.round(lon / 3) : meridian;
    }

    static double e2(double invF) {
        double f = 1 / invF;
        // f(2−f) is the first eccentricity squared. For WGS-84, with inverse flattening
        // 298.257223563, it is about 0.00669438.
        return f * (2 - f);
    }

    static double[] toEcef(double b, double l, double h, double a, double invF) {
        double e2 = e2(invF), n = a / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
        return new double[]{(n + h) * Math.cos(b) * Math.cos(l), (n + h) * Math.cos(b) * Math.sin(l),
                (n * (1 - e2) + h) * Math.sin(b)};
    }

    static double[] toGeodetic(double[] xyz, double a, double invF) {
        double e2 = e2(invF), p = Math.hypot(xyz[0], xyz[1]);
        // The latitude starts from atan2(z, p(1−e²)). Ten fixed iterations then refine N, h and b
        // together, with no convergence test.
        double b = Math.atan2(xyz[2], p * (1 - e2)), h = 0;
        for (int i = 0; i < 10; i++) {
            double n = a / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
            h = p / Math.cos(b) - n;
            b = Math.atan2(xyz[2], p * (1 - e2 * n / (n + h)));
        }
        return new double[]{b, Math.atan2(xyz[1], xyz[0]), h};
    }

    static double[] bursa(double[] v, double[] s) {
        // The scale goes from ppm to a factor, e.g. m = 2 gives k = 1.000002. The rotations go
        // from seconds to radians and enter the small-angle matrix given in the class comment.
        double k = 1 + s[6] * 1e-6, rx = s[3] * SEC, ry = s[4] * SEC, rz = s[5] * SEC;
        return new double[]{s[0] + k * (v[0] + rz * v[1] - ry * v[2]),
                s[1] + k * (-rz * v[0] + v[1] + rx * v[2]),
                s[2] + k * (ry * v[0] - rx * v[1] + v[2])};
    }

    static double[] planeTrans(double[] v, double[] p) {
        // Scale k is folded into c and s. Example: rotation 0 and k = 1 return v shifted by (dx,
        // dy).
        double r = Math.toRadians(p[2]), c = p[3] * Math.cos(r), s = p[3] * Math.sin(r);
        return new double[]{p[0] + c * v[0] - s * v[1], p[1] + s * v[0] + c * v[1]};
    }

    // 横轴墨卡托(Krüger 级数，三阶)
    private double[] series() {
        // Series layout: c[0] is the third flattening n. c[1] is the rectifying radius times the
        // central scale and (a+H0)/a for the projection height. c[2..4] are the forward α1..3,
        // c[5..7] the inverse β1..3, and c[8..10] the δ1..3 terms from conformal to geodetic
        // latitude.
        double f = 1 / invF, n = f / (2 - f), n2 = n * n, n3 = n2 * n;
        return new double[]{n, a / (1 + n) * (1 + n2 / 4 + n2 * n2 / 64) * scale * (a + projHeight) / a,
                n / 2 - 2 * n2 / 3 + 5 * n3 / 16, 13 * n2 / 48 - 3 * n3 / 5, 61 * n3 / 240,
                n / 2 - 2 * n2 / 3 + 37 * n3 / 96, n2 / 48 + n3 / 15, 17 * n3 / 480,
                2 * n - 2 * n2 / 3 - 2 * n3, 7 * n2 / 3 - 8 * n3 / 5, 56 * n3 / 15};
    }

    /**
     * 目标椭球纬度、经度(弧度)，中央子午线(度) -> {x 北, y 东}
     */
    double[] project(double b, double l, double lon0) {
        double[] c = series();
        // k = 2√n/(1+n) equals the first eccentricity e. t is the tangent of the conformal
        // latitude: sinh(atanh(sin b) − e·atanh(e·sin b)).
        double k = 2 * Math.sqrt(c[0]) / (1 + c[0]), lam = l - Math.toRadians(lon0);
        double t = Math.sinh(atanh(Math.sin(b)) - k * atanh(k * Math.sin(b)));
        // xi and eta are spherical TM coordinates on the conformal sphere. The three series terms
        // below correct them to the ellipsoid.
        double xi = Math.atan2(t, Math.cos(lam)), eta = atanh(Math.sin(lam) / Math.sqrt(1 + t * t));
        double x = xi, y = eta;
        for (int j = 1; j <= 3; j++) {
            x += c[1 + j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            y += c[1 + j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        // The scaled series values become northing x and easting y, and only then are the false
        // offsets added.
        return new double[]{falseNorthing + c[1] * x, falseEasting + c[1] * y};
    }

    /**
     * {x, y}，中央子午线(度) -> 目标椭球 {纬度, 经度} (弧度)
     */
    double[] unproject(double x, double y, double lon0) {
        double[] c = series();
        // Removes the false offsets and the scale, then subtracts the β terms to get back to the
        // conformal sphere. chi is the conformal latitude, which the δ terms turn into geodetic
        // latitude.
        double xi = (x - falseNorthing) / c[1], eta = (y - falseEasting) / c[1], xp = xi, ep = eta;
        for (int j = 1; j <= 3; j++) {
            xp -= c[4 + j] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
            ep -= c[4 + j] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
        }
        double chi = Math.asin(Math.sin(xp) / Math.cosh(ep)), b = chi;
        for (int j = 1; j <= 3; j++) {
            b += c[7 + j] * Math.sin(2 * j * chi);
        }
        // The longitude is rebuilt from lon0, so a round trip needs the same central meridian that
        // project used.
        return new double[]{b, Math.toRadians(lon0) + Math.atan2(Math.sinh(ep), Math.cos(xp))};
    }

    private static double atanh(double v) {
        // Log form of atanh. The argument must satisfy |v| < 1; v = 1 gives infinity and |v| > 1
        // gives NaN.
        return 0.5 * Math.log((1 + v) / (1 - v));
    }

    /**
     * 由点对(源为 WGS-84 纬度、经度、高，目标为 x、y)按最小二乘求四参数 {dx, dy, 旋转(度), k}，
     * 源点先经 base 的七参数和投影；少于 2 对时为 null
     */
    public static double[] planeParams(List<CoordPointModel> pairs, CoordTransform base) {
        int n = pairs.size();
        // Two pairs are the minimum for the four unknowns dx, dy, rotation and scale.
        if (n < 2) {
            return null;
        }
        double[][] src = new double[n][];
        double sx = 0, sy = 0, dx = 0, dy = 0;
        for (int i = 0; i < n; i++) {
            CoordPointModel p = pairs.get(i);
            double[] g = base.toTarget(p.getSrcX(), p.getSrcY(), p.getSrcZ());
            // Source points go through base's seven parameters and projection but not its plane
            // step. The fitted parameters are therefore meant to take the place of plane.
            src[i] = base.project(g[0], g[1], base.lon0(p.getSrcY()));
            sx += src[i][0] / n;
            sy += src[i][1] / n;
            dx += p.getDstX() / n;
            dy += p.getDstY() / n;
        }
        // The sums are centred on the centroids: s = Σ(x²+y²), u = Σ(xX+yY), v = Σ(xY−yX). Least
        // squares gives k·cosα = u/s and k·sinα = v/s. If every source projects to the same point,
        // s is 0 and the results are not finite.
        double s = 0, u = 0, v = 0;
        for (int i = 0; i < n; i++) {
            double x = src[i][0] - sx, y = src[i][1] - sy;
            double X = pairs.get(i).getDstX() - dx, Y = pairs.get(i).getDstY() - dy;
            s += x * x + y * y;
            u += x * X + y * Y;
            v += x * Y - y * X;
        }
        double ca = u / s, sa = v / s;
        // The translation maps the source centroid onto the target centroid. Example: targets that
        // are the sources shifted by (5, −3) give ca = 1, sa = 0, so rotation 0, k = 1 and {5,
        // −3}.
        return new double[]{dx - (ca * sx - sa * sy), dy - (sa * sx + ca * sy),
                Math.toDegrees(Math.atan2(sa, ca)), Math.hypot(ca, sa)};
    }

    /**
     * 由点对(源为 WGS-84 纬度、经度、高，目标为 x、y、高)按最小二乘求七参数，目标点经 base 的投影
     * 反算到目标椭球；少于 3 对时为 null
     */
    public static double[] sevenParams(List<CoordPointModel> pairs, CoordTransform base) {
        int n = pairs.size();
        // Each pair gives three equations, and three pairs are required here for the seven
        // unknowns.
        if (n < 3) {
            return null;
        }
        double[][] src = new double[n][], dst = new double[n][];
        double[] c = new double[3];
        for (int i = 0; i < n; i++) {
            CoordPointModel p = pairs.get(i);
            // Source points go to WGS-84 ECEF. Target plane points are unprojected with base only
            // (its plane step is not reversed), using the meridian of the source longitude. They
            // then go to ECEF on base's ellipsoid with the given height.
            src[i] = toEcef(Math.toRadians(p.getSrcX()), Math.toRadians(p.getSrcY()), p.getSrcZ(), WGS84_A, WGS84_INVF);
            double[] g = base.unproject(p.getDstX(), p.getDstY(), base.lon0(p.getSrcY()));
            dst[i] = toEcef(g[0], g[1], p.getDstZ(), base.a, base.invF);
            for (int k = 0; k < 3; k++) {
                c[k] += src[i][k] / n;
            }
        }
        // 以源点重心为原点求解：d = T' + (m + R) x'，未知数 {T'x, T'y, T'z, rx, ry, rz, m}
        double[][] nm = new double[7][8];
        for (int i = 0; i < n; i++) {
            double x = src[i][0] - c[0], y = src[i][1] - c[1], z = src[i][2] - c[2];
            double[][] rows = {{1, 0, 0, 0, -z, y, x}, {0, 1, 0, z, 0, -x, y}, {0, 0, 1, -y, x, 0, z}};
            for (int k = 0; k < 3; k++) {
                double d = dst[i][k] - src[i][k];
                for (int r = 0; r < 7; r++) {
                    for (int q = 0; q < 7; q++) {
                        nm[r][q] += rows[k][r] * rows[k][q];
                    }
                    nm[r][7] += rows[k][r] * d;
                }
            }
        }
        // s is the centroid-reduced solution. The shift moves the translation back to the ECEF
        // origin: T = T' − (m+R)·c.
        double[] s = solve(nm);
        double[] r = {s[0], s[1], s[2], 0, 0, 0, 0};
        double[] shift = {s[6] * c[0] + s[5] * c[1] - s[4] * c[2],
                -s[5] * c[0] + s[6] * c[1] + s[3] * c[2],
                s[4] * c[0] - s[3] * c[1] + s[6] * c[2]};
        for (int k = 0; k < 3; k++) {
            r[k] -= shift[k];
            // Rotations go back to arc seconds and the scale to ppm, the layout bursa reads.
            r[3 + k] = s[3 + k] / SEC;
        }
        r[6] = s[6] * 1e6;
        return r;
    }

    /**
     * 增广矩阵高斯消元(列主元)
     */
    private static double[] solve(double[][] m) {
        // Gaussian elimination with partial pivoting on an n×(n+1) augmented matrix. Rows are
        // swapped by reference, and the caller's matrix is changed in place. A zero pivot divides
        // by zero, and the results are then infinite or NaN.
        int n = m.length;
        for (int i = 0; i < n; i++) {
            int p = i;
            for (int r = i + 1; r < n; r++) {
                if (Math.abs(m[r][i]) > Math.abs(m[p][i])) {
                    p = r;
                }
            }
            double[] t = m[i];
            m[i] = m[p];
            m[p] = t;
            for (int r = i + 1; r < n; r++) {
                double f = m[r][i] / m[i][i];
                for (int q = i; q <= n; q++) {
                    m[r][q] -= f * m[i][q];
                }
            }
        }
        double[] x = new double[n];
        // Back substitution from the last row upward, using the x values already found.
        for (int i = n - 1; i >= 0; i--) {
            double s = m[i][n];
            for (int q = i + 1; q < n; q++) {
                s -= m[i][q] * x[q];
            }
            x[i] = s / m[i][i];
        }
        return x;
    }
}
