// Stand-in for QCarLog of the Quectel camera SDK (com.quectel.qcarapi.util), which no Maven registry serves.
package com.quectel.qcarapi.util;

import android.util.Log;

/**
 * SDK 日志：写到 android.util.Log，消息前带模块号。
 */
public class QCarLog {
    public static final int LOG_MODULE_APP = 1;

    public static void i(int module, String tag, String msg) {
        Log.i(tag, "[" + module + "] " + msg);
    }

    public static void e(int module, String tag, String msg) {
        Log.e(tag, "[" + module + "] " + msg);
    }
}
