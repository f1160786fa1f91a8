/*
 * A horizontal scroll bar whose tabs are TextViews in one LinearLayout strip; setTabs rebuilds the
 * strip with nothing selected. selectTab, whether called or triggered by a tap, records the index,
 * restyles every tab, scrolls the tab toward the centre and notifies the listener. dispatchDraw
 * then draws the indicator under the selected child. Most style setters only store values, which
 * apply on the next setTabs or selectTab.
 */
package com.fenrania.cfg_lot.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 可横向滚动的标签栏，选中的标签下画一条指示线。
 * 宽高单位为 dp，字号为 sp。样式设置在 setTabs / selectTab 时生效。
 * 点击标签和 selectTab 都会通知监听器。
 */
public class CustomTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabSelectedListener listener;
    /**
     * -1 means no selection; getChildAt(-1) returns null, so no indicator is drawn.
     */
    private int selected = -1;
    private int minTabWidth = 0;
    private int indicatorWidth = 50;
    private int indicatorHeight = 2;
    private int selectedTextColor = Color.BLUE;
    private int normalTextColor = Color.BLACK;
    private int selectedTextSize = 14;
    private int normalTextSize = 14;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to at least the viewport width when the tabs are narrow.
        setFillViewport(true);
        indicatorPaint.setColor(selectedTextColor);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMinTabWidth(int dp) {
        minTabWidth = dp;
    }

    public void setIndicatorWidth(int dp) {
        indicatorWidth = dp;
    }

    public void setIndicatorHeight(int dp) {
        indicatorHeight = dp;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        // Unlike the other setters, the color shows at once, because the indicator is drawn from
        // this paint on each draw.
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
    }

    public void setSelectedTextSize(int sp) {
        selectedTextSize = sp;
    }

    public void setNormalTextSize(int sp) {
        normalTextSize = sp;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 换一组标签，全部为未选中
     */
    public void setTabs(List<String> titles) {
        tabStrip.removeAllViews();
        // Old tabs are gone, so the selection resets.
        selected = -1;
        int pad = dp(12);
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            // The minimum width is converted to pixels at creation, so later setMinTabWidth calls
            // affect only new tabs.
            tab.setMinWidth(dp(minTabWidth));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    /**
     * 选中第 position 个标签，滚到它可见处，并通知监听器
     */
    public void selectTab(int position) {
        // position must index an existing tab; the child is dereferenced without a null check.
        selected = position;
        updateTabs();
        View tab = tabStrip.getChildAt(position);
        // Target scroll is the tab's left minus half the free space: viewport 400, tab at 500 and
        // 100 wide gives 500 - 150 = 350, centring it. The scroll view clamps this to its range,
        // so end tabs stop short of the centre.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            boolean on = i == selected;
            tab.setTextColor(on ? selectedTextColor : normalTextColor);
            // Sizes are applied as sp values.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, on ? selectedTextSize : normalTextSize);
        }
        // The indicator position depends on selected, so a redraw is requested.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selected);
        if (tab != null) {
            // Horizontal centre of the tab in content coordinates, so the line moves with
            // scrolling.
            float center = tabStrip.getLeft() + tab.getLeft() + tab.getWidth() / 2f;
            float half = dp(indicatorWidth) / 2f;
            // With density 2 and width 50 dp, the line is 100 px wide, 50 px each side of the
            // centre, along the bottom edge.
            canvas.drawRect(center - half, getHeight() - dp(indicatorHeight), center + half, getHeight(), indicatorPaint);
        }
    }

    private int dp(int value) {
        // Rounds to whole pixels: 12 dp at density 1.5 gives 18.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
