/*
 * Shows a dialog that cannot be cancelled, for editing a horizontal and a vertical zone interval,
 * prefilled from setData. Cancel passes straight to the callback. Confirm checks that both fields
 * are filled, numeric and non-zero, then hands the parsed floats to the callback; otherwise it
 * shows a toast. A static flag limits show to one dialog at a time until dismissDialog or
 * onDestroy clears it.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

public class DialogZoneInterval extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "DialogZoneInterval";
    private static boolean isShow=false;
    private Dialog dialog;
    private View view;
    private Button btn_ok,btn_cancel;
    private EditText et_Horizontal;
    private EditText et_Vertical;

    private float horizontal=0f;
    private float vertical=0f;
    /**
     * Must be called before the dialog is shown, because onCreateView copies these values into the
     * fields only once.
     */
    public void setData(float h,float v){
        this.horizontal=h;
        this.vertical=v;

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.dialog_zoneinterval,null);

        et_Horizontal=view.findViewById(R.id.et_horizontial_zoneInterval_dialog);
        et_Vertical=view.findViewById(R.id.et_vertical_zoneInterval_dialog);
        btn_ok=view.findViewById(R.id.btn_confrim_zoneInterval_dialog);
        btn_cancel=view.findViewById(R.id.btn_cancel_zoneInterval_dialog);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Concatenating a float with an empty string gives its decimal text, so 2.5f shows as 2.5
        // and the default 0f as 0.0.
        et_Horizontal.setText(horizontal+"");
        et_Vertical.setText(vertical+"");
        return view;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither a back press nor an outside touch closes the dialog, so it closes only through
        // the callback.
        dialog.setCancelable(false);
        return dialog;

    }
    @Override
    public void onStart()
    {
        super.onStart();
        //大小
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Only the width is set to wrap its content; the height keeps the window default.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private DialogZoneIntervalCallBack callBack;
    /**
     * Must be set before either button is pressed, since onClick calls it without a null check.
     */
    public void setCallBack(DialogZoneIntervalCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_zoneInterval_dialog:
                callBack.cancel(this);
                break;
            case R.id.btn_confrim_zoneInterval_dialog:
                try {
                    if(CharUtils.isEmpty(et_Horizontal.getText())||CharUtils.isEmpty(et_Vertical.getText())){
                        ToastUtil.showMsg(R.string.toast_empty);
                        return;
                    }

                    // Non-numeric text such as "abc" throws here; it is logged and a toast
                    // shown. Exceptions thrown from confirm are caught the same way.
                    horizontal=Float.parseFloat(et_Horizontal.getText().toString());
                    vertical=Float.parseFloat(et_Vertical.getText().toString());
                    // The parsed values are stored before this check, so a rejected zero stays in
                    // the fields. Negative values pass. Example: 0.0 in either field shows
                    // toast_zero and the callback is not called.
                    if(horizontal==0||vertical==0){
                        ToastUtil.showMsg(R.string.toast_zero);
                        return;
                    }
                    // The dialog stays open after confirm; closing it is left to the callback,
                    // which receives this instance.
                    callBack.confirm(horizontal,vertical,this);
                }catch (Exception ex){
                    Log.e(TAG,"onClick Exception:"+ex.getMessage());
                    ToastUtil.showMsg(R.string.dialog_pile_detail_invalid);
                }
                break;
        }
    }

    public interface DialogZoneIntervalCallBack{
        void cancel(DialogZoneInterval dialog);
        void confirm(float h, float v, DialogZoneInterval dialog);
    }

    /**
     * Clears the flag only if the dialog was still showing; onDestroy clears it in every case.
     */
    public void dismissDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            isShow=false;
        }
    }

    /**
     * Uses the activity stored in BaseApp to add the fragment.
     */
    public void show(){
        if(!isShow) {
            show(BaseApp.activity.getSupportFragmentManager(), "DialogZoneInterval");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        isShow=false;
        super.onDestroy();
    }
}
