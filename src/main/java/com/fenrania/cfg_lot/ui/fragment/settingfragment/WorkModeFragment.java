/*
 * Settings screen with three on/off switches: auto piling, auto download and camera. Each switch
 * is shown as an open icon and a close icon, and the show methods toggle them so one is visible.
 * onCreateView wires the views and loads the stored values from ConfigUtil. Tapping a row flips
 * its icons only on screen. The save button opens a confirm dialog whose callback reads which
 * icons are visible, writes all three settings to ConfigUtil, and then exits the app through
 * ActivityManager.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.commonutils.callback.DialogCallBack;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.ActivityManager;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.DialogTip;

public class WorkModeFragment extends BaseSettingFragment implements View.OnClickListener{
    private static final String TAG ="WorkModeFragment";
    private View _view;
    private Button                 btn_save;
    //是否自动摆桩
    private RelativeLayout rl_title_gnss_autopiling;
    private ImageView          iv_open_gnss_autopiling;
    private ImageView          iv_close_gnss_autopiling;
    //是否自动下载
    private RelativeLayout rl_title_gnss_autoDownload;
    private ImageView iv_open_gnss_autoDownload;
    private ImageView iv_close_gnss_autoDownload;

    private RelativeLayout rl_title_gnss_camera;
    private ImageView          iv_open_gnss_camera;
    private ImageView          iv_close_gnss_camera;


    public WorkModeFragment() {
        // The summary text is read through the static BaseApp.activity, so that activity must
        // exist before this fragment is constructed.
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.mode_setting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_mode_setting, container, false);
        btn_save = _view.findViewById(R.id.btn_save_gnss);
        btn_save.setOnClickListener(this);

        rl_title_gnss_autopiling =  _view.findViewById(R.id.rl_switch_gnss_autopiling);
        rl_title_gnss_autopiling.setOnClickListener(this);

        iv_open_gnss_autopiling = _view.findViewById(R.id.iv_switch_open_gnss_autopiling);
        iv_close_gnss_autopiling = _view.findViewById(R.id.iv_switch_close_gnss_autopiling);
        rl_title_gnss_autoDownload =  _view.findViewById(R.id.rl_switch_gnss_autodownload);
        rl_title_gnss_autoDownload.setOnClickListener(this);

        iv_open_gnss_autoDownload = _view.findViewById(R.id.iv_switch_open_gnss_autodownload);
        iv_close_gnss_autoDownload = _view.findViewById(R.id.iv_switch_close_gnss_autodownload);

        rl_title_gnss_camera = _view.findViewById(R.id.rl_switch_gnss_camera);
        rl_title_gnss_camera.setOnClickListener(this);
        iv_open_gnss_camera = _view.findViewById(R.id.iv_switch_open_gnss_camera);
        iv_close_gnss_camera = _view.findViewById(R.id.iv_switch_close_gnss_camera);
        // Called after every findViewById above, because the show methods change the visibility of
        // those icon views.
        initdata();
        return  _view;
    }

    private void initdata() {
        initAutoPiling();
        initAutoDownload();
        initCameraMode();
    }

    private void  initCameraMode() {
        boolean isAutoCamera = ConfigUtil.getInstance().getAutoCamera();
        // The show methods take a closed flag, so the stored value is negated. A stored true
        // passes false and shows the open icon.
        showCameraMode(!isAutoCamera);
    }

    private void showCameraMode(boolean isClosed) {
        if(!isClosed){
            iv_open_gnss_camera.setVisibility(View.VISIBLE);
            iv_close_gnss_camera.setVisibility(View.GONE);
        }else{
            iv_open_gnss_camera.setVisibility(View.GONE);
            iv_close_gnss_camera.setVisibility(View.VISIBLE);
        }
    }

    private void  initAutoPiling() {
        boolean isAutoPiling = ConfigUtil.getInstance().getAutoStrategy();
        showAutoPiling(!isAutoPiling);
    }

    private void  initAutoDownload() {
        // Auto download is stored as text. Only a non-empty value changes the icons; otherwise
        // they keep the visibility set in the layout.
        String isAutoDownload = ConfigUtil.getInstance().getAutoDownload();
        if(!isAutoDownload.equals("")){
            try{
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text
                // reads as false and shows the close icon.
                boolean result = Boolean.parseBoolean(isAutoDownload);
                showAutoDownload(!result);
            }catch (Exception ex){
                showAutoPiling(true);
                Log.e(TAG, "initAutoDownload Exception:" + ex.getMessage());
            }
        }
    }

    /**
     * false shows the open icon and true shows the close icon.
     */
    private void  showAutoPiling(boolean isClosed) {
        if(!isClosed){
            iv_open_gnss_autopiling.setVisibility(View.VISIBLE);
            iv_close_gnss_autopiling.setVisibility(View.GONE);
        }else{
            iv_open_gnss_autopiling.setVisibility(View.GONE);
            iv_close_gnss_autopiling.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_save_gnss:{
                DialogTip dialogTip = new DialogTip();
                dialogTip.setTitle(getString(R.string.setting_mode_switch_title));
                String message = getString(R.string.setting_mode_switch_message);
                dialogTip.setMessage(message);
                // Only the confirm button is made visible, and the settings are written only in
                // click().
                dialogTip.setIsShowCancel(View.GONE);
                dialogTip.setIsShowConfirm(View.VISIBLE);
                dialogTip.setCallBack(new DialogCallBack() {
                    @Override
                    public void click(Object object) {
                        // The icons are the only record of the pending choices. A visible open
                        // icon means on, and anything else means off.
                        boolean isAutoPiling = iv_open_gnss_autopiling.getVisibility()==View.VISIBLE?true:false;
                        if(isAutoPiling){
                            ConfigUtil.getInstance().setAutoStrategy(true);
                        }else{
                            ConfigUtil.getInstance().setAutoStrategy(false);
                        }
                        boolean isAutoDownload = iv_open_gnss_autoDownload.getVisibility()==View.VISIBLE?true:false;
                        if(isAutoDownload){
                            // Stored as the text "true" or "false", which is the form
                            // initAutoDownload parses back.
                            ConfigUtil.getInstance().setAutoDownload(Boolean.TRUE.toString());
                        }else{
                            ConfigUtil.getInstance().setAutoDownload(Boolean.FALSE.toString());
                        }
                        boolean isAutoCamera = iv_open_gnss_camera.getVisibility()==View.VISIBLE?true:false;
                        ConfigUtil.getInstance().setAutoCamera(isAutoCamera);

                        dialogTip.dismissDialog();
                        // All three ConfigUtil writes happen before AppExit, so they finish before
                        // the app closes.
                        ActivityManager.getInstance().AppExit(getContext());
                    }

                    @Override
                    public void cancel() {
                        ToastUtil.showMsg(R.string.setting_save_success);
                        dialogTip.dismissDialog();
                    }
                });

                dialogTip.show();
            }
            break;
            case R.id.rl_switch_gnss_autopiling:
                // Passing the current open state as the closed flag flips the switch. If the open
                // icon is visible, true is passed and the close icon appears; otherwise the open
                // icon appears.
                boolean isAutoPiling = iv_open_gnss_autopiling.getVisibility()==View.VISIBLE?true:false;
                showAutoPiling(isAutoPiling);
                break;
            case R.id.rl_switch_gnss_autodownload:
                // Same flip as the auto-piling row, applied to the download icons.
                boolean isAutoDownload = iv_open_gnss_autoDownload.getVisibility()==View.VISIBLE?true:false;
                showAutoDownload(isAutoDownload);
                break;
            case R.id.rl_switch_gnss_camera:
                // Same flip, applied to the camera icons.
                boolean isAutoCamera = iv_open_gnss_camera.getVisibility()==View.VISIBLE?true:false;
                showCameraMode(isAutoCamera);
                break;
        }
    }

    /**
     * Follows the same contract as showAutoPiling, but for the download icons: false shows the
     * open icon and hides the close one.
     */
    private void  showAutoDownload(boolean isClosed) {
        if(!isClosed){
            iv_open_gnss_autoDownload.setVisibility(View.VISIBLE);
            iv_close_gnss_autoDownload.setVisibility(View.GONE);
        }else{
            iv_open_gnss_autoDownload.setVisibility(View.GONE);
            iv_close_gnss_autoDownload.setVisibility(View.VISIBLE);
        }
    }
}
