/*
 * Android view that owns a PileMap, draws it in onDraw and turns a finger lift into a pile lookup
 * passed to the callback. The zoom methods change the map scale by a factor of 1.5 and redraw only
 * when asked. Every touch event is consumed, which keeps the gesture's later events, including
 * ACTION_UP, coming to this view.
 */
package com.tj.cn.baseframework.bus.track.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tj.cn.baseframework.bus.track.callback.MapViewCallBack;

/**
 * 引导页的桩位地图。点击（抬起）时把手指下的桩点（或 null）交给 MapViewCallBack。
 */
public class MapView extends View {

    private static final double ZOOM = 1.5;

    private final PileMap map;
    private MapViewCallBack callBack;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new PileMap(this);
    }

    public PileMap getMap() {
        return map;
    }

    public void setCallBack(MapViewCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 放大 1.5 倍，refresh 为 true 时立即重绘
     */
    public void zoomIn(boolean refresh) {
        // Example: a scale of 20 px per metre becomes 30; zoomOut brings it back to 20.
        map.zoom(ZOOM);
        if (refresh) {
            invalidate();
        }
    }

    public void zoomOut(boolean refresh) {
        map.zoom(1 / ZOOM);
        if (refresh) {
            invalidate();
        }
    }

    /**
     * 以钻机为中心
     */
    public void location() {
        map.location();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callBack != null) {
            // Hit-testing uses the current scale and centre; the callback gets null when no pile
            // lies within touch range.
            callBack.selected(map.pileAt(event.getX(), event.getY()));
        }
        return true;
    }
}
