/*
 * Turns live rig sensor readings into piling process records for one pile point. The bind methods
 * subscribe observers under the key "AssemblyTrack" to the mould, drag pump, encoder, hall and
 * current servers. The mould, pump, hall and current callbacks only cache values in fields; the
 * encoder callback derives depth, direction and speed from those fields and builds a
 * PilingProcessModel, which send passes to the ProcessTrackSubject observers at a throttled rate.
 * Encoder readings are used only after the mould has reported, because the encoder path reads the
 * cached track. adddepth and updeepth push randomised depth changes through ces into the same
 * subject.
 */
package com.tj.cn.baseframework.bus.process;

import android.util.Log;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.config.GnssModelSet;
import com.tj.cn.baseframework.bus.sensor.base.ntp.NTP;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpObserver;
import com.tj.cn.baseframework.bus.sensor.expand.dragpump.DragPumpServer;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricObserver;
import com.tj.cn.baseframework.bus.sensor.expand.electric.ElectricServer;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderObserver;
import com.tj.cn.baseframework.bus.sensor.expand.encoder.EncoderServer;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallObserver;
import com.tj.cn.baseframework.bus.sensor.expand.hall.HallServer;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.WarnInfoModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.utils.Tools;
import com.tj.cn.commonutils.utils.filter.RecycleQueue;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.tj.cn.commonutils.vo.GpsEnum;
import com.tj.cn.commonutils.vo.PileWorkStateEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AssemblyTrack2 implements IAssembly {

    private MouldTrack track;

    private double CurrentX;
    private double CurrentY;
    private double CurrentH;
    private float dltaX;
    private float dltaY;
    private float vertical;
    private float degreeX;
    private float degreeY;
    private float InEncode;
    private GnssModelSet gnssModelSet;
    private float groundcle;
    private float runofsteel;
    /**
     * Depth at the last reading that moved by at least DISTANCE; speed and direction are measured
     * against it.
     */
    private float lastEncode = Float.NaN;
    /**
     * Wall-clock time of the last accepted depth step; it is -1 until the first step.
     */
    private long lastGnssTime = -1;
    private float drillSpeed = 0;
    /**
     * Smooths each step speed through autoFilter before it is stored in drillSpeed.
     */
    private RecycleQueue speedQueue = new RecycleQueue(5, 3);
    /**
     * Minimum gap in milliseconds between two records sent by send.
     */
    private static final int INTERVAL = 2000;
    /**
     * Smallest depth change that counts as movement; smaller changes keep the previous depth,
     * direction and speed.
     */
    private static final float DISTANCE = (float) 0.05;
    private ProcessTrackSubject subject;
    private PilePointModel models;
    private boolean carresult;
    /**
     * Starts as DOWN; set to DOWN when depth grows and to UP when it shrinks.
     */
    private PileWorkStateEnum isUp = PileWorkStateEnum.DOWN;
    /**
     * Pile point coordinates that are subtracted from the mould position to give dltaX and dltaY.
     */
    private float infectX;
    private float infextY;
    /**
     * Deepest depth reached so far; it is only ever raised, and each raise recomputes
     * holdElectric.
     */
    private float drillDepth;
    private float offsetZ = 0;
    private int count = -1;
    /**
     * Pumped volume reported to observers: the starting volume PerfusionV plus the pump's latest
     * reading.
     */
    private float PerfusionVolume = 0;
    private float PerfusionV = 0;
    /**
     * Sliding window of current samples shared by getMaxElectric and getCalculateElectric, with
     * capacity lengthelectric.
     */
    private LinkedBlockingQueue<Integer> QueueElectric;
    /**
     * Chooses how the encoder path computes holdElectric: 0 averages the window, any other value
     * takes its maximum.
     */
    private int pattertelectric;
    private int lengthelectric = 7;

    public DragPumpServer dragPumpServe;
    private HallServer hallServer;
    private ElectricServer electricServer;
    /**
     * Latest current reading, written by the current callback or by the simulation methods.
     */
    public float electric;
    public float holdElectric = 0;
    private float toplength = 0;
    private int hallSpeed = 0;
    /**
     * Time of the last record sent by send; because it starts at construction, the first record
     * goes out only after INTERVAL has passed.
     */
    private long uploadLast = NTP.currentTimeMillis();
    private static final String TAG = "AssemblyTrack";

    /**
     * Order number stamped on each uploaded record; it is incremented before use, so the first
     * upload gets the starting value plus one.
     */
    private AtomicInteger orderNum;

    /**
     * Stores the pile point, its coordinates, the starting depth, the depth offset and the pump
     * volume, then reads settings in init; no sensor is subscribed until a bind method is called.
     */
    public AssemblyTrack2(PilePointModel model, int orderNum1, float infectx, float infecty, float drillDepth, float offsetZ, float PerfusionV, boolean buseWarn, float warnValue, int warmFilter, List<WarnModel> warns) {
        this.models = model;
        this.infectX = infectx;
        this.infextY = infecty;
        this.drillDepth = drillDepth;
        this.offsetZ = offsetZ;
        this.PerfusionV = PerfusionV;
        this.orderNum = new AtomicInteger(orderNum1);
        this.subject = new ProcessTrackSubject();
        this.toplength = model.getTopHeight();
        setWarns(buseWarn, warnValue, warmFilter, warns);
        r = new Random();
        init();
    }

    /**
     * Any exception here is only printed; if the current mode fails to parse, QueueElectric stays
     * null, and the current helpers then return 0 through their own catch blocks.
     */
    private void init() {
        try {
            gnssModelSet = ConfigUtil.getInstance().getGnssMoudleSet();
            groundcle = ConfigUtil.getInstance().getEetterrain_clearance();
            runofsteel = ConfigUtil.getInstance().getRunOfSteel();
            //电流采样方式
            pattertelectric = Integer.parseInt(ConfigUtil.getInstance().getElectricPattern());
            QueueElectric = new LinkedBlockingQueue<Integer>(lengthelectric);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindProcessTrackObserver(String key, ProcessTrackObserver observer) {
        // Observers are kept by key inside the subject, which both send and ces notify.
        if (subject != null) {
            subject.addObserver(key, observer);
        }
    }

    @Override
    public void unBindProcessTrackObserver(String key) {
        if (subject != null) {
            subject.removeObserver(key);
        }
    }

    /**
     * 流水线数据生成方法
     *
     * @param CurrentX      当前X坐标
     * @param CurrentY      当前Y坐标
     * @param CurrentH      当前H坐标
     * @param isUp          上升或下降状态
     * @param dltaX         X坐标减去施工点位X坐标
     * @param dltaY         Y坐标减去施工点位Y坐标
     * @param offsetZ       码盘实时深度
     * @param drillingDepth 最大钻探深度（只要下降高于之前的最大高度时更新，否则不变）
     * @param degreeX       钻机两个方向X轴 的角度
     * @param degreeY       钻机两个方向Y 轴的角度
     * @param Verticality   垂直度
     * @param Electric      电流
     * @param drillingSpeed 钻探速度
     * @param PerfusionV    灌注体积
     * @return 流水线数据模型
     */
    private PilingProcessModel getPilingProcess(double CurrentX, double CurrentY, double CurrentH, int isUp, float dltaX, float dltaY, float offsetZ,
                                                float drillingDepth, float degreeX, float degreeY, float Verticality, float Electric, float drillingSpeed, float PerfusionV, float holdElectric, int hallSpeed) {
        // The pile UUID and name come from the pile point and the timestamp from NTP at build
        // time; callers pass the live depth InEncode as offsetZ.
        PilingProcessModel PileProcess = new PilingProcessModel();
        PileProcess.setUUID(models.getUUID());
        PileProcess.setIsUp(isUp);
        PileProcess.setOffsetX(dltaX);
        PileProcess.setOffsetY(dltaY);
        PileProcess.setOffsetZ(offsetZ);
        PileProcess.setDrillingDepth(drillingDepth);
        PileProcess.setDegreeX(degreeX);
        PileProcess.setDegreeY(degreeY);
        PileProcess.setVerticality(Verticality);
        PileProcess.setElectric(Electric);
        PileProcess.setPerfusionV(PerfusionV);
        PileProcess.setDrillingSpeed(drillingSpeed);
        PileProcess.setCurrentX(CurrentX);
        PileProcess.setCurrentY(CurrentY);
        // The record stores height as a float, so the double H is narrowed here.
        PileProcess.setCurrentH((float) CurrentH);
        PileProcess.setTimetemp(NTP.currentTimeMillis());
        PileProcess.setPileName(models.getPileName());
        PileProcess.setHoldingElectric(holdElectric);
        PileProcess.setNumber(hallSpeed);
        return PileProcess;
    }

    @Override
    public void bindMouldComponent(boolean isBind) {
        //支架数据获取
        MouldNode mouldNode = CanBus.Instance().getMould();
        // Without a mould node there is nothing to bind or unbind.
        if (mouldNode == null) {
            return;
        }
        MouldComponent component = mouldNode.getMould();
        if (component != null) {
            if (isBind) {
                // Each mould update caches the track, its position, the offsets from the pile
                // point and the tilt for the encoder callback to read; an exception leaves these
                // fields partly updated and is only printed.
                component.bindSubject("AssemblyTrack", new MouldObserver() {
                    @Override
                    public void mouldTrackNotify(MouldTrack track) {
                        try {
                            AssemblyTrack2.this.track = track;
                            CurrentX = track.getMouldX();
                            CurrentY = track.getMouldY();
                            CurrentH = track.getMouldH();
                            dltaX = (float) (CurrentX - infectX);
                            dltaY = (float) (CurrentY - infextY);
                            vertical = AssemblyTrack2.this.track.getVerticality();
                            degreeX = AssemblyTrack2.this.track.getDegreeX();
                            degreeY = AssemblyTrack2.this.track.getDegreeY();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                component.unBindSubject("AssemblyTrack");
            }
        }
    }

    @Override
    public void bindDragPump(boolean isBind) {

        //拖管泵数据获取
        if (CanBus.Instance().getSsm() == null) {
            return;
        }
        // The pump server is kept in a field so that openFlow, closeFlow and refershTimeFlow can
        // reach it.
        this.dragPumpServe = (DragPumpServer) CanBus.Instance().getSsm().get("SSM_DRAGPUMP");
        if (dragPumpServe != null) {
            if (isBind) {
                dragPumpServe.bindSubject("AssemblyTrack", new DragPumpObserver() {
                    @Override
                    public void notifyDragPumpData(float PerfusionVolume, float timetemp, float FlowElectirc) {
                        // Adds the starting volume to the pump's reading: for example, PerfusionV
                        // 1.5 and a reading of 0.3 give 1.8.
                        AssemblyTrack2.this.PerfusionVolume = AssemblyTrack2.this.PerfusionV + PerfusionVolume;

                    }
                });
            } else {
                dragPumpServe.unBindSubject("AssemblyTrack");
            }
        }
    }

    @Override
    public void bindEncoder(boolean isBind) {
        SsmNode ssmNode = CanBus.Instance().getSsm();
        if (ssmNode == null) {
            return;
        }
        EncoderServer encoderServer = (EncoderServer) ssmNode.get("SSM_ENCODER");

        if (encoderServer != null) {
            if (isBind) {
                encoderServer.bindSubject("AssemblyTrack", new EncoderObserver() {
                    @Override
                    public void NotifyHight(double Hight, int quality) {
                        // Readings are only used with an RTK fixed fix and once the mould
                        // callback has set the track; otherwise the reading is dropped.
                        if (quality == GpsEnum.Gps1PositionType.RTK_FIXED.getIndex() && track != null) {
                            //深度为 钻机触地海拔高度减去钻头所在位置的海拔高度
                            float drillpoint = (float) (Hight - runofsteel);  //钻机钻头所在位置的海拔高度
                            float ground = (float) (track.getAltGps() - groundcle); //钻机触地海拔高度
                            // For example, Hight 10 and runofsteel 2 give drillpoint 8; AltGps 15
                            // and groundcle 1 give ground 14, so InEncode is 6.
                            InEncode = ground - drillpoint;
                            // A NaN lastEncode means there is no baseline yet, so the first
                            // reading only sets it.
                            if (Float.isNaN(lastEncode)) {
                                lastEncode = InEncode;
                                return;
                            }
                            float length = InEncode - lastEncode;
                            float dis = Math.abs(length);
                            // A jump of more than 100 from the baseline is dropped without a
                            // record and leaves the baseline unchanged.
                            if (dis > 100) {
                                return;
                            }
                            // Current is truncated to an int before it is sampled or reported.
                            int el = (int) electric;
                            // Smaller steps skip this block, so depth, direction and speed keep
                            // their last values, but a record is still built and offered to send.
                            if (dis >= DISTANCE) {
                                offsetZ = InEncode;

                                // holdElectric is recomputed only on a new maximum depth, so the
                                // current window gets one sample per new deepest reading.
                                if (drillDepth < offsetZ) {
                                    drillDepth = offsetZ;
                                    if (pattertelectric == 0) {
                                        holdElectric = getCalculateElectric(el);
                                    } else {
                                        holdElectric = getMaxElectric(el);
                                    }
                                }

                                lastEncode = InEncode;
                                long currentTime = System.currentTimeMillis();
                                // A growing depth means the drill is going down; a shrinking one
                                // means it is going up.
                                isUp = length > 0 ? PileWorkStateEnum.DOWN : PileWorkStateEnum.UP;
                                // Speed per minute: a step of 0.1 taken 2000 ms after the previous
                                // one gives 0.1 / 2000 * 60000 = 3. Two steps in the same
                                // millisecond divide by zero and give infinity, which the next
                                // check turns into 0.
                                float speed = (dis / Math.abs(currentTime - lastGnssTime)) * 60000;
                                if (speed == Float.NEGATIVE_INFINITY || speed == Float.POSITIVE_INFINITY ||
                                        speed == Float.MAX_VALUE || speed == Float.MIN_VALUE) {
                                    speed = 0;
                                }
                                drillSpeed = speedQueue.autoFilter(speed);
                                // Going down closes the pump and going up opens it.
                                if (length > 0) {
                                    closeFlow();
                                } else {
                                    openFlow();
                                }
                                lastGnssTime = currentTime;
                            }
                            // The stored hall value is rescaled into a copy, so it is never
                            // rescaled twice. In state 0, values above 9 become 7. Otherwise, values
                            // above 17 become 4, and the rest are divided by 4 and raised to at
                            // least 3. The division is integer division, so 14 becomes 3 and 16
                            // becomes 4.
                            int hall = hallSpeed;
                            if (isUp.getState() == 0) {
                                if (hall > 9) {
                                    hall = 7;
                                }
                            } else {
                                if (hall > 17) {
                                    hall = 4;
                                } else {
                                    hall = Math.round(hall / 4);
                                    if (hall < 4) {
                                        hall = 3;
                                    }
                                }
                            }

                            // The record carries the truncated current and the rescaled hall
                            // value; send decides whether it actually goes out.
                            PilingProcessModel processModel = getPilingProcess(CurrentX, CurrentY, CurrentH, isUp.getState(), dltaX,
                                    dltaY, InEncode, drillDepth, degreeX, degreeY, vertical,
                                    el, drillSpeed, PerfusionVolume, holdElectric, hall);
                            send(processModel);
                        }
                    }

                    @Override
                    public void notifyLength(float Length) {

                    }
                });
            } else {
                encoderServer.unBindSubject("AssemblyTrack");
            }
        }

    }

    private void send(PilingProcessModel processModel) {
        // At most one record goes out per INTERVAL: records built within 2000 ms of the last send
        // are dropped, not queued.
        if (NTP.currentTimeMillis() - uploadLast > INTERVAL) {
            if (this.subject != null) {
                // Only sent records take an order number, so the numbers stay consecutive.
                processModel.setOrderNumber(orderNum.incrementAndGet());
                subject.processTrack(processModel);
            }
            if (this.subject != null && processModel != null) {
                subject.displayTrack(processModel);
            }
            // uploadLast advances only when a record is sent.
            uploadLast = NTP.currentTimeMillis();
        }
    }

    @Override
    public void bindHall(boolean isBind) {
        SsmNode ssmNode = CanBus.Instance().getSsm();
        if (ssmNode == null) {
            return;
        }
        this.hallServer = (HallServer) ssmNode.get("SSM_HALL");
        if (hallServer != null) {
            if (isBind) {
                hallServer.bindSubject("AssemblyTrack", new HallObserver() {
                    @Override
                    public void hallValue(int high, int direction) {
                        // Zero readings are ignored, so hallSpeed keeps the last non-zero value.
                        if (high != 0) {
                            hallSpeed = high;
                        }
                    }
                });
            } else {
                hallServer.unBindSubject("AssemblyTrack");
            }
        }
    }


    /**
     * Pushes the sample and, once the window holds lengthelectric (7) samples, returns the largest
     * sample above 30, then drops the oldest. The window therefore holds 6 between calls and put
     * never waits. Before the window fills, or when no sample exceeds 30, the result is 0; for
     * example, a window of 10, 35, 50, 20, 40, 5, 31 gives 50.
     */
    private float getMaxElectric(int elValue) {
        float electricreckon = 0;

        try {
            QueueElectric.put(elValue);
            if (QueueElectric.size() >= lengthelectric) {
                int electricnext;
                Iterator<Integer> it = QueueElectric.iterator();
                while (it.hasNext()) {
                    electricnext = it.next();
                    if (electricnext > 30) {
                        if (electricreckon < electricnext) {
                            electricreckon = electricnext;
                        }
                    }
                }
                QueueElectric.poll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return electricreckon;

    }


    /**
     * 计算短插电流方法
     *
     * @param electriccurrent 当前指令电流
     * @return 维持钻机插入的电流值
     */
    private float getCalculateElectric(int electriccurrent) {
        // Uses the same window as getMaxElectric but averages the samples above 30 with integer
        // division: 31, 32 and 40 among seven samples sum to 103 over 3, giving 34.
        float electricreckon = 0;

        try {
            QueueElectric.put(electriccurrent);
            if (QueueElectric.size() >= lengthelectric)//长度为7时再开始计算
            {
                int conutelectru = 0;
                int summelectric = 0;

                int electricnext;
                Iterator<Integer> it = QueueElectric.iterator();
                while (it.hasNext()) {
                    electricnext = it.next();
                    if (electricnext > 30) {
                        summelectric = summelectric + electricnext;
                        conutelectru = conutelectru + 1;
                    }
                }
                // Removing the oldest sample after each full computation slides the window by one
                // sample per call.
                QueueElectric.poll();
                if (summelectric > 0) {
                    conutelectru = conutelectru == 0 ? 1 : conutelectru;
                    electricreckon = summelectric / conutelectru;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return electricreckon;

    }

    @Override
    public void bindElectric(boolean isBind) {
        SsmNode ssmNode = CanBus.Instance().getSsm();
        if (ssmNode == null) {
            return;
        }
        this.electricServer = (ElectricServer) ssmNode.get("SSM_ELECTRIC");
        if (electricServer != null) {
            if (isBind) {
                electricServer.bindSubject("AssemblyTrack", new ElectricObserver() {
                    @Override
                    public void notifyElectric(float Electric) {
                        // Stored as a float; the encoder path truncates it when it is used.
                        electric = Electric;

                    }
                });
            } else {
                electricServer.unBindSubject("AssemblyTrack");
            }
        }
    }

    /**
     * Random source for the simulation methods, created in the constructor.
     */
    private Random r;

    @Override
    public void adddepth() {
        // Simulates a downward step of at most 0.2, since the first check already caps it, sets a
        // random hall value and runs ces on the new depth.
        float step = r.nextFloat();
        int hall = r.nextInt();
        if (step > 0.2) {
            step = (float) 0.2;
        }
        if (step > 0.4) {
            step = (float) 0.4;
        }
        if (step > 0.6) {
            step = (float) 0.6;
        }
        InEncode = InEncode + step;
        hallSpeed = hall;
        ces();

    }

    @Override
    public void updeepth() {
        // Simulates an upward step of at most 0.2, opens the pump, sets a random pumped volume
        // below 1 and runs ces.
        float step = r.nextFloat();
        int hall = r.nextInt();
        if (step > 0.2) {
            step = (float) 0.2;
        }
        if (step > 0.4) {
            step = (float) 0.4;
        }
        if (step > 0.6) {
            step = (float) 0.4;
        }
        InEncode = InEncode - step;
        hallSpeed = hall;
        openFlow();
        PerfusionVolume = r.nextFloat();
        ces();

    }

    @Override
    public void addelectric() {
        // Raises the current by a random amount in [0, 5); upelectric lowers it in the same way.
        float fraction = r.nextFloat();
        electric = electric + 5 * fraction;
    }

    @Override
    public void upelectric() {
        float fraction = r.nextFloat();
        electric = electric - 5 * fraction;

    }

    /**
     * An alert fires once the speed has exceeded warnValue on more than warnFilter consecutive
     * calls.
     */
    private boolean buseWarn = false;
    private float warnValue = 0;
    private int warnFilter = 0;
    private int warnCount = 0;
    private List<WarnModel> warns = new ArrayList<>();
    /**
     * Set after the first alert round and never reset in this class, so each instance alerts at
     * most once.
     */
    private boolean isSended = false;

    /**
     * When buseWarn is false only the flag is stored, and the previous threshold, filter and
     * recipients are kept.
     */
    public void setWarns(boolean buseWarn, float warnValue, int filter, List<WarnModel> warns) {
        this.buseWarn = buseWarn;
        if (this.buseWarn) {
            this.warnValue = warnValue;
            this.warnFilter = filter;
            this.warns = warns;
        }
    }


    /**
     * Counts consecutive speeds above warnValue. With warnFilter 2, the third such call sends one
     * warning per entry in warns, each naming the pile and the speed to two decimals. A speed at
     * or below the threshold resets the count.
     */
    public void DescisionWarn(float speed) {
        if (this.buseWarn && !isSended) {
            if (speed > warnValue) {
                warnCount = warnCount + 1;
                if (warnCount > warnFilter) {
                    //生成预警
                    for (WarnModel warn :
                            warns) {
                        String pilename = models.getPileName();
                        WarnInfoModel model = new WarnInfoModel();
                        model.setInfoId(Tools.generateUUID());
                        model.setUUID(pilename);
                        model.setWarnName(warn.getWarnName());
                        model.setWarnPhone(warn.getWarnPhone());
                        String info = "点位" + pilename + "提钻速度超限,当前提钻速度为:" + DecimalConvert.numberFormat(speed, "0.00") + "m/min";
                        model.setWarnInfo(info);
                        model.setSendTime(System.currentTimeMillis());
                        if (this.subject != null) {
                            subject.warnyTrack(model);
                        }
                    }
                    warnCount = 0;
                    isSended = true;
                }
            } else {
                warnCount = 0;
            }

        }
    }

    /**
     * 打开拖管泵
     */
    private void openFlow() {
        if (dragPumpServe != null) {
            // setClose(false) lets the pump run; closeFlow passes true.
            dragPumpServe.setClose(false);
        }
    }

    /**
     * 关闭拖管泵
     */
    private void closeFlow() {
        if (dragPumpServe != null) {
            dragPumpServe.setClose(true);
        }
    }

    @Override
    public void refershTimeFlow() {
        if (dragPumpServe != null) {
            dragPumpServe.refershTime();
        }
    }


    /**
     * Repeats the encoder callback's depth step on the simulated InEncode, with these differences:
     * the first call sets the baseline and goes on with a zero step, there is no limit of 100 on
     * jumps, holdElectric always uses the average, and the raw float current and hall value are
     * reported. Records bypass send, so every call is displayed and a step of at least DISTANCE is
     * also uploaded with an order number.
     */
    private void ces() {
        boolean isupload = false;
        if (Float.isNaN(lastEncode)) {
            lastEncode = InEncode;
        }
        float length = InEncode - lastEncode;
        float dis = Math.abs(length);
        if (dis >= DISTANCE) {
            offsetZ = InEncode;

            if (drillDepth < offsetZ) {
                drillDepth = offsetZ;
                holdElectric = getCalculateElectric((int) electric);
            }

            lastEncode = InEncode;

            long currentTime = System.currentTimeMillis();
            isUp = length > 0 ? PileWorkStateEnum.DOWN : PileWorkStateEnum.UP;
            float speed = (dis / Math.abs(currentTime - lastGnssTime)) * 60000;
            if (speed == Float.NEGATIVE_INFINITY || speed == Float.POSITIVE_INFINITY ||
                    speed == Float.MAX_VALUE || speed == Float.MIN_VALUE) {
                speed = 0;
            }
            drillSpeed = speedQueue.autoFilter(speed);
            if (length > 0) {
                closeFlow();
            } else {
                openFlow();
            }
            lastGnssTime = currentTime;
            isupload = true;
        }
        PilingProcessModel processModel = getPilingProcess(CurrentX, CurrentY, CurrentH, isUp.getState(), dltaX,
                dltaY, InEncode, drillDepth, degreeX, degreeY, vertical,
                electric, drillSpeed, PerfusionVolume, holdElectric, hallSpeed);
        if (isupload) {
            if (this.subject != null) {
                processModel.setOrderNumber(orderNum.incrementAndGet());
                subject.processTrack(processModel);
                Log.i(TAG, "流水线数据触发");
            }
        }

        if (this.subject != null) {
            subject.displayTrack(processModel);
        }


    }
}
