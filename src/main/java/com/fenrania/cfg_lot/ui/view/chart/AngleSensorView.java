/*
 * Draws a dial, a percentage text and a bubble from the values last passed to setData, which
 * triggers a redraw.
 */
package com.fenrania.cfg_lot.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 虚拟电子水平仪：圆形刻度盘上的气泡按 X/Y 倾角偏离中心（X 向右，Y 向上），
 * 倾角到 MAX_DEGREE 时气泡贴到外圈，再大也停在外圈；中心下方写垂直度 "0.00%"。
 */
public class AngleSensorView extends View {
    // 气泡贴到外圈时的倾角（度）
    private static final float MAX_DEGREE = 5f;

    private float degreeX;
    private float degreeY;
    private float verticality;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AngleSensorView(Context context) {
        this(context, null);
    }

    public AngleSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(float degreeX, float degreeY, float verticality) {
        this.degreeX = degreeX;
        this.degreeY = degreeY;
        this.verticality = verticality;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dp = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Half the smaller side, less 2 dp, so the stroked outer circle stays inside the view.
        float r = Math.min(cx, cy) - 2 * dp;
        float bubble = r / 6;

        // 刻度盘：外圈、半程圈、十字线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.drawCircle(cx, cy, r / 2, paint);
        canvas.drawLine(cx - r, cy, cx + r, cy, paint);
        canvas.drawLine(cx, cy - r, cx, cy + r, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(r / 5);
        // The value is printed as given, two decimals plus a percent sign: 0.5 becomes "0.50%",
        // drawn 0.6 r below the centre.
        canvas.drawText(String.format(Locale.US, "%.2f%%", verticality), cx, cy + r * 0.6f, paint);

        // 气泡：偏移与倾角成正比，限制在外圈内
        float range = r - bubble;
        // range = r - bubble lets the bubble edge touch the outer circle at full tilt; Y is
        // negated because screen y grows downward. With r = 120, bubble = 20 and X = 2.5°, bx =
        // 50.
        float bx = degreeX / MAX_DEGREE * range, by = -degreeY / MAX_DEGREE * range;
        float len = (float) Math.hypot(bx, by);
        // Clamping the combined length keeps diagonal tilt inside too: X = Y = 5° gives bx = 100,
        // by = -100, length 141.4, scaled back to about 70.7 and -70.7.
        if (len > range) {
            bx = bx * range / len;
            by = by * range / len;
        }
        paint.setColor(Color.rgb(76, 175, 80));
        canvas.drawCircle(cx + bx, cy + by, bubble, paint);
    }
}
