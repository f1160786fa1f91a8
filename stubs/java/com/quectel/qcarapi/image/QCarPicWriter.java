// Stand-in for QCarPicWriter of the Quectel camera SDK (com.quectel.qcarapi.image), which no Maven registry serves.
package com.quectel.qcarapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quectel.qcarapi.stream.QCarCamera;
import com.quectel.qcarapi.util.QCarLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 从摄像头取一帧编码成 JPEG。替身在线程里把一帧纯色画面写进应用缓存目录的 jpg 文件。
 */
public class QCarPicWriter {
    private final int width, height;
    private final File file;
    private Thread thread;

    /**
     * The format argument is ignored in this stub, which always encodes a blank frame of width x
     * height; the SDK writer encodes a frame taken from the camera in that format.
     */
    public QCarPicWriter(Context context, QCarCamera camera, int channel, int width, int height, int format) {
        this.width = width;
        this.height = height;
        file = new File(context.getCacheDir(), "csi" + camera.getCsiNum() + "_ch" + channel + "_" + System.currentTimeMillis() + ".jpg");
    }

    public void startJpegEncoderThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.DKGRAY);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    QCarLog.e(QCarLog.LOG_MODULE_APP, "QCarPicWriter", "write " + file + ": " + e.getMessage());
                }
            }
        });
        thread.start();
    }

    public void waitJpenEncorderEnd() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getPicPath() {
        return file.getAbsolutePath();
    }
}
