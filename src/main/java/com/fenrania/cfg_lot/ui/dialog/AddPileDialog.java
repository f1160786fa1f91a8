/*
 * A side panel dialog for entering a new pile: its row, sequence, name, mileage and design X, Y
 * and H. It slides in on the right edge at 700dp wide and full height, and can be prefilled with
 * X, Y and H from a Point3D given through setData before its views are built. Pressing add checks
 * the fields in order and hands a filled PilePointModel to DialogInputCallBack.confirm, while
 * pressing cancel calls cancel. Neither button closes the dialog itself; that is left to the
 * callback, which may use dismissDialog. A static flag stops show from opening a second dialog
 * while one is up.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.track.base.module.Point3D;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

public  class AddPileDialog extends DialogFragment implements View.OnClickListener{
    private final  static String TAG="AddPileDialog";
    private DialogInputCallBack callBack;
    private View view;
    private Dialog dialog;
    private EditText etPileName,etDesignX,etDesignY,etDesignH,etMailageValue,etPileRow,etSequence;
    private Button btnAddPile,btnCancel;
    /**
     * Static, so one flag covers every AddPileDialog. show sets it, and it is cleared by onDestroy
     * and by dismissDialog when that actually closes a visible dialog.
     */
    private static  boolean isShow=false;
    /**
     * Point used for the prefill. It is never null, because setData replaces null with a new
     * Point3D.
     */
    private Point3D data=new Point3D();
    public void setCallBack(DialogInputCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.item_dialog_input_xyh,container);
        // The views must be looked up before initData writes into them.
        initviews(view);/*初始化控件*/
        initData();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Converts 700dp to pixels using the screen density, for example 1400 px at density
            // 2.0. The height fills the screen, and gravity END places the panel on the right
            // edge.
            int widthInDp = 700; // 将700dp转换为像素
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    widthInDp,
                    getResources().getDisplayMetrics());
            window.setLayout(widthInPixels, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.END); // 右对齐
            window.setWindowAnimations(R.style.RightSlideDialogAnimation);
            // 添加背景遮罩效果
            window.setBackgroundDrawable(new ColorDrawable(Color.GRAY));

            // 设置沉浸式全屏
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }

        return dialog;
    }
    @Override
    public void onStart() {
        // Each start of the dialog applies the size, gravity, animation and background again. The
        // immersive system UI flags are not repeated here; they are set only in onCreateDialog.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();

            int widthInDp = 700;
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    widthInDp,
                    getResources().getDisplayMetrics());
            window.setLayout(widthInPixels, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.END);
            window.setWindowAnimations(R.style.RightSlideDialogAnimation);
            window.setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        }
    }
    private void initviews(View view) {
        etPileName=(EditText)view.findViewById(R.id.et_pileName_inputDialog);
        etDesignX=(EditText)view.findViewById(R.id.et_designX_inputDialog);
        etDesignY=(EditText)view.findViewById(R.id.et_designY_inputDialog);
        etDesignH=(EditText)view.findViewById(R.id.et_designH_inputDialog);
        etMailageValue=(EditText)view.findViewById(R.id.et_mailage_value_inputDialog);
        etPileRow=(EditText)view.findViewById(R.id.et_row_inputDialog);
        etSequence=(EditText)view.findViewById(R.id.et_sequence_inputDialog);
        btnAddPile=(Button)view.findViewById(R.id.btn_addPile_inputDialog);
        btnCancel=(Button)view.findViewById(R.id.btn_cancel_inputDialog);
        btnAddPile.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initData(){
        // The prefill happens only when X, Y and Z are all nonzero. A point of (0, 5.2, 3.1)
        // leaves all three fields blank. Each value is formatted with the pattern "0.0000".
        if(data!=null&&data.x!=0&&data.y!=0&&data.z!=0){
            etDesignX.setText(DecimalConvert.numberFormat(data.x,"0.0000"));
            etDesignY.setText(DecimalConvert.numberFormat(data.y,"0.0000"));
            etDesignH.setText(DecimalConvert.numberFormat(data.z,"0.0000"));
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag, so a later show can open a dialog again after this one is
        // destroyed.
        isShow=false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try{
            switch (v.getId()){
                case R.id.btn_addPile_inputDialog:
                    // Fields are checked in a fixed order: row, sequence, name, mileage, X, Y, H.
                    // The first empty one shows its own toast and returns, leaving the dialog open
                    // with no callback.
                    PilePointModel pilePointModel=new PilePointModel();
                    if(isEmpty(etPileRow)){
                        ToastUtil.showMsg(R.string.add_pile_row_empty);
                        return;
                    }
                    // Row and sequence are parsed as int, mileage, X and Y as double, and H as
                    // float. Text that does not parse throws, the catch below logs it, and neither
                    // callback runs.
                    pilePointModel.setRow(Integer.parseInt(etPileRow.getText().toString()));
                    if(isEmpty(etSequence)){
                        ToastUtil.showMsg(R.string.add_pile_sequence_empty);
                        return;
                    }
                    pilePointModel.setSequence(Integer.parseInt(etSequence.getText().toString()));
                    if(isEmpty(etPileName)){
                        ToastUtil.showMsg(R.string.add_pile_name_empty);
                        return;
                    }
                    pilePointModel.setPileName(etPileName.getText().toString());
                    if(isEmpty(etMailageValue)){
                        ToastUtil.showMsg(R.string.add_pile_mileage_empty);
                        return;
                    }
                    pilePointModel.setMileValue(Double.parseDouble(etMailageValue.getText().toString()));
                    if(isEmpty(etDesignX)){
                        ToastUtil.showMsg(R.string.add_pile_design_x_empty);
                        return;
                    }
                    pilePointModel.setDesignX(Double.parseDouble(etDesignX.getText().toString()));
                    if(isEmpty(etDesignY)){
                        ToastUtil.showMsg(R.string.add_pile_design_y_empty);
                        return;
                    }
                    pilePointModel.setDesignY(Double.parseDouble(etDesignY.getText().toString()));
                    if(isEmpty(etDesignH)){
                        ToastUtil.showMsg(R.string.add_pile_design_h_empty);
                        return;
                    }
                    pilePointModel.setDesignH(Float.parseFloat(etDesignH.getText().toString()));
                    // The dialog passes itself so the callback can close it, since onClick never
                    // dismisses it.
                    callBack.confirm(pilePointModel,this);
                    break;
                case R.id.btn_cancel_inputDialog:
                    callBack.cancel(this);
                    break;
            }
        }catch(Exception ex){
            Log.e(TAG,"onClick Exception:"+ex.getMessage());
        }
    }

    private boolean isEmpty( EditText editText) {
        // Only a missing view or the exact empty string counts as empty. A field holding a space
        // passes this check and then fails to parse.
        return editText!= null ? editText.getText().toString().equals("") : true;
    }

    public  void dismissDialog(){
        // This works only after onCreateDialog has stored the dialog. The flag is cleared here
        // only when a visible dialog is closed.
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
                isShow=false;
            }
        }
    }

    public  void show(){
        // Shows the dialog on the support FragmentManager of BaseApp.activity, using TAG as the
        // fragment tag. While the flag is set, a second call does nothing.
        if(!isShow){
            this.show(BaseApp.activity.getSupportFragmentManager(),TAG);
            isShow=true;
        }
    }
    public void setData( Point3D data){
        if(data!=null){
            this.data=data;
        }else{
            this.data=new Point3D();
        }
    }
    public interface DialogInputCallBack{
        void confirm( PilePointModel model,final AddPileDialog dialog);
        void cancel(final AddPileDialog dialog);
    }
}
