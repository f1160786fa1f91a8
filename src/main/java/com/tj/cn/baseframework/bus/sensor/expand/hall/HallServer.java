package com.tj.cn.baseframework.bus.sensor.expand.hall;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.RtuServer;

/**
 * 霍尔转速(device HALL). Protocol RtuFrame, address getSensorAddress() (1), pushed by the sensor, 1 register: a 16-bit pulse
 * counter that counts up in one sense of rotation and down in the other, ConfigUtil.getHallBlock() pulses a
 * turn. Speed (r/min) is measured from one counter change to the first change at least WINDOW ms later;
 * direction is 1 when the counter went up, 2 when it went down. With no change for STOP ms: speed 0,
 * direction 0. Which of 1 and 2 is forward is left to HallCw (HallFragment shows it by the spinner).
 * Every reply reports the current values.
 */
public class HallServer extends RtuServer<HallObserver> {

    private static final int WINDOW = 2000;
    private static final int STOP = 10000;

    private volatile int block;
    private int last = -1;
    private long mark;
    private long lastChange;
    private int pulses;
    private int speed;
    private int direction;

    public HallServer(String key, SensorDevice device) {
        super(key, device, ConfigUtil.getInstance().getSensorAddress("Hall"), 1, false);
        hallThreshold();
    }

    /**
     * 重新读取每圈霍尔块数
     */
    public void hallThreshold() {
        block = Math.max(1, ConfigUtil.getInstance().getHallBlock());
    }

    @Override
    protected synchronized void onRegisters(int[] registers) {
        long now = System.currentTimeMillis();
        int change = last < 0 ? 0 : (short) (registers[0] - last);
        last = registers[0];
        if (change != 0) {
            if (mark == 0) {
                mark = now;
            } else {
                pulses += change;
                if (now - mark >= WINDOW) {
                    speed = Math.round(Math.abs(pulses) * 60000f / block / (now - mark));
                    direction = pulses > 0 ? 1 : pulses < 0 ? 2 : 0;
                    mark = now;
                    pulses = 0;
                }
            }
            lastChange = now;
        } else if (mark != 0 && now - lastChange > STOP) {
            speed = 0;
            direction = 0;
            mark = 0;
            pulses = 0;
        }
        for (HallObserver observer : observers.values()) {
            observer.hallValue(speed, direction);
        }
    }
}
