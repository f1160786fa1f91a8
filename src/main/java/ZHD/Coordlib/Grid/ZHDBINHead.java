package ZHD.Coordlib.Grid;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 网格文件头及节点读取。
 * File format, big-endian as java.io.DataOutput writes it; a 64-byte header:
 * <pre>
 *   int    model        1 bilinear, 2 biquadratic, 3 bispline, 4 Interpolation_1D/2D
 *   double GLAMN, GLAMX latitude bounds, degrees
 *   double GLOMN, GLOMX longitude bounds, degrees in 0..360
 *   double DLA, DLO     node spacing in latitude, longitude
 *   int    NLA, NLO     node counts, NLA = (GLAMX - GLAMN) / DLA + 1, likewise NLO
 *   int    dimension    values per node: 1 = height; 2 = north, east
 * </pre>
 * then NLA * NLO * dimension floats: rows from GLAMN northwards, each row from GLOMN eastwards, the
 * values of one node together. 999 marks an invalid node. A plane (XY) grid keeps X in the latitude
 * fields and Y in the longitude fields.
 */
public class ZHDBINHead {
    static final int HEAD_SIZE = 64;

    public String FilePath;
    // 文件头原始字节
    public byte[] buffer;

    private int model, nla, nlo, dimension;
    private double glamn, glamx, glomn, glomx, dla, dlo;

    public ZHDBINHead(String filePath) throws IOException {
        FilePath = filePath;
        buffer = new byte[HEAD_SIZE];
        try (RandomAccessFile f = new RandomAccessFile(filePath, "r")) {
            f.readFully(buffer);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
        model = in.readInt();
        glamn = in.readDouble();
        glamx = in.readDouble();
        glomn = in.readDouble();
        glomx = in.readDouble();
        dla = in.readDouble();
        dlo = in.readDouble();
        nla = in.readInt();
        nlo = in.readInt();
        dimension = in.readInt();
    }

    public int getModel() { return model; }
    public double getGLAMN() { return glamn; }
    public double getGLAMX() { return glamx; }
    public double getGLOMN() { return glomn; }
    public double getGLOMX() { return glomx; }
    public double getDLA() { return dla; }
    public double getDLO() { return dlo; }
    public int getNLA() { return nla; }
    public int getNLO() { return nlo; }

    /**
     * Value of node (row, col), column 1..dimension; row and col must lie inside the grid.
     */
    public float GetValueAt(RandomAccessFile f, int row, int col, int dimension, int column) throws IOException {
        f.seek(HEAD_SIZE + ((long) (row * nlo + col) * dimension + column - 1) * 4);
        return f.readFloat();
    }

    /**
     * 双线性插值，x 沿纬度(行)、y 沿经度(列)。Returns one value per column, or null when the point
     * is outside the grid or a corner of its cell is 999.
     */
    double[] interpolate(double x, double y) throws IOException {
        if (x < glamn || x > glamx || y < glomn || y > glomx) {
            return null;
        }
        // The last row/column uses the cell below it, with the weight fully on the far side.
        int r = Math.min((int) ((x - glamn) / dla), nla - 2);
        int c = Math.min((int) ((y - glomn) / dlo), nlo - 2);
        double u = (x - glamn) / dla - r;
        double v = (y - glomn) / dlo - c;
        double[] out = new double[dimension];
        try (RandomAccessFile f = new RandomAccessFile(FilePath, "r")) {
            for (int k = 0; k < dimension; k++) {
                for (int i = 0; i < 4; i++) {
                    float z = GetValueAt(f, r + i / 2, c + i % 2, dimension, k + 1);
                    if (Math.abs(z - 999) < 0.001) {
                        return null;
                    }
                    out[k] += z * (i / 2 == 0 ? 1 - u : u) * (i % 2 == 0 ? 1 - v : v);
                }
            }
        }
        return out;
    }
}
