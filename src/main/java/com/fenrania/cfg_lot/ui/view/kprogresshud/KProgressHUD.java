/*
 * Wraps a Dialog holding a spinner layout with two text views. The setters store text and, once
 * the views exist, push it into them; show builds the dialog on its first call and reapplies both
 * texts each time. isShowing and dismiss tolerate the dialog not having been built.
 */
package com.fenrania.cfg_lot.ui.view.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

/**
 * 等待框：转圈加标题、副标题，不可取消。对话框在第一次 show 时建立；
 * dismiss 可在任意线程调用（Dialog.dismiss 会转到界面线程）。
 */
public class KProgressHUD {

    public enum Style {
        /**
         * The only value; setStyle ignores its argument.
         */
        SPIN_INDETERMINATE
    }

    private final Context context;
    private String label;
    private String detailsLabel;
    /**
     * Null until the first show, along with both text views.
     */
    private Dialog dialog;
    private TextView tvLabel;
    private TextView tvDetails;

    public KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * 只有一种样式：转圈
     */
    public KProgressHUD setStyle(Style style) {
        // Returns this so calls can be chained.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        // Before the first show the views are null; show applies the stored text later.
        if (tvLabel != null) {
            setText(tvLabel, label);
        }
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        if (tvDetails != null) {
            setText(tvDetails, detailsLabel);
        }
        return this;
    }

    /**
     * 显示中更新标题（进度回调里调用）
     */
    public void updateLabel(String label) {
        setLabel(label);
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            // Must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(R.layout.kprogresshud_hud, null);
            tvLabel = (TextView) view.findViewById(R.id.kprogresshud_label);
            tvDetails = (TextView) view.findViewById(R.id.kprogresshud_details);
            dialog.setContentView(view);
            // The transparent window background leaves only the layout's own background visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside touches do not close it; only dismiss does.
            dialog.setCancelable(false);
        }
        // Reapplied on every show so that text changed while hidden appears.
        setText(tvLabel, label);
        setText(tvDetails, detailsLabel);
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void setText(TextView tv, String text) {
        tv.setText(text);
        // Null hides the view; an empty string keeps it visible.
        tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
