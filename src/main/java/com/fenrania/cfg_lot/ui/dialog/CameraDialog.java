/*
 * Shows a camera preview in a small dialog with no title bar that closes on an outside touch.
 * onCreate inflates the layout and keeps its SurfaceView. Each onStart calls
 * CPCameraUtil.setConfig and then passes the surface to CPCameraUtil.startView, and each onStop
 * calls CPCameraUtil.stopView, so the preview runs only while the dialog is started.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenrania.cfg_lot.R;

public class CameraDialog extends Dialog {
    private SurfaceView surfaceView;

    public CameraDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, because Android refuses window
        // features once content has been set.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_camera, null);
        setContentView(view);

        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);

        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CPCameraUtil.setConfig();
        if (null != surfaceView)
            CPCameraUtil.startView(surfaceView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CPCameraUtil.stopView();
    }
}
