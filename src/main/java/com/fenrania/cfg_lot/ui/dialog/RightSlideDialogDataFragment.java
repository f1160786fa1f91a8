/*
 * Keeps the most recent time line and data text in a field, and shows it in a panel pinned to the
 * right edge at full height. setData writes to the TextView only while one exists, and
 * onCreateView fills in the stored text. Data set while the panel is hidden therefore appears the
 * next time it is shown.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

/**
 * 右侧滑出的原始数据面板，只显示最新的一条数据。
 * setData 在面板未显示时也会被调用，此时只保存数据，显示时再填入。
 */
public class RightSlideDialogDataFragment extends DialogFragment {

    private TextView tvData;
    /**
     * Starts empty, so a panel opened before any setData shows blank.
     */
    private CharSequence latest = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_right_slide_data, container, false);
        tvData = view.findViewById(R.id.right_slide_data_text);
        tvData.setText(latest);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.END;
            // 400 dp in pixels, e.g. 600 px at density 1.5.
            lp.width = (int) (400 * getResources().getDisplayMetrics().density);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later setData calls only store the text instead of writing to a view that is
        // gone.
        tvData = null;
    }

    /**
     * @param timeLine 红色的时间行
     * @param data     数据内容
     */
    public void setData(SpannableStringBuilder timeLine, String data) {
        // Copies timeLine into a new builder, which keeps its spans, before appending. The
        // caller's builder is left unchanged, and each call replaces the earlier text.
        latest = new SpannableStringBuilder(timeLine).append(data);
        if (tvData != null) {
            tvData.setText(latest);
        }
    }
}
