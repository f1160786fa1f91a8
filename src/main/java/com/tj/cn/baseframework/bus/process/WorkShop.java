package com.tj.cn.baseframework.bus.process;

import android.content.ContentValues;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderServer;
import com.tj.cn.baseframework.dao.PilingProcessDao;
import com.tj.cn.baseframework.dao.impl.PilingProcessDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.ReportModel;
import com.tj.cn.baseframework.po.WarnInfoModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.vo.PileWorkStateEnum;

import java.util.List;

/**
 * 一根桩的流水线：包装 AssemblyTrack2。它的观察者先把每条编号记录存入 PilingProcessModel，
 * 再交给 addObserver 绑定的观察者；提钻记录的速度交给 DescisionWarn 判断报警。
 */
public class WorkShop {

    private static final String KEY = "WorkShop";

    private final AssemblyTrack2 assembly;
    private final ProcessTrackSubject subject = new ProcessTrackSubject();
    private final PilingProcessDao processDao = new PilingProcessDaoImpl();

    private final ProcessTrackObserver observer = new ProcessTrackObserver() {
        @Override
        public void processTrack(final PilingProcessModel model) {
            processDao.insert(new SqlParam.Builder(PilingProcessModel.class).build(), Strategy.REPLACE, new InsertCallback() {
                @Override
                public ContentValues insertReal(int position) {
                    return model.getContentValues();
                }
            });
            subject.processTrack(model);
            if (model.getIsUp() == PileWorkStateEnum.UP.getState()) {
                assembly.DescisionWarn(model.getDrillingSpeed());
            }
        }

        @Override
        public void displayTrack(PilingProcessModel model) {
            subject.displayTrack(model);
        }

        @Override
        public void warnyTrack(WarnInfoModel model) {
            subject.warnyTrack(model);
        }
    };

    private final MouldObserver gnss = new MouldObserver() {
        @Override
        public void mouldTrackNotify(MouldTrack track) {
            SsmNode ssm = CanBus.Instance().getSsm();
            EncoderServer encoder = ssm == null ? null : (EncoderServer) ssm.get("SSM_ENCODER");
            if (encoder != null) {
                encoder.setGnss(track.getAltGps(), track.getGpsQualitylnd1());
            }
        }
    };

    public WorkShop(PilePointModel pile, int startOrder, float infactX, float infactY, float drillDepth, float offsetZ,
                    float perfusionV, boolean useWarn, float warnValue, int warnFilter, List<WarnModel> warns) {
        assembly = new AssemblyTrack2(pile, startOrder, infactX, infactY, drillDepth, offsetZ, perfusionV,
                useWarn, warnValue, warnFilter, warns);
    }

    /**
     * 绑定支架和传感器；灌注计时从零开始
     */
    public void register() {
        assembly.bindProcessTrackObserver(KEY, observer);
        bindTrackDataSource(true);
        assembly.bindDragPump(true);
        assembly.refershTimeFlow();
        assembly.bindEncoder(true);
        assembly.bindHall(true);
        assembly.bindElectric(true);
    }

    public void unRegister() {
        assembly.bindEncoder(false);
        assembly.bindHall(false);
        assembly.bindElectric(false);
        assembly.bindDragPump(false);
        bindTrackDataSource(false);
        assembly.unBindProcessTrackObserver(KEY);
    }

    /**
     * 钻孔轨迹(支架)；支架的定位同时交给编码器，深度按同一个海拔计算
     */
    public void bindTrackDataSource(boolean isBind) {
        assembly.bindMouldComponent(isBind);
        MouldNode mouldNode = CanBus.Instance().getMould();
        MouldComponent component = mouldNode == null ? null : mouldNode.getMould();
        if (component != null) {
            if (isBind) {
                component.bindSubject(KEY, gnss);
            } else {
                component.unBindSubject(KEY);
            }
        }
    }

    public void addObserver(String key, ProcessTrackObserver observer) {
        subject.addObserver(key, observer);
    }

    public void removeObserver(String key) {
        subject.removeObserver(key);
    }

    /**
     * 由这根桩的过程记录生成成桩报告。下钻/提钻时间为第一条和最后一条下钻/提钻记录的时间(ms)，
     * 深度为最大钻深，灌注量和维持电流取最后一条，提钻速度和垂直度取平均。
     * 位置为 "XλYλH"：实际位置取桩的 Infact，设计位置取 Design。
     */
    public ReportModel getReport(PilePointModel pile) {
        SqlParam param = new SqlParam.Builder(PilingProcessModel.class)
                .selection("UUID = ?", new String[]{pile.getUUID()})
                .orderBy("OrderNumber").build();
        List<PilingProcessModel> rows = processDao.queryAll(param);
        ReportModel report = new ReportModel();
        float liftSpeed = 0;
        int lifts = 0;
        float verticality = 0;
        for (PilingProcessModel row : rows) {
            if (row.getIsUp() == PileWorkStateEnum.UP.getState()) {
                if (lifts++ == 0) {
                    report.setLiftsTime(row.getTimetemp());
                }
                report.setLifteTime(row.getTimetemp());
                liftSpeed += row.getDrillingSpeed();
            } else {
                if (report.getSinksTime() == 0) {
                    report.setSinksTime(row.getTimetemp());
                }
                report.setSinkeTime(row.getTimetemp());
            }
            report.setPileDrillDepth(Math.max(report.getPileDrillDepth(), row.getDrillingDepth()));
            verticality += row.getVerticality();
        }
        if (!rows.isEmpty()) {
            PilingProcessModel last = rows.get(rows.size() - 1);
            report.setPerfusionV(last.getPerfusionV());
            report.setHoldingI(last.getHoldingElectric());
            report.setVerticality(verticality / rows.size());
        }
        report.setAvliftspd(lifts == 0 ? 0 : liftSpeed / lifts);
        report.setPileDepthCount(rows.size());
        report.setActualloc(pile.getInfactX() + "λ" + pile.getInfactY() + "λ" + pile.getInfactH());
        report.setDesignloc(pile.getDesignX() + "λ" + pile.getDesignY() + "λ" + pile.getDesignH());
        return report;
    }
}
