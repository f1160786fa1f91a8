/*
 * Edits one coordinate point (source and destination coordinates plus an antenna height) in a gray
 * panel that slides in from the right edge. Callers set the point, the transform mode and the
 * callback, then call show(). onCreateView reads the mode to hide or show the Z and height rows,
 * and fills the fields from the point. On confirm, onClick checks and parses the fields, writes
 * them into the same point or a new one, and passes it to the callback; a static flag shared by
 * all instances stops a second panel opening while one is up.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tj.cn.baseframework.po.CoordPointModel;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

//右侧侧滑弹出
public class DialogCoordParam extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "DialogCoordParam";
    /**
     * Static, so it is shared by every instance: show() sets it, and dismiss() and onDestroy()
     * clear it.
     */
    private static boolean isShow = false;
    private DialogParamCallBack callBack;
    /**
     * A value of 0 hides the source Z, destination Z and antenna height rows and skips their empty
     * checks; any other value shows and checks them.
     */
    private int transModel = 0;
    private View view;
    private CoordPointModel point3D;
    private Dialog dialog;
    private Button btnConfirm;
    private Button btnCancel;
    private EditText etName;
    private EditText etSrcX;
    private EditText etSrcY;
    private EditText etSrcZ;
    private EditText etDstX;
    private EditText etDstY;
    private EditText etDstZ;
    private EditText etHight;
    private LinearLayout llSrcZ;
    private LinearLayout llDstZ;
    private LinearLayout llHeight;

    public DialogCoordParam() {
    }

    /**
     * Must be called before the view is created, since onCreateView fills the fields from this
     * point; the same object is later edited in place and handed back on confirm.
     */
    public void setData(CoordPointModel point3D) {
        this.point3D = point3D;
    }

    /**
     * Read by initViews and again by onClick, so set it before show().
     */
    public void setTransModel(int transModel) {
        this.transModel = transModel;
    }

    public void setCallBack(DialogParamCallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before initData, which writes into the fields that initViews looks
        // up.
        view = inflater.inflate(R.layout.dialog_coordparam, container);
        initViews(view);
        initData(point3D);
        return view;
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();

            // 设置Dialog宽度 根据分辨率适配
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    700,
                    this.getResources().getDisplayMetrics());
            // 700 dp is scaled by the screen density, e.g. 700 × 2.0 = 1400 px on a density-2
            // screen; the panel takes the full height.
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            //设置对话框的位置
            window.setGravity(Gravity.END);
            //设置弹出动画
            window.setWindowAnimations(R.style.RightSlideDialogAnimation); // 添加动画

            //设置窗口背景
            window.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
            //去除状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Repeats the window setup on each start, after the content view is in place, but without
        // the system UI flags set in onCreateDialog.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // 设置Dialog宽度
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    700,
                    this.getResources().getDisplayMetrics());
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            //设置对话框的位置
            window.setGravity(Gravity.END);
            //设置弹出动画
            window.setWindowAnimations(R.style.RightSlideDialogAnimation); // 添加动画
            //设置窗口背景
            window.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        }
    }

    private void initViews(View view) {
        etName = view.findViewById(R.id.et_param_name);//点名
        etSrcX = view.findViewById(R.id.et_param_srcx);
        etSrcY = view.findViewById(R.id.et_param_srcy);
        etSrcZ = view.findViewById(R.id.et_param_srcz);
        etDstX = view.findViewById(R.id.et_param_dstx);
        etDstY = view.findViewById(R.id.et_param_dsty);
        etDstZ = view.findViewById(R.id.et_param_dstz);
        etHight = view.findViewById(R.id.et_param_hight);

        btnConfirm = view.findViewById(R.id.btn_param_add);
        btnConfirm.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.btn_param_cancel);
        btnCancel.setOnClickListener(this);

        llSrcZ = view.findViewById(R.id.ll_param_srcz);
        llDstZ = view.findViewById(R.id.ll_param_dstz);
        llHeight = view.findViewById(R.id.ll_param_hight);

        // Row visibility is fixed once here from transModel; changing the mode after the view is
        // built does not change the rows.
        if (transModel == 0) {
            llSrcZ.setVisibility(View.GONE);
            llDstZ.setVisibility(View.GONE);
            llHeight.setVisibility(View.GONE);
        } else {
            llSrcZ.setVisibility(View.VISIBLE);
            llDstZ.setVisibility(View.VISIBLE);
            llHeight.setVisibility(View.VISIBLE);
        }
    }

    private void initData(CoordPointModel point3D) {
        if (null != point3D) {
            etName.setText(point3D.getName());
            etSrcX.setText(String.valueOf(point3D.getSrcX()));
            etSrcY.setText(String.valueOf(point3D.getSrcY()));
            etDstX.setText(String.valueOf(point3D.getDstX()));
            etDstY.setText(String.valueOf(point3D.getDstY()));
            etSrcZ.setText(String.valueOf(point3D.getSrcZ()));
            etDstZ.setText(String.valueOf(point3D.getDstZ()));
            // When a point is given, the height field starts at 0 rather than a stored value. The
            // point already keeps the source Z with the height subtracted, so confirming unchanged
            // stores srcZ − 0, the same number.
            etHight.setText("0");
        }
    }

    @Override
    public void onClick(View v) {
        // A non-numeric or empty number field makes parseDouble throw. Control then lands in the
        // catch, which shows the error toast and logs the message; the panel stays open.
        try {
            switch (v.getId()) {
                case R.id.btn_param_add://增加
                    // Checks run in this order and stop at the first empty field, so only one
                    // message shows at a time.
                    if (TextUtils.isEmpty(etName.getText())) {
                        ToastUtil.showMsg(getContext().getString(R.string.coordinate_serial_empty));  //提示出错
                        return;
                    }
                    if (TextUtils.isEmpty(etSrcX.getText())) {
                        ToastUtil.showMsg(getContext().getString(R.string.coordinate_srcx_empty));  //提示出错
                        return;
                    }
                    if (TextUtils.isEmpty(etSrcY.getText())) {
                        ToastUtil.showMsg(getContext().getString(R.string.coordinate_srcy_empty));  //提示出错
                        return;
                    }
                    if (TextUtils.isEmpty(etDstX.getText())) {
                        ToastUtil.showMsg(getContext().getString(R.string.coordinate_dstx_empty));  //提示出错
                        return;
                    }
                    if (TextUtils.isEmpty(etDstY.getText())) {
                        ToastUtil.showMsg(getContext().getString(R.string.coordinate_dsty_empty));  //提示出错
                        return;
                    }

                    if (transModel != 0) {
                        if (TextUtils.isEmpty(etDstZ.getText())) {
                            ToastUtil.showMsg(getContext().getString(R.string.coordinate_dstz_empty));   //提示出错
                            return;
                        }
                        if (TextUtils.isEmpty(etSrcZ.getText())) {
                            ToastUtil.showMsg(getContext().getString(R.string.coordinate_srcz_empty));  //提示出错
                            return;
                        }
                        if (TextUtils.isEmpty(etHight.getText())) {
                            ToastUtil.showMsg(getContext().getString(R.string.coordinate_antenna_height_empty));  //提示出错
                            return;
                        }
                    }
                    // Every number is read before the point is touched, so a bad one leaves it as
                    // it was.
                    double srcX = Double.parseDouble(etSrcX.getText().toString());
                    double srcY = Double.parseDouble(etSrcY.getText().toString());
                    double dstX = Double.parseDouble(etDstX.getText().toString());
                    double dstY = Double.parseDouble(etDstY.getText().toString());
                    double hight = Double.parseDouble(etHight.getText().toString());//天线杆高
                    double srcZ = Double.parseDouble(etSrcZ.getText().toString());//原始高度
                    double dstZ = Double.parseDouble(etDstZ.getText().toString());
                    // With no point set, a fresh model is created. Otherwise the caller's point is
                    // changed in place, so the caller holds the new values even before the
                    // callback runs.
                    if (point3D == null) {
                        point3D = new CoordPointModel();
                    }
                    point3D.setName(etName.getText().toString());
                    point3D.setSrcX(srcX);
                    point3D.setSrcY(srcY);
                    point3D.setDstX(dstX);
                    point3D.setDstY(dstY);
                    // Example: a source Z of 12.5 with a 2.0 height stores 10.5.
                    double realHight = srcZ - hight;//减去天线杆高 得到真实海拔
                    point3D.setSrcZ(realHight);
                    point3D.setDstZ(dstZ);
                    // Without a callback, the edits still land in the point and the panel still
                    // closes.
                    if (callBack != null) {
                        callBack.confirm(point3D);
                    }
                    break;
            }
            // Confirm and cancel close the panel; a failed check returns above and keeps it open.
            dismiss();
        } catch (Exception ex) {
            ToastUtil.showMsg(getContext().getString(R.string.coordinate_error));
            LogToFile.e(TAG, "onClick Exception:" + ex.getMessage());
        }


    }

    @Override
    public void dismiss() {
        // Only the Dialog window is closed and the flag cleared; DialogFragment.dismiss() is not
        // called. If the window is already hidden, nothing changes, including isShow.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isShow = false;
        }
    }

    /**
     * Opens the panel through the fragment manager of the activity held in BaseApp.activity, under
     * the tag DialogCoordParam; while the static flag is set, further calls do nothing.
     */
    public void show() {
        if (!isShow) {
            show(BaseApp.activity.getSupportFragmentManager(), "DialogCoordParam");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared here too, so a panel torn down without dismiss() does not block the
        // next show().
        isShow = false;
        super.onDestroy();
    }


    /**
     * confirm receives the edited point, which is the object given to setData when one was set.
     */
    public interface DialogParamCallBack {
        /**
         * 确定回调
         */
        void confirm(CoordPointModel point3D);

        /**
         * 取消回调
         */
        void cancel();
    }
}
