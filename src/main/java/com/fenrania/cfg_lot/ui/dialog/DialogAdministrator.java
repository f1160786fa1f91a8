/*
 * Shows a password prompt. On confirm, the typed text is compared with the admin password from
 * ConfigUtil; a match sets BaseApp.isAdministrator, closes the dialog and passes the page from
 * thePageView to the callback. A static flag set in show and cleared in onDestroy keeps a second
 * copy from opening while one exists. setCallBack and thePageView must be called before the user
 * can press confirm.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.callback.AdministratorCallBack;
import com.tj.cn.commonutils.utils.ToastUtil;

/**
 * 管理员密码验证：通过后置 BaseApp.isAdministrator，回调 thePageView 设的页面
 */
public class DialogAdministrator extends DialogFragment implements View.OnClickListener {

    /**
     * Shared by every instance: true from show until the shown instance is destroyed, so show
     * calls in between do nothing.
     */
    private static boolean isShow = false;
    private AdministratorCallBack callBack;
    /**
     * Stays 0 if thePageView is never called, and 0 is then what the callback receives.
     */
    private int page;
    private EditText etPassword;

    public void setCallBack(AdministratorCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 验证通过后要进入的页面：1 数据管理，2 标定，3 配置
     */
    public void thePageView(int page) {
        this.page = page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_administrator, container, false);
        etPassword = view.findViewById(R.id.et_admin_password);
        view.findViewById(R.id.btn_admin_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_confirm:
                // Exact string match with no trimming, so stray spaces count as a wrong password.
                // On a mismatch the dialog stays open and only a toast appears.
                if (!etPassword.getText().toString().equals(ConfigUtil.getInstance().getAdminPassword())) {
                    ToastUtil.showMsg(R.string.shell_admin_password_wrong);
                    return;
                }
                // Set before dismiss and before the callback, so the code the callback runs
                // already sees administrator mode.
                BaseApp.isAdministrator = true;
                dismiss();
                // The callback is optional; without it a correct password only sets the flag and
                // closes.
                if (callBack != null) {
                    callBack.onItemClick(page);
                }
                break;
            case R.id.btn_admin_cancel:
                dismiss();
                break;
        }
    }

    public void show() {
        if (!isShow) {
            // Needs BaseApp.activity to point to a live activity, whose fragment manager hosts the
            // dialog.
            show(BaseApp.activity.getSupportFragmentManager(), "DialogAdministrator");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        // Reset here and not on dismiss, so the flag stays true until the fragment is actually
        // destroyed.
        isShow = false;
        super.onDestroy();
    }
}
