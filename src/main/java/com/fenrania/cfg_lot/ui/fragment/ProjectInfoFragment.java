/*
 * Lets the user pick a work site and one of its piling zones and save them as the active
 * configuration. On creation it reads the saved ids from SysOperator, clears the card grid and
 * runs GetData, which loads the saved site and zone from the local database, shows the site as a
 * tab and, when the ids allow, requests that site's piling zones from the upload server. The
 * network button downloads every site for the bid and area into the tabs, and selecting a tab
 * fetches that site's zones, which showProjectInfo lays out as selectable cards. The save button
 * runs SaveData, which writes currentSite and currentPilingZone to the database and the chosen ids
 * back to SysOperator. The fields siteId, areaId, siteIntervalId, currentSite and
 * currentPilingZone are shared selection state that tab selection, card clicks and saving all read
 * and overwrite.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bean.RespLotDownSiteBySectBean;
import com.tj.cn.baseframework.bean.RespLotIntervalSiteBean;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.track.TrackComponent;
import com.tj.cn.baseframework.bus.track.TrackNode;
import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.dao.SiteDao;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.dao.impl.SiteDaoImpl;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.SiteModel;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.vo.PilingZoneTypeEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.ProjectInfoAdapter;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;
import com.fenrania.cfg_lot.ui.view.CustomTabLayout;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the two buttons; the tab and card listeners are anonymous classes
 * built in initView and showProjectInfo.
 */
public class ProjectInfoFragment extends BaseSettingFragment implements View.OnClickListener {
    private final static String TAG = "ProjectInfoFragment";
    private static final int MIN_CARD_WIDTH_DP = 180; // 每个卡片的最小宽度（dp）
    /**
     * Rows of the latest piling-area response; the network callback stores them and the UI-thread
     * runnable in onLotInterval reads them.
     */
    private List<RespLotIntervalSiteBean.RowsBean> rows;
    private ProjectInfoAdapter projectInfoAdapter;
    /**
     * Read once in onCreateView and only checked, never changed, by the network button.
     */
    private String bidName, bidid, randomCode;
    /**
     * Progress dialog used only for saving; each network request builds its own KProgressHUD.
     */
    private KProgressHUD hud;
    /**
     * Sites shown as tabs, in tab order, so a tab position indexes straight into this list;
     * GetData appends the saved site and a successful download replaces the whole list.
     */
    private List<SiteModel> mSiteModels = new ArrayList<>();

    private UploadServer uploadServer;
    private Gson gson;
    private String category;

    /**
     * Id of the selected piling zone: it starts as the saved value, showProjectInfo and card
     * clicks move it to the highlighted card, and SaveData loads and stores it.
     */
    private String siteIntervalId;

    private Button btnSaveCfg;
    private String areaId;
    private String siteId;
    private String workzoneName;
    private ImageView btnAccessNetwork;
    private GridLayout gridLayout;
    /**
     * Used to build the HUD and to reach the UI thread from network callbacks.
     */
    private Activity mActivity;
    /**
     * currentSite and currentPilingZone are the pair SaveData persists; saving reports failure
     * while either is null.
     */
    private SiteModel currentSite;
    private PilingZoneModel currentPilingZone;
    /**
     * Root view kept so later callbacks can look up the tab layout again.
     */
    private View view;

    @Override
    public String getSummary() {
        // Menu title resolved through the application resources of the app-wide activity and also
        // cached in the base class field.
        _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.menu_project_info);
        return _strSummary;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the first activity it is attached to; a later attach does not replace it.
        if (mActivity == null) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved ids are read before the views are built, because GetData queries the database
        // with siteId and siteIntervalId.
        view = inflater.inflate(R.layout.fragment_project_info, container, false);
        randomCode = SysOperator.getRandomCode();
        bidid = SysOperator.getBidId();
        bidName = SysOperator.getBidName();
        areaId = SysOperator.getAreaId();
        workzoneName = SysOperator.getAreaName();
        siteId = SysOperator.getSiteId();
        category = SysOperator.getCategory();
        siteIntervalId = SysOperator.getSiteIntervalId();
        initView(view);
        // clearAll needs the grid and adapter that initView creates, so it must run after it.
        clearAll();
        // GetData runs in the background; tabs and cards appear only in its onPostExecute.
        initData();
        return view;
    }

    /**
     * Creates the HUD, JSON parser, adapter and upload service, wires both buttons and styles the
     * site tab strip.
     */
    private void initView(View view) {
        hud = new KProgressHUD(mActivity);
        gson = new Gson();
        btnAccessNetwork = view.findViewById(R.id.btn_access_network);
        btnSaveCfg = view.findViewById(R.id.btn_save_cfg);
        btnAccessNetwork.setOnClickListener(this);
        btnSaveCfg.setOnClickListener(this);
        if (uploadServer == null) {
            // The upload service is looked up by key in the bus's service map once and reused for
            // both the site and the piling-area requests; the cast throws if that key holds
            // another type.
            uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        }
        gridLayout = view.findViewById(R.id.customLayout);
        projectInfoAdapter = new ProjectInfoAdapter(mActivity);
        CustomTabLayout areaList = view.findViewById(R.id.area_list);

        // Tab sizes and colours are set here before any tab exists; the tabs themselves come later
        // from GetData or a site download.
        areaList.setMinTabWidth(120);

        areaList.setIndicatorWidth(50);//指示器宽度
        areaList.setIndicatorHeight(2); // 设置指示器高度
        areaList.setIndicatorColor(getResources().getColor(R.color.main_color));
        areaList.setSelectedTextColor(getResources().getColor(R.color.main_color));
        areaList.setNormalTextColor(getResources().getColor(R.color.black));
        // Selecting a tab makes that site current, drops the previous zone and empties the grid,
        // then asks the server for the site's piling zones; a site lacking a site id or area id
        // only shows a toast and leaves the grid empty.
        areaList.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // 处理Tab被选中后的逻辑
                if (mSiteModels == null || position < 0 || position >= mSiteModels.size()) {
                    return;
                }
                SiteModel siteModel = mSiteModels.get(position);
                currentSite = siteModel;
                siteId = siteModel.getSiteId();
                areaId = siteModel.getAreaId();
                currentPilingZone = null;
                showProjectInfo(null); // 清除旧的桩区
                if (CharUtils.isEmpty(siteId)) {
                    ToastUtil.showMsg(getString(R.string.toast_download_site_first));
                } else if (CharUtils.isEmpty(areaId)) {
                    ToastUtil.showMsg(getString(R.string.toast_download_area_first));
                } else {
                    // A new HUD for each request; the hud field stays reserved for saving.
                    KProgressHUD hud = new KProgressHUD(getContext());
                    hud.setLabel(getString(R.string.please_wait));
                    onLotInterval(siteId, bidid, areaId, hud);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_access_network:
                // The checks run in order and stop at the first missing value, so at most one
                // toast shows; with no login code, for example, the bid id is never checked.
                if (CharUtils.isEmpty(randomCode)) {
                    ToastUtil.showMsg(getString(R.string.please_login_first));  // 请先登录
                    return;
                }
                if (CharUtils.isEmpty(bidid)) {
                    ToastUtil.showMsg(getString(R.string.toast_missing_bid_id));  // 缺少标段ID
                    return;
                }
                if (CharUtils.isEmpty(bidName)) {
                    ToastUtil.showMsg(getString(R.string.toast_missing_bid_name));  // 缺少标段名称
                    return;
                }
                if (CharUtils.isEmpty(areaId)) {
                    ToastUtil.showMsg(getString(R.string.toast_missing_area_id));  // 缺少工区ID
                    return;
                }
                if (CharUtils.isEmpty(workzoneName)) {
                    ToastUtil.showMsg(getString(R.string.toast_missing_area_name));  // 缺少工区名称
                    return;
                }
                if (CharUtils.isEmpty(category)) {
                    ToastUtil.showMsg(getString(R.string.toast_missing_category));  // 缺少分类
                    return;
                }
                KProgressHUD hud = new KProgressHUD(getContext());
                hud.setLabel(getString(R.string.please_wait));
                DownworkSite(bidid, areaId, category, hud);
                break;
            case R.id.btn_save_cfg:
                // Saving needs a site and a zone id, set either by tab and card selection or by
                // the saved config; SaveData still checks currentSite and currentPilingZone
                // itself.
                if (CharUtils.isEmpty(siteId)) {
                    ToastUtil.showMsg(getString(R.string.toast_select_bid));  // 请选择标段
                    return;
                }
                if (CharUtils.isEmpty(siteIntervalId)) {
                    ToastUtil.showMsg(getString(R.string.toast_select_zone));  // 请选择桩区间划分方案
                    return;
                } else {
                    // Reuses the shared hud field, relabelled for saving.
                    this.hud.setLabel(getString(R.string.saving_data));
                    SaveData saveData = new SaveData(this.hud);
                    saveData.execute();
                }
                break;
        }
    }

    //下载标段数据
    private void DownworkSite(String bidid, String workzoneId, String category, KProgressHUD hud) {
        // Downloads every work site for the bid, area and category and rebuilds the tabs from
        // them; the HUD is closed in the success handler's finally, in onError, or here when
        // starting the call throws.
        try {
            hud.show();
            uploadServer.Worksite(bidid, workzoneId, category, new HttpCallback() {
                // A null parse result or a code other than 200 shows a toast and then throws, so
                // the catch below logs it and the finally still closes the HUD.
                @Override
                public void onSuccess(String data) {
                    try {
                        // The sites are collected here and swapped into mSiteModels on the UI
                        // thread, so a rejected response keeps the sites and tabs already shown.
                        List<SiteModel> sites = new ArrayList<>();
                        RespLotDownSiteBySectBean respLotDownSiteBySectBean = gson.fromJson(data, RespLotDownSiteBySectBean.class);
                        if (respLotDownSiteBySectBean == null) {
                            ToastUtil.showMsg(getString(R.string.download_failed));
                            throw new Exception("response is null");
                        }
                        if (respLotDownSiteBySectBean != null && respLotDownSiteBySectBean.getCode() != 200) {
                            ToastUtil.showMsg(getString(R.string.toast_request_fail));  // 请求失败
                            throw new Exception("resultCode is null");
                        }

                        // Copies the rows; a null rows list throws here and goes down the same
                        // path as a rejected response, but without a toast.
                        List<RespLotDownSiteBySectBean.RowsBean> dataBeans = new ArrayList<>(respLotDownSiteBySectBean.getRows());
                        // Each row becomes a SiteModel; numeric ids and miles are stored as
                        // strings, while zone code and centre mile are left empty.
                        for (int i = 0; i < dataBeans.size(); i++) {
                            SiteModel siteModel = new SiteModel();
                            siteModel.setDbName(dataBeans.get(i).getBidName());
                            siteModel.setAreaId(String.valueOf(dataBeans.get(i).getWorkzoneId()));
                            siteModel.setZoneCode("");
                            siteModel.setAreaName(dataBeans.get(i).getWorkzoneName());
                            siteModel.setSiteId(String.valueOf(dataBeans.get(i).getWorksiteId()));
                            siteModel.setSiteCode(dataBeans.get(i).getWorksiteCode());
                            siteModel.setSiteStartMile(String.valueOf(dataBeans.get(i).getStartMile()));
                            siteModel.setSiteEndMile(String.valueOf(dataBeans.get(i).getEndMile()));
                            siteModel.setSiteCenterMile("");
                            sites.add(siteModel);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSiteModels.clear();
                                mSiteModels.addAll(sites);
                                if (mSiteModels != null && !mSiteModels.isEmpty()) {
                                    List<String> titles = new ArrayList<>();
                                    for (SiteModel siteModel : mSiteModels) {
                                        String title = siteModel.getAreaName();
                                        // A site whose area id equals the saved area id is
                                        // labelled as the current working site instead of by its
                                        // area name, e.g. a saved area "12" relabels every
                                        // downloaded site in area "12".
                                        if (siteModel.getAreaId() != null && siteModel.getAreaId().equals(SysOperator.getAreaId())) {
                                            title = getString(R.string.current_working_site);  // 当前作业标段
                                        }
                                        titles.add(title);
                                    }
                                    CustomTabLayout areaList = view.findViewById(R.id.area_list);
                                    areaList.setTabs(titles);
                                    areaList.setVisibility(View.VISIBLE);
                                    // 默认选中第一个 Tab
                                    areaList.selectTab(0);
                                } else {
                                    // An empty download hides the tab strip; mSiteModels is
                                    // already cleared, so any old tab position now falls outside
                                    // the list and onTabSelected ignores it.
                                    view.findViewById(R.id.area_list).setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        LogToFile.e(TAG, e.getMessage() + "");
                    } finally {
                        DialogUtils.dimissDialog(hud);
                    }
                }

                @Override
                public void onError(String error) {
                    hud.dismiss();
                    // Timeouts are told apart from other failures only by the exception name
                    // appearing in the error text.
                    if (error.contains("SocketTimeoutException")) {
                        ToastUtil.showMsg(getString(R.string.request_timeout_retry));  // 请求超时，请重试
                    } else {
                        ToastUtil.showMsg(getString(R.string.request_failed_retry));  // 请求数据失败，请重试
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (hud.isShowing())
                hud.dismiss();
            Log.e(TAG, "onWork Exception:" + e.getMessage());
        }
    }

    //获取网络
    private void onLotInterval(String siteid, String bidid, String workzone, KProgressHUD hud) {
        // Fetches the piling areas of one site and shows them as cards; without an upload service
        // it only shows a toast.
        try {
            if (uploadServer != null) {
                hud.show();
                uploadServer.Pilearea(siteid, bidid, workzone, new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // Same rejection path as the site download: a toast, a thrown
                            // exception, a log entry, and the HUD closed in finally.
                            RespLotIntervalSiteBean dataBean = gson.fromJson(data, RespLotIntervalSiteBean.class);
                            if (dataBean == null) {
                                ToastUtil.showMsg(getString(R.string.toast_no_content));  // 暂无内容
                                throw new Exception("response is null");
                            }
                            if (dataBean != null && dataBean.getCode() != 200) {
                                ToastUtil.showMsg(getString(R.string.toast_empty_code));  // 网络无code
                                throw new Exception("resultCode is null");
                            }
                            rows = dataBean.getRows();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty row list leaves the grid as it is, which after a
                                    // tab change is already cleared.
                                    if (rows.size() >= 1) {
                                        List<PilingZoneModel> models = new ArrayList<>();
                                        for (int i = 0; i < rows.size(); i++) {
                                            models.add(createPilingZoneModel(rows.get(i)));
                                        }
                                        showProjectInfo(models);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            LogToFile.e(TAG, e.getMessage() + "");
                        } finally {
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hud.dismiss();
                        if (error.contains("SocketTimeoutException")) {
                            ToastUtil.showMsg(getString(R.string.request_timeout_retry));  // 请求超时，请重试
                        } else {
                            ToastUtil.showMsg(getString(R.string.request_failed_retry));  // 请求数据失败，请重试
                        }
                    }
                });
            } else {
                ToastUtil.showMsg(getString(R.string.toast_upload));
            }
        } catch (Exception e) {
            if (hud.isShowing())
                hud.dismiss();
            Log.e(TAG, "onInterval Exception:" + e.getMessage());
        }
    }

    /**
     * Resets the selection pair and empties the grid; siteIntervalId is kept so the saved zone can
     * be preselected once cards arrive.
     */
    private void clearAll() {
        currentSite = null;
        currentPilingZone = null;
        showProjectInfo(null);
    }

    private void initData() {
        GetData getData = new GetData();
        getData.execute();
    }

    /**
     * Turns one piling-area row into a model marked as coming from the network. The pile type is
     * the configured category parsed as an integer, so a non-numeric category throws
     * NumberFormatException; the site id is whatever siteId holds at conversion time, which is the
     * selected tab's site.
     */
    private PilingZoneModel createPilingZoneModel(RespLotIntervalSiteBean.RowsBean row) {
        PilingZoneModel pilingZoneModel = new PilingZoneModel();
        pilingZoneModel.setSiteIntervalId(String.valueOf(row.getPileareaId()));
        pilingZoneModel.setStartMile(row.getStartMile());
        pilingZoneModel.setEndMile(row.getEndMile());
        // Lengths and spacings are narrowed to float and the diameter is truncated to int, e.g.
        // 600.8 becomes 600.
        pilingZoneModel.setLength((float) row.getIntervalLength());
        pilingZoneModel.setPileType(Integer.parseInt(SysOperator.getCategory()));
        pilingZoneModel.setMinLength((float) row.getMinLength());
        pilingZoneModel.setMaxLength((float) row.getMaxLength());
        pilingZoneModel.setHSpacing((float) row.getHorizontalSpacing());
        pilingZoneModel.setVSpacing((float) row.getVerticalSpacing());
        pilingZoneModel.setMakeType(row.getArrangementType());
        pilingZoneModel.setPileDiameter((int) row.getPileDiameter());
        pilingZoneModel.setDesignNum(row.getDesignNum());
        pilingZoneModel.setPilingZoneName(row.getPileareaName());
        pilingZoneModel.setType(PilingZoneTypeEnum.network.type);
        pilingZoneModel.setSiteId(siteId);
        return pilingZoneModel;
    }

    /**
     * Rebuilds the whole card grid from the given zones (null empties it) and picks a card to
     * highlight: the zone whose id matches siteIntervalId, else the first card. That choice is
     * also written back as currentPilingZone and siteIntervalId, so saving right after loading
     * stores the highlighted zone.
     */
    private void showProjectInfo(List<PilingZoneModel> pilingZones) {
        projectInfoAdapter.setDataList(pilingZones); // 更新 Adapter 数据
        gridLayout.removeAllViews(); // 清除视图
        gridLayout.setColumnCount(calculateColumnCount());
        int itemCount = projectInfoAdapter.getCount();

        // Example: saved id "7" with zones "3", "7", "9" selects index 1; a saved id "5" that is
        // not in the list falls back to index 0.
        int selectedIndex = -1;
        if (pilingZones != null && !CharUtils.isEmpty(siteIntervalId)) {
            for (int i = 0; i < pilingZones.size(); i++) {
                if (siteIntervalId.equals(pilingZones.get(i).getSiteIntervalId())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (selectedIndex < 0 && itemCount > 0) {
            selectedIndex = 0;
        }

        final int finalSelectedIndex = selectedIndex;
        for (int i = 0; i < itemCount; i++) {
            final int index = i; // 添加 final 变量用于事件处理
            View itemView = projectInfoAdapter.getView(i, gridLayout); // 获取 Adapter 返回的视图并添加到 GridLayout
            itemView.setTag(R.id.tag_piling_zone_index, i);
            applyCardBackground(itemView, index == finalSelectedIndex);
            // A click rehighlights cards by their position among the grid's children, which
            // matches the zone index because the grid holds only these cards in order, then makes
            // that zone current.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < gridLayout.getChildCount(); j++) {
                        View child = gridLayout.getChildAt(j);
                        applyCardBackground(child, j == index);
                    }

                    List<PilingZoneModel> zones = projectInfoAdapter.getDataList();
                    // Guards against the adapter's list having changed size since this card was
                    // built.
                    if (zones == null || index < 0 || index >= zones.size()) {
                        return;
                    }
                    currentPilingZone = zones.get(index);
                    siteIntervalId = currentPilingZone.getSiteIntervalId();
                }
            });
            gridLayout.addView(itemView);
        }
        // Only a non-null list updates the selection; with null, currentPilingZone keeps whatever
        // the caller set.
        if (pilingZones != null && finalSelectedIndex >= 0 && finalSelectedIndex < pilingZones.size()) {
            currentPilingZone = pilingZones.get(finalSelectedIndex);
            siteIntervalId = currentPilingZone.getSiteIntervalId();
        }
    }

    /**
     * Fits as many 180 dp cards as the screen width allows, at least one and at most four: 600 dp
     * gives 3, 1000 dp gives 5 and is capped to 4, and 150 dp gives 0 and is raised to 1.
     */
    private int calculateColumnCount() {
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        int columns = screenWidthDp / MIN_CARD_WIDTH_DP;
        if (columns < 1) {
            columns = 1;
        }
        return Math.min(columns, 4);
    }

    /**
     * Switches a card between the selected and plain backgrounds and, if it is a view group with
     * children, does the same for its first child as the header bar.
     */
    private void applyCardBackground(View itemView, boolean selected) {
        itemView.setBackgroundResource(selected
                ? R.drawable.bg_project_zone_card_selected
                : R.drawable.bg_project_zone_card);
        if (itemView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) itemView;
            if (group.getChildCount() > 0) {
                View headerBar = group.getChildAt(0);
                headerBar.setBackgroundResource(selected
                        ? R.drawable.bg_project_zone_header_selected
                        : R.drawable.bg_project_zone_header);
            }
        }
    }

    /**
     * Persists the current site and zone off the UI thread and, on success, makes their ids the
     * saved configuration; the dialog passed in is shown before the work and dismissed after it.
     */
    private class SaveData extends AsyncTask<Void, Void, Boolean> {
        private KProgressHUD hud;

        public SaveData(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        /**
         * Waits one second, then fails unless both a site and a zone are selected. It asks the
         * track component's data source, when present, to load data for the chosen zone id, then
         * writes the zone and the site with the REPLACE strategy; each InsertCallback returns the
         * same row whatever position it is asked for. Any exception is logged and reported as
         * failure.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
                if (currentSite == null || currentPilingZone == null) {
                    return false;
                }
                TrackNode trackNode = CanBus.Instance().getTrack();
                TrackComponent component = trackNode.getComponent();
                if (component != null) {
                    IDataSource dataSource = component.getDataSource();
                    if (dataSource != null) {
                        dataSource.asynLoadData(siteIntervalId);
                    }
                }
                PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
                SqlParam pilingZoneSql = new SqlParam.Builder(PilingZoneModel.class).build();
                pilingZoneDao.insert(pilingZoneSql, Strategy.REPLACE, new InsertCallback() {
                    @Override
                    public ContentValues insertReal(int position) {
                        return currentPilingZone.getContentValues();
                    }
                });
                SiteDao dao = new SiteDaoImpl();
                SqlParam paramSite = new SqlParam.Builder(SiteModel.class).build();
                dao.insert(paramSite, Strategy.REPLACE, new InsertCallback() {
                    @Override
                    public ContentValues insertReal(int position) {
                        return currentSite.getContentValues();
                    }
                });
                return true;
            } catch (Exception e) {
                Log.e(TAG, "SaveData Exception:" + e.getMessage());
            }
            return false;
        }

        /**
         * Only on success are the ids and the zone name written to SysOperator and flushed by
         * saveConfig, so a failed save leaves the saved configuration unchanged.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                SysOperator.setSiteId(siteId);
                SysOperator.setAreaId(areaId);
                SysOperator.setSiteIntervalId(siteIntervalId);
                SysOperator.setSectName(currentPilingZone.getPilingZoneName());
                SysOperator.saveConfig();
                ToastUtil.showMsg(getString(R.string.save_success));
            } else {
                ToastUtil.showMsg(getString(R.string.save_failed));
            }
            DialogUtils.dimissDialog(hud);
        }
    }

    /**
     * Reads the saved site and piling zone from the local database by the ids taken from the
     * config, then restores tabs and cards on the UI thread. A query that finds nothing leaves the
     * matching field null; the result is 0 only when an exception is thrown.
     */
    private class GetData extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                SiteDao siteDao = new SiteDaoImpl();
                SqlParam sqlParam = new SqlParam.Builder(SiteModel.class)
                        .selection("SiteId = ?", new String[]{siteId})
                        .build();
                // Each queryReal call builds a fresh model from the cursor and replaces
                // currentSite with it.
                siteDao.query(sqlParam, new QueryCallback() {

                    @Override
                    protected void queryReal(Cursor dbCursor) {
                        SiteModel siteModel = new SiteModel();
                        siteModel.fromDdCursor(dbCursor);
                        currentSite = siteModel;
                    }

                    @Override
                    protected void queryEmptyReal(String msg) {
                    }
                });


                PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
                SqlParam param = new SqlParam.Builder(PilingZoneModel.class)
                        .selection("SiteIntervalId = ?", new String[]{siteIntervalId})
                        .build();
                pilingZoneDao.query(param, new QueryCallback() {

                    @Override
                    protected void queryReal(Cursor dbCursor) {
                        currentPilingZone = new PilingZoneModel();
                        currentPilingZone.fromDdCursor(dbCursor);
                    }

                    @Override
                    protected void queryEmptyReal(String msg) {
                    }
                });
                return 1;
            } catch (Exception e) {
                Log.e(TAG, "GetData:" + e.getMessage());
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (integer == 1) {
                if (currentSite != null) {
                    // The saved site is appended, so it becomes the last tab, which is the one
                    // selected below.
                    mSiteModels.add(currentSite);
                    List<String> titles = new ArrayList<>();
                    for (SiteModel siteModel : mSiteModels) {
                        String title = siteModel.getAreaName();
                        if (siteModel.getAreaId() != null && siteModel.getAreaId().equals(SysOperator.getAreaId())) {
                            title = getString(R.string.current_working_site); // 当前作业标段
                        }
                        titles.add(title);
                    }
                    CustomTabLayout areaList = view.findViewById(R.id.area_list);
                    areaList.setTabs(titles);
                    areaList.setVisibility(View.VISIBLE);
                    //默认选中最后一个 Tab
                    areaList.selectTab(mSiteModels.size() - 1);
                } else {
                    view.findViewById(R.id.area_list).setVisibility(View.GONE);
                }
                // With a saved site id, area id and bid id the zone list is fetched from the
                // server; otherwise the saved zone, if any, is shown as the only card.
                if (currentSite != null && !CharUtils.isEmpty(currentSite.getSiteId())
                        && !CharUtils.isEmpty(areaId)
                        && !CharUtils.isEmpty(bidid)) {
                    siteId = currentSite.getSiteId();
                    KProgressHUD hud = new KProgressHUD(getContext());
                    hud.setLabel(getString(R.string.please_wait));
                    onLotInterval(siteId, bidid, areaId, hud);
                } else if (currentPilingZone != null) {
                    // showProjectInfo highlights this single card and keeps it as
                    // currentPilingZone, so it can be saved again without a network fetch.
                    showProjectInfo(Collections.singletonList(currentPilingZone));
                }
            }
        }
    }
}
