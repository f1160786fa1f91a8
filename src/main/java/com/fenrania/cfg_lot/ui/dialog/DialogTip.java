/*
 * Shows a full-screen tip dialog with an image, a title, a message, and cancel and confirm
 * buttons. The texts, colors, image and button visibility are set through setters. initView reads
 * all these fields once when the view is created, so they must be set before the dialog is shown.
 * Button clicks are passed to the DialogCallBack, and the dialog does not dismiss itself on a
 * click. A static flag shared by every DialogTip keeps show from adding a second dialog until the
 * first is dismissed or destroyed.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.cn.commonutils.callback.DialogCallBack;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

public class DialogTip extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "DialogTip";
    private static boolean isShow = false;
    private View view;
    private RelativeLayout mRelativeLayout;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private TextView mTitle;
    private TextView mMessage;
    private ImageView tipImage;
    private Dialog dialog;
    /**
     * A drawable resource id, despite the name.
     */
    private int isImage = R.drawable.ic_dialog_tip_1;
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, which is passed straight
     * to setVisibility.
     */
    private int isShowConfirm = View.VISIBLE;
    private int isShowCancel = View.VISIBLE;
    /**
     * 0 means unset: initView replaces it with black, so a color value of 0 cannot be chosen.
     */
    private int titleColor;
    private int messageColor;
    public int getIsImage() {
        return isImage;
    }

    public void setIsImage(int isImage) {
        this.isImage = isImage;
    }

    public int getIsShowConfirm() {
        return isShowConfirm;
    }

    public void setIsShowConfirm(int isShowConfirm) {
        this.isShowConfirm = isShowConfirm;
    }

    public int getIsShowCancel() {
        return isShowCancel;
    }

    public void setIsShowCancel(int isShowCancel) {
        this.isShowCancel = isShowCancel;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public void setCallBack(DialogCallBack callBack) {
        this.callBack=callBack;
    }

    private DialogCallBack callBack;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    private String title;
    private String message;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_tip_cfg, container);
        initView(view);
        return view;
    }

    private void initView(View inflate) {
        // Applies the black default only when no color was given through the setter.
        if(titleColor==0){
            titleColor= getResources().getColor(R.color.black);
        }
        if(messageColor==0){
            messageColor= getResources().getColor(R.color.black);
        }
        mRelativeLayout = inflate.findViewById(R.id.rl_dialog_tipDialog);
        mBtnCancel = inflate.findViewById(R.id.btn_cancel_tipDialog);
        mBtnConfirm = inflate.findViewById(R.id.btn_confirm_tipDialog);
        tipImage=inflate.findViewById(R.id.tip_image);
        mTitle = inflate.findViewById(R.id.tv_title_tipDialog);
        mMessage = inflate.findViewById(R.id.tv_message_tipDialog);

        tipImage.setImageResource(isImage);
        mTitle.setTextColor(titleColor);
        mTitle.setText(title);
        mMessage.setTextColor(messageColor);
        mMessage.setText(message);
        // The root layout also gets this listener, but onClick has no case for its id, so a click
        // there does nothing.
        mRelativeLayout.setOnClickListener(this);
        mBtnCancel.setVisibility(isShowCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setVisibility(isShowConfirm);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither button dismisses the dialog; the callback has to call dismissDialog if it should
        // close.
        switch (v.getId()) {
            case R.id.btn_cancel_tipDialog:
                if(callBack!=null)callBack.cancel();
                break;
            case R.id.btn_confirm_tipDialog:
                // Confirm hands null to click, so the callback gets no data from this dialog.
                if(callBack!=null)callBack.click(null);
                break;
        }
    }

 
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        dialog = super.onCreateDialog(savedInstanceState);
        //设置无标题
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside does not close the dialog, but setCancelable(true) still lets the back
        // key close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);
        //设置背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Hides the status bar and navigation keys; the sticky immersive flag makes them hide
        // again after the user swipes them into view.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏虚拟按键

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure here, such as a null dialog or activity, is printed and the window keeps its
        // earlier settings.
        try {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.5f;
            wlp.y = window.getWindowManager().getDefaultDisplay().getWidth();
            window.setAttributes(wlp);
            Dialog dialog = getDialog();
            if (dialog != null) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Sizes the window to the full screen width and height in pixels.
                dialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // By this point the dialog is usually no longer showing, so dismissDialog may leave isShow
        // set. onDestroy clears it in every case.
        dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isShow = false;
        }
    }



    /**
     * Opens the dialog on the activity stored in BaseApp.
     */
    public void show(){
        if(!isShow) {
            show(BaseApp.activity.getSupportFragmentManager(), "DialogTip");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        isShow=false;
        super.onDestroy();
    }
}
