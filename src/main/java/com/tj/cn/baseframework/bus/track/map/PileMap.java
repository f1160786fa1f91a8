/*
 * Keeps the map state (scale, centre, rig, selection) in volatile fields written from the
 * positioning, loader and UI threads, and draws piles and rig on the owning view's canvas. screenX
 * and screenY convert model metres to pixels around the centre, and pileAt runs the same
 * conversion in reverse for touches. Changes trigger redraws through postInvalidate, which works
 * from any thread. The first data or first fix centres the map. width and height are 0 until
 * reSize, so before that the centre point maps to the top-left corner.
 */
package com.tj.cn.baseframework.bus.track.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import java.util.Collections;
import java.util.List;

/**
 * MapView 的地图：设计桩（未完成蓝、完成绿、选中红）和钻机（橙色圆点加朝向线）。
 * X 为北（屏幕向上），Y 为东（屏幕向右）；scale 为每米像素数。
 */
public class PileMap implements IDataSource.DataListener {

    private static final int UNFINISH_COLOR = Color.rgb(30, 110, 230);
    private static final int FINISH_COLOR = Color.rgb(40, 170, 60);
    private static final int SELECTED_COLOR = Color.RED;
    private static final int RIG_COLOR = Color.rgb(255, 140, 0);
    // 点击范围和最小桩半径（dp）
    private static final float TOUCH_DP = 16;
    private static final float PILE_DP = 4;

    private final View view;
    /**
     * Pixels per dp. Example: at 2.0, the touch radius is 32 px and the minimum pile radius 8 px.
     */
    private final float density;
    /**
     * One paint reconfigured for each shape in draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private volatile IDataSource dataSource;
    private volatile PilePointModel selectedPile;
    private volatile int width;
    private volatile int height;
    /**
     * Pixels per metre; zoom multiplies it and nothing here limits it.
     */
    private volatile double scale = 20;
    // 屏幕中心的北、东坐标
    private volatile double centerX;
    private volatile double centerY;
    // 钻机位置和朝向（度，北起顺时针，没有航向时为 NaN），没有定位时 hasRig 为 false
    private volatile boolean hasRig;
    private volatile double rigX;
    private volatile double rigY;
    private volatile double rigAngle;

    PileMap(View view) {
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
    }

    public void reSize(Size size) {
        width = size.getWidth();
        height = size.getHeight();
        view.postInvalidate();
    }

    /**
     * 显示 source 的桩点并在其变化时重绘，null 时不显示桩点
     */
    public void setDataSource(IDataSource source) {
        // The key comes from this object's hashCode and is the same for add and remove, so
        // switching sources first detaches the listener from the old one.
        String key = String.valueOf(hashCode());
        if (dataSource != null) {
            dataSource.removeListener(key);
        }
        dataSource = source;
        if (source != null) {
            source.addListener(key, this);
        }
        // Called directly so the map re-centres or redraws now instead of waiting for the next
        // load.
        dataChanged(source);
    }

    /**
     * 选中的桩点按 UUID 标红，null 取消
     */
    public void setSelectedPile(PilePointModel pile) {
        // draw compares by UUID, so another instance of the same pile is highlighted too.
        selectedPile = pile;
        view.postInvalidate();
    }

    /**
     * 钻机（钻头）位置和朝向，第一次定位时地图移到钻机
     */
    public void setRig(double north, double east, double angle) {
        // Only the first fix moves the centre; later fixes redraw around the centre as it stands,
        // keeping the rig on screen only if it stays in view.
        boolean first = !hasRig;
        rigX = north;
        rigY = east;
        rigAngle = angle;
        hasRig = true;
        if (first) {
            location();
        } else {
            view.postInvalidate();
        }
    }

    @Override
    public void dataChanged(IDataSource source) {
        // Until the first fix, every data change re-centres on the piles' bounding box.
        if (hasRig) {
            view.postInvalidate();
        } else {
            location();
        }
    }

    /**
     * No redraw here; MapView decides whether to invalidate.
     */
    void zoom(double factor) {
        scale *= factor;
    }

    /**
     * 地图中心移到钻机；没有定位时移到桩点范围的中心
     */
    void location() {
        // Example: piles with X from 100 to 140 and Y from 50 to 70 give a centre of (120, 60). An
        // empty list leaves the centre unchanged.
        if (hasRig) {
            centerX = rigX;
            centerY = rigY;
        } else {
            List<PilePointModel> piles = piles();
            if (!piles.isEmpty()) {
                // Starts at -Double.MAX_VALUE for the maxima because Double.MIN_VALUE is the
                // smallest positive double, not the most negative.
                double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
                for (PilePointModel p : piles) {
                    minX = Math.min(minX, p.getDesignX());
                    maxX = Math.max(maxX, p.getDesignX());
                    minY = Math.min(minY, p.getDesignY());
                    maxY = Math.max(maxY, p.getDesignY());
                }
                centerX = (minX + maxX) / 2;
                centerY = (minY + maxY) / 2;
            }
        }
        view.postInvalidate();
    }

    /**
     * East grows to the right. Example: width 800, scale 20, centerY 60 and east 65 give 400 + 5 ×
     * 20 = 500 px.
     */
    float screenX(double east) {
        return (float) (width / 2.0 + (east - centerY) * scale);
    }

    /**
     * North grows upward, so the sign is negative. Example: height 600, scale 20, centerX 120 and
     * north 125 give 300 − 100 = 200 px.
     */
    float screenY(double north) {
        return (float) (height / 2.0 - (north - centerX) * scale);
    }

    /**
     * 屏幕点 (x, y) 处最近的桩点，点击范围外没有桩点时为 null
     */
    PilePointModel pileAt(float x, float y) {
        // A pile counts as hit when the touch lies within its drawn radius or within 16 dp,
        // whichever is larger; among hits the closest wins, and ties keep the earlier pile.
        PilePointModel found = null;
        double best = Double.MAX_VALUE;
        for (PilePointModel p : piles()) {
            double d = Math.hypot(screenX(p.getDesignY()) - x, screenY(p.getDesignX()) - y);
            if (d <= Math.max(radius(p), TOUCH_DP * density) && d < best) {
                best = d;
                found = p;
            }
        }
        return found;
    }

    void draw(Canvas canvas) {
        // Copied once so a selection change on another thread cannot split one frame.
        PilePointModel selected = selectedPile;
        paint.setStyle(Paint.Style.FILL);
        for (PilePointModel p : piles()) {
            if (selected != null && p.getUUID().equals(selected.getUUID())) {
                paint.setColor(SELECTED_COLOR);
            } else if (p.getIsFinish() == PileFinishStateEnum.FINISH.getMode()) {
                paint.setColor(FINISH_COLOR);
            } else {
                paint.setColor(UNFINISH_COLOR);
            }
            canvas.drawCircle(screenX(p.getDesignY()), screenY(p.getDesignX()), radius(p), paint);
        }
        if (hasRig) {
            float x = screenX(rigY);
            float y = screenY(rigX);
            // The heading line is 24 dp long and the rig dot has a 6 dp radius.
            float length = 24 * density;
            double a = Math.toRadians(rigAngle);
            paint.setColor(RIG_COLOR);
            paint.setStrokeWidth(3 * density);
            // A NaN angle stays NaN after toRadians, so the heading line is skipped but the dot is
            // still drawn.
            if (!Double.isNaN(a)) {
                // sin gives the rightward (east) part and cos the upward (north) part; y is
                // subtracted because screen y grows downward. Example: 90° points straight right.
                canvas.drawLine(x, y, x + (float) (Math.sin(a) * length), y - (float) (Math.cos(a) * length), paint);
            }
            canvas.drawCircle(x, y, 6 * density, paint);
        }
    }

    private float radius(PilePointModel p) {
        // The diameter is divided by 2000 and then multiplied by pixels per metre. Example: 600 at
        // scale 20 gives 6 px, which is raised to the 8 px floor at density 2.
        return (float) Math.max(p.getPileDiameter() / 2000.0 * scale, PILE_DP * density);
    }

    private List<PilePointModel> piles() {
        IDataSource source = dataSource;
        // With no source, empty, so draw and pileAt simply find nothing.
        return source == null ? Collections.<PilePointModel>emptyList() : source.getPilesInZone();
    }
}
