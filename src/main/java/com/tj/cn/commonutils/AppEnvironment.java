package com.tj.cn.commonutils;

import android.os.Environment;

/**
 * Folders of the app. Everything lives under one root folder on external storage, e.g.
 * /storage/emulated/0/CFG; logs go to its LOG sub-folder.
 */
public class AppEnvironment {

    /**
     * Root data folder (external storage + "/CFG"). File sharing lists it, skipping LOG.
     */
    public static String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CFG";
    }

    /**
     * java.util.Properties file with the device configuration, in the root data folder.
     */
    public static String getConfigFilePath() {
        return getDefaultPath() + "/config.properties";
    }
}
