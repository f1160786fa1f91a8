/*
 * Checks that ToastUtil.showMsg from a worker thread posts the toast to the main looper, and that
 * a call from the test thread, which runs on that looper, shows it at once.
 */
package com.tj.cn.commonutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void messageFromAWorkerThreadIsShownOnTheMainLooper() throws Exception {
        ToastUtil.init(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showMsg("下载完成");
            }
        });
        worker.start();
        worker.join();
        // The worker has finished, but the toast is only queued until the main looper runs.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Running the queued work shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        // On the UI thread it shows at once.
        ToastUtil.showMsg("保存成功");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
