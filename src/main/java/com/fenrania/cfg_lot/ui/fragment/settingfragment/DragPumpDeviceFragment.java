/*
 * Drag-pump settings page: it passes its three identifier strings to SensorDeviceFragment, sets
 * its menu title and, through initServer, asks the CanBus sensor node to start the drag-pump
 * server.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.tj.cn.baseframework.bus.base.CanBus;

/**
 * 拖泵设置
 */
public class DragPumpDeviceFragment extends SensorDeviceFragment {

    public DragPumpDeviceFragment() {
        super("DragPump", "DRAGPUMP", "SSM_DRAGPUMP");
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.dragpump_sensor_setting);
    }

    @Override
    protected void initServer() {
        CanBus.Instance().getSsm().initDragPumpServer();
    }
}
