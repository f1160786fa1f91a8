/*
 * Runs the main piling screen: a map that guides the rig to a chosen pile, a live data panel with
 * depth/speed and depth/current charts, an optional camera view and a sensor-status icon. A pile
 * can be chosen from the map, the pile list or the strategy bus. StartTask then checks the zone
 * and login, gathers the start or resume values and binds a WorkShop to the process node.
 * FinshWorkTask later builds a report, then uploads it or resets the pile, and unbinds. Strategy
 * events reach the views as mHandler messages, and sensor-state changes are posted with
 * runOnUiThread. The isWork flag, currentPile and workmodel together decide which selections, tabs
 * and start-button actions are allowed at any moment.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bean.RespPile4RidBean;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.iot.IotComponent;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.process.WorkShop;
import com.tj.cn.baseframework.bus.sensor.SsmNode;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.strategy.StrategyNode;
import com.tj.cn.baseframework.bus.strategy.StrategyObserve;
import com.tj.cn.baseframework.bus.strategy.StrategySource;
import com.tj.cn.baseframework.bus.track.TrackComponent;
import com.tj.cn.baseframework.bus.track.TrackNode;
import com.tj.cn.baseframework.bus.track.callback.MapViewCallBack;
import com.tj.cn.baseframework.bus.track.map.MapView;
import com.tj.cn.baseframework.bus.track.map.Size;
import com.tj.cn.baseframework.dao.PilePointDao;
import com.tj.cn.baseframework.dao.PilingProcessDao;
import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.dao.WarnDao;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingProcessDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.dao.impl.WarnDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.ReportModel;
import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.callback.AdministratorCallBack;
import com.tj.cn.commonutils.callback.DialogCallBack;
import com.tj.cn.commonutils.track.base.module.Point2D;
import com.tj.cn.commonutils.track.base.module.Point3D;
import com.tj.cn.commonutils.utils.AngleUtils;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.UpdateCallback;
import com.tj.cn.commonutils.utils.fileHelper.GetRawData;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.utils.geo.CutToRid;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.tj.cn.commonutils.vo.GpsEnum;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;
import com.tj.cn.commonutils.vo.PileOpenStateEnum;
import com.tj.cn.commonutils.vo.PilingZonePileTypeEnum;
import com.tj.cn.commonutils.vo.PilingZoneTypeEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.ActivityManager;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.dialog.CPCameraUtil;
import com.fenrania.cfg_lot.ui.dialog.CameraDialog;
import com.fenrania.cfg_lot.ui.dialog.DialogAdministrator;
import com.fenrania.cfg_lot.ui.dialog.DialogPileList;
import com.fenrania.cfg_lot.ui.dialog.DialogSensorStatus;
import com.fenrania.cfg_lot.ui.dialog.DialogTip;
import com.fenrania.cfg_lot.ui.dialog.HelpSliderDialog;
import com.fenrania.cfg_lot.ui.dialog.MainTipDialog;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.chart.AngleSensorView;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;
import com.fenrania.cfg_lot.util.NightModePreferenceUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Map taps on a pile arrive through MapViewCallBack.selected, and the floating buttons, start
 * button, pile list, help, exit, tilt panel and side menu entries arrive through onClick. The tab
 * bar and the top icons use their own lambda or anonymous listeners.
 */
public class MainActivity extends TitledActivity implements View.OnClickListener, MapViewCallBack {

    /**
     * Set by startWork when a pile starts. FinshWorkTask reads it again from the process node and
     * builds the finish report from it.
     */
    public WorkShop workShop;

    private static final String TAG = "MainActivity";
    /**
     * Message codes for mHandler. Every case except WORKING unpacks a Parcelable from a Bundle in
     * msg.obj. WORKING carries plain floats and an int under the key constants declared after
     * msgCallback.
     */
    private static final int SHOWWARN = 1;
    private static final int SELECT_PILE = 2;
    private static final int WORKING = 3;
    private static final int GUIDE = 4;
    private static final int START_PILE = 5;
    private static final int FINISH_PILE = 6;
    /**
     * Shared between UI callbacks and the background tasks. checkSetting sets it to true before
     * StartTask runs, and StartTask.onPostExecute overwrites it with the task's result. A STOP
     * press and FinshWorkTask both set it back to false. While it is true, pile selections, the
     * pile list in auto strategy and switching piles are refused.
     */
    private AtomicBoolean isWork = new AtomicBoolean(false);
    //接收到数据的时间戳
    private long recvRTransduer = System.currentTimeMillis();
    /**
     * Holds the last track that had an RTK fixed solution; only displayNavigation assigns it.
     * RefreshRegion takes its location from here, and StartTask prefers these coordinates when it
     * records a new pile's actual position.
     */
    private MouldTrack trackData;
    /**
     * Shown to non-administrators by the data, calibration and setting buttons. The page number
     * that onClick passes to thePageView is the position that the onItemClick callback set in
     * onCreate later receives.
     */
    private DialogAdministrator mAdministratorCFG = new DialogAdministrator();
    /**
     * Straight-line distance from the rig to the current pile, in whole centimetres, written by
     * displayNavigation.
     */
    private float navigationDistance = 0;
    private TextView mTvPileName;
    private TextView mTvVertical;
    private TextView tvWorkPile;
    private ImageView ivCameraTop; // 顶部摄像头按钮
    private TextView tvTiltLR; // 倾斜 左右
    private TextView tvTiltFB; // 倾斜 前后
    private TextView tvPosFront; // 位置 前方
    private TextView tvPosRight; // 位置 右方
    private ImageView mBtnNight;
    private ImageView mBtnPlusZoom;
    private ImageView mBtnMinusZoom;
    private ImageView mBtnLocationZoom;
    private LinearLayout mBtnStart;
    private LinearLayout mBtnPileList;
    private TextView mBtnStartLabel;
    private ImageView mBtnStartIcon;
    private MapView mapView;
    private AngleSensorView verticalityView;
    private IDataSource dataSource;
    private ImageView btnHelpGuide;
    private ImageView titleSwitchQuit;
    private LinearLayout mainPositionVerticality;
    /**
     * Set to minutes:seconds in onCreate before initData runs. Both chart X-axis formatters read
     * it, so it must exist before the charts are set up.
     */
    private SimpleDateFormat datefromat;
    /**
     * The key holds the value "PileModel". selected() writes that same value as a literal, so
     * handleMessage can read back both kinds of message with this constant.
     */
    private final String BUNDLE_PARAMS_PILE = "PileModel";
    private final String TRACKDATA = "TrackData";
    /**
     * Callbacks from DialogPileList. Both selection methods close the dialog first and refuse
     * while work runs. Both query methods read the piles of the current zone fresh from the track
     * component's data source, not from the list handed to the dialog.
     */
    private DialogPileList.PileListCFGCallBack pilelistCallback = new DialogPileList.PileListCFGCallBack() {
        @Override
        public void pileChecked(int position, PilePointModel entity, Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isWork.get()) {
                ToastUtil.showMsg(R.string.main_stop_work_first);
                return;
            }
            //已施工桩点，提示是否重新打桩
            Message msg = new Message();
            // Goes through SHOWWARN so the re-piling warning appears first. The pile becomes
            // current only when the user confirms that dialog.
            msg.what = SHOWWARN;
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_PARAMS_PILE, entity);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }

        @Override
        public void pileSelected(int position, PilePointModel entity, Dialog dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isWork.get()) {
                ToastUtil.showMsg(R.string.main_stop_work_first);
                return;
            }
            // Posts SELECT_PILE, so updateCurrentPile runs on mHandler, the same path the map and
            // strategy selections use.
            Message msg = new Message();
            msg.what = SELECT_PILE;
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_PARAMS_PILE, entity);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }

        // Filters first by row, then by sequence. Example: row 3 with col -1 returns every pile in
        // row 3. Row 3 with col 5 returns at most one pile, the first with row 3 and sequence 5,
        // because the loop stops at that match. A row that no pile has gives an empty list, as
        // does a missing data source.
        @Override
        public List<PilePointModel> query(int row, int col) {
            List<PilePointModel> result = new ArrayList<>();
            TrackNode trackNode = CanBus.Instance().getTrack();
            TrackComponent trackComponent = trackNode.getComponent();
            IDataSource dataSource = trackComponent.getDataSource();
            if (dataSource == null) {
                return result;
            }
            //行号为-1时返回全部桩点
            if (row == -1) {
                // The data source's own list is returned here instead of the local result list.
                return dataSource.getPilesInZone();
            }
            for (PilePointModel model : dataSource.getPilesInZone()) {
                if (model.getRow() != row) {
                    continue;
                }
                //列号为-1时返回整行
                if (col == -1) {
                    result.add(model);
                    continue;
                }
                if (model.getSequence() == col) {
                    result.add(model);
                    break;
                }
            }
            return result;
        }

        // Matches on substrings of the pile name, and piles with no name never match. Example:
        // "A1" matches "A1", "A10" and "BA12". A name that CharUtils.isEmpty judges empty returns
        // every pile in the zone.
        @Override
        public List<PilePointModel> query(String name) {
            List<PilePointModel> result = new ArrayList<>();
            TrackNode trackNode = CanBus.Instance().getTrack();
            TrackComponent trackComponent = trackNode.getComponent();
            IDataSource dataSource = trackComponent.getDataSource();
            if (dataSource == null) {
                return result;
            }
            if (CharUtils.isEmpty(name)) {
                return dataSource.getPilesInZone();
            }
            for (PilePointModel model : dataSource.getPilesInZone()) {
                if (model.getPileName() != null && model.getPileName().contains(name)) {
                    result.add(model);
                }
            }
            return result;
        }
    };
    //夜间视觉类
    private boolean isNight = false;

    /**
     * Handed to DialogPileList as its initial position each time the list opens.
     */
    private PilePointModel alreadyPile = null;
    /**
     * The pile being guided to or worked on. updateCurrentPile is the usual setter and also
     * refreshes the labels and the map highlight. The FINISH_PILE case assigns it directly.
     */
    private PilePointModel currentPile;
    /**
     * Decides what a press on the start button does. updateStartButton has to follow each change
     * so that the label and icon match the mode.
     */
    private WORKMODEL workmodel = WORKMODEL.START;

    /**
     * The order of the init calls matters. initView finds mapView, which bind then uses. bind
     * loads warnspeed and warnelecrtic, which the chart setup inside initData turns into limit
     * lines; if bind ran later, both lines would sit at 0. initMenu's switchTab and
     * updateStartButton need views that initView and initData have already found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNight = NightModePreferenceUtils.isNightModeEnabled(this);
        datefromat = new SimpleDateFormat("mm:ss");
        setContentView(R.layout.activity_guide_horizontial);
        ActivityManager.getInstance().pushStack(this);
        initView();
        bind();
        initData();
        initMenu();

        // Receives the page that onClick passed to thePageView: 1 opens result query, 2
        // calibration and 3 settings.
        mAdministratorCFG.setCallBack(new AdministratorCallBack() {
            @Override
            public void onItemClick(int position) {
                Intent intent = null;
                if (position == 1) {
                    intent = new Intent(MainActivity.this, ResultQueryActivity.class);
                } else if (position == 2) {
                    intent = new Intent(MainActivity.this, CalibrationActivity.class);
                } else if (position == 3) {
                    intent = new Intent(MainActivity.this, SettingActivity.class);
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Loads the current and drill-speed warning thresholds, registers the auto or manual strategy
     * as configured, subscribes msgCallback and binds the map to the track component. The first
     * exception is printed and skips every later step, so an early failure leaves both thresholds
     * at 0.
     */
    private void bind() {

        try {
            warnelecrtic = Float.valueOf(ConfigUtil.getInstance().getElectricWarn());
            warnspeed = ConfigUtil.getInstance().getWarnDrillSpeed();
            StrategyNode strategy = CanBus.Instance().getStrategy();
            StrategySource conduct = strategy.getStrategy();
            boolean isAuto = ConfigUtil.getInstance().getAutoStrategy();
            if (isAuto) {
                strategy.registerAuto();
            } else {
                strategy.registeManual();
            }
            // The key "MainActivity" must match the one unBind passes to unBindObserver, or the
            // observer stays subscribed.
            conduct.bindObserver("MainActivity", msgCallback);

            TrackNode track = CanBus.Instance().getTrack();
            TrackComponent component = track.getComponent();
            component.bindMap(mapView.getMap());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes both subscriptions made under the key "MainActivity": the sensor observer from
     * loadSensorData and the strategy observer from bind. Each node is null-checked, so this can
     * run even when a bus part was never created.
     */
    private void unBind() {
        SsmNode ssm = CanBus.Instance().getSsm();
        if (ssm != null) {
            ssm.unBindSubject("MainActivity");
        }
        StrategyNode strategy = CanBus.Instance().getStrategy();
        if (strategy != null) {
            StrategySource conduct = strategy.getStrategy();
            if (conduct != null) {
                conduct.unBindObserver("MainActivity");
            }
        }
    }

    private UploadServer uploadServer;

    /**
     * Finds the views and wires their listeners. The sensor icon, the camera icon and the camera
     * tab are null-checked. The buttons given this as click listener, and the tab views that
     * switchTab uses, are dereferenced without a check, so the layout has to contain them.
     */
    private void initView() {

        mapView = (MapView) this.findViewById(R.id.cfgmap_guide);

        // Looked up once from the sensor server node under "SSM_UPLOAD". StartTask and
        // RefreshRegion look the upload server up again for themselves.
        if (uploadServer == null) {
            uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        }

        // The measured size is only known after the first layout pass, so the map is resized here.
        // The listener then removes itself, so this runs once. Example: a view measured at
        // 1280x600 passes Size(1280, 600) to the map.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int width = mapView.getMeasuredWidth();
                int height = mapView.getMeasuredHeight();
                Log.d(TAG, "W:" + width + "   H:" + height);
                mapView.getMap().reSize(new Size(width, height));
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mapView.getMap().setDataSource(dataSource);
        mapView.setCallBack(this);
        //夜间视觉
        mBtnNight = (ImageView) this.findViewById(R.id.btn_night_guide);
        //放大缩小
        mBtnPlusZoom = (ImageView) this.findViewById(R.id.btn_pluszoom_guide);
        mBtnMinusZoom = (ImageView) this.findViewById(R.id.btn_minuszoom_guide);
        //定位
        mBtnLocationZoom = (ImageView) this.findViewById(R.id.btn_locationzoom_guide);
        //开始打桩
        mBtnStart = (LinearLayout) this.findViewById(R.id.btn_startpiling_guide);
        mBtnStartLabel = (TextView) this.findViewById(R.id.tv_startpiling_guide);
        mBtnStartIcon = (ImageView) this.findViewById(R.id.iv_startpiling_guide);
        //桩点列表
        mBtnPileList = (LinearLayout) this.findViewById(R.id.btn_pile_list);
        mTvPileName = (TextView) this.findViewById(R.id.tv_pilename_guide);
        mTvVertical = (TextView) this.findViewById(R.id.main_verticality);
        tvWorkPile = (TextView) this.findViewById(R.id.tv_work_pile);

        // 倾斜 前后左右
        tvTiltLR = (TextView) this.findViewById(R.id.tv_tilt_lr);
        tvTiltFB = (TextView) this.findViewById(R.id.tv_tilt_fb);
        // 位置 前方右方
        tvPosFront = (TextView) this.findViewById(R.id.tv_pos_front);
        tvPosRight = (TextView) this.findViewById(R.id.tv_pos_right);

        verticalityView = (AngleSensorView) this.findViewById(R.id.verticality_guide);
        btnHelpGuide = (ImageView) this.findViewById(R.id.btn_help_guide);
        titleSwitchQuit = (ImageView) this.findViewById(R.id.title_switch);
        mainPositionVerticality = (LinearLayout) this.findViewById(R.id.main_position_verticality);

        // 传感器状态图标 (顶部)
        ivSensorStatus = (ImageView) this.findViewById(R.id.ivSensorStatus);
        if (ivSensorStatus != null) {
            ivSensorStatus.setOnClickListener(v -> {
                // 点击图标弹出 Dialog
                DialogSensorStatus dialog = new DialogSensorStatus();
                dialog.show();
            });
        }

        // 摄像头图标 (顶部)，点击弹出 CameraDialog
        ivCameraTop = (ImageView) this.findViewById(R.id.iv_camera);
        if (ivCameraTop != null) {
            ivCameraTop.setOnClickListener(v -> {
                CameraDialog cameraDialog = new CameraDialog(this);
                cameraDialog.show();
            });
        }
        // 底部导航栏
        tabGuide = (LinearLayout) this.findViewById(R.id.tabGuide);
        tabParams = (LinearLayout) this.findViewById(R.id.tabParams);
        tabCamera = (LinearLayout) this.findViewById(R.id.tabCamera);
        ivTabGuide = (ImageView) this.findViewById(R.id.ivTabGuide);
        ivTabParams = (ImageView) this.findViewById(R.id.ivTabParams);
        ivTabCamera = (ImageView) this.findViewById(R.id.ivTabCamera);
        tvTabGuide = (TextView) this.findViewById(R.id.tvTabGuide);
        tvTabParams = (TextView) this.findViewById(R.id.tvTabParams);
        tvTabCamera = (TextView) this.findViewById(R.id.tvTabCamera);
        
        // 数据面板和摄像头面板
        layoutData = this.findViewById(R.id.layoutData);
        layoutCamera = this.findViewById(R.id.layoutCamera);
        surfaceViewMain = (SurfaceView) this.findViewById(R.id.surfaceViewMain);

        mBtnNight.setOnClickListener(this);
        mBtnPlusZoom.setOnClickListener(this);
        mBtnMinusZoom.setOnClickListener(this);
        mBtnLocationZoom.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnPileList.setOnClickListener(this);
        titleSwitchQuit.setOnClickListener(this);
        btnHelpGuide.setOnClickListener(this);
        mainPositionVerticality.setOnClickListener(this);

        LinearLayout btnProjectManagement = (LinearLayout) this.findViewById(R.id.btn_ProjectManagement);
        LinearLayout btnImportFile = (LinearLayout) this.findViewById(R.id.btn_ImportFile);
        LinearLayout btnUpData = (LinearLayout) this.findViewById(R.id.btn_UpData);
        LinearLayout btnCalibration = (LinearLayout) this.findViewById(R.id.btn_Calibration);
        LinearLayout btnSetting = (LinearLayout) this.findViewById(R.id.btn_setting);

        btnProjectManagement.setOnClickListener(this);
        btnImportFile.setOnClickListener(this);
        btnUpData.setOnClickListener(this);
        btnCalibration.setOnClickListener(this);
        btnSetting.setOnClickListener(this);

        // 底部导航栏切换事件
        tabGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        // The data panel opens only while work runs. StartTask switches to it by itself after a
        // successful start.
        tabParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否在作业
                if (!isWork.get()) {
                    ToastUtil.showMsg(R.string.main_start_work_first);
                    return;
                }
                switchTab(1);
            }
        });
        if (tabCamera != null) {
            tabCamera.setOnClickListener(v -> {
                switchTab(2);
            });
        }
    }

    /**
     * Builds the sensor items before loadSensorData tries to match devices against them. It also
     * finds the data-panel views before the chart setup and resetDataPanel use them. switchTab(0)
     * runs here, so the guide tab shows even before initMenu applies the camera setting.
     */
    private void initData() {

        initSensorNameMap();

        loadSensorData();

        depthSpeedChart = (LineChart) this.findViewById(R.id.data_depth_speed_line_chart);
        depthCurrentChart = (LineChart) this.findViewById(R.id.data_depth_current_line_chart);

        dataTerminalCurrentFont = (TextView) this.findViewById(R.id.data_terminal_current_font);
        dataDepthOfPoreFont = (TextView) this.findViewById(R.id.data_depth_of_pore_font);
        dataInjectionVolumeFont = (TextView) this.findViewById(R.id.data_injection_volume_font);
        dataOriginalDesignDepth = (TextView) this.findViewById(R.id.data_original_design_depth);
        mTvspeet_guide = (TextView) findViewById(R.id.tv_speet_guide_text);
        tvRealCurrentValue = (TextView) this.findViewById(R.id.tv_real_current_value);
        tvDrillingSpeedValue = (TextView) this.findViewById(R.id.tv_drilling_speed_value);
        dataRealTimeDepth = (TextView) this.findViewById(R.id.data_real_time_depth);
        tvDepthSpeedTop = (TextView) this.findViewById(R.id.tv_depth_speed_top);
        tvDepthCurrentTop = (TextView) this.findViewById(R.id.tv_depth_current_top);

        setupDepthSpeedChart();
        setupDepthCurrentChart();

        // 打桩中旋转图
        ImageView screw = (ImageView) this.findViewById(R.id.main_data_screw);
        // Glide plays the drawable as an animated GIF in the screw view.
        Glide.with(this).load(R.drawable.zuantou3).asGif().into(screw);
        
        // 初始化显示
        dataOriginalDesignDepth.setText("");
        
        // 默认显示引导页
        switchTab(0);
        
        // 重置数据面板
        resetDataPanel();
    }

    /**
     * Creates one item per sensor key, all starting as not normal. The same object goes into both
     * sensorList and sensorMap, so a change made through a key lookup shows in the list that the
     * icon and the timeout check scan. The list order follows HashMap iteration, not the order of
     * the put calls.
     */
    private void initSensorNameMap() {
        // 初始化传感器名称映射
        Map<String, String> sensorNameMap = new HashMap<>();
        sensorNameMap.put("BOARD", getString(R.string.sensor_gnss_board));
        sensorNameMap.put("ELECTRIC", getString(R.string.sensor_electric_left));
        sensorNameMap.put("PULL", getString(R.string.sensor_pull));
        sensorNameMap.put("ENCODER", getString(R.string.sensor_encoder));
        sensorNameMap.put("FLOWMETER", getString(R.string.sensor_flowmeter_1));
        sensorNameMap.put("INCLINATION", getString(R.string.sensor_inclination));
        sensorNameMap.put("PRESSURE", getString(R.string.sensor_pressure_1));
        sensorNameMap.put("DRAGPUMP", getString(R.string.sensor_dragpump));
        sensorNameMap.put("HALL", getString(R.string.sensor_hall));

        for (Map.Entry<String, String> entry : sensorNameMap.entrySet()) {
            DialogSensorStatus.SensorItem item = new DialogSensorStatus.SensorItem(entry.getKey(), entry.getValue(), false);
            sensorList.add(item);
            sensorMap.put(entry.getKey(), item);
        }
    }

    /**
     * Works in three steps: it seeds items from the node's current device states, subscribes for
     * live state and frame events, then starts the once-per-second timeout loop. A null node
     * returns before any of the three.
     */
    private void loadSensorData() {
        SsmNode ssm = CanBus.Instance().getSsm();
        if (ssm == null) return;

        // 1. 获取所有初始状态
        Map<String, SensorDevice> devices = ssm.reqAllDevice();
        if (devices != null) {
            for (Map.Entry<String, SensorDevice> entry : devices.entrySet()) {
                DialogSensorStatus.SensorItem item = sensorMap.get(entry.getKey());
                if (item != null) {
                    SensorDeviceState state = entry.getValue().getState();
                    if (state != null) {
                        // Only RECV and CONNECT count as online, and any other state leaves the
                        // item not normal. An online item is stamped with the current time, which
                        // gives it the full 5000 ms before checkSensorTimeouts can mark it
                        // abnormal.
                        boolean isOnline = (
                                state.getType() == DeviceStateEnum.RECV.getType() ||
                                        state.getType() == DeviceStateEnum.CONNECT.getType());
                        item.isNormal = isOnline;
                        if (isOnline) item.lastFrameTime = System.currentTimeMillis();
                    }
                }
            }
        }

        // 2. 绑定观察者实现实时更新
        ssm.bindSubject("MainActivity", new ServerNodeObserver() {
            // Both observer methods change items only while holding the item's lock, and leave the
            // view work to refreshSensorUI, which posts it to the UI thread.
            @Override
            public void notifyDeviceState(SensorDeviceState state) {
                // Events that carry no device key, or whose key matches no item even as a
                // substring, are ignored.
                if (state == null || state.getDeviceKey() == null) return;
                DialogSensorStatus.SensorItem item = findSensorItem(state.getDeviceKey());
                if (item != null) {
                    boolean isOnline = (
                            state.getType() == DeviceStateEnum.RECV.getType() ||
                                    state.getType() == DeviceStateEnum.CONNECT.getType());
                    // Locked against checkSensorTimeouts on the main thread, as in notifyDeviceFrame.
                    synchronized (item) {
                        item.isNormal = isOnline;
                        if (isOnline) item.lastFrameTime = System.currentTimeMillis();
                    }
                    refreshSensorUI();
                }
            }

            @Override
            public void notifyDeviceFrame(SensorDeviceFrame frame) {
                if (frame == null || frame.getDeviceKey() == null) return;
                DialogSensorStatus.SensorItem item = findSensorItem(frame.getDeviceKey());
                if (item != null) {
                    // Only the change to normal triggers a refresh, so a steady frame stream does
                    // not redraw the icon on every frame. The item is locked so that the timeout
                    // check on the main thread cannot mark it abnormal in between.
                    synchronized (item) {
                        item.lastFrameTime = System.currentTimeMillis();
                        if (!item.isNormal) {
                            item.isNormal = true;
                            refreshSensorUI();
                        }
                    }
                }
            }
        });

        // 3. 启动超时检测
        sensorTimeoutHandler.post(sensorTimeoutRunnable);
    }

    /**
     * Tries the exact key first, then a substring match in either direction. Example: the device
     * key "ELECTRIC_2" has no entry of its own but contains "ELECTRIC", so that item is returned.
     * When several keys match, the first in HashMap iteration order wins. deviceKey must not be
     * null, and both observer methods check that before calling.
     */
    private DialogSensorStatus.SensorItem findSensorItem(String deviceKey) {
        DialogSensorStatus.SensorItem item = sensorMap.get(deviceKey);
        if (item == null) {
            for (String key : sensorMap.keySet()) {
                if (deviceKey.contains(key) || key.contains(deviceKey)) {
                    return sensorMap.get(key);
                }
            }
        }
        return item;
    }

    /**
     * Runs on the main looper from sensorTimeoutRunnable. An item turns abnormal once more than
     * 5000 ms pass without a frame. Because the check runs every 1000 ms, a sensor whose last
     * frame came at t=0 is flagged at the first check after 5 s, so between 5 and 6 s. The icon
     * refreshes once per pass, and only if an item changed.
     */
    private void checkSensorTimeouts() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (DialogSensorStatus.SensorItem item : sensorList) {
            synchronized (item) {
                if (item.isNormal && (now - item.lastFrameTime > 5000)) {
                    item.isNormal = false;
                    changed = true;
                }
            }
        }
        if (changed) refreshSensorUI();
    }

    /**
     * Can be called from any thread because its body is posted with runOnUiThread. The error flag
     * is computed when the posted block runs. The icon shows the default image, then 800 ms later
     * the normal or error image. Each call schedules its own delayed swap, so after several rapid
     * calls the last swap to fire sets the final image.
     */
    private void refreshSensorUI() {
        runOnUiThread(() -> {
            // A single abnormal item is enough to show the error image.
            boolean hasError = false;
            for (DialogSensorStatus.SensorItem item : sensorList) {
                if (!item.isNormal) {
                    hasError = true;
                    break;
                }
            }

            if (ivSensorStatus != null) {
                // 1. 先设置默认图标
                ivSensorStatus.setImageResource(R.drawable.icon_sensor_default);

                // 2. 闪动 0.8s 后切换到状态图标
                boolean finalHasError = hasError;
                sensorTimeoutHandler.postDelayed(() -> {
                    ivSensorStatus.setImageResource(finalHasError ? R.drawable.icon_sensor_status_error : R.drawable.icon_sensor_status);
                }, 800);
            }
        });
    }

    /**
     * Applies the auto-camera setting to the top camera icon and the camera tab. When the setting
     * is off, it stops any preview and goes back to the guide tab. It then resets the start button
     * to START. FinshWorkTask calls it after every finish, so the next pile always begins in START
     * mode.
     */
    private void initMenu() {
        try {
            boolean isAutoImage = ConfigUtil.getInstance().getAutoCamera();

            // 控制顶部摄像头图标显隐
            if (ivCameraTop != null) {
                ivCameraTop.setVisibility(isAutoImage ? View.VISIBLE : View.GONE);
            }
            
            // 控制底部导航"摄像头"按钮的显隐
            if (tabCamera != null) {
                tabCamera.setVisibility(isAutoImage ? View.VISIBLE : View.GONE);
            }

            if (!isAutoImage) {
                 CPCameraUtil.stopView();
                 // 切换回引导页
                 switchTab(0);
            }

            workmodel = WORKMODEL.START;
            updateStartButton();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private View layoutData;
    private View layoutCamera;
    private SurfaceView surfaceViewMain;
    private LinearLayout tabParams;
    private LinearLayout tabGuide;
    private LinearLayout tabCamera;
    private ImageView ivSensorStatus;
    private ImageView ivTabGuide;
    private ImageView ivTabParams;
    private ImageView ivTabCamera;
    private TextView tvTabGuide;
    private TextView tvTabParams;
    private TextView tvTabCamera;

    /**
     * Index 0 shows the map with its floating buttons on top. Index 1 shows the data panel over
     * the map and hides the buttons. Index 2 hides the map and the data panel and starts the
     * camera preview. Every index other than 2 stops the camera when the camera layout exists. Any
     * other value, such as 3, takes the data-panel branch but highlights no tab.
     */
    private void switchTab(int index) {
        boolean isGuide = (index == 0);
        boolean isParams = (index == 1);
        boolean isCamera = (index == 2);
        
        // 面板切换
        if (isCamera) {
            mapView.setVisibility(View.INVISIBLE);
            if (layoutData != null) layoutData.setVisibility(View.INVISIBLE);
            if (layoutCamera != null) {
                layoutCamera.setVisibility(View.VISIBLE);
                layoutCamera.bringToFront();
            }
            this.findViewById(R.id.llFloatingButtons).setVisibility(View.GONE);
            
            // 启动摄像头
            CPCameraUtil.setConfig();
            // setConfig runs before startView on every switch to the camera tab, so the preview
            // starts with the current camera settings.
            if (surfaceViewMain != null) {
                CPCameraUtil.startView(surfaceViewMain);
            }
        } else {
            if (layoutCamera != null) {
                CPCameraUtil.stopView();
            }
            mapView.setVisibility(View.VISIBLE);
            if (layoutData != null) layoutData.setVisibility(View.VISIBLE);
            
            if (isGuide) {
                mapView.bringToFront();
                View floatingButtons = this.findViewById(R.id.llFloatingButtons);
                floatingButtons.setVisibility(View.VISIBLE);
                floatingButtons.bringToFront();
            } else {
                layoutData.bringToFront();
                this.findViewById(R.id.llFloatingButtons).setVisibility(View.GONE);
            }
        }
        
        // 背景色处理
        tabGuide.setBackgroundTintList(isGuide ? getColorStateList(R.color.theme_blue) : null);
        tabParams.setBackgroundTintList(isParams ? getColorStateList(R.color.theme_blue) : null);
        if (tabCamera != null) {
            tabCamera.setBackgroundTintList(isCamera ? getColorStateList(R.color.theme_blue) : null);
        }
        
        // 字体颜色处理
        int selectedColor = getResources().getColor(R.color.white);
        int defaultColor = getResources().getColor(R.color.text_black);
        
        tvTabGuide.setTextColor(isGuide ? selectedColor : defaultColor);
        ivTabGuide.setColorFilter(isGuide ? selectedColor : defaultColor);
        
        tvTabParams.setTextColor(isParams ? selectedColor : defaultColor);
        ivTabParams.setColorFilter(isParams ? selectedColor : defaultColor);
        
        if (tabCamera != null && ivTabCamera != null && tvTabCamera != null) {
            tvTabCamera.setTextColor(isCamera ? selectedColor : defaultColor);
            ivTabCamera.setColorFilter(isCamera ? selectedColor : defaultColor);
        }
    }

    /**
     * 开始作业任务
     */
    private void startWork(PilePointModel pile, int startNumber, float infactX, float infactY,
                           float depth, float offsetZ, float PerfusionV, boolean isWarn, float warnValue, int warnFilter, List<WarnModel> warns) {
        // Builds a WorkShop from the resume values that StartTask gathered (order number, depth,
        // offsetZ and grout volume) and from the warning settings. It then binds the WorkShop to
        // the process node. It runs on StartTask's background thread. An exception here is only
        // logged, so StartTask still reports success.
        try {

            workShop = new WorkShop(pile, startNumber, infactX, infactY,
                    depth, offsetZ, PerfusionV, isWarn, warnValue, warnFilter, warns);

            CanBus.Instance().getProcess().bindDataSource(workShop, null);

        } catch (Exception ex) {
            Log.e(TAG, "startWork Exception:" + ex.getMessage());
        }
    }

    /**
     * 桩点被选中（回调方法）
     */
    @Override
    public void selected(PilePointModel element) {
        // Map tap handler. It ignores taps while work runs, a tap on the pile that is already
        // current, and taps on finished piles. A tap with no pile (null) clears the current pile
        // only when one is set. Each change goes through SELECT_PILE, like the other selection
        // paths.
        if (isWork.get()) {
            ToastUtil.showMsg(R.string.main_stop_work_first);
            return;
        }

        if (element != null) {
            //判断施工地和选中的是不是同一个
            if (currentPile != null) {
                if (element.getUUID().equals(currentPile.getUUID())) {
                    return;
                }
            }
            //选中了已经完成的桩点,不处理
            if (element.getIsFinish() == PileFinishStateEnum.FINISH.getMode()) {
                return;
            }
            //设置施工地
            Message msg = new Message();
            msg.what = SELECT_PILE;
            Bundle bundle = new Bundle();
            bundle.putParcelable("PileModel", element);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        } else {
            if (currentPile != null) {
                //取消施工地
                Message msg = new Message();
                msg.what = SELECT_PILE;
                Bundle bundle = new Bundle();
                bundle.putParcelable("PileModel", null);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }

    private void displayNavigation(MouldTrack track) {
        if (track == null) {
            return;
        }
        // Only an RTK fixed solution updates trackData and the tilt and position readouts. With
        // any other fix quality, the last values stay on screen.
        if (track.getGpsQualitylnd1() == GpsEnum.Gps1PositionType.RTK_FIXED.getIndex()) {
            try {
                trackData = track;

                mTvVertical.setText(DecimalConvert.numberFormat(trackData.getVerticality(), "0.00") + "%");

                // 更新虚拟电子水平仪
                verticalityView.setData(trackData.getDegreeX(), trackData.getDegreeY(), trackData.getVerticality());

                // 更新左右、前后倾斜
                tvTiltLR.setText(DecimalConvert.numberFormat(trackData.getDegreeX(), "0.0"));
                tvTiltFB.setText(DecimalConvert.numberFormat(trackData.getDegreeY(), "0.0"));

                // 实时更新大dialog的内容
                if (mainTipDialog != null && mainTipDialog.isAdded()) {
                    mainTipDialog.setVerticalityViewData(trackData.getDegreeX(), trackData.getDegreeY(), trackData.getVerticality());
                    mainTipDialog.setVertical(trackData.getDegreeX(), trackData.getDegreeY());
                }
                if (currentPile != null) {
                    // X differences are taken as north and Y differences as east, and the pair
                    // goes into the rotation in the order {east, north}.
                    double northOff = (currentPile.getDesignX() - track.getMouldX());
                    double eastOff = (currentPile.getDesignY() - track.getMouldY());
                    float angle = (float) track.getAngle();
                    // The offset is rotated by the machine heading before display. result[0] is
                    // shown as right/left and result[1] as front/back. Example: result {0.03,
                    // -0.04} gives 0.05 m, so navigationDistance becomes 5, the right field reads 右➡ 3cm
                    // and the front field reads 后⬇ 4cm.
                    double[] result = AngleUtils.rotationMatrix2D(new double[]{eastOff, northOff}, angle, 1);
                    if (result != null) {
                        float offset = (float) Math.sqrt(Math.pow(result[1], 2) + Math.pow(result[0], 2));
                        navigationDistance = Float.parseFloat(DecimalConvert.numberFormat(Math.abs(offset) * 100f, "0"));

                        setOffsetView(result[0], tvPosRight, "右", "左");
                        setOffsetView(result[1], tvPosFront, "前", "后");

                        if (mainTipDialog != null && mainTipDialog.isAdded()) {
                            mainTipDialog.setNavigationViewData(result);
                            mainTipDialog.judgeLeftFront(result[0], result[1]);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Chooses the label and arrow from the sign of the value: zero or positive uses n, negative
     * uses s. The arrows are horizontal only for the 右/左 pair. Example: -0.12 with n 前 and s 后
     * gives 后⬇ 12cm. The magnitude is multiplied by 100 and shown with no decimals.
     */
    private void setOffsetView(double value, TextView textView, String n, String s) {
        if (textView == null) return;
        String mark;
        if (value >= 0) {
            if (n.equals("右")) {
                mark = "➡";
            } else {
                mark = "⬆";
            }
        } else {
            if (s.equals("左")) {
                mark = "⬅";
            } else {
                mark = "⬇";
            }
        }
        String name = (value >= 0) ? n : s;
        String text = String.format("%s%s %scm", name, mark, DecimalConvert.numberFormat((Math.abs(value) * 100f), "0"));
        textView.setText(text);
    }

    /**
     * The large tilt and position dialog. displayNavigation feeds it only while it is added, and
     * onClick opens a new one only when none is added.
     */
    private MainTipDialog mainTipDialog;
    
    // 传感器状态处理
    private List<DialogSensorStatus.SensorItem> sensorList = new ArrayList<>();
    /**
     * Holds the same item objects as sensorList: the list is scanned for the icon and the
     * timeouts, and the map serves key lookups.
     */
    private Map<String, DialogSensorStatus.SensorItem> sensorMap = new HashMap<>();
    /**
     * Tied to the main looper, so the timeout checks and the delayed icon swap both run on the UI
     * thread.
     */
    private Handler sensorTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Schedules itself again 1000 ms after each check. onDestroy removes it, which ends the loop.
     */
    private Runnable sensorTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkSensorTimeouts();
            sensorTimeoutHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sets or clears the current pile, then refreshes the pile labels, the design length and the
     * map selection. Null resets every readout to its idle text and clears the data panel. The
     * design grout volume is the volume of a cylinder, with the diameter divided by 2000 as the
     * radius. Example: diameter 500 and design length 10 give 0.25² × π × 10 ≈ 1.96.
     */
    private void updateCurrentPile(PilePointModel currentPile) {
        this.currentPile = currentPile;

        if (currentPile != null) {
            tvWorkPile.setText(currentPile.getPileName() == null ? "" : this.currentPile.getPileName());
            mTvPileName.setText(this.currentPile.getPilingZoneName() == null ? "" : this.currentPile.getPilingZoneName());
            mTvPileName.append(getString(R.string.main_pile_label, this.currentPile.getPileName() != null ? this.currentPile.getPileName() : ""));
            
            // 设置原设计桩长
            dataOriginalDesignDepth.setText(DecimalConvert.numberFormat(currentPile.getDesignLength(), "0") + "m");
            // 更新顶部显示
            tvDepthCurrentTop.setText(DecimalConvert.numberFormat(currentPile.getDesignLength(), "0.0") + "(m)");

            // 浆液注入量
            stardantPerfusionV = (float) (Math.pow(currentPile.getPileDiameter() / 2000.00f, 2) * Math.PI * currentPile.getDesignLength());
            if (stardantPerfusionV == 0) {
                stardantPerfusionV = 0;
            }
        } else {
            // 未选中桩点时的初始化
            tvWorkPile.setText("");
            mTvPileName.setText("");
            mTvVertical.setText("0.00%");
            tvTiltLR.setText("0.0");
            tvTiltFB.setText("0.0");
            tvPosFront.setText(getString(R.string.main_pos_front));
            tvPosRight.setText(getString(R.string.main_pos_right));
            dataOriginalDesignDepth.setText("");
            tvDepthSpeedTop.setText("0.0(m)");
            tvDepthCurrentTop.setText("0.0(m)");
            
            resetDataPanel();
        }

        // Runs for a pile and for null alike, so the map highlight always follows currentPile.
        mapView.getMap().setSelectedPile(currentPile);
    }
    
    /**
     * Puts the live readouts back to zero text. The chart data is cleared separately by
     * resetCharts.
     */
    private void resetDataPanel() {
        dataTerminalCurrentFont.setText("0");
        dataDepthOfPoreFont.setText("0.0");
        dataInjectionVolumeFont.setText("0");
        dataRealTimeDepth.setText("0.00");
        tvRealCurrentValue.setText("0");
        tvDrillingSpeedValue.setText("0");
        tvDepthSpeedTop.setText("0.0(m)");
        tvDepthCurrentTop.setText("0.0(m)");
    }
    
    /**
     * Empties the four backing lists and the chart data, and restarts the x step at 1. Chart.clear
     * drops the LineData, so the next addSpeedEntry and addCurrentEntry take their else branch and
     * build new data sets over the now-empty lists.
     */
    private void resetCharts() {
        valuesDepth.clear();
        valuesSpeed.clear();
        valuesCurrent.clear();
        valuesDepthCurrent.clear();
        time = 1;
        depthSpeedChart.clear();
        depthCurrentChart.clear();
        depthSpeedChart.invalidate();
        depthCurrentChart.invalidate();
    }

    /**
     * One switch on the view id for every button that was given this activity as its click
     * listener.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_night_guide://夜晚切换
                DialogTip nightTip = new DialogTip();
                nightTip.setTitle(getString(R.string.main_mode_switch_title));
                nightTip.setMessage(getString(R.string.main_mode_switch_message, getString(isNight ? R.string.main_day_mode : R.string.main_night_mode)));
                nightTip.setIsShowCancel(View.VISIBLE);
                nightTip.setIsShowConfirm(View.VISIBLE);
                nightTip.setCallBack(new DialogCallBack() {
                    @Override
                    public void click(Object param) {
                        // Saves the flipped mode, then exits the app. onCreate reads the saved
                        // mode back the next time the activity is created.
                        isNight = !isNight;
                        NightModePreferenceUtils.setNightModeEnabled(MainActivity.this, isNight);
                        nightTip.dismissDialog();
                        ActivityManager.getInstance().AppExit(MainActivity.this);
                    }

                    @Override
                    public void cancel() {
                        nightTip.dismissDialog();
                    }
                });
                nightTip.show();
                break;
            case R.id.btn_pluszoom_guide://放大地图
                mapView.zoomIn(true);
                break;
            case R.id.btn_minuszoom_guide://缩小地图
                mapView.zoomOut(true);
                break;
            case R.id.btn_locationzoom_guide://定位到中心
                mapView.location();
                break;
            case R.id.btn_startpiling_guide://开始打桩
                // START begins work on the current pile. STOP appears in manual strategy and
                // finishes the pile. UNSIGN and SIGNED appear in auto strategy and toggle the
                // pile's mark while work runs; in that mode finishing comes from the strategy's
                // closeWork.
                switch (workmodel) {
                    case START:
                        if (currentPile == null) {
                            ToastUtil.showMsg(R.string.main_select_pile);
                            return;
                        }
                        Float.valueOf(ConfigUtil.getInstance().getDistance());
                        checkSetting(currentPile);

                        break;
                    case STOP:
                        // isWork is cleared before the finish task starts, so selections and the
                        // pile list are allowed again while the upload is still running.
                        isWork.set(false);
                        checkFinsih(currentPile);
                        break;
                    case UNSIGN:
                        if (isWork.get()) {
                            checkSign(currentPile);
                        } else {
                            ToastUtil.showMsg("当前未开始工作");
                        }
                        break;
                    case SIGNED:
                        if (isWork.get()) {
                            checkUnSign(currentPile);
                        } else {
                            ToastUtil.showMsg("当前未开始工作");
                        }
                        break;
                }
                break;
            case R.id.btn_pile_list://显示桩点列表
                // In auto strategy, the list is refreshed from the server for the block around the
                // last RTK fixed position, which needs trackData, and the pile list dialog is not
                // opened here. In manual strategy, the zone's piles are loaded from the local data
                // source and shown in DialogPileList.
                if (ConfigUtil.getInstance().getAutoStrategy()) {
                    if (isWork.get()) {
                        ToastUtil.showMsg(R.string.main_stop_work_first);
                        return;
                    }

                    KProgressHUD hub = new KProgressHUD(MainActivity.this);
                    hub.setLabel(getString(R.string.main_updating));
                    if (trackData != null) {
                        Point2D location = new Point2D(trackData.getMouldX(), trackData.getMouldY());
                        RefreshRegion task = new RefreshRegion(hub, location);
                        task.execute();
                    } else {
                        ToastUtil.showMsg(R.string.main_no_satellite);
                    }
                } else {
                    KProgressHUD dialog = new KProgressHUD(MainActivity.this);
                    dialog.setLabel(getString(R.string.main_loading));
                    LoadPileList task = new LoadPileList(dialog);
                    task.execute();
                }

                break;
            case R.id.btn_help_guide://显示帮助图片墙
                HelpSliderDialog dialog = new HelpSliderDialog(MainActivity.this);
                dialog.show(getSupportFragmentManager(), "ImageSliderDialog");
                break;
            case R.id.title_switch://退出
                DialogTip exitTip = new DialogTip();
                exitTip.setTitle(getString(R.string.main_warning_title));
                exitTip.setIsImage(R.drawable.ic_dialog_tip_2);
                exitTip.setTitleColor(Color.RED);
                exitTip.setMessage(getString(R.string.main_exit_message));
                exitTip.setCallBack(new DialogCallBack() {
                    @Override
                    public void click(Object param) {
                        exitTip.dismissDialog();

                        KProgressHUD dialog = new KProgressHUD(MainActivity.this);
                        dialog.setLabel(getString(R.string.main_saving_data));
                        ExitTask task = new ExitTask(dialog);
                        task.execute();

                    }

                    @Override
                    public void cancel() {
                        exitTip.dismissDialog();

                    }
                });
                exitTip.show(getSupportFragmentManager(), "exitTip");
                break;
            case R.id.main_position_verticality://展开倾斜位置大布局
                // Only one dialog at a time. Tapping again while the dialog is added does nothing.
                if (mainTipDialog == null || !mainTipDialog.isAdded()) {
                    mainTipDialog = new MainTipDialog(this);
                    mainTipDialog.show(getSupportFragmentManager(), "MainTipDialog");
                }
                break;
            case R.id.btn_ProjectManagement://项目管理
                Intent projectIntent = new Intent(MainActivity.this, ProjectManagerActivity.class);
                startActivity(projectIntent);
                break;
            case R.id.btn_ImportFile://导入文件
                Intent inputIntent = new Intent(MainActivity.this, PileZoneManagerActivity.class);
                startActivity(inputIntent);
                break;
            case R.id.btn_UpData://数据管理
                // An administrator opens the activity directly. Anyone else gets the admin dialog
                // on page 1, and its callback then opens the same activity. Calibration (page 2)
                // and settings (page 3) follow the same rule.
                if (BaseApp.isAdministrator) {
                    Intent resultIntent = new Intent(MainActivity.this, ResultQueryActivity.class);
                    startActivity(resultIntent);
                } else {
                    mAdministratorCFG.thePageView(1);
                    mAdministratorCFG.show();
                }

                break;

            case R.id.btn_Calibration://标定
                if (BaseApp.isAdministrator) {
                    Intent Calibration = new Intent(MainActivity.this, CalibrationActivity.class);
                    startActivity(Calibration);
                } else {
                    mAdministratorCFG.thePageView(2);
                    mAdministratorCFG.show();
                }
                break;
            case R.id.btn_setting://配置
                if (BaseApp.isAdministrator) {
                    Intent setting = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(setting);
                } else {
                    mAdministratorCFG.thePageView(3);
                    mAdministratorCFG.show();
                }
                break;
        }

    }

    /**
     * Sets isWork before the asynchronous start, so repeated presses and selections are refused at
     * once. When auto download is on, it saves the pile's site, area, section name and interval
     * into SysOperator. StartTask then reads that interval to find the zone.
     */
    public void checkSetting(PilePointModel pile) {
        if (pile == null) {
            ToastUtil.showMsg(R.string.main_select_pile);
            return;
        }

        isWork.set(true);

        if (SysOperator.isAutoDownload) {
            SysOperator.setSiteId(pile.getSiteId());
            SysOperator.setAreaId(pile.getAreaId());
            SysOperator.setSectName(CharUtils.isEmpty(pile.getPilingZoneName()) ? "" : pile.getPilingZoneName());
            SysOperator.setSiteIntervalId(pile.getSiteIntervalId());
            SysOperator.saveConfig();
        }

        startAsynTask(pile);
    }

    private void startAsynTask(PilePointModel currentPile) {
        KProgressHUD dialog = new KProgressHUD(MainActivity.this);
        dialog.setLabel(getString(R.string.main_initializing));
        StartTask task = new StartTask(dialog);
        task.execute(currentPile);

    }

    /**
     * A null pile only shows a toast. Otherwise FinshWorkTask runs with strategy set to false, so
     * no strategy flip happens afterwards.
     */
    public void checkFinsih(PilePointModel currentPile) {

        if (currentPile == null) {
            ToastUtil.showMsg("无工作桩点");
            return;
        }
        KProgressHUD dialogHud = new KProgressHUD(MainActivity.this);
        dialogHud.setLabel("上传中...");
        FinshWorkTask task = new FinshWorkTask(dialogHud, false);
        task.execute();

    }

    /**
     * Sets the pile back to UNFIRST, writes the whole pile row by UUID on the calling thread, then
     * returns the button to UNSIGN.
     */
    private void checkUnSign(final PilePointModel pile) {
        if (pile == null) {
            ToastUtil.showMsg("无工作桩点");
            return;
        }

        pile.setIsFirst(PileOpenStateEnum.UNFIRST.getMode());

        PilePointDao pilePointDao = new PilePointDaoImpl();
        SqlParam param = new SqlParam.Builder(PilePointModel.class)
                .selection("UUID = ?", new String[]{pile.getUUID()}).build();
        pilePointDao.update(param, new UpdateCallback() {
            @Override
            public ContentValues updateReal(int position) {
                return pile.getContentValues();
            }
        });

        ToastUtil.showMsg("取消标记成功");
        workmodel = WORKMODEL.UNSIGN;
        updateStartButton();
    }

    /**
     * Marks the pile SIGN both in memory and in its row. The pile passed in is currentPile, so
     * FinshWorkTask sees the mark and takes its no-upload branch for this pile.
     */
    private void checkSign(final PilePointModel pile) {
        if (pile == null) {
            ToastUtil.showMsg("无工作桩点");
            return;
        }

        pile.setIsFirst(PileOpenStateEnum.SIGN.getMode());

        PilePointDao pilePointDao = new PilePointDaoImpl();
        SqlParam param = new SqlParam.Builder(PilePointModel.class)
                .selection("UUID = ?", new String[]{pile.getUUID()}).build();
        pilePointDao.update(param, new UpdateCallback() {
            @Override
            public ContentValues updateReal(int position) {
                return pile.getContentValues();
            }
        });

        ToastUtil.showMsg("标记成功");
        workmodel = WORKMODEL.SIGNED;
        updateStartButton();

    }

    //根据当前模式更新施工按钮
    private void updateStartButton() {

        // STOP and SIGNED get the pause icon, START and UNSIGN the play icon, and the label is the
        // mode's title.
        mBtnStartLabel.setText(workmodel.title);
        if (workmodel == WORKMODEL.STOP || workmodel == WORKMODEL.SIGNED) {
            mBtnStartIcon.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mBtnStartIcon.setImageResource(android.R.drawable.ic_media_play);
        }
        mBtnStartIcon.setColorFilter(getResources().getColor(R.color.white));

    }

    /**
     * Unbinds the WorkShop from the process node. FinshWorkTask.onPostExecute calls it whatever
     * the task's result.
     */
    private void stopWork() {
        try {
            CanBus.Instance().getProcess().unBindDataSource(null);
        } catch (Exception ex) {
            Log.e(TAG, "stopWork:" + ex.getMessage());
        }

    }

    /**
     * Registers the opposite of the saved strategy and saves the flipped flag, so a later bind
     * registers the same one.
     */
    private void changeStrategy() {
        boolean isAuto = ConfigUtil.getInstance().getAutoStrategy();
        StrategyNode strategy = CanBus.Instance().getStrategy();

        if (isAuto) {
            strategy.registeManual();
        } else {
            strategy.registerAuto();
        }

        ConfigUtil.getInstance().setAutoStrategy(!isAuto);
    }

    /**
     * 针对不同的工作状态修改施工按钮的显示
     */
    enum WORKMODEL {

        /**
         * Each mode carries the start button's label in title.
         */
        START("开始"), STOP("停止"), UNSIGN("标记"), SIGNED("已标记");

        String title;

        WORKMODEL(String title) {
            this.title = title;
        }
    }


    /**
     * Runs the start off the main thread. It checks the zone and login, records the start position
     * or reads the resume values, loads the warning rules, then calls startWork. The fields below
     * are filled by DAO callbacks inside doInBackground, and pile is read again in onPostExecute.
     * A failure reason is kept in msg and shown as a toast.
     */
    class StartTask extends AsyncTask<PilePointModel, Void, Boolean> {

        private KProgressHUD dialog;

        StartTask(KProgressHUD dialog) {
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtils.showDialog(dialog);
        }

        /**
         * The resume values default to zero, which is also what the queryEmptyReal branch sets for
         * a pile with no process rows.
         */
        private PilePointModel pile;
        private int order = 0;
        private float depth = 0.0f;
        private float offsetZ = 0.0f;
        private float PerfusionV = 0.0f;
        private String msg;

        /**
         * Set by the zone query callback; true means the zone came from the network and the start
         * requires a login and the upload service.
         */
        private boolean isNeedUpload = false;

        private List<WarnModel> warns = new ArrayList<>();

        @Override
        protected Boolean doInBackground(PilePointModel... params) {

            boolean success = true;
            try {
                pile = params[0];

                String siteIntervalId = SysOperator.getSiteIntervalId();
                // Without a section interval in SysOperator there is no zone to look up, so the
                // start fails with a message.
                if (CharUtils.isEmpty(siteIntervalId)) {
                    success = false;
                    msg = getString(R.string.main_no_zone_info);
                    return success;
                }
                PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
                SqlParam zoneParam = new SqlParam.Builder(PilingZoneModel.class)
                        .selection("SiteIntervalId = ?", new String[]{siteIntervalId})
                        .build();
                int count = pilingZoneDao.queryCount(zoneParam);
                if (count == 0) {
                    success = false;
                    msg = getString(R.string.main_no_zone_record);
                    return success;
                }

                // Each zone row the query returns overwrites isNeedUpload, so when several rows
                // share the interval, the last one decides.
                pilingZoneDao.query(zoneParam, new QueryCallback() {
                    @Override
                    protected void queryReal(Cursor cursor) {
                        PilingZoneModel model = new PilingZoneModel();
                        model.fromDdCursor(cursor);
                        isNeedUpload = (model.getType() == PilingZoneTypeEnum.network.type);
                    }

                    @Override
                    protected void queryEmptyReal(String error) {
                    }
                });

                if (isNeedUpload) {
                    //组合式判断是否可以上传数据
                    String randomCode = SysOperator.getRandomCode();
                    SysOperator.getTerminalId();
                    SysOperator.getMachineId();

                    if (CharUtils.isEmpty(randomCode)) {
                        success = false;
                        msg = getString(R.string.main_not_logged_in);
                        return success;
                    }

                    UploadServer uploadClient = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
                    if (uploadClient == null) {
                        success = false;
                        msg = getString(R.string.main_upload_disabled);
                        return success;
                    }
                }

                // A pile still in ISFIRST state records where it is actually started. Any other
                // state resumes from its latest process row.
                boolean isFirst = (pile.getIsFirst() == PileOpenStateEnum.ISFIRST.getMode());
                //如果是新桩，需要记录设计和实际坐标
                if (isFirst) {
                    // Example: with an RTK fixed track, the rig's current X, Y and height become
                    // the pile's actual position. With any other fix, or before any track has
                    // arrived, the design coordinates are used.
                    Point3D currentPosition = new Point3D();
                    //如果GPS为RTK固定解，使用实时坐标，否则使用设计坐标
                    if (trackData != null && trackData.getGpsQualitylnd1() == GpsEnum.Gps1PositionType.RTK_FIXED.getIndex()) {
                        currentPosition.x = trackData.getMouldX();
                        currentPosition.y = trackData.getMouldY();
                        currentPosition.z = trackData.getMouldH();
                    } else {
                        currentPosition.x = pile.getDesignX();
                        currentPosition.y = pile.getDesignY();
                        currentPosition.z = pile.getDesignH();
                    }
                    // Marked UNFIRST and written back by UUID, so a later start on the same pile
                    // takes the resume branch.
                    pile.setIsFirst(PileOpenStateEnum.UNFIRST.getMode());

                    pile.setInfactX(currentPosition.x);
                    pile.setInfactY(currentPosition.y);
                    pile.setInfactH((float) currentPosition.z);

                    PilePointDao pilePointDao = new PilePointDaoImpl();
                    SqlParam pileParam = new SqlParam.Builder(PilePointModel.class)
                            .selection("UUID = ?", new String[]{pile.getUUID()})
                            .build();
                    pilePointDao.update(pileParam, new UpdateCallback() {
                        @Override
                        public ContentValues updateReal(int position) {
                            return pile.getContentValues();
                        }
                    });
                } else {
                    //续打：读取最后一条过程记录
                    PilingProcessDao pilingProcessDao = new PilingProcessDaoImpl();
                    // Newest row first with a limit of 1, so only the record with the highest
                    // OrderNumber for this UUID is read. When there is none, every resume value is
                    // zero.
                    SqlParam pilingParam = new SqlParam.Builder(PilingProcessModel.class)
                            .selection("UUID = ?", new String[]{pile.getUUID()})
                            .orderBy("OrderNumber DESC")
                            .limit("1")
                            .build();

                    pilingProcessDao.query(pilingParam, new QueryCallback() {
                        @Override
                        protected void queryReal(Cursor cursor) {
                            PilingProcessModel process = new PilingProcessModel();
                            process.fromDdCursor(cursor);

                            depth = process.getDrillingDepth();
                            offsetZ = process.getOffsetZ();
                            order = process.getOrderNumber();
                            PerfusionV = process.getPerfusionV();
                        }

                        @Override
                        protected void queryEmptyReal(String info) {
                            depth = 0.0f;
                            offsetZ = 0.0f;
                            order = 0;
                            PerfusionV = 0.0f;
                        }
                    });

                }

                float infactX = (float) pile.getInfactX();
                float infactY = (float) pile.getInfactY();
                warns.clear();

                // The warning rules are loaded only when the drill-speed warning is on. Otherwise
                // startWork receives the empty, freshly cleared list.
                boolean buseWarn = ConfigUtil.getInstance().getDrillSpeed();
                float warnValue = ConfigUtil.getInstance().getWarnDrillSpeed();
                int warnFilter = ConfigUtil.getInstance().getFilterSpeed();
                if (buseWarn) {
                    WarnDao warnDao = new WarnDaoImpl();
                    SqlParam warnParam = new SqlParam.Builder(WarnModel.class).build();
                    warnDao.query(warnParam, new QueryCallback() {
                        @Override
                        protected void queryReal(Cursor cursor) {
                            WarnModel warn = new WarnModel();
                            warn.fromDdCursor(cursor);
                            warns.add(warn);
                        }

                        @Override
                        protected void queryEmptyReal(String error) {
                        }
                    });
                }

                startWork(pile, order, infactX, infactY, depth, offsetZ, PerfusionV, buseWarn, warnValue, warnFilter, warns);

            } catch (Exception ex) {
                Log.e(TAG, "StartTask Exception:" + ex.getMessage());
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            try {
                // A failed start resets isWork, undoing the early set in checkSetting.
                isWork.set(success);
                if (success) {
                    ToastUtil.showMsg(R.string.main_record);
                    resetCharts();
                    resetDataPanel();

                    // Auto strategy shows the sign toggle that matches the pile's mark, and manual
                    // strategy shows STOP. A new pile was set to UNFIRST in doInBackground, so it
                    // starts as UNSIGN.
                    boolean isAutoPiling = ConfigUtil.getInstance().getAutoStrategy();
                    if (isAutoPiling) {
                        if (pile.getIsFirst() == PileOpenStateEnum.SIGN.getMode()) {
                            workmodel = WORKMODEL.SIGNED;
                        } else {
                            workmodel = WORKMODEL.UNSIGN;
                        }
                    } else {
                        workmodel = WORKMODEL.STOP;
                    }

                    updateStartButton();

                    // 自动切换到数据看板
                    switchTab(1);
                } else {
                    ToastUtil.showMsg("" + msg);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Start Exception:" + ex.getMessage());
            } finally {
                // The HUD is dismissed even when the UI update throws.
                DialogUtils.dimissDialog(dialog);
            }
        }
    }

    /**
     * Builds the finish report from the running WorkShop using a clone of currentPile, then takes
     * one of three paths by drilled depth and mark. onPostExecute always unbinds, clears isWork,
     * resets the menu, clears the pile and goes back to the guide tab, whatever the result.
     */
    class FinshWorkTask extends AsyncTask<Void, Void, Boolean> {

        private ReportModel reportModel;
        private KProgressHUD hud;
        /**
         * When true, the auto/manual strategy is flipped after the finish.
         */
        private boolean strategy = false;

        FinshWorkTask(KProgressHUD hud, boolean strategy) {
            this.hud = hud;
            this.strategy = strategy;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean success = false;

            try {
                // A null WorkShop leaves success false and skips all three paths.
                workShop = CanBus.Instance().getProcess().getWorkShop();
                if (workShop != null) {
                    // Changes go to the clone, so currentPile keeps its own values until
                    // onPostExecute clears it.
                    PilePointModel _currentPile = currentPile.clone();
                    reportModel = workShop.getReport(_currentPile);

                    // A drilled depth under 1 counts as not piled. The pile row is reset to a
                    // fresh, unfinished state with zero coordinates, so the next start treats it
                    // as new. Example: a report depth of 0.6 takes this branch, and 1.0 does not.
                    if (reportModel.getPileDrillDepth() < 1) {
                        Log.d(TAG, "经过桩点未打");

                        PilePointDao pilePointDao = new PilePointDaoImpl();

                        _currentPile.setIsFirst(PileOpenStateEnum.ISFIRST.getMode());
                        _currentPile.setIsFinish(PileFinishStateEnum.UNFINISH.getMode());
                        _currentPile.setInfactX(0);
                        _currentPile.setInfactY(0);
                        _currentPile.setInfactH(0);
                        _currentPile.setTopHeight(0);
                        _currentPile.setMaterial(null);
                        SqlParam pileParam = new SqlParam.Builder(PilePointModel.class)
                                .selection("UUID = ?", new String[]{_currentPile.getUUID()})
                                .build();
                        pilePointDao.update(pileParam, new UpdateCallback() {
                            @Override
                            public ContentValues updateReal(int position) {
                                return _currentPile.getContentValues();
                            }
                        });
                        success = true;

                    } else if (currentPile.getIsFirst() == PileOpenStateEnum.SIGN.getMode()) {
                        // A signed pile skips the report upload but still counts as a successful
                        // finish.
                        Log.d(TAG, "异常点");
                        success = true;
                    } else {
                        reportModel.setHolePeople(SysOperator.getUserName());
                        reportModel.setPilePeople(SysOperator.getUserName());
                        reportModel.setGeoCondition("");
                        reportModel.setHolePhone(SysOperator.getUserName());
                        reportModel.setPilePhone("");
                        reportModel.setPileDiameter(_currentPile.getPileDiameter());
                        reportModel.setCooileTop(_currentPile.getCooileTop());
                        reportModel.setTopHeight(_currentPile.getTopHeight());

                        _currentPile.setIsFirst(PileOpenStateEnum.UNFIRST.getMode());

                        IotComponent iot = CanBus.Instance().getIot().getIotComponent();
                        // The report and the updated clone go to the IoT component for upload.
                        success = iot.uploadResult(reportModel, _currentPile, null);
                        Thread.sleep(3000);
                        success = true;
                    }
                }

            } catch (Exception ex) {
                LogToFile.e(TAG, "FinishWorkTask:" + ex.getMessage());
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            try {
                stopWork();
                // After a success, the strategy's data source reloads the section's piles so the
                // map shows their new state.
                if (success) {
                    ToastUtil.showMsg("已加入上传队列");
                    String siteIntervalId = SysOperator.getSiteIntervalId();
                    CanBus.Instance().getStrategy().getDataSource().asynLoadData(siteIntervalId);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Stop Exception:" + ex.getMessage());
            } finally {
                isWork.set(false);
                // Only a task built with strategy true flips the strategy here.
                if (strategy) {
                    changeStrategy();
                }

                initMenu();
                DialogUtils.dimissDialog(hud);
                updateCurrentPile(null);
                
                // 结束后切回引导页
                switchTab(0);
            }
        }
    }

    private float warnelecrtic;
    private float warnspeed;

    /**
     * Strategy observer registered in bind. Every event except rotaryCar is posted to mHandler as
     * a message, so the views change only on the handler's thread. rotaryCar ignores its angle.
     */
    private StrategyObserve msgCallback = new StrategyObserve() {
        @Override
        public void isHaveWorking(MouldTrack track) {
            Message msg = new Message();
            msg.what = GUIDE;
            Bundle bundle = new Bundle();
            bundle.putParcelable(TRACKDATA, track);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
        }

        @Override
        public void rotaryCar(double angle) {

        }

        // Unlike the map's selected(), this posts without checking isWork or whether the pile is
        // finished.
        @Override
        public void selected(PilePointModel element) {
            Message msg = new Message();
            msg.what = SELECT_PILE;
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_PARAMS_PILE, element);
            msg.obj = bundle;
            mHandler.sendMessage(msg);

        }

        // Returns true right after posting. The start itself happens later, when handleMessage
        // runs START_PILE, which first makes the pile current and then calls checkSetting.
        @Override
        public boolean openWork(PilePointModel pileModel) {
            Message msg = new Message();
            msg.what = START_PILE;
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_PARAMS_PILE, pileModel);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
            return true;
        }

        @Override
        public boolean closeWork(PilePointModel pileModel) {
            Message msg = new Message();
            msg.what = FINISH_PILE;
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_PARAMS_PILE, pileModel);
            msg.obj = bundle;
            mHandler.sendMessage(msg);
            return true;
        }

        @Override
        public void working(PilingProcessModel process) {
            // Throttle: a frame is posted only when more than 1000 ms have passed since the last
            // posted one. Example: with frames every 200 ms, one is posted about every 1200 ms,
            // and the frames in between are dropped, not queued.
            if (System.currentTimeMillis() - recvRTransduer > 1000) {
                Message msg = Message.obtain();
                msg.what = WORKING;
                Bundle bundle = new Bundle();
                bundle.putFloat(VERTICAL, process.getVerticality());
                bundle.putFloat(DROPHEIGHT, process.getOffsetZ());
                bundle.putFloat(DRILLDEPTH, process.getDrillingDepth());
                bundle.putFloat(ELECTRIC, process.getElectric());
                bundle.putFloat(PERFUSIONV, process.getPerfusionV());
                bundle.putFloat(DIRLLINGSPEED, process.getDrillingSpeed());
                bundle.putFloat(HOLDINGELECTRIC, process.getHoldingElectric());
                bundle.putInt(ISUP, process.getIsUp());
                msg.obj = bundle;
                mHandler.sendMessage(msg);
                recvRTransduer = System.currentTimeMillis();
            }
        }
    };
    private static final String VERTICAL = "Vertical";
    private static final String DROPHEIGHT = "DropHeight";
    private static final String DRILLDEPTH = "DrillDepth";
    private static final String ELECTRIC = "Electric";
    private static final String PERFUSIONV = "PerfusionV";
    private static final String DIRLLINGSPEED = "DrillingSpeed";
    private static final String HOLDINGELECTRIC = "HoldingElectric";
    private static final String ISUP = "IsUp";


    /**
     * Created without a Looper while the activity is built on the main thread, so it is tied to
     * the main looper. Every case here touches views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SELECT_PILE://选择桩点
                    Bundle bundle = (Bundle) msg.obj;
                    PilePointModel selectedPile = bundle.getParcelable(BUNDLE_PARAMS_PILE);
                    updateCurrentPile(selectedPile);
                    break;
                case START_PILE://开始打桩
                    bundle = (Bundle) msg.obj;
                    PilePointModel startPile = bundle.getParcelable(BUNDLE_PARAMS_PILE);
                    updateCurrentPile(startPile);
                    checkSetting(startPile);
                    break;
                case FINISH_PILE://结束打桩
                    bundle = (Bundle) msg.obj;
                    // Assigned directly instead of through updateCurrentPile, so the labels and
                    // the map keep their old state until FinshWorkTask clears the pile.
                    currentPile = bundle.getParcelable(BUNDLE_PARAMS_PILE);
                    checkFinsih(currentPile);
                    break;
                case GUIDE://显示底图
                    bundle = (Bundle) msg.obj;
                    MouldTrack datacollect = bundle.getParcelable(TRACKDATA);
                    displayNavigation(datacollect);
                    break;
                case WORKING://返回数据
                    // Process frames that arrive with no current pile are dropped.
                    if (currentPile != null) {
                        bundle = (Bundle) msg.obj;
                        float dropHeight = bundle.getFloat(DROPHEIGHT);
                        float vertical = bundle.getFloat(VERTICAL);
                        float drillDepth = bundle.getFloat(DRILLDEPTH);
                        float electric = bundle.getFloat(ELECTRIC);
                        float perfusionV = bundle.getFloat(PERFUSIONV);
                        float drillingSpeed = bundle.getFloat(DIRLLINGSPEED);
                        float holdingElectric = bundle.getFloat(HOLDINGELECTRIC);
                        int isUp = bundle.getInt(ISUP);

                        // 更新数据面板
                        mTvVertical.setText(DecimalConvert.numberFormat(vertical, "0.00") + "%");

                        // An isUp of 0 selects the down-drilling label; any other value selects
                        // the up-drilling label.
                        if (isUp == 0) {
                            mTvspeet_guide.setText(R.string.main_down_drilling_speed);
                        } else {
                            mTvspeet_guide.setText(R.string.main_up_drilling_speed);
                        }

                        // 当前电流
                        tvRealCurrentValue.setText(DecimalConvert.numberFormat(electric, "0"));
                        // 钻进速度
                        tvDrillingSpeedValue.setText(DecimalConvert.numberFormat(drillingSpeed, "0.0"));
                        
                        // 实时深度
                        dataRealTimeDepth.setText(DecimalConvert.numberFormat(dropHeight, "0.00"));
                        tvDepthSpeedTop.setText(DecimalConvert.numberFormat(dropHeight, "0.0") + "(m)");
                        
                        // 其他数值
                        dataTerminalCurrentFont.setText(DecimalConvert.numberFormat(holdingElectric, "0"));
                        dataDepthOfPoreFont.setText(DecimalConvert.numberFormat(drillDepth, "0.0"));
                        dataInjectionVolumeFont.setText(DecimalConvert.numberFormat(perfusionV, "0"));
                        
                        //图形界面显示
                        addSpeedEntry(time,
                                Float.parseFloat(DecimalConvert.numberFormat(dropHeight, "0.00")),
                                Float.parseFloat(DecimalConvert.numberFormat(drillingSpeed, "0.00"))
                        );
                        // Both charts plot the OffsetZ value, the one shown as real-time depth,
                        // against drilling speed or current. Each value is formatted to two
                        // decimals and parsed back, so the chart holds the rounded figure rather
                        // than the raw float.
                        addCurrentEntry(time,
                                Float.parseFloat(DecimalConvert.numberFormat(dropHeight, "0.00")),
                                Float.parseFloat(DecimalConvert.numberFormat(electric, "0.00"))
                        );
                        // Each message moves x on by 1000, so point n sits at 1 + 1000·(n−1). The
                        // 61st point lies at x = 60001, which the formatter shows as minutes and
                        // seconds.
                        time += 1000;
                        depthSpeedChart.invalidate();
                        depthCurrentChart.invalidate();
                    }
                    break;
                case SHOWWARN://重新打桩提示

                    bundle = (Bundle) msg.obj;
                    PilePointModel remindPile = bundle.getParcelable(BUNDLE_PARAMS_PILE);
                    // Confirming makes the pile current. The cancel button is hidden, so confirm
                    // is the only button shown.
                    DialogTip remindTip = new DialogTip();
                    remindTip.setTitle(getString(R.string.main_warning_title));
                    remindTip.setTitleColor(Color.RED);
                    remindTip.setMessage(getString(R.string.main_repile_message));
                    remindTip.setIsShowCancel(View.GONE);
                    remindTip.setCallBack(new DialogCallBack() {
                        @Override
                        public void click(Object param) {
                            remindTip.dismissDialog();
                            updateCurrentPile(remindPile);
                        }

                        @Override
                        public void cancel() {
                            remindTip.dismissDialog();
                        }
                    });
                    remindTip.show();
                    break;
            }

        }

    };

    private LineChart depthSpeedChart;
    private LineChart depthCurrentChart;
    private TextView dataTerminalCurrentFont;
    private TextView dataDepthOfPoreFont;
    private TextView dataInjectionVolumeFont;
    private TextView dataOriginalDesignDepth;
    private TextView dataRealTimeDepth;
    //速度文字
    private TextView mTvspeet_guide;
    //新增面板控件
    private TextView tvRealCurrentValue;
    private TextView tvDrillingSpeedValue;
    //新增曲线图表头
    private TextView tvDepthSpeedTop;
    private TextView tvDepthCurrentTop;
    //步长
    private long time = 1;
    //原始设计注浆量
    private float stardantPerfusionV = 0;

    /**
     * Depth goes on the left axis and speed on the right, both starting at 0. A dashed red limit
     * line sits at warnspeed, which bind must load before this runs. The line keeps the value read
     * at setup.
     */
    private void setupDepthSpeedChart() {
        depthSpeedChart.getDescription().setEnabled(false);
        depthSpeedChart.setTouchEnabled(true);
        depthSpeedChart.setDragEnabled(true);
        depthSpeedChart.setScaleEnabled(true);
        depthSpeedChart.setPinchZoom(true);

        // Legend
        Legend l = depthSpeedChart.getLegend();
        l.setEnabled(false); // 隐藏图例
        l.setForm(Legend.LegendForm.LINE);

        // X Axis
        depthSpeedChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter() {
            // The x value is treated as milliseconds and printed with the mm:ss format.
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return datefromat.format(value);
            }
        });
        depthSpeedChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        depthSpeedChart.getXAxis().setDrawGridLines(false); // 移除网格背景

        // 轴文字颜色
        int axisColor = getResources().getColor(R.color.text_black);

        // Left Axis (深度)
        YAxis leftAxis = depthSpeedChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(axisColor);
        leftAxis.setAxisLineColor(axisColor);
        leftAxis.setGridColor(0x50888888); // 半透明灰色网格

        // Right Axis (速度)
        YAxis rightAxis = depthSpeedChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(5, false);
        rightAxis.setTextColor(axisColor);
        rightAxis.setAxisLineColor(axisColor);
        rightAxis.setGridColor(0x50888888); // 半透明灰色网格
        
        // 速度限制线 (右轴)
        LimitLine ll1 = new LimitLine(warnspeed, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextColor(Color.RED);
        rightAxis.addLimitLine(ll1);
    }

    /**
     * Same layout as the speed chart, with electric current on the right axis and the limit line
     * at warnelecrtic.
     */
    private void setupDepthCurrentChart() {
        depthCurrentChart.getDescription().setEnabled(false);
        depthCurrentChart.setTouchEnabled(true);
        depthCurrentChart.setDragEnabled(true);
        depthCurrentChart.setScaleEnabled(true);
        depthCurrentChart.setPinchZoom(true);

        // Legend
        Legend l = depthCurrentChart.getLegend();
        l.setEnabled(false); // 隐藏图例
        l.setForm(Legend.LegendForm.LINE);

        // X Axis
        depthCurrentChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return datefromat.format(value);
            }
        });
        depthCurrentChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        depthCurrentChart.getXAxis().setDrawGridLines(false); // 移除网格背景

        // 轴文字颜色
        int axisColor = getResources().getColor(R.color.text_black);

        // Left Axis (深度)
        YAxis leftAxis = depthCurrentChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(axisColor);
        leftAxis.setAxisLineColor(axisColor);
        leftAxis.setGridColor(0x50888888); // 半透明灰色网格

        // Right Axis (电流)
        YAxis rightAxis = depthCurrentChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(5, false);
        rightAxis.setTextColor(axisColor);
        rightAxis.setAxisLineColor(axisColor);
        rightAxis.setGridColor(0x50888888); // 半透明灰色网格
        
        // 电流限制线 (右轴)
        LimitLine ll1 = new LimitLine(warnelecrtic, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextColor(Color.RED);
        rightAxis.addLimitLine(ll1);
    }

    //曲线数据，X轴为时间
    private final ArrayList<Entry> valuesDepth = new ArrayList<>();
    /**
     * Backing lists for the data sets of both charts. resetCharts clears all four together with
     * the chart data.
     */
    private final ArrayList<Entry> valuesSpeed = new ArrayList<>();
    private final ArrayList<Entry> valuesCurrent = new ArrayList<>();
    private final ArrayList<Entry> valuesDepthCurrent = new ArrayList<>();

    public void addSpeedEntry(float x, float y, float z) {
        // Index 0 is depth and index 1 is speed, fixed by the order in which the else branch adds
        // them. Once data exists, both sets exist, so the point is appended to each and the chart
        // is notified. The value lists back the sets, so they only take the first point.
        if (depthSpeedChart.getData() != null && depthSpeedChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) depthSpeedChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) depthSpeedChart.getData().getDataSetByIndex(1);
            set1.addEntry(new Entry(x, y));
            set2.addEntry(new Entry(x, z));
            depthSpeedChart.getData().notifyDataChanged();
            depthSpeedChart.notifyDataSetChanged();
        } else {
            valuesDepth.add(new Entry(x, y));
            valuesSpeed.add(new Entry(x, z));
            // The first point builds both sets over the backing lists: depth on the left axis and
            // speed on the right, as smoothed curves with no circles or value labels.
            LineDataSet depthSet = new LineDataSet(valuesDepth, "深度");
            depthSet.setColor(getResources().getColor(R.color.start_work_chart_deep));
            depthSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            depthSet.setDrawCircles(false);
            depthSet.setDrawValues(false);
            depthSet.setLineWidth(2.2f);
            depthSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            LineDataSet speedSet = new LineDataSet(valuesSpeed, "速度");
            speedSet.setColor(getResources().getColor(R.color.start_work_chart_speed));
            speedSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            speedSet.setDrawCircles(false);
            speedSet.setDrawValues(false);
            speedSet.setLineWidth(2.2f);
            speedSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(depthSet);
            dataSets.add(speedSet);

            LineData data = new LineData(dataSets);
            depthSpeedChart.setData(data);
        }
    }

    public void addCurrentEntry(float x, float y, float z) {
        // Index 0 is depth and index 1 is current, fixed by the add order in the else branch
        // below. This chart's depth set has its own list, apart from the speed chart's.
        if (depthCurrentChart.getData() != null && depthCurrentChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) depthCurrentChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) depthCurrentChart.getData().getDataSetByIndex(1);
            set1.addEntry(new Entry(x, y));
            set2.addEntry(new Entry(x, z));
            depthCurrentChart.getData().notifyDataChanged();
            depthCurrentChart.notifyDataSetChanged();
        } else {
            valuesDepthCurrent.add(new Entry(x, y));
            valuesCurrent.add(new Entry(x, z));
            // Same construction as the speed chart, with current on the right axis and its own
            // chart colour.
            LineDataSet depthSet = new LineDataSet(valuesDepthCurrent, "深度");
            depthSet.setColor(getResources().getColor(R.color.start_work_chart_deep));
            depthSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            depthSet.setDrawCircles(false);
            depthSet.setDrawValues(false);
            depthSet.setLineWidth(2.2f);
            depthSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            LineDataSet currentSet = new LineDataSet(valuesCurrent, "电流");
            currentSet.setColor(getResources().getColor(R.color.start_work_chart_electric));
            currentSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            currentSet.setDrawCircles(false);
            currentSet.setDrawValues(false);
            currentSet.setLineWidth(2.2f);
            currentSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(depthSet);
            dataSets.add(currentSet);

            LineData data = new LineData(dataSets);
            depthCurrentChart.setData(data);
        }
    }

    /**
     * Stops the timeout loop and drops both subscriptions before the activity is torn down, then
     * ends the whole process with System.exit(0), so nothing of the app keeps running after this
     * activity.
     */
    @Override
    protected void onDestroy() {
        sensorTimeoutHandler.removeCallbacks(sensorTimeoutRunnable);
        unBind();
        super.onDestroy();
        System.exit(0);
    }

    /**
     * 禁止HOME键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For KEYCODE_HOME, when it is delivered, returning true consumes the event. Every other
        // key goes to the default handling.
        if (keyCode == (KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 收起状态栏
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On every focus change, gained or lost, this calls StatusBarManager.collapsePanels
        // through reflection on the "statusbar" service to close the notification panel. Any
        // failure is only printed.
        super.onWindowFocusChanged(hasFocus);
        try {
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            collapse = statusBarManager.getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 加载桩点列表
     */
    private class LoadPileList extends AsyncTask<Void, Void, List<PilePointModel>> {

        /**
         * Loads the zone's piles off the main thread and, as a side effect, stores the data source
         * in the activity's field.
         */
        private KProgressHUD hud;

        LoadPileList(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected List<PilePointModel> doInBackground(Void... voids) {
            // Returns null when the track node, its component or its data source is missing.
            TrackNode trackNode = CanBus.Instance().getTrack();
            if (trackNode != null) {
                TrackComponent trackComponent = trackNode.getComponent();
                if (trackComponent != null) {
                    dataSource = trackComponent.getDataSource();
                    if (dataSource != null) {
                        return dataSource.getPilesInZone();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PilePointModel> models) {
            // Without a result no list opens, but the HUD is hidden either way.
            if (models != null) {
                DialogPileList dialog = new DialogPileList();
                dialog.setData(models);
                dialog.setPosition(alreadyPile);
                dialog.setCallBack(pilelistCallback);
                dialog.show();
            }
            DialogUtils.dimissDialog(hud);
        }
    }

    /**
     * 刷新当前区域内桩点
     */
    private class RefreshRegion extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Downloads the piles for the grid block around the given position, stores them locally,
         * then reloads that block into the track data source.
         */
        private KProgressHUD dialog;
        private Point2D location;

        /**
         * Created here, and again in onSuccess if it is null.
         */
        private Gson gson = new Gson();

        public RefreshRegion(KProgressHUD dailog, Point2D pt) {
            this.dialog = dailog;
            location = pt;
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A one-element array lets the anonymous callback set the value this method returns.
            boolean[] results = new boolean[]{false};
            // The block id comes from the position's X and Y. onPostExecute derives high and low
            // from the same pair, so it reloads the block that was downloaded.
            String rid = CutToRid.combine2Rid(location.X, location.Y);
            UploadServer api = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
            if (api != null) {
                api.DownRidPiles(rid, new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (gson == null) {
                            gson = new Gson();
                        }
                        RespPile4RidBean result = gson.fromJson(response, RespPile4RidBean.class);

                        // Only resultcode "0" marks the refresh successful.
                        if ("0".equals(result.getResultcode())) {
                            List<RespPile4RidBean.DataBean> data = result.getData();
                            if (data != null && data.size() != 0) {
                                PilingZoneDao zoneDao = new PilingZoneDaoImpl();
                                SqlParam zoneParam = new SqlParam.Builder(PilingZoneModel.class).build();
                                for (final RespPile4RidBean.DataBean pilingZone : data) {
                                    // Each zone is inserted with REPLACE, so any existing row is
                                    // overwritten and marked as a network zone of grout piles.
                                    // StartTask later reads that type to require a login and the
                                    // upload service.
                                    zoneDao.insert(zoneParam, Strategy.REPLACE, new InsertCallback() {
                                        @Override
                                        public ContentValues insertReal(int position) {
                                            PilingZoneModel zone = new PilingZoneModel();
                                            zone.setSiteIntervalId(pilingZone.getSiteIntervalId());
                                            zone.setPileType(PilingZonePileTypeEnum.GROUTPILE.getIndex());
                                            zone.setPilingZoneName(pilingZone.getPilingZoneName());
                                            zone.setType(PilingZoneTypeEnum.network.type);
                                            return zone.getContentValues();
                                        }
                                    });

                                    List<PilePointModel> list = pilingZone.getList();
                                    PilePointDao pileDao = new PilePointDaoImpl();
                                    SqlParam pileParam = new SqlParam.Builder(PilePointModel.class).build();
                                    // Piles are inserted with IGNORE, so rows that conflict with
                                    // stored ones are skipped and keep their local values.
                                    pileDao.insertAll(pileParam, Strategy.IGNORE, list);
                                }
                            }
                            // A result code of "0" with no data still counts as a successful
                            // refresh.
                            results[0] = true;
                        }
                    }

                    @Override
                    public void onError(String error) {
                        results[0] = false;
                    }
                });
            }
            return results[0];
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // After a success, the block's high and low indexes come from X and Y, and the data
            // source reloads that block when one exists. Either way, the HUD is dismissed only if
            // it is showing.
            if (aBoolean) {
                //更新成功，更新区块数据
                int high = CutToRid.north2High(location.X);
                int low = CutToRid.east2Low(location.Y);
                IDataSource dataSource = CanBus.Instance().getTrack().getComponent().getDataSource();
                if (dataSource != null) {
                    dataSource.loadAllData(true, high, low);
                }
                ToastUtil.showMsg(R.string.main_update_success);
            } else {
                ToastUtil.showMsg(R.string.main_update_fail);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Closes the raw-data output stream, waits 2000 ms off the main thread, then exits the app
     * through ActivityManager. The task always reports true, even when closing fails.
     */
    private class ExitTask extends AsyncTask<Void, Void, Boolean> {

        private KProgressHUD hud;

        ExitTask(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);

        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Exceptions from the close or the sleep are only logged, and the exit still
                // follows in onPostExecute.
                GetRawData.getIntance().closeFos();
                Thread.sleep(2000);
            } catch (Exception ex) {
                Log.e(TAG, "ExitTask Exception:" + ex.getMessage());
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                DialogUtils.dimissDialog(hud);
                ActivityManager.getInstance().AppExit(BaseApp.mContext);
            } catch (Exception ex) {
                Log.e(TAG, "ExitTask Exception:" + ex.getMessage());
            }
        }
    }
}
