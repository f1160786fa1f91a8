package com.tj.cn.baseframework.bus.sensor.expand.inclination;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.RtuServer;

/**
 * 倾角(device INCLINATION). Protocol RtuFrame, address getSensorAddress() (1), pushed by the sensor, 3 registers: x, y, z as int16
 * in 0.01 degree. Reports x - AngleX, y - AngleY (the zero in ConfigUtil), z, and vertical, the total tilt
 * from the plumb line in degrees.
 */
public class InclinationServer extends RtuServer<InclinationObserver> {

    private volatile float rawX, rawY;

    public InclinationServer(String key, SensorDevice device) {
        super(key, device, ConfigUtil.getInstance().getSensorAddress("Inclination"), 3, false);
    }

    /**
     * 置零：当前原始 X/Y 存为零点
     */
    public void clearZero() {
        ConfigUtil.getInstance().setAngleX(rawX);
        ConfigUtil.getInstance().setAngleY(rawY);
    }

    @Override
    protected void onRegisters(int[] registers) {
        rawX = (short) registers[0] / 100f;
        rawY = (short) registers[1] / 100f;
        float x = rawX - ConfigUtil.getInstance().getAngleX();
        float y = rawY - ConfigUtil.getInstance().getAngleY();
        float z = (short) registers[2] / 100f;
        double tx = Math.tan(Math.toRadians(x)), ty = Math.tan(Math.toRadians(y));
        float vertical = (float) Math.toDegrees(Math.atan(Math.sqrt(tx * tx + ty * ty)));
        for (InclinationObserver observer : observers.values()) {
            observer.notifyAngle(x, y, z, vertical);
        }
    }
}
