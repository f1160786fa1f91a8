/*
 * Shows the design data of one pile in a gray panel that slides in from the right; it is read-only
 * unless the caller enables editing. onCreateView looks up the fields, sets which can be edited
 * and fills them from the model. On confirm, if editing is on, onClick checks and parses the
 * editable values back into the same model, then passes it to the callback with its list position
 * and this dialog. The dialog never closes itself in onClick; the callback receives the dialog so
 * it can call dismissDialog, and a static flag shared by all instances blocks a second show()
 * while one is open.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.Tools;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

//右侧侧滑弹出
public class DialogPileDetail extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "DialogPileDetail";
    /**
     * Static, so one open detail panel blocks show() on every other instance until dismissDialog()
     * or onDestroy() clears it.
     */
    private static boolean isShow = false;
    private View view;
    private PilePointModel pilePointModel;
    private DialogImportCallBack callBack;
    private Dialog dialog;
    /**
     * Index of the pile in the caller's list; it is only passed back through confirm.
     */
    private int position;
    private Button import_btn_Cancel;
    private Button import_btn_Confirm;
    private EditText et_mailage;//里程
    private EditText et_row;//排序
    private EditText et_pileNo;//桩号
    private EditText et_designx;//设计x
    private EditText et_designy;//设计y
    private EditText et_elevation;//设计高程
    private EditText et_diameter;//桩径
    private EditText et_drillLength;//钻孔长度
    private EditText et_dpLength;//超灌层厚度
    private EditText et_cpLength;//围护层厚度
    private EditText et_cooiletop;//打桩前实测孔顶标高
    private EditText et_topheight;//设计桩顶标高
    /**
     * When false, the nine design fields are disabled and confirm passes the model on unchanged.
     */
    private boolean isEnable = false;

    /**
     * For the fragment manager, which re-creates a shown dialog after the process is restored.
     */
    public DialogPileDetail() {
    }

    /**
     * 默认不可修改
     */
    public DialogPileDetail(PilePointModel pilePointModel, int position) {
        // Keeps a reference to the caller's model; confirm edits this object rather than a copy.
        this.pilePointModel = pilePointModel;
        this.position = position;
        isEnable = false;
    }

    public DialogPileDetail(PilePointModel pilePointModel, int position, boolean isEnable) {
        this.pilePointModel = pilePointModel;
        this.position = position;
        this.isEnable = isEnable;
    }

    /**
     * Takes effect on the fields only if called before the view is created, since initEnable reads
     * the flag once in onCreateView; onClick reads it again on confirm.
     */
    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }


    public void setCallBack(DialogImportCallBack callBack) {

        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_import_detailed, container);
        // Order matters: the fields must be looked up before initEnable and initData touch them.
        initView(view);
        initEnable(isEnable);
        initData(pilePointModel);
        return view;
    }

    private void initEnable(boolean isEnable) {
        // Mileage, row and pile number are not set here, so they keep whatever state the layout
        // gives them.
        et_designx.setEnabled(isEnable);
        et_designy.setEnabled(isEnable);
        et_elevation.setEnabled(isEnable);
        et_diameter.setEnabled(isEnable);
        et_drillLength.setEnabled(isEnable);
        et_dpLength.setEnabled(isEnable);
        et_cpLength.setEnabled(isEnable);
        et_cooiletop.setEnabled(isEnable);
        et_topheight.setEnabled(isEnable);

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
            // 700 dp in pixels, e.g. 1400 px at density 2.0, at full screen height.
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
        // Repeats the size, position, animation and background on each start, without the system
        // UI flags from onCreateDialog.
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

    private void initView(View view) {
        et_mailage = view.findViewById(R.id.et_mailage_dialog_import_detailed);
        et_row = view.findViewById(R.id.et_pileRow_dialog_import_detailed);
        et_pileNo = view.findViewById(R.id.et_pileNo_dialog_import_detailed);
        et_designx = view.findViewById(R.id.et_designx_dialog_import_detailed);
        et_designy = view.findViewById(R.id.et_designy_dialog_import_detailed);
        et_elevation = view.findViewById(R.id.et_designh_dialog_import_detailed);
        et_diameter = view.findViewById(R.id.et_diameter_dialog_import_detailed);
        et_drillLength = view.findViewById(R.id.et_drillLength_dialog_import_detailed);
        et_dpLength = view.findViewById(R.id.et_dplength_dialog_import_detailed);
        et_cpLength = view.findViewById(R.id.et_cplength_dialog_import_detailed);
        et_cooiletop = view.findViewById(R.id.et_cooiletop_dialog_import_detailed);
        et_topheight = view.findViewById(R.id.et_topheight_dialog_import_detailed);

        import_btn_Cancel = view.findViewById(R.id.btn_cancel_dialog_import_detailed);
        import_btn_Confirm = view.findViewById(R.id.btn_confirm_dialog_import_detailed);

        import_btn_Cancel.setOnClickListener(this);
        import_btn_Confirm.setOnClickListener(this);
    }

    public void initData(PilePointModel pilePointModel) {
        // Any exception, such as a null model after the no-argument constructor re-creates the
        // fragment, is logged and stops the remaining fields from being filled.
        try {
            // Row and sequence are shown joined, e.g. row 3 and sequence 12 give 3-12.
            et_row.setText(pilePointModel.getRow() + "-" + pilePointModel.getSequence());
            et_mailage.setText(Tools.todkmile(pilePointModel.getMileValue(), "DK"));
            et_designx.setText(DecimalConvert.numberFormat(pilePointModel.getDesignX(), "0.00"));
            et_designy.setText(DecimalConvert.numberFormat(pilePointModel.getDesignY(), "0.00"));
            et_elevation.setText(String.valueOf(pilePointModel.getDesignH()));

            String dz = pilePointModel.getPileName() == null ? "" : pilePointModel.getPileName();
            et_pileNo.setText(dz);


            et_drillLength.setText(DecimalConvert.numberFormat(pilePointModel.getDesignLength(), "0.00"));
            // The stored diameter is divided by 1000 for display, e.g. 1500 shows as 1.50; confirm
            // multiplies it back.
            et_diameter.setText(DecimalConvert.numberFormat(pilePointModel.getPileDiameter() / 1000f, "0.00"));
            // Elevation above and dpLength here go through String.valueOf without a pattern, so
            // they show every digit the float prints.
            et_dpLength.setText(String.valueOf(pilePointModel.getDpLength()));
            et_cpLength.setText(DecimalConvert.numberFormat(pilePointModel.getCpLength(), "0.00"));
            et_cooiletop.setText(DecimalConvert.numberFormat(pilePointModel.getCooileTop(), "0.00"));
            et_topheight.setText(DecimalConvert.numberFormat(pilePointModel.getTopHeight(), "0.00"));
        } catch (Exception ex) {
            Log.e(TAG, "initData Exception:" + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_dialog_import_detailed:
                // Cancel only notifies the callback; the panel stays open until the callback
                // closes it.
                if (callBack != null)
                    callBack.cancel(this);
                break;
            case R.id.btn_confirm_dialog_import_detailed:
                //修改保存 参数
                if (callBack != null) {
                    if (isEnable) {
                        String designx = et_designx.getText().toString();
                        String designy = et_designy.getText().toString();
                        String elevation = et_elevation.getText().toString();
                        String drillLength = et_drillLength.getText().toString();
                        String diameter = et_diameter.getText().toString();
                        String dpLength = et_dpLength.getText().toString();
                        String cpLength = et_cpLength.getText().toString();

                        // One message covers any empty field. The two pile-top fields are editable
                        // but are not read back here, so they keep their model values.
                        if (CharUtils.isEmpty(designx) || CharUtils.isEmpty(designy) || CharUtils.isEmpty(elevation)
                                || CharUtils.isEmpty(drillLength) || CharUtils.isEmpty(diameter)
                                || CharUtils.isEmpty(dpLength) || CharUtils.isEmpty(cpLength)) {
                            ToastUtil.showMsg(R.string.dialog_pile_detail_incomplete);
                            return;
                        } else {
                            // Setters run in order, so a bad value leaves the earlier ones
                            // applied: e.g. a diameter that is not a number throws after designX,
                            // designY, designH, dpLength and cpLength are already set in the
                            // model.
                            try {
                                pilePointModel.setDesignX(Double.parseDouble(designx));
                                pilePointModel.setDesignY(Double.parseDouble(designy));
                                pilePointModel.setDesignH(Float.parseFloat(elevation));
                                pilePointModel.setDpLength(Float.parseFloat(dpLength));
                                pilePointModel.setCpLength(Float.parseFloat(cpLength));
                                // The cast truncates toward zero: 0.8006 becomes 800.6 and is
                                // stored as 800.
                                pilePointModel.setPileDiameter((int) (Float.parseFloat(diameter) * 1000));
                                pilePointModel.setDesignLength(Float.parseFloat(drillLength));
                            } catch (Exception ex) {
                                LogToFile.e(TAG, "" + ex.getMessage());
                                ToastUtil.showMsg(R.string.dialog_pile_detail_invalid);
                                return;
                            }
                        }
                    }

                    // Runs whether or not editing was on, and hands back the same model object the
                    // dialog was built with.
                    callBack.confirm(pilePointModel, position, this);
                }
                break;
        }
    }


    /**
     * Does nothing if the window is not showing, and then leaves isShow as it is.
     */
    public void dismissDialog() {
        //只关闭Dialog，不移除Fragment
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            isShow = false;
        }

    }

    public void show() {
        if (!isShow) {
            // Shown through the fragment manager of BaseApp.activity under the tag
            // DialogPileDetail.
            show(BaseApp.activity.getSupportFragmentManager(), "DialogPileDetail");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared on destruction too, so a panel removed without dismissDialog() does
        // not block later show() calls.
        isShow = false;
        super.onDestroy();
    }

    /**
     * Both methods receive the dialog so the callee can close it; confirm also receives the edited
     * model and its position.
     */
    public interface DialogImportCallBack {
        /**
         * 确定回调
         */
        void confirm(PilePointModel pilePointModel, int position, DialogPileDetail dialog);

        /**
         * 取消回调
         */
        void cancel(DialogPileDetail dialog);
    }
}
