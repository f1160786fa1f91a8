/*
 * Looks up one gridded value, such as a height, at a latitude and longitude. The constructor
 * stores the point, doInterpolation reads the grid file through ZHDBINHead and interpolates
 * bilinearly, and getShift_value1 returns the first value; call doInterpolation first and check
 * that it returned 0.
 */
package ZHD.Coordlib.Grid;

import java.io.IOException;

/**
 * 高程网格双线性插值（模型4），文件格式见 ZHDBINHead
 */
public class Interpolation_1D {
    private final double lat, lon;
    private final String filePath;
    private double shift_value1;

    public Interpolation_1D(double latDeg, double lonDeg, String filePath) {
        lat = latDeg;
        // 网格经度为 0..360
        lon = lonDeg < 0 ? lonDeg + 360 : lonDeg;
        this.filePath = filePath;
    }

    /**
     * @return 0 成功；-1 超出网格、邻近无效节点(999)或读文件失败
     */
    public int doInterpolation() {
        try {
            double[] v = new ZHDBINHead(filePath).interpolate(lat, lon);
            if (v == null) {
                return -1;
            }
            shift_value1 = v[0];
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public double getShift_value1() {
        return shift_value1;
    }
}
