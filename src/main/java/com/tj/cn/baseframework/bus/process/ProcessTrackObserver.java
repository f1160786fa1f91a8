package com.tj.cn.baseframework.bus.process;

import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;

/**
 * 流水线观察者
 */
public interface ProcessTrackObserver {

    /**
     * 编号后的过程记录(存库、上传)，至多每 2 s 一条
     */
    void processTrack(PilingProcessModel model);

    /**
     * 显示用的过程记录
     */
    void displayTrack(PilingProcessModel model);

    /**
     * 提钻速度报警，每个联系人一条
     */
    void warnyTrack(WarnInfoModel model);
}
