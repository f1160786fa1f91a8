// Stand-in for StorageUtil of the Quectel camera SDK (com.quectel.qcarlib.utils), which no Maven registry serves.
package com.quectel.qcarlib.utils;

import com.quectel.qcarapi.util.QCarLog;

/**
 * SDK 存储根目录的设置；替身只记下并写日志，拍照文件写在应用缓存目录（见 QCarPicWriter）。
 */
public class StorageUtil {
    private static String rootPath;

    public static void setRootStoragePath(String path) {
        rootPath = path;
        QCarLog.i(QCarLog.LOG_MODULE_APP, "StorageUtil", "root storage path " + path);
    }
}
