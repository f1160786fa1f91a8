package com.tj.cn.commonutils.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread. init must be called once with the application context at start;
 * before that, messages are dropped.
 */
public class ToastUtil {

    private static Context context;
    private static Handler handler;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void showMsg(int resId) {
        if (context == null) return;
        showMsg(context.getString(resId));
    }

    /**
     * Shown at once on the UI thread; from other threads it is posted to the main looper.
     */
    public static void showMsg(final String msg) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
