// Stand-in for QCarCamera of the Quectel camera SDK (com.quectel.qcarapi.stream), which no Maven registry serves.
package com.quectel.qcarapi.stream;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Surface;

import com.quectel.qcarapi.util.QCarLog;

/**
 * 车载摄像头（一个 CSI 口）。替身没有硬件：打开总是成功（返回 0），预览在给定的 Surface 上画一帧
 * 纯色画面和一行字。格式常量是替身自己的值。
 */
public class QCarCamera {
    public static final int YUV420_NV21 = 1;
    public static final int YUV420_NV12 = 2;

    private final int csiNum;
    private boolean opened;

    public QCarCamera(int csiNum) {
        this.csiNum = csiNum;
    }

    public int getCsiNum() {
        return csiNum;
    }

    /**
     * @return 0 成功
     */
    public int cameraOpen(int csi, int chSupport) {
        // The csi and chSupport arguments are only logged; the stub opens no port for them, unlike
        // the SDK, which opens the given CSI port and channels.
        opened = true;
        QCarLog.i(QCarLog.LOG_MODULE_APP, "QCarCamera", "open csi " + csi + " channels " + chSupport);
        return 0;
    }

    public void startPreview(int channel, Surface surface, int width, int height, int format) {
        // Width, height and format are ignored and one static frame is drawn, whereas the SDK
        // streams camera frames to the surface until stopPreview.
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(Color.DKGRAY);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(canvas.getHeight() / 10f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText((opened ? "CAMERA " : "NO CAMERA ") + channel, canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    public void stopPreview(int channel) {
        QCarLog.i(QCarLog.LOG_MODULE_APP, "QCarCamera", "stop preview " + channel);
    }

    public void cameraClose() {
        opened = false;
    }
}
