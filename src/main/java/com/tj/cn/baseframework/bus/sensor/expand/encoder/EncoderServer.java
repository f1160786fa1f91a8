package com.tj.cn.baseframework.bus.sensor.expand.encoder;

import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.expand.RtuServer;
import com.tj.cn.commonutils.vo.DeviceActiveEnum;

/**
 * 编码器(device ENCODER). Protocol RtuFrame, address ConfigUtil.getEncoderAddress(), 2 registers: the cable
 * length as int32 in mm (high word first). ACTIVE: the encoder pushes; PASSIVE: polled every 200 ms.
 * Each reply gives notifyLength(length in m) and NotifyHight(altGps - length, quality) with the latest GNSS
 * fix given to setGnss. AssemblyTrack2 then computes depth = (altGps - clearance) - (hight - runOfSteel)
 * = length - clearance + runOfSteel, as long as setGnss gets the same altGps as MouldTrack.getAltGps().
 * Until a fix is given: altGps 0 and quality 0, which AssemblyTrack2 drops.
 */
public class EncoderServer extends RtuServer<EncoderObserver> {

    private volatile double altGps;
    private volatile int quality;

    public EncoderServer(String key, SensorDevice device) {
        super(key, device, ConfigUtil.getInstance().getEncoderAddress(), 2,
                ConfigUtil.getInstance().getEncoderActive() == DeviceActiveEnum.PASSIVE);
    }

    /**
     * 最新定位：高程(m)和 GGA 解状态，由支架(MouldTrack)给出
     */
    public void setGnss(double altGps, int quality) {
        this.altGps = altGps;
        this.quality = quality;
    }

    @Override
    protected void onRegisters(int[] registers) {
        float length = (registers[0] << 16 | registers[1]) / 1000f;
        for (EncoderObserver observer : observers.values()) {
            observer.notifyLength(length);
            observer.NotifyHight(altGps - length, quality);
        }
    }
}
