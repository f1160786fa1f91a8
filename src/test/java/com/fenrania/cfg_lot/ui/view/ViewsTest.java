/*
 * Robolectric tests for two UI helpers: a progress HUD shown and dismissed through DialogUtils,
 * and a CustomTabLayout whose clicks and programmatic selection both report a tab index to one
 * listener. Each test first builds a bare Activity to host the views.
 */
package com.fenrania.cfg_lot.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void hudShowsUpdatesLabelAndDismissesFromWorkerThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KProgressHUD hud = new KProgressHUD(activity);
        hud.setLabel("查询中...");
        DialogUtils.showDialog(hud);
        assertTrue(hud.isShowing());
        // The label is found through the most recently shown dialog, so the assertion checks the
        // text actually on screen rather than a value held by the HUD.
        TextView label = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kprogresshud_label);
        assertEquals("查询中...", label.getText().toString());

        // 进度回调里更新文字
        hud.updateLabel("剩余 3");
        assertEquals("剩余 3", label.getText().toString());

        // HTTP 回调在后台线程关闭等待框
        Thread worker = new Thread(() -> DialogUtils.dimissDialog(hud));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hud.isShowing());
        // A null HUD is passed to check that dismissal tolerates null without throwing.
        DialogUtils.dimissDialog(null);
    }

    @Test
    public void tabClickAndSelectTabNotifyListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTabLayout tabs = new CustomTabLayout(activity);
        List<Integer> selected = new ArrayList<>();
        tabs.setOnTabSelectedListener(selected::add);
        tabs.setTabs(Arrays.asList("标段一", "标段二", "标段三"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // ProjectInfoFragment 靠 selectTab 触发监听来加载默认标段
        tabs.selectTab(0);
        // Order matters: the click's index comes first, and selectTab must fire the listener with
        // no click at all.
        assertEquals(Arrays.asList(2, 0), selected);
    }
}
