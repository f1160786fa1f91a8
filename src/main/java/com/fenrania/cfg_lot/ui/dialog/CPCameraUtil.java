/*
 * Drives one camera channel through the QCarCamera library, using static state shared by all
 * callers. startView opens the camera on CSI 1 and ties its preview to a SurfaceView. The preview
 * starts at once if the surface already exists, and otherwise when surfaceCreated fires;
 * surfaceDestroyed stops it. startTakePic encodes a JPEG from the same camera and returns its
 * path, and stopView stops, closes and releases the camera. setConfig sets the storage root and
 * writes 1 to a GPIO state node through a shell command.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jni.VanCmd;
import com.quectel.qcarapi.image.QCarPicWriter;
import com.quectel.qcarapi.stream.QCarCamera;
import com.quectel.qcarapi.util.QCarLog;
import com.quectel.qcarlib.utils.StorageUtil;

public class CPCameraUtil {
    private static String TAG = "CPCameraUtil";
    private static int mChannel1 = 0;
    /**
     * The single camera instance. It is null before startView, after a failed open and after
     * stopView.
     */
    private static QCarCamera qCarCamera1;

    static {
        // The native library loads when the class is first used. If it cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("mmqcar_qcar_jni");
    }
    private static final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            QCarLog.i(QCarLog.LOG_MODULE_APP, TAG, "onCreateView set csi num " + (qCarCamera1 != null ? qCarCamera1.getCsiNum() : "null") + " mChannel1 " + mChannel1);
            if (qCarCamera1 != null) {
                qCarCamera1.startPreview(mChannel1, holder.getSurface(), 1080, 720, QCarCamera.YUV420_NV21);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            QCarLog.i(QCarLog.LOG_MODULE_APP, TAG, "surfaceDestroyed");
            if (qCarCamera1 != null) {
                qCarCamera1.stopPreview(mChannel1);
            }
        }
    };


    public static void setConfig() {
        StorageUtil.setRootStoragePath("/sdcard");
        String setPowerOn = "echo 1 > /sys/devices/virtual/gpio_class/gpio_dev/cvbs1_pwr_gpio_state";
        VanCmd.exec(setPowerOn, 100);
    }

    public static void stopView(){
        if (qCarCamera1 != null) {
            try {
                qCarCamera1.stopPreview(mChannel1);
                qCarCamera1.cameraClose();
                qCarCamera1 = null;
                QCarLog.i(QCarLog.LOG_MODULE_APP, TAG, "Camera closed and released");
            } catch (Exception e) {
                QCarLog.e(QCarLog.LOG_MODULE_APP, TAG, "Error closing camera: " + e.getMessage());
            }
        }
    }
    public static void startView(SurfaceView sf1) {
        int chSupport;
        int chCsi = 0;

        mChannel1 = 0;
        qCarCamera1 = new QCarCamera(0);

        chSupport = 1;
        chCsi = 1;
        int camera1Opened = qCarCamera1.cameraOpen(chCsi, chSupport);
        // A failed open is logged and the camera is dropped, so no preview, close or capture
        // runs on it.
        if (camera1Opened == 0) {
            QCarLog.i(QCarLog.LOG_MODULE_APP, TAG, " Open csi 1 Success");
        } else {
            QCarLog.i(QCarLog.LOG_MODULE_APP, TAG, " Open csi 1 fail ++++++");
            qCarCamera1 = null;
            return;
        }
        SurfaceHolder sh1 = sf1.getHolder();
        // Removing the callback before adding it keeps it registered only once, even when
        // startView runs again on the same SurfaceView.
        sh1.removeCallback(surfaceCallback);
        sh1.addCallback(surfaceCallback);
        // A surface that already exists does not fire surfaceCreated again for a newly added
        // callback, so the preview is started directly here.
        if (sh1.getSurface().isValid())
            qCarCamera1.startPreview(mChannel1, sh1.getSurface(), 1080, 720, QCarCamera.YUV420_NV21);
    }

    public static String startTakePic(Context context) {
        // The encoder runs on its own thread, and this call waits for that thread to end, so the
        // path is read only after encoding stops.
        QCarPicWriter jpegEncoder = new QCarPicWriter(context, qCarCamera1, 0, 1080, 720, QCarCamera.YUV420_NV12);
        jpegEncoder.startJpegEncoderThread();
        jpegEncoder.waitJpenEncorderEnd();
        return jpegEncoder.getPicPath();
    }
}
