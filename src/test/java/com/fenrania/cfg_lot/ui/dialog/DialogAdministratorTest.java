/*
 * Drives the administrator password dialog inside a Robolectric activity, first with a wrong
 * password and then with the right one. It checks the toast, the page callback, the shared admin
 * flag and whether the fragment is still attached. It then reopens the same instance for another
 * page and dismisses it, so later tests can show dialogs again.
 */
package com.fenrania.cfg_lot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.activity.TitledActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogAdministratorTest {

    @Test
    public void wrongPasswordRefusedRightOneOpensPage() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        // BaseApp.isAdministrator is static and shared by all tests, so it is cleared before and
        // after use to keep no stale value around.
        BaseApp.isAdministrator = false;
        List<Integer> pages = new ArrayList<>();
        DialogAdministrator dialog = new DialogAdministrator();
        dialog.setCallBack(pages::add);
        dialog.thePageView(2);
        dialog.show();
        // Idling the main looper lets the pending show transaction run, so getView returns the
        // inflated layout.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        EditText password = view.findViewById(R.id.et_admin_password);

        password.setText("654321");
        view.findViewById(R.id.btn_admin_confirm).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password must neither call back nor grant administrator rights, and the dialog
        // stays added for another try.
        assertTrue(pages.isEmpty());
        assertFalse(BaseApp.isAdministrator);
        assertTrue(dialog.isAdded());

        password.setText("123456");
        view.findViewById(R.id.btn_admin_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The accepted password hands page 2, set earlier by thePageView, to the callback, and the
        // fragment tagged DialogAdministrator is then gone.
        assertEquals(2, (int) pages.get(0));
        assertTrue(BaseApp.isAdministrator);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogAdministrator"));
        BaseApp.isAdministrator = false;

        // 同一个对话框可再次打开（主界面复用一个实例）
        dialog.thePageView(3);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DialogAdministrator"));
        // 关掉，静态的 isShow 复位，后面的测试还能打开
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
