package com.tj.cn.commonutils.utils.fileHelper;

import java.io.FileOutputStream;

/**
 * Holder of the raw data output stream; closed when the app exits.
 */
public class GetRawData {

    private static final GetRawData instance = new GetRawData();
    private FileOutputStream fos;

    public static GetRawData getIntance() {
        return instance;
    }

    /**
     * Closes the output if one is open; errors are ignored.
     */
    public synchronized void closeFos() {
        if (fos == null) return;
        try {
            fos.close();
        } catch (Exception ignored) {
        }
        fos = null;
    }
}
