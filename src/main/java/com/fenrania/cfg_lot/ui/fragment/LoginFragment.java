/*
 * Logs the user in to the platform through the upload server and stores the returned session.
 * onAttach keeps the host activity, and onCreateView prefills the user name and builds the
 * progress HUD. onClick validates the input, shows the HUD and calls Login. The success callback
 * checks the reply code, copies the session fields into SysOperator via save, and then runs the
 * activity's onLogin on its UI thread. The error callback only reports a timeout or a general
 * failure.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.activity.ProjectManagerActivity;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

/**
 * 平台登录：成功后把平台返回的会话（RandomCode、标段、工区、终端等）存入 SysOperator 并保存。
 * RandomCode 非空即已登录，其他页据此放行。
 */
public class LoginFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Tag for the LogToFile entry written when a reply can't be handled.
     */
    private static final String TAG = "LoginFragment";
    private ProjectManagerActivity mActivity;
    private EditText etUserName;
    private EditText etPassword;
    private KProgressHUD hud;

    public LoginFragment() {
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.menu_login);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProjectManagerActivity, or this cast throws ClassCastException;
        // mActivity is later used for the HUD and for onLogin.
        mActivity = (ProjectManagerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        etUserName = view.findViewById(R.id.et_username_login);
        etPassword = view.findViewById(R.id.et_password_login);
        // Prefills the user name stored in SysOperator, which save below updates after each
        // successful login.
        etUserName.setText(SysOperator.getUserName());
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        hud = new KProgressHUD(mActivity);
        hud.setLabel(getString(R.string.please_wait));
        return view;
    }

    @Override
    public void onClick(View v) {
        // The user name is trimmed but the password is taken as typed, so leading or trailing
        // spaces in a password are sent.
        String userName = etUserName.getText().toString().trim();
        String pwd = etPassword.getText().toString();
        if (CharUtils.isEmpty(userName)) {
            ToastUtil.showMsg(R.string.setting_input_username);
            return;
        }
        if (CharUtils.isEmpty(pwd)) {
            ToastUtil.showMsg(R.string.setting_input_password);
            return;
        }
        // Without the upload server no request can be made, so the user is told and the HUD is
        // never shown.
        UploadServer uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        if (uploadServer == null) {
            ToastUtil.showMsg(R.string.toast_upload);
            return;
        }
        // The HUD is shown only after every check passes; both callbacks dismiss it first, so it
        // can't stay up after a reply.
        DialogUtils.showDialog(hud);
        uploadServer.Login(userName, pwd, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                DialogUtils.dimissDialog(hud);
                try {
                    JsonObject reply = JsonParser.parseString(data).getAsJsonObject();
                    // A missing code field, non-JSON text or a reply that is not an object throws
                    // here, and the catch reports it as a request failure.
                    if (reply.get("code").getAsInt() != 200) {
                        // 平台拒绝（如密码错误）时显示它给的原因
                        ToastUtil.showMsg(reply.has("msg") ? reply.get("msg").getAsString() : getString(R.string.toast_request_fail));
                        return;
                    }
                    // A reply with code 200 but no data object gives null here; save then throws
                    // into the catch before anything is stored.
                    save(reply.getAsJsonObject("data"));
                    ToastUtil.showMsg(R.string.login_success);
                    // onLogin is posted to the activity's UI thread rather than called directly,
                    // so it runs there whatever thread delivers this callback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.onLogin();
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.showMsg(R.string.toast_request_fail);
                    LogToFile.e(TAG, "login:" + e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                DialogUtils.dimissDialog(hud);
                // Only the exception name inside the error text decides which retry message is
                // shown.
                if (errorMsg.contains("SocketTimeoutException")) {
                    ToastUtil.showMsg(R.string.request_timeout_retry);
                } else {
                    ToastUtil.showMsg(R.string.request_failed_retry);
                }
            }
        });
    }

    /**
     * Copies thirteen session fields into SysOperator, then persists them with a single saveConfig
     * call. If a field holds something getAsString can't return as a string, such as an object,
     * the exception ends the method before saveConfig and the caller reports a request failure.
     */
    private static void save(JsonObject session) {
        SysOperator.setRandomCode(stringOf(session, "RandomCode"));
        SysOperator.setUserName(stringOf(session, "UserName"));
        SysOperator.setBidId(stringOf(session, "BidId"));
        SysOperator.setBidName(stringOf(session, "BidName"));
        SysOperator.setAreaId(stringOf(session, "AreaId"));
        SysOperator.setAreaName(stringOf(session, "AreaName"));
        SysOperator.setCategory(stringOf(session, "Category"));
        SysOperator.setTerminalId(stringOf(session, "TerminalId"));
        SysOperator.setMachineId(stringOf(session, "MachineId"));
        SysOperator.setProjectId(stringOf(session, "ProjectId"));
        SysOperator.setProductKey(stringOf(session, "ProductKey"));
        SysOperator.setDeviceName(stringOf(session, "DeviceName"));
        SysOperator.setDeviceSecret(stringOf(session, "DeviceSecret"));
        SysOperator.saveConfig();
    }

    /** 缺少或为 null 的字段存为空串 */
    private static String stringOf(JsonObject json, String key) {
        // For example, a reply without RandomCode leaves that field empty, which by the class
        // comment is the not-logged-in state.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
