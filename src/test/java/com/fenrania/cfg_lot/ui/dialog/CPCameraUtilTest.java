/*
 * The test passes only if both static camera calls return without throwing, which needs the class
 * to load and initialize under Robolectric.
 */
package com.fenrania.cfg_lot.ui.dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPCameraUtilTest {

    // MainActivity 每次启动都调 stopView：静态块必须能载入 mmqcar_qcar_jni，否则 UnsatisfiedLinkError
    @Test
    public void loadsNativeLibraryOnFirstUse() {
        CPCameraUtil.stopView();
        CPCameraUtil.setConfig();
    }
}
