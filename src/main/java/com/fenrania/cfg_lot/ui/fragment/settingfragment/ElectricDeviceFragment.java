/*
 * Current-sensor settings page: it passes its three identifier strings to SensorDeviceFragment,
 * sets its menu title and, through initServer, asks the CanBus sensor node to start the electric
 * server.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.base.CanBus;

/**
 * 电流传感器设置
 */
public class ElectricDeviceFragment extends SensorDeviceFragment {

    public ElectricDeviceFragment() {
        super("Electric", "ELECTRIC", "SSM_ELECTRIC");
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.electric_sensor_setting);
    }

    @Override
    protected void initServer() {
        CanBus.Instance().getSsm().initElectricServer();
    }
}
