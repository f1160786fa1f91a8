package ZHD.Coordlib.Grid;

import com.zhd.core.data.RefObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class GridTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final RefObject<Double> east = new RefObject<>(0.0);
    private final RefObject<Double> north = new RefObject<>(0.0);

    // 5x5 nodes, lat/X 20..24, lon/Y 100..104, spacing 1; fields bilinear in the offsets a, b, so
    // every model reproduces them exactly. badCorner writes 999 at node badNode, (0,0) unless set.
    private int badNode = 0;

    private ZHDBINHead grid(int model, int dim, boolean badCorner) throws IOException {
        File file = tmp.newFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(model);
            for (double d : new double[]{20, 24, 100, 104, 1, 1}) {
                out.writeDouble(d);
            }
            out.writeInt(5);
            out.writeInt(5);
            out.writeInt(dim);
            for (int a = 0; a < 5; a++) {
                for (int b = 0; b < 5; b++) {
                    boolean bad = badCorner && a * 5 + b == badNode;
                    if (dim == 1) {
                        out.writeFloat(bad ? 999 : (float) h(a, b));
                    } else {
                        out.writeFloat(bad ? 999 : (float) n(a, b));
                        out.writeFloat(bad ? 999 : (float) e(a, b));
                    }
                }
            }
        }
        return new ZHDBINHead(file.getPath());
    }

    private static double h(double a, double b) { return 10 + 2 * a + 3 * b + 0.5 * a * b; }
    private static double n(double a, double b) { return 10 + 2 * a + 3 * b; }
    private static double e(double a, double b) { return 5 - a + 4 * b + 0.25 * a * b; }

    private double height(ZHDBINHead head, double lat, double lon) {
        return Grid.GridFixHeight(head, Math.toRadians(lat), Math.toRadians(lon));
    }

    @Test
    public void everyModelInterpolatesBetweenNodes() throws IOException {
        for (int model = 1; model <= 4; model++) {
            String m = "model " + model;
            assertEquals(m, h(1.3, 2.6), height(grid(model, 1, false), 21.3, 102.6), 1e-3);
            assertEquals(m, 0.0, Grid.GridFixXY(grid(model, 2, false), 21.3, 102.6, east, north), 0);
            assertEquals(m, n(1.3, 2.6), north.argvalue, 1e-3);
            assertEquals(m, e(1.3, 2.6), east.argvalue, 1e-3);
        }
    }

    @Test
    public void outsideOrInvalidNodes() throws IOException {
        for (int model : new int[]{1, 4}) {
            assertEquals(0.0, height(grid(model, 1, false), 24.5, 102), 0);
            assertEquals(-1.0, Grid.GridFixXY(grid(model, 2, false), 21, 104.5, east, north), 0);
        }
        // Bispline: a 999 in the 5x5 window falls back to a 3x3 spline; a 999 nearest node gives 999.
        ZHDBINHead spline = grid(3, 1, true);
        assertEquals(h(2.6, 2.6), height(spline, 22.6, 102.6), 1e-3);
        assertEquals(999.0, height(spline, 20.2, 100.2), 0);
        // Model 4 fails on a cell with a 999 corner: 0 for height, -1 for XY.
        assertEquals(0.0, height(grid(4, 1, true), 20.2, 100.2), 0);
        assertEquals(-1.0, Grid.GridFixXY(grid(4, 2, true), 20.2, 100.2, east, north), 0);
    }

    @Test
    public void splineFallbackOnANodeAndUnreadableFile() throws IOException {
        // A point on node (2,2) beside a 999 at (3,3): five neighbouring centres have clean 3x3 windows.
        badNode = 18;
        assertEquals(h(2, 2), height(grid(3, 1, true), 22, 102), 1e-3);
        // The grid file is gone after its head was read: XY reports failure.
        for (int model = 1; model <= 3; model++) {
            ZHDBINHead head = grid(model, 2, false);
            new File(head.FilePath).delete();
            assertEquals("model " + model, -1.0, Grid.GridFixXY(head, 21.3, 102.6, east, north), 0);
        }
    }
}
