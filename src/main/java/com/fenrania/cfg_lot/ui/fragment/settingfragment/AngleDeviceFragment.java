/*
 * Inclination sensor settings page: it passes its three identifier strings to
 * SensorDeviceFragment, sets its menu title and, through initServer, asks the CanBus sensor node
 * to start the inclination server.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.base.CanBus;

/**
 * 倾角传感器设置
 */
public class AngleDeviceFragment extends SensorDeviceFragment {

    public AngleDeviceFragment() {
        super("Inclination", "INCLINATION", "SSM_INCLINATION");
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.angle_sensor_setting);
    }

    @Override
    protected void initServer() {
        CanBus.Instance().getSsm().initInclinationServer();
    }
}
