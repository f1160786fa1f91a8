/*
 * Shows one ResultModel's fields, formatted into a single result_detail string, in a panel docked
 * to the right edge at full height. Button presses are forwarded to the callback only after the
 * dialog is dismissed. The model comes only through the constructor; with the no-argument
 * constructor the detail text stays as the layout has it, and the callbacks receive a null model.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.callback.Result_DialogCallBack;
import com.tj.cn.commonutils.utils.TimeConvert;

/**
 * 右侧滑出的成桩结果详情；上传回调 click(结果, 1)，打印回调 click(结果, 4)，关闭回调 cancel()。
 * 点任一按钮先关闭对话框。
 */
public class DialogResult extends DialogFragment implements View.OnClickListener {
    private ResultModel resultModel;
    /**
     * Optional; onClick still dismisses but returns early when it is null.
     */
    private Result_DialogCallBack callBack;

    public DialogResult() {
    }

    public DialogResult(ResultModel resultModel) {
        this.resultModel = resultModel;
    }

    public void setCallBack(Result_DialogCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_result, container, false);
        view.findViewById(R.id.btn_upload_dialogResult).setOnClickListener(this);
        view.findViewById(R.id.btn_print_dialogResult).setOnClickListener(this);
        view.findViewById(R.id.btn_close_dialogResult).setOnClickListener(this);
        // Without a model the detail TextView keeps its inflated text.
        if (resultModel != null) {
            // The arguments must stay in the order of the placeholders in R.string.result_detail.
            // The two durations are divided by 1000 and rounded half up, so 12500 becomes 13 and
            // 12499 becomes 12.
            ResultModel r = resultModel;
            ((TextView) view.findViewById(R.id.tv_detail_dialogResult)).setText(getString(R.string.result_detail,
                    r.getPileNo(), r.getRow(), r.getSequence(),
                    TimeConvert.getDateToString(r.getSinksTime()), TimeConvert.getDateToString(r.getSinkeTime()),
                    Math.round(r.getSinkaTime() / 1000.0),
                    TimeConvert.getDateToString(r.getLiftsTime()), TimeConvert.getDateToString(r.getLifteTime()),
                    Math.round(r.getLiftaTime() / 1000.0),
                    r.getPileDepth(), r.getPileDiameter(), r.getVerticality(),
                    r.getHoleDeviationX(), r.getHoleDeviationY(),
                    loc(r.getDesignloc()), loc(r.getActualloc()), r.getHoldingI(), r.getAvliftspd()));
        }
        return view;
    }

    /** XλYλH 显示为 X, Y, H */
    private static String loc(String s) {
        // Null becomes "", and e.g. "1.5λ2.0λ3" becomes "1.5, 2.0, 3"; text without λ passes
        // through unchanged.
        return s == null ? "" : s.replace("λ", ", ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            // Converts 500 dp to pixels by screen density, e.g. 1000 px at density 2.0. It then
            // sets full height, pins the window to the end edge and applies the slide animation
            // style.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics());
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.END);
            window.setWindowAnimations(R.style.RightSlideDialogAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so every button closes the panel whether or not a callback is set.
        dismiss();
        if (callBack == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_upload_dialogResult:
                callBack.click(resultModel, 1);
                break;
            case R.id.btn_print_dialogResult:
                callBack.click(resultModel, 4);
                break;
            // Covers the close button and any other view that reaches this listener.
            default:
                callBack.cancel();
                break;
        }
    }
}
