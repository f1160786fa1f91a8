package com.tj.cn.baseframework.bus.sensor.base.config;

/**
 * GNSS 板卡设置（目前没有成员被使用）。
 */
public class GnssModelSet {
}
