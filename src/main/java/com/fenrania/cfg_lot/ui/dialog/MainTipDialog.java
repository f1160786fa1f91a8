/*
 * Shows an enlarged view of tilt, verticality and position guidance readings. Callers push
 * readings through four setters, and each setter returns at once while its views are still null,
 * i.e. before onCreateView has run. Readings sent that early are dropped, not stored. Numbers are
 * formatted with DecimalConvert patterns, and distance values are multiplied by 100 and shown with
 * "cm".
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.view.chart.AngleSensorView;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;

/**
 * 倾斜与位置大布局：主界面引导数据的放大显示，视图未建好时的数据忽略
 */
public class MainTipDialog extends DialogFragment {

    /**
     * Like the TextViews below, this stays null until onCreateView; each setter tests one field as
     * the guard for the views it writes.
     */
    private AngleSensorView angleView;
    private TextView tvVerticality;
    private TextView tvTiltLR;
    private TextView tvTiltFB;
    private TextView tvDistance;
    private TextView tvPosRight;
    private TextView tvPosFront;

    public MainTipDialog() {
    }

    public MainTipDialog(Context context) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_main_tip, container, false);
        angleView = view.findViewById(R.id.av_maintip);
        tvVerticality = view.findViewById(R.id.tv_maintip_verticality);
        tvTiltLR = view.findViewById(R.id.tv_maintip_tilt_lr);
        tvTiltFB = view.findViewById(R.id.tv_maintip_tilt_fb);
        tvDistance = view.findViewById(R.id.tv_maintip_distance);
        tvPosRight = view.findViewById(R.id.tv_maintip_pos_right);
        tvPosFront = view.findViewById(R.id.tv_maintip_pos_front);
        view.findViewById(R.id.btn_maintip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the dialog to 90% of the screen in both directions.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.9));
        }
    }

    /**
     * 电子水平仪和垂直度(%)
     */
    public void setVerticalityViewData(float degreeX, float degreeY, float verticality) {
        // tvVerticality is assigned together with angleView, so this one check covers both views.
        if (angleView == null) return;
        angleView.setData(degreeX, degreeY, verticality);
        // Two decimals, e.g. 1.234 shows as "1.23%".
        tvVerticality.setText(DecimalConvert.numberFormat(verticality, "0.00") + "%");
    }

    /**
     * 左右、前后倾角(°)
     */
    public void setVertical(float degreeX, float degreeY) {
        // tvTiltFB is assigned in the same onCreateView, so checking tvTiltLR covers both.
        if (tvTiltLR == null) return;
        tvTiltLR.setText(DecimalConvert.numberFormat(degreeX, "0.0"));
        tvTiltFB.setText(DecimalConvert.numberFormat(degreeY, "0.0"));
    }

    /**
     * result[0] 右正左负，result[1] 前正后负，单位 m；显示到桩点的直线距离(cm)
     */
    public void setNavigationViewData(double[] result) {
        if (tvDistance == null || result == null) return;
        // Straight-line distance from the two offsets; result needs at least two elements. E.g.
        // {0.03, -0.04} gives 0.05, shown as "5cm".
        double distance = Math.sqrt(result[0] * result[0] + result[1] * result[1]);
        tvDistance.setText(DecimalConvert.numberFormat(distance * 100, "0") + "cm");
    }

    /**
     * 同主界面的格式，如 "右➡ 3cm"、"后⬇ 4cm"
     */
    public void judgeLeftFront(double right, double front) {
        // tvPosFront is assigned together with tvPosRight, so one check covers both.
        if (tvPosRight == null) return;
        tvPosRight.setText(offset(right, "右➡", "左⬅"));
        tvPosFront.setText(offset(front, "前⬆", "后⬇"));
    }

    private static String offset(double value, String positive, String negative) {
        // The sign picks the label and the magnitude is multiplied by 100 with no decimals. Zero
        // counts as positive, so 0 shows "右➡ 0cm", and -0.2 shows "左⬅ 20cm".
        return (value >= 0 ? positive : negative) + " " + DecimalConvert.numberFormat(Math.abs(value) * 100, "0") + "cm";
    }
}
