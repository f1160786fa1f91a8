/*
 * Interpolates correction values from a binary grid described by a ZHDBINHead: one height
 * correction for a latitude and longitude, or north and east shifts for a plane position. Both
 * public methods branch on the head's model number. Model 4 passes the point and file path to
 * Interpolation_1D or Interpolation_2D. Models 1, 2 and 3 check the grid bounds, then use
 * bilinear, biquadratic or bicubic-spline interpolation over nodes read through GetValueAt. Each
 * interpolator opens the grid file itself and returns NaN on an IOException, so the callers can
 * turn a read failure into 0 or -1.
 */
package ZHD.Coordlib.Grid;

import com.zhd.core.data.RefObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * 网格改正计算：双线性(Bilinear)、双二次(Biquadratic)和双三次样条(Bispline)插值
 */
public class Grid implements Serializable {

    /**
     * 计算高程改正值
     * @param bHead 网格文件头
     * @param dB  纬度（弧度）
     * @param dL  经度（弧度）
     * @return 改正值，超出网格范围时返回0
     */
    public static double GridFixHeight(ZHDBINHead bHead, double dB, double dL) {
        // A NaN angle returns 0 before any file access, the same value as a point outside the
        // grid, so the caller cannot tell these cases apart.
        if (Double.isNaN(dB)) {
            return 0.0;
        }
        if (Double.isNaN(dL)) {
            return 0.0;
        }

        double dFixH = 0.0;
        // Model 4 converts radians to degrees here, and there is no bounds check in this method; a
        // nonzero status from doInterpolation leaves dFixH at 0.
        if (bHead.getModel() == 4) {
            Interpolation_1D int1D = new Interpolation_1D(dB / Math.PI * 180.0, dL / Math.PI * 180.0, bHead.FilePath);
            if (bHead.buffer != null && bHead.buffer.length > 0) {
                DataInputStream reader = new DataInputStream(new ByteArrayInputStream(bHead.buffer));
            }

            if (int1D.doInterpolation() == 0) {
                dFixH = int1D.getShift_value1();
            }
            return dFixH;
        }
        else {
            // 传入的是弧度，网格内部使用度
            double dBD = dB * 180.0 / Math.PI; // 纬度
            double dLD = dL * 180.0 / Math.PI; // 经度
            // Negative longitudes are wrapped, so the bounds are compared on a 0 to 360 scale; for
            // example -10° becomes 350°.
            if (dLD < 0) {
                dLD += 360;
            }

            // The bounds are inclusive, so a point exactly on GLAMX or GLOMX is accepted; any
            // model other than 1, 2 or 3 falls through the switch and returns 0.
            if (dBD > bHead.getGLAMX() || (dBD < bHead.getGLAMN()) || (dLD > bHead.getGLOMX()) || (dLD < bHead.getGLOMN())) {
                return 0.0;
            }

            // Dimension 1 with column 1 asks GetValueAt for the single height value stored at each
            // node.
            switch (bHead.getModel()) {
                case 1:
                    dFixH = Bilinear(bHead, dBD, dLD, 1, 1);
                    break;
                case 2:
                    dFixH = Biquadratic(bHead, dBD, dLD, 1, 1);
                    break;
                case 3:
                    dFixH = Bispline(bHead, dBD, dLD, 1, 1);
                    break;
                default:
                    break;
            }

            // A grid file that cannot be read gives 0, as model 4 does.
            return Double.isNaN(dFixH) ? 0.0 : dFixH;
        }
    }

    // 计算XY改正
    public static double GridFixXY(ZHDBINHead bHead, double X, double Y, RefObject<Double> dEast, RefObject<Double> dNorth) {
        // Returns 0 on success and -1 on failure; the shifts are written only through the two
        // RefObject arguments.
        if (Double.isNaN(X)) {
            return -1;
        }
        if (Double.isNaN(Y)) {
            return -1;
        }

        if (bHead.getModel() == 4) {
            // Y is passed first and X second to Interpolation_2D.
            Interpolation_2D int2D = new Interpolation_2D(Y, X, bHead.FilePath);

            if (int2D.doInterpolation() == 0) {
                dNorth.argvalue = int2D.getShift_value_N();
                dEast.argvalue = int2D.getShift_value_E();
            } else {
                return -1;
            }
            return 0.0;
        } else {

            // X is compared with the latitude bounds and Y with the longitude bounds, with no unit
            // conversion or 360 wrap, so X and Y must already be in the grid's own units.
            if (X > bHead.getGLAMX() || (X < bHead.getGLAMN()) || (Y > bHead.getGLOMX()) || (Y < bHead.getGLOMN())) {
                return -1.0;
            }

            // Dimension 2 selects a two-value grid: column 1 fills dNorth and column 2 fills
            // dEast, and each of the two calls opens the grid file separately.
            switch (bHead.getModel()) {
                case 1:
                    dNorth.argvalue = (double) Bilinear(bHead, X, Y, 2, 1);
                    dEast.argvalue = (double) Bilinear(bHead, X, Y, 2, 2);
                    break;
                case 2:
                    dNorth.argvalue = (double) Biquadratic(bHead, X, Y, 2, 1);
                    dEast.argvalue = (double) Biquadratic(bHead, X, Y, 2, 2);
                    break;
                case 3:
                    dNorth.argvalue = (double) Bispline(bHead, X, Y, 2, 1);
                    dEast.argvalue = (double) Bispline(bHead, X, Y, 2, 2);
                    break;
                default:
                    break;
            }
            // A grid file that cannot be read gives NaN shifts.
            return Double.isNaN(dNorth.argvalue) || Double.isNaN(dEast.argvalue) ? -1.0 : 0.0;
        }
    }


    /**
     * Finds the lower-left node of the cell that holds the point, reads its four corners and
     * blends them by the point's offsets within the cell.
     */
    private static float Bilinear(ZHDBINHead bHead, double dB, double dL, int dimention, int col) {
        try {
            // Rounding to the nearest node, then stepping back when that node lies past the point,
            // gives the floor index; for example, with GLAMN 20, DLA 0.5 and dB 21.3, (2.6 + 0.5)
            // truncates to 3, node 21.5 exceeds 21.3, so the row becomes 2 (latitude 21.0).
            int nCentRow = (int) ((dB - bHead.getGLAMN()) / bHead.getDLA() + 0.5);
            int nCentCol = (int) ((dL - bHead.getGLOMN()) / bHead.getDLO() + 0.5);

            double dCentLat = bHead.getGLAMN() + nCentRow * bHead.getDLA();
            double dCentLon = bHead.getGLOMN() + nCentCol * bHead.getDLO();

            if ((dB - dCentLat) < 0) {
                nCentRow--;
            }

            if ((dL - dCentLon) < 0) {
                nCentCol--;
            }

            // A point on the last row or column is moved into the last full cell, so that row+1
            // and col+1 stay inside the grid; the offset then equals one step and the formula
            // gives the edge value.
            if (nCentRow == bHead.getNLA() - 1) {
                nCentRow--;
            }
            if (nCentCol == bHead.getNLO() - 1) {
                nCentCol--;
            }

            float f1, f2, f3, f4;
            // The file is opened on every call and closed in the finally block, even when a read
            // throws.
            RandomAccessFile bReader = new RandomAccessFile(bHead.FilePath, "r");
            try {
                f1 = bHead.GetValueAt(bReader, nCentRow, nCentCol, dimention, col);
                f2 = bHead.GetValueAt(bReader, nCentRow, nCentCol + 1, dimention, col);
                f3 = bHead.GetValueAt(bReader, nCentRow + 1, nCentCol, dimention, col);
                f4 = bHead.GetValueAt(bReader, nCentRow + 1, nCentCol + 1, dimention, col);
            } finally {
                bReader.close();
            }

            // interpolation
            double xx = dB - (bHead.getGLAMN() + nCentRow * bHead.getDLA());
            double yy = dL - (bHead.getGLOMN() + nCentCol * bHead.getDLO());

            // The terms are f1, one linear term per axis and a cross term; at xx = DLA and yy =
            // DLO they reduce to f4, and at zero offsets to f1.
            float dFix = (float) (f1 + (f2 - f1) * yy / bHead.getDLO() + (f3 - f1) * xx / bHead.getDLA() + (f1 - f2 - f3 + f4) * xx * yy / (bHead.getDLA() * bHead.getDLO()));

            return dFix;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException gives NaN, which GridFixXY reports as a failure.
        return Float.NaN;
    }

    /**
     * Rounds to the nearest node and uses the 3x3 block of nodes around it, moving the centre in
     * from the edges so the whole block stays in the grid (NLA and NLO must be at least 3).
     */
    private static float Biquadratic(ZHDBINHead bHead, double dB, double dL, int dimention, int col) {
        try {
            int nCentRow = (int) ((dB - bHead.getGLAMN()) / bHead.getDLA() + 0.5);
            int nCentCol = (int) ((dL - bHead.getGLOMN()) / bHead.getDLO() + 0.5);

            double dCentLat = bHead.getGLAMN() + nCentRow * bHead.getDLA();
            double dCentLon = bHead.getGLOMN() + nCentCol * bHead.getDLO();

            // For example, a nearest row of 0 becomes 1, so that row-1 is 0 and still valid.
            if (nCentRow == 0) {
                nCentRow++;
            }
            if (nCentRow == bHead.getNLA() - 1) {
                nCentRow--;
            }
            if (nCentCol == 0) {
                nCentCol++;
            }

            if (nCentCol == bHead.getNLO() - 1) {
                nCentCol--;
            }

            float f1, f2, f3, f4, f5, f6, f7, f8, f9;
            RandomAccessFile bReader = new RandomAccessFile(bHead.FilePath, "r");
            try {
                f1 = bHead.GetValueAt(bReader, nCentRow - 1, nCentCol - 1, dimention, col);
                f2 = bHead.GetValueAt(bReader, nCentRow - 1, nCentCol, dimention, col);
                f3 = bHead.GetValueAt(bReader, nCentRow - 1, nCentCol + 1, dimention, col);
                f4 = bHead.GetValueAt(bReader, nCentRow, nCentCol - 1, dimention, col);
                f5 = bHead.GetValueAt(bReader, nCentRow, nCentCol, dimention, col);
                f6 = bHead.GetValueAt(bReader, nCentRow, nCentCol + 1, dimention, col);
                f7 = bHead.GetValueAt(bReader, nCentRow + 1, nCentCol - 1, dimention, col);
                f8 = bHead.GetValueAt(bReader, nCentRow + 1, nCentCol, dimention, col);
                f9 = bHead.GetValueAt(bReader, nCentRow + 1, nCentCol + 1, dimention, col);
            } finally {
                bReader.close();
            }

            // interpolation
            double x = (dL - (bHead.getGLOMN() + (nCentCol - 1) * bHead.getDLO())) / bHead.getDLO();
            double y = (dB - (bHead.getGLAMN() + (nCentRow - 1) * bHead.getDLA())) / bHead.getDLA();

            // Each block row is fitted along x first (f1 to f3 is row nCentRow-1), then the three
            // results are fitted along y.
            float fx1 = qfit(x, f1, f2, f3);
            float fx2 = qfit(x, f4, f5, f6);
            float fx3 = qfit(x, f7, f8, f9);

            float dFixH = qfit(y, fx1, fx2, fx3);
            return dFixH;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Float.NaN;
    }

    /**
     * Uses a 5x5 bicubic spline around the nearest node when that window holds no 999 values;
     * otherwise it falls back to a 3x3 spline, or returns 999 when no usable 3x3 window is found.
     */
    private static float Bispline(ZHDBINHead bHead, double dB, double dL, int dimention, int col) {
        try {
            float dFixH = 0;

            int nCentRow = (int) ((dB - bHead.getGLAMN()) / bHead.getDLA() + 0.5);
            int nCentCol = (int) ((dL - bHead.getGLOMN()) / bHead.getDLO() + 0.5);

            double dCentLat = bHead.getGLAMN() + nCentRow * bHead.getDLA();
            double dCentLon = bHead.getGLOMN() + nCentCol * bHead.getDLO();

            boolean bFive = true;

            // The unadjusted nearest node is kept for the 3x3 fallback, which needs only a
            // one-step shift at the edges.
            int nOldRow = nCentRow;
            int nOldCol = nCentCol;
            // The chained tests move rows 0 and 1 to 2, and rows NLA-1 and NLA-2 to NLA-3; for
            // example, with NLA 10, row 9 becomes 8 and then 7, giving window rows 5 to 9.
            if (nCentRow == 0) {
                nCentRow++;
            }
            if (nCentRow == 1) {
                nCentRow++;
            }
            if (nCentRow == bHead.getNLA() - 1) {
                nCentRow--;
            }
            if (nCentRow == bHead.getNLA() - 2) {
                nCentRow--;
            }
            if (nCentCol == 0) {
                nCentCol++;
            }
            if (nCentCol == 1) {
                nCentCol++;
            }
            if (nCentCol == bHead.getNLO() - 1) {
                nCentCol--;
            }

            if (nCentCol == bHead.getNLO() - 2) {
                nCentCol--;
            }

            float f;
            RandomAccessFile bReader = new RandomAccessFile(bHead.FilePath, "r");
            try {
                for (int i = 1; i < 6; i++) {
                    for (int j = 1; j < 6; j++) {
                        int i1 = nCentRow + i - 3;
                        int j1 = nCentCol + j - 3;
                        f = bHead.GetValueAt(bReader, i1, j1, dimention, col);
                        // 999 is tested with a 0.001 tolerance because node values are floats.
                        if (Math.abs(f - 999) < 0.001) {
                            bFive = false;
                            break;
                        }
                    }
                }

                // 5x5范围内有无效值(999)时，改用3x3样条插值
                if (!bFive) {
                    // Restores the nearest node and applies only the single-step edge shift that a
                    // 3x3 window needs.
                    nCentRow = nOldRow;
                    nCentCol = nOldCol;
                    if (nCentRow == 0) {
                        nCentRow++;
                    }

                    if (nCentRow == bHead.getNLA() - 1) {
                        nCentRow--;
                    }
                    if (nCentCol == 0) {
                        nCentCol++;
                    }
                    if (nCentCol == bHead.getNLO() - 1) {
                        nCentCol--;
                    }

                    // bHit records whether any of the nine nodes is 999; if none is, control goes
                    // to the plain 3x3 spline further down.
                    boolean bHit = false;
                    for (int i = 1; i < 4; i++) {
                        for (int j = 1; j < 4; j++) {
                            int i1 = nCentRow + i - 2;
                            int j1 = nCentCol + j - 2;
                            f = bHead.GetValueAt(bReader, i1, j1, dimention, col);
                            if (Math.abs(f - 999) < 0.001) {
                                bHit = true;
                            }
                        }
                    }


                    if (bHit) {
                        // If the centre node reads as 0 within 0.001, the method returns 999
                        // without interpolating.
                        f = bHead.GetValueAt(bReader, nCentRow, nCentCol, dimention, col);
                        if (Math.abs(f) < 0.001) {
                            return 999;
                        } else {
                            // Up to all nine nodes of the 3x3 window can qualify.
                            int[] nRow = new int[9];
                            int[] nCol = new int[9];

                            int num = 0;
                            // Each of the nine nodes is tried as a new centre: it qualifies only
                            // if its own 3x3 neighbourhood lies inside the grid, holds no 999, and
                            // the node is within one step of the point on both axes.
                            for (int i = 1; i < 4; i++) {
                                for (int j = 1; j < 4; j++) {
                                    int nTempCentRow = nCentRow + i - 2;
                                    int nTempCentCol = nCentCol + j - 2;

                                    boolean bHit3 = false;
                                    for (int m = 1; m < 4; m++) {
                                        for (int n = 1; n < 4; n++) {
                                            int i1 = nTempCentRow + m - 2;
                                            int j1 = nTempCentCol + n - 2;
                                            if ((i1 < 0) || (i1 > bHead.getNLA() - 1) || (j1 < 0) || (j1 > bHead.getNLO() - 1)) {
                                                bHit3 = true;
                                            } else {
                                                f = bHead.GetValueAt(bReader, i1, j1, dimention, col);
                                                if (Math.abs(f - 999) < 0.001) {
                                                    bHit3 = true;
                                                }
                                            }
                                        }
                                    }

                                    if (!bHit3) {
                                        double dTempLat = bHead.getGLAMN() + nTempCentRow * bHead.getDLA();
                                        double dTempLon = bHead.getGLOMN() + nTempCentCol * bHead.getDLO();
                                        if (Math.abs(dB - dTempLat) <= bHead.getDLA() && Math.abs(dL - dTempLon) <= bHead.getDLO()) {
                                            nRow[num] = nTempCentRow;
                                            nCol[num] = nTempCentCol;
                                            num++;
                                        }
                                    }
                                }
                            }

                            //最小距离
                            if (num > 0) {
                                // The search starts from the squared cell diagonal, and nNum
                                // starts at 0, so the first candidate is kept when none is
                                // strictly closer; for example, with DLA = DLO = 1 and candidates
                                // at squared distances 0.5 and 0.2, the second is chosen.
                                double dMinS = Math.pow(bHead.getDLA(), 2) + Math.pow(bHead.getDLO(), 2);
                                int nNum = 0;
                                for (int i = 0; i < num; i++) {
                                    double dX = bHead.getGLAMN() + nRow[i] * bHead.getDLA() - dB;
                                    double dY = bHead.getGLOMN() + nCol[i] * bHead.getDLO() - dL;
                                    double dS = Math.pow(dX, 2) + Math.pow(dY, 2);
                                    if (dS < dMinS) {
                                        dMinS = dS;
                                        nNum = i;
                                    }
                                }

                                nCentRow = nRow[nNum];
                                nCentCol = nCol[nNum];

                            } else {
                                // No qualifying centre gives 999, the same result as an invalid
                                // centre.
                                return 999;
                            }

                            // Index 0 is unused because the spline routines index from 1; m1 and
                            // n1 are the three nodes on each axis.
                            float[] x1a = new float[4];
                            float[] x2a = new float[4];
                            int m1 = 3;
                            int n1 = 3;
                            float[][] ya = new float[4][4];
                            float[][] y2a = new float[4][4];

                            for (int i = 1; i < 4; i++) {
                                // x1a holds row latitudes and x2a column longitudes for the chosen
                                // centre, each stored as a float.
                                x1a[i] = (float) (bHead.getGLAMN() + (nCentRow + i - 2) * bHead.getDLA());
                                x2a[i] = (float) (bHead.getGLOMN() + (nCentCol + i - 2) * bHead.getDLO());
                            }


                            for (int i = 1; i < 4; i++) {
                                for (int j = 1; j < 4; j++) {
                                    f = bHead.GetValueAt(bReader, nCentRow + i - 2, nCentCol + j - 2, dimention, col);
                                    ya[i][j] = f;
                                }
                            }
                            // splie2 prepares second derivatives along each row, and splin2
                            // evaluates the surface at (dB, dL); the result comes back through the
                            // RefObject.
                            splie2(x1a, x2a, ya, m1, n1, y2a);
                            RefObject<Float> dFixRef = new RefObject<>(dFixH);
                            splin2(x1a, x2a, ya, y2a, m1, n1, (float) dB, (float) dL, dFixRef);
                            dFixH = dFixRef.argvalue;

                            return dFixH;
                        }
                    }

                    // Reached when the 3x3 window holds no 999; it uses the edge-adjusted centre
                    // without a nearest-candidate search.
                    float[] x1a = new float[4];
                    float[] x2a = new float[4];
                    int m1 = 3;
                    int n1 = 3;
                    float[][] ya = new float[4][4];
                    float[][] y2a = new float[4][4];

                    for (int i = 1; i < 4; i++) {
                        x1a[i] = (float) (bHead.getGLAMN() + (nCentRow + i - 2) * bHead.getDLA());
                        x2a[i] = (float) (bHead.getGLOMN() + (nCentCol + i - 2) * bHead.getDLO());
                    }


                    for (int i = 1; i < 4; i++) {
                        for (int j = 1; j < 4; j++) {
                            f = bHead.GetValueAt(bReader, nCentRow + i - 2, nCentCol + j - 2, dimention, col);
                            ya[i][j] = f;
                        }
                    }
                    splie2(x1a, x2a, ya, m1, n1, y2a);
                    RefObject<Float> dFixRef = new RefObject<>(dFixH);
                    splin2(x1a, x2a, ya, y2a, m1, n1, (float) dB, (float) dL, dFixRef);
                    dFixH = dFixRef.argvalue;

                    return dFixH;
                }

                // The 5x5 path lays out nodes centre-2 to centre+2 in positions 1 to 5 of
                // six-element arrays.
                float[] x1a = new float[6];
                float[] x2a = new float[6];
                int m = 5;
                int n = 5;
                float[][] ya = new float[6][6];
                float[][] y2a = new float[6][6];

                for (int i = 1; i < 6; i++) {
                    x1a[i] = (float) (bHead.getGLAMN() + (nCentRow + i - 3) * bHead.getDLA());
                    x2a[i] = (float) (bHead.getGLOMN() + (nCentCol + i - 3) * bHead.getDLO());
                }


                for (int i = 1; i < 6; i++) {
                    for (int j = 1; j < 6; j++) {
                        f = bHead.GetValueAt(bReader, nCentRow + i - 3, nCentCol + j - 3, dimention, col);
                        ya[i][j] = f;
                    }
                }
                splie2(x1a, x2a, ya, m, n, y2a);
                RefObject<Float> dFixRef = new RefObject<>(dFixH);
                splin2(x1a, x2a, ya, y2a, m, n, (float) dB, (float) dL, dFixRef);
                dFixH = dFixRef.argvalue;

            } finally {
                // Closing in finally covers every return inside the try, including the early 999
                // and 3x3 returns.
                bReader.close();
            }
            return dFixH;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return Float.NaN;
    }

    /**
     * Newton forward-difference quadratic through (0,f0), (1,f1), (2,f2); for example, with 1, 2,
     * 5 and x = 2 it gives 1 + 2 + 0.5·2·1·2 = 5, and x = 0.5 gives 1.25.
     */
    private static float qfit(double x, float f0, float f1, float f2) {
        double df0 = f1 - f0;
        double df1 = f2 - f1;
        double d2f0 = df1 - df0;
        return (float) (f0 + x * df0 + 0.5 * x * (x - 1) * d2f0);
    }

    /**
     * Computes the second derivatives y2[1..n] of a cubic spline through (x[i], y[i]) with a
     * forward sweep and back-substitution; x must increase strictly, and a slope above 0.99e30 at
     * either end sets that end's second derivative to zero.
     */
    private static void spline(float[] x, float[] y, int n, double yp1, double ypn, float[] y2) {
        int i, k;
        float p, qn, sig, un;
        float[] u = new float[n];

        if (yp1 > 0.99e30) {
            u[1] = y2[1] = 0;
        } else {
            y2[1] = (float) -0.5;
            u[1] = (float) ((3.0 / (x[2] - x[1])) * ((y[2] - y[1]) / (x[2] - x[1]) - yp1));
        }
        // The forward sweep removes the lower diagonal of the tridiagonal system, keeping the
        // reduced right-hand sides in u.
        for (i = 2; i <= n - 1; i++) {
            sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            p = (float) (sig * y2[i - 1] + 2.0);
            y2[i] = (float) ((sig - 1.0) / p);
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (float) ((6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p);
        }
        if (ypn > 0.99e30) {
            qn = un = 0;
        } else {
            qn = (float) 0.5;
            un = (float) ((3.0 / (x[n] - x[n - 1])) * (ypn - (y[n] - y[n - 1]) / (x[n] - x[n - 1])));
        }
        y2[n] = (float) ((un - qn * u[n - 1]) / (qn * y2[n - 1] + 1.0));
        // Back-substitution from y2[n] down to y2[1] completes the second derivatives.
        for (k = n - 1; k >= 1; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }

    }

    /**
     * Bisection narrows klo and khi until they are adjacent around x; the cubic then blends the
     * two node values with weights a and b plus the second-derivative terms. For example, with n =
     * 3 and x between xa[2] and xa[3], k = 2 gives klo = 2 and the loop ends.
     */
    private static void splint(float[] xa, float[] ya, float[] y2a, int n, float x, RefObject<Float> y) {
        int klo, khi, k;
        float h, b, a;
        klo = 1;
        khi = n;
        // A point outside the node range keeps the first or last interval and extrapolates from
        // it.
        while (khi - klo > 1) {
            k = (khi + klo) >> 1;
            if (xa[k] > x) {
                khi = k;
            } else {
                klo = k;
            }
        }
        h = xa[khi] - xa[klo];
        a = (xa[khi] - x) / h;
        b = (x - xa[klo]) / h;
        y.argvalue = (float) (a * ya[klo] + b * ya[khi] + ((a * a * a - a) * y2a[klo] + (b * b * b - b) * y2a[khi]) * (h * h) / 6.0);
    }


    /**
     * For each row j, runs spline over the column coordinates x2a with natural ends and stores
     * that row's second derivatives in y2a[j].
     */
    private static void splie2(float[] x1a, float[] x2a, float[][] ya, int m, int n, float[][] y2a) {
        int j, k;
        float[] tya = new float[m + 1];
        float[] ty2a = new float[m + 1];

        for (j = 1; j <= m; j++) {
            for (k = 0; k < m + 1; k++) {
                tya[k] = ya[j][k];
                ty2a[k] = y2a[j][k];
            }
            spline(x2a, tya, n, 1.0e30, 1.0e30, ty2a);
            for (k = 0; k < m + 1; k++) {
                y2a[j][k] = ty2a[k];
            }
        }
    }

    /**
     * Evaluates each row's spline at x2 into yytmp[j], then fits a natural spline through those
     * values along x1a and evaluates it at x1 into y.
     */
    private static void splin2(float[] x1a, float[] x2a, float[][] ya, float[][] y2a, int m, int n, float x1, float x2, RefObject<Float> y) {
        int j, k = 0;
        float[] ytmp = new float[m + 1];
        float[] yytmp = new float[m + 1];
        float[] tya = new float[m + 1];
        float[] ty2a = new float[m + 1];

        for (j = 1; j <= m; j++) {
            for (k = 0; k < m + 1; k++) {
                tya[k] = ya[j][k];
                ty2a[k] = y2a[j][k];
            }
            // yytmp[j] starts at 0 and is replaced by splint's result for row j.
            RefObject<Float> yRef = new RefObject<Float>(yytmp[j]);
            splint(x2a, tya, ty2a, n, x2, yRef);
            yytmp[j] = yRef.argvalue;
            for (k = 0; k < m + 1; k++) {
                ya[j][k] = tya[k];
                y2a[j][k] = ty2a[k];
            }
        }
        // ytmp receives the second derivatives of the column spline that is then evaluated at x1.
        spline(x1a, yytmp, m, 1.0e30, 1.0e30, ytmp);
        splint(x1a, yytmp, ytmp, m, x1, y);
    }

}
