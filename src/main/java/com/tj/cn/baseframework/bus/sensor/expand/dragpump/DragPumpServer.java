package com.tj.cn.baseframework.bus.sensor.expand.dragpump;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.RtuServer;

/**
 * 拖管泵(device DRAGPUMP). Protocol RtuFrame, address getSensorAddress() (1), pushed by the meter, 1 register: the pump current in
 * 0.1 A. The pump works while the current is above getDragPumpFlowElectric(). The time since the previous
 * reply (at most 1 s) counts as working time when a reply shows the pump working and counting is not closed.
 * Each reply reports volume = working s x getDragPumpFlowPerfusion(), working time in ms and the current.
 */
public class DragPumpServer extends RtuServer<DragPumpObserver> {

    private volatile boolean close;
    private volatile float workElectric;
    private volatile float perfusion;
    private long workTime;
    private long lastTime;

    public DragPumpServer(String key, SensorDevice device) {
        super(key, device, ConfigUtil.getInstance().getSensorAddress("DragPump"), 1, false);
        initData();
    }

    /**
     * 重新读取工作电流和每秒灌注量
     */
    public void initData() {
        workElectric = Float.parseFloat(ConfigUtil.getInstance().getDragPumpFlowElectric());
        perfusion = Float.parseFloat(ConfigUtil.getInstance().getDragPumpFlowPerfusion());
    }

    /**
     * true 暂停计时(下钻)，false 继续(提钻)
     */
    public void setClose(boolean close) {
        this.close = close;
    }

    /**
     * 工作时间清零
     */
    public synchronized void refershTime() {
        workTime = 0;
    }

    @Override
    protected synchronized void onRegisters(int[] registers) {
        long now = System.currentTimeMillis();
        float electric = registers[0] / 10f;
        if (!close && electric > workElectric && lastTime > 0) {
            workTime += Math.min(now - lastTime, 1000);
        }
        lastTime = now;
        float volume = workTime / 1000f * perfusion;
        for (DragPumpObserver observer : observers.values()) {
            observer.notifyDragPumpData(volume, workTime, electric);
        }
    }
}
