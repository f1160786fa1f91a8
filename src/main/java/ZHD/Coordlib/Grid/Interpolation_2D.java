/*
 * Looks up a north and east correction for a plane coordinate by bilinear interpolation over a
 * grid file. The constructor stores the point, doInterpolation fills both shifts through
 * ZHDBINHead, and the getters return them; call doInterpolation first and check that it returned
 * 0.
 */
package ZHD.Coordlib.Grid;

import java.io.IOException;

/**
 * 平面坐标网格双线性插值（模型4）：X 按纬度(行)、Y 按经度(列)，与 Grid.GridFixXY 一致
 */
public class Interpolation_2D {
    private final double y, x;
    private final String filePath;
    private double shift_value_N, shift_value_E;

    public Interpolation_2D(double Y, double X, String filePath) {
        y = Y;
        x = X;
        this.filePath = filePath;
    }

    /**
     * @return 0 成功；-1 超出网格、邻近无效节点(999)或读文件失败
     */
    public int doInterpolation() {
        try {
            // X is passed first because the file keeps X on its latitude (row) axis and Y on its
            // longitude (column) axis.
            double[] v = new ZHDBINHead(filePath).interpolate(x, y);
            if (v == null) {
                return -1;
            }
            shift_value_N = v[0];
            // v[1] exists only when the file declares two values per node.
            shift_value_E = v[1];
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public double getShift_value_N() {
        return shift_value_N;
    }

    public double getShift_value_E() {
        return shift_value_E;
    }
}
