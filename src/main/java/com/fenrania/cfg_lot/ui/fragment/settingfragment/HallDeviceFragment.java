/*
 * Hall sensor settings page: it passes its three identifier strings to SensorDeviceFragment, sets
 * its menu title and, through initServer, asks the CanBus sensor node to start the hall server.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.base.CanBus;

/**
 * 霍尔传感器设置
 */
public class HallDeviceFragment extends SensorDeviceFragment {

    public HallDeviceFragment() {
        super("Hall", "HALL", "SSM_HALL");
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.hall_sensor_setting);
    }

    @Override
    protected void initServer() {
        CanBus.Instance().getSsm().initHallServer();
    }
}
