/*
 * Finishes a pile. It builds a ResultModel from the report and pile point, writes it, and marks
 * the pile point finished, all on the calling thread. It then looks up the IotServer component and
 * queues a task. The task reads the pile's process rows in time order, uploads each, and uploads
 * the result last. One single-threaded executor runs all tasks, so piles are uploaded in the order
 * their uploadResult calls were made.
 */
package com.tj.cn.baseframework.bus.iot;

import android.content.ContentValues;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bean.ReqPilingDataBean;
import com.tj.cn.baseframework.bean.ReqResultDataBean;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.ntp.NTP;
import com.tj.cn.baseframework.bus.sensor.expand.iot.IotServer;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingProcessDaoImpl;
import com.tj.cn.baseframework.dao.impl.ResultDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.ReportModel;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.TimeConvert;
import com.tj.cn.commonutils.utils.callback.UploadCallback;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.UpdateCallback;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 成桩结果：存 ResultModel，桩点置为已结束，再把过程记录和结果排队交给 IotServer(SSM_IOT)。
 * 上传在一个后台线程上依次进行；过程记录和结果的字段对应与 ResultQueryActivity 的重传相同。
 */
public class IotComponent {

    /**
     * One thread, so a pile's process rows and result all go out before the next pile's task
     * starts.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    /**
     * @param callback 可为 null；上传完成后 success(结果)，出错时 failed(异常)
     * @return 是否已加入上传队列(没有 SSM_IOT 时为 false，结果行和桩点照样写入)
     */
    public boolean uploadResult(ReportModel report, final PilePointModel pile, final UploadCallback callback) {
        // Built before any write, so the stored row and the uploaded bean come from the same
        // object.
        final ResultModel result = toResult(report, pile);
        new ResultDaoImpl().insert(new SqlParam.Builder(ResultModel.class).build(), Strategy.REPLACE, new InsertCallback() {
            @Override
            public ContentValues insertReal(int position) {
                return result.getContentValues();
            }
        });

        // Changes the caller's pile object too, which then reads as finished.
        pile.setIsFinish(PileFinishStateEnum.FINISH.getMode());
        // The update matches by UUID and writes back every column the pile supplies.
        SqlParam pileParam = new SqlParam.Builder(PilePointModel.class)
                .selection("UUID = ?", new String[]{pile.getUUID()})
                .build();
        new PilePointDaoImpl().update(pileParam, new UpdateCallback() {
            @Override
            public ContentValues updateReal(int position) {
                return pile.getContentValues();
            }
        });

        SsmNode ssm = CanBus.Instance().getSsm();
        // The database writes above have already happened when this returns false, so a missing
        // SSM node or SSM_IOT component still leaves the pile finished locally.
        final IotServer iotServer = ssm == null ? null : (IotServer) ssm.get("SSM_IOT");
        if (iotServer == null) {
            return false;
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Matched by the result's UUID, which is the pile's, and sorted by Timetemp so
                    // samples go out in recording order. The query runs when the task starts, so
                    // rows written after uploadResult returns but before then are included.
                    SqlParam sql = new SqlParam.Builder(PilingProcessModel.class)
                            .selection("UUID = ?", new String[]{result.getUUID()})
                            .orderBy("Timetemp").build();
                    List<PilingProcessModel> rows = new PilingProcessDaoImpl().queryAll(sql);
                    // An exception from any row stops the loop. The result is then not uploaded,
                    // and the rows already sent stay sent.
                    for (PilingProcessModel row : rows) {
                        iotServer.uploadPiling(toPilingBean(row));
                    }
                    iotServer.UploadPileResult(toResultBean(result));
                    if (callback != null) {
                        // The callbacks run on the queue's background thread, not on the thread
                        // that called uploadResult.
                        callback.success(result);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.failed(e);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 报告加桩点资料成一条结果；孔位偏差为实际减设计，单位 cm
     */
    private static ResultModel toResult(ReportModel report, PilePointModel pile) {
        ResultModel result = new ResultModel();
        result.setUUID(pile.getUUID());
        result.setPileNo(pile.getPileName());
        result.setSiteIntervalId(pile.getSiteIntervalId());
        result.setTerminalId(SysOperator.getTerminalId());
        result.setMachineId(SysOperator.getMachineId());
        result.setRow(pile.getRow());
        result.setSequence(pile.getSequence());
        result.setDpLength(pile.getDpLength());
        // Coordinates times 100 give cm. For example, infactX 100.123 and designX 100.100 give
        // 0.023 × 100 = 2.3, which rounds to 2.
        result.setHoleDeviationX(Math.round((pile.getInfactX() - pile.getDesignX()) * 100));
        result.setHoleDeviationY(Math.round((pile.getInfactY() - pile.getDesignY()) * 100));
        result.setSinksTime(report.getSinksTime());
        result.setSinkeTime(report.getSinkeTime());
        // The durations are end minus start in milliseconds. For example, a start of 1,000,000 and
        // an end of 1,012,400 give 12,400, which toResultBean sends as 12 s.
        result.setSinkaTime(report.getSinkeTime() - report.getSinksTime());
        result.setLiftsTime(report.getLiftsTime());
        result.setLifteTime(report.getLifteTime());
        result.setLiftaTime(report.getLifteTime() - report.getLiftsTime());
        result.setAvliftspd(report.getAvliftspd());
        result.setHoldingI(report.getHoldingI());
        result.setPileDepth(report.getPileDrillDepth());
        result.setPileDepthCount(report.getPileDepthCount());
        result.setPerfusionV(report.getPerfusionV());
        result.setVerticality(report.getVerticality());
        result.setActualloc(report.getActualloc());
        result.setDesignloc(report.getDesignloc());
        result.setPileDiameter(report.getPileDiameter());
        result.setCooileTop(report.getCooileTop());
        result.setTopHeight(report.getTopHeight());
        result.setGeoCondition(report.getGeoCondition());
        result.setHolePeople(report.getHolePeople());
        result.setHolePhone(report.getHolePhone());
        result.setPilePeople(report.getPilePeople());
        result.setPilePhone(report.getPilePhone());
        result.setStatus("0");
        // Stamped with NTP.currentTimeMillis() rather than the device clock.
        result.setTimesTamp(NTP.currentTimeMillis());
        return result;
    }

    private static ReqPilingDataBean toPilingBean(PilingProcessModel model) {
        ReqPilingDataBean pilingDataBean = new ReqPilingDataBean();
        pilingDataBean.setCurrentX(model.getCurrentX());
        pilingDataBean.setCurrentY(model.getCurrentY());
        pilingDataBean.setCurrentH(model.getCurrentH());
        // The process depth is taken from offsetZ.
        pilingDataBean.setDepth(model.getOffsetZ());
        pilingDataBean.setIsUp(model.getIsUp());
        pilingDataBean.setSpeed(model.getDrillingSpeed());
        pilingDataBean.setPileName(model.getPileName());
        pilingDataBean.setUuid(model.getUUID());
        pilingDataBean.setElectric(model.getElectric());
        pilingDataBean.setTimeStamp(TimeConvert.getTimeToString(model.getTimetemp()));
        pilingDataBean.setPerfusionV(model.getPerfusionV());
        pilingDataBean.setVertical(model.getVerticality());
        pilingDataBean.setOffsetX(model.getOffsetX());
        pilingDataBean.setOffsetY(model.getOffsetY());
        // The pile zone comes from the current site interval at upload time, not from the stored
        // row.
        pilingDataBean.setPileareaId(SysOperator.getSiteIntervalId());
        pilingDataBean.setOrderNumber(model.getOrderNumber());
        pilingDataBean.setFreedom2(SysOperator.getMachineId() + "");
        return pilingDataBean;
    }

    /**
     * 时间为文本，总时间四舍五入到秒；MachineId 须为整数文本，Actualloc/Designloc 为 "XλYλH"
     */
    private static ReqResultDataBean toResultBean(ResultModel result) {
        ReqResultDataBean bean = new ReqResultDataBean();
        // A null UUID or pile number is sent as an empty string.
        bean.setUuid(result.getUUID() == null ? "" : result.getUUID());
        bean.setPileareaId(result.getSiteIntervalId());
        bean.setPileName(result.getPileNo() == null ? "" : result.getPileNo());
        bean.setDesignLength(result.getDpLength());
        bean.setPileDiameter(result.getPileDiameter());
        bean.setSinksTime(TimeConvert.getDateToString(result.getSinksTime()));
        bean.setSinkeTime(TimeConvert.getDateToString(result.getSinkeTime()));
        // Math.round on a float rounds half up, so 12,500 ms becomes 13 s.
        bean.setSinkaTime(Math.round(result.getSinkaTime() / 1000.0F));
        bean.setLiftsTime(TimeConvert.getDateToString(result.getLiftsTime()));
        bean.setLifteTime(TimeConvert.getDateToString(result.getLifteTime()));
        bean.setLiftaTime(Math.round(result.getLiftaTime() / 1000.0F));
        // Each half is rounded on its own before adding: 12,500 ms and 30,500 ms give 44, where
        // rounding the 43,000 ms total would give 43.
        bean.setPileTime(Math.round(result.getSinkaTime() / 1000.0F) + Math.round(result.getLiftaTime() / 1000.0F));
        bean.setAvliftspeed(result.getAvliftspd());
        bean.setPileDepth(result.getPileDepth());
        bean.setProcessCount(result.getPileDepthCount());
        // A machine id that is not integer text throws NumberFormatException, which run() passes
        // to callback.failed.
        bean.setMachineId(Integer.parseInt(result.getMachineId()));
        bean.setRow(result.getRow());
        bean.setSequence(result.getSequence());
        bean.setOffsetX(result.getHoleDeviationX());
        bean.setOffsetY(result.getHoleDeviationY());
        // Each string needs at least three λ-separated numeric parts. For example,
        // "500123.4λ3001234.5λ12.3" gives X 500123.4, Y 3001234.5 and H 12.3. Fewer parts or
        // non-numeric text throw, and the error ends up in callback.failed.
        String[] current = result.getActualloc().split("λ");
        String[] design = result.getDesignloc().split("λ");
        bean.setCurrentX(Double.parseDouble(current[0]));
        bean.setCurrentY(Double.parseDouble(current[1]));
        bean.setCurrentH(Double.parseDouble(current[2]));
        bean.setDesignX(Double.parseDouble(design[0]));
        bean.setDesignY(Double.parseDouble(design[1]));
        bean.setDesignH(Double.parseDouble(design[2]));
        bean.setElectirc(result.getHoldingI());
        bean.setVertical(result.getVerticality());
        // Empty strings rather than null, so Gson still writes these keys.
        bean.setFreedom1("");
        bean.setFreedom2("");
        bean.setFreedom3("");
        return bean;
    }
}
