/*
 * Null-tolerant helpers that show a progress dialog only when hidden and dismiss it only when
 * showing.
 */
package com.fenrania.cfg_lot.ui.view;

import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

/**
 * 等待框的显示和关闭，hud 为 null 时什么也不做。
 */
public class DialogUtils {

    public static void showDialog(KProgressHUD hud) {
        if (hud != null && !hud.isShowing()) {
            hud.show();
        }
    }

    /**
     * 可在后台线程调用
     */
    public static void dimissDialog(KProgressHUD hud) {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }
}
