/*
 * Lists piling zones and, for the selected zone, its piles 20 at a time, and lets the user add,
 * edit and delete piles, delete zones and make a zone the system working zone. onCreate builds the
 * views, loads every zone row and selects the first, then binds an observer that keeps the latest
 * MouldTrack position. Selecting a zone resets the count and starts an AsyncTask that reads one
 * page and the total from the database, applying both on the UI thread. Adding a pile first
 * averages about ten seconds of RTK-fixed positions, then opens an input dialog whose confirm
 * stores the pile. Zone and pile deletions and edits go through confirm dialogs and then reload
 * the affected list or track data.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.mould.MouldComponent;
import com.tj.cn.baseframework.bus.mould.MouldNode;
import com.tj.cn.baseframework.bus.mould.MouldObserver;
import com.tj.cn.baseframework.bus.mould.MouldTrack;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.strategy.StrategyNode;
import com.tj.cn.baseframework.bus.track.TrackComponent;
import com.tj.cn.baseframework.bus.track.TrackNode;
import com.tj.cn.baseframework.dao.PilePointDao;
import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.callback.DialogCallBack;
import com.tj.cn.commonutils.callback.ItemClickCallback;
import com.tj.cn.commonutils.track.base.module.Point3D;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.Tools;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.DeleteCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.geo.CutToRid;
import com.tj.cn.commonutils.vo.GpsEnum;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.ActivityManager;
import com.fenrania.cfg_lot.ui.adapter.FileImportAdapter;
import com.fenrania.cfg_lot.ui.adapter.PilingZoneManagerAdapter;
import com.fenrania.cfg_lot.ui.dialog.AddPileDialog;
import com.fenrania.cfg_lot.ui.dialog.DialogPileDetail;
import com.fenrania.cfg_lot.ui.dialog.DialogTip;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PileZoneManagerActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "PileZoneManagerActivity";
    /**
     * Zone name that may not be made the working zone; the work button's confirm compares it with
     * equals, so only an exact match is refused.
     */
    private static final String DEFAULT_PILE_ZONE_NAME = "点库";
    /**
     * Rows per page; it drives both the LIMIT offset and the page count, e.g. page 3 starts at
     * offset 40.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Shared by startActivityForResult for NewProjectActivity and onActivityResult, which reloads
     * the zones only for this code together with RESULT_OK.
     */
    private static final int REQUESTCODE = 1;
    /**
     * Total pile count of the selected zone from the last successful page query; -1 means not yet
     * known. Being static, it and currentPage outlive this activity instance.
     */
    private static int allCount = -1;
    private static int queryType = 0;
    /**
     * 1-based page shown in the pile list; set to 0 after a name search, so the next-page button
     * then loads page 1 and the previous-page button is refused.
     */
    private static int currentPage = 1;//当前页

    /**
     * Latest mould position pushed by the observer registered in bind; smoothData samples it once
     * per second, and it stays null until the first notification arrives.
     */
    private MouldTrack trackData;

    private ImageView btn_lastPage;
    private ImageView btn_nextPage;
    private TextView tv_pageIndex;

    private ImageView btnBuildPilingZone;
    private ImageView btnAddPile;

    private ListView lvPilingZone;
    private ListView lvPile;
    private TextView tvPileZoneId;

    /**
     * Zone selected in the list, taken by reference from dataPilingZone; the working zone is held
     * separately by the adapter and SysOperator. Null until a zone is selected or after the last
     * zone is deleted, and page queries and adds refuse to run while it is null.
     */
    private PilingZoneModel pilingZone;

    /**
     * Piles of the shown page, shared by reference with fileImportAdapter, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<PilePointModel> dataPile = new ArrayList<>();
    /**
     * Every zone row read from the database, shared by reference with pilingZoneAdapter;
     * setWorkPilingZone and the long click index it with adapter positions.
     */
    private List<PilingZoneModel> dataPilingZone = new ArrayList<>();

    private FileImportAdapter fileImportAdapter;
    private PilingZoneManagerAdapter pilingZoneAdapter;

    private Button btn_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pile_area_list);
        ActivityManager.getInstance().pushStack(this);
        // initViews must run first: initData selects row 0 through pilingZoneAdapter and updates
        // the page tip TextView, both created there. bind comes last, so trackData stays null
        // until the mould component notifies.
        initViews();
        initData();
        bind();
    }

    /**
     * Registers under TAG an observer on the CanBus mould component that overwrites trackData with
     * each notified MouldTrack. When the mould node or component is missing, nothing is bound and
     * trackData stays null, so smoothing averages no samples.
     */
    private void bind() {
        MouldNode mouldNode = CanBus.Instance().getMould();
        if (mouldNode != null) {
            MouldComponent mouldComponent = mouldNode.getMould();
            if (mouldComponent != null) {
                mouldComponent.bindSubject(TAG, new MouldObserver() {
                    @Override
                    public void mouldTrackNotify(MouldTrack mouldTrack) {
                        trackData = mouldTrack;
                    }
                });
            }
        }
    }

    /**
     * Removes the observer registered by bind through the same TAG key, so the mould component
     * stops writing into this activity.
     */
    private void unBind() {
        MouldNode mouldNode = CanBus.Instance().getMould();
        if (mouldNode != null) {
            MouldComponent mouldComponent = mouldNode.getMould();
            if (mouldComponent != null) {
                mouldComponent.unBindSubject(TAG);
            }
        }
    }

    private void initViews() {
        // Any exception here is logged and the rest of the setup is skipped, so views after the
        // failing lookup get no listeners or adapters.
        try {
            TextView title = (TextView) findViewById(R.id.title_name);
            title.setText(getResources().getText(R.string.title_pileZoneManager));
            ImageView back = (ImageView) findViewById(R.id.title_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btnBuildPilingZone = (ImageView) findViewById(R.id.btn_buildPilingZone_pileArea);
            btnAddPile = (ImageView) findViewById(R.id.bnt_addPile_pileArea);

            lvPilingZone = (ListView) findViewById(R.id.lv_pilingZone_pileArea);
            lvPile = (ListView) findViewById(R.id.lv_pile_pileArea);

            btnBuildPilingZone.setOnClickListener(this);
            btnAddPile.setOnClickListener(this);

            tvPileZoneId = (TextView) findViewById(R.id.tv_pileZone_name);

            lvPilingZone.setOnItemClickListener(this);
            lvPilingZone.setOnItemLongClickListener(this);

            pilingZoneAdapter = new PilingZoneManagerAdapter(this, dataPilingZone);
            lvPilingZone.setAdapter(pilingZoneAdapter);
            fileImportAdapter = new FileImportAdapter(this, dataPile);
            // Clicks and long clicks on pile rows arrive through callback, which opens the detail
            // dialog or the delete confirm.
            fileImportAdapter.setCallback(callback);
            lvPile.setAdapter(fileImportAdapter);

            btn_lastPage = (ImageView) findViewById(R.id.btn_pile_lastpage);
            btn_nextPage = (ImageView) findViewById(R.id.btn_pile_nextpage);
            tv_pageIndex = (TextView) findViewById(R.id.tv_pile_page);
            // allCount and currentPage are static, so on a reopened screen this first tip can show
            // the previous instance's values until the page query replaces them.
            setPilePageTip(generatePage());//设置页码
            btn_lastPage.setOnClickListener(this);
            btn_nextPage.setOnClickListener(this);
            btn_work = (Button) findViewById(R.id.btn_work_pilingzone);
            btn_work.setOnClickListener(this);
        } catch (Exception ex) {
            Log.e(TAG, "initViews Exception:" + ex.getMessage());
        }
        lvPilingZone.setOnItemClickListener(this);
    }

    private String generatePage() {
        // The page count is (allCount - 1) / PAGE_SIZE + 1 using integer division. 45 records give
        // 3 pages, 40 give 2, and 0 or the initial -1 give 1.
        return getString(R.string.file_import_pile_list_tip, allCount, currentPage, (allCount - 1) / PAGE_SIZE + 1);
    }

    /**
     * Makes row pos the selected zone: highlights it, shows its title, resets allCount so the new
     * zone's page bound is not checked against the previous zone's count, and starts an
     * asynchronous load of page 1. An out-of-range pos, as with an empty list, changes nothing and
     * pilingZone keeps its old value.
     */
    private void setWorkPilingZone(int pos) {
        if (pos < pilingZoneAdapter.getCount() && pos >= 0) {
            pilingZone = dataPilingZone.get(pos);
            pilingZoneAdapter.setDefselect(pos);
            tvPileZoneId.setText(pilingZoneAdapter.getTitle(pos));
            allCount = -1;
            queryData4Page(1);
            pilingZoneAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        try {
            // Cleared first because initData runs again after a new zone is created; each row
            // handed to queryReal is appended as a new model.
            dataPilingZone.clear();
            PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
            SqlParam pilingZoneSql = new SqlParam.Builder(PilingZoneModel.class).build();
            pilingZoneDao.query(pilingZoneSql, new QueryCallback() {
                @Override
                protected void queryReal(Cursor cursor) {
                    PilingZoneModel pilingZoneModel = new PilingZoneModel();
                    pilingZoneModel.fromDdCursor(cursor);
                    dataPilingZone.add(pilingZoneModel);
                }

                @Override
                protected void queryEmptyReal(String errorMessage) {
                    //select pilingZone, is null --> do nothing
                }
            });
            //设置当前工作区
            String currentPilingZone = SysOperator.getSiteIntervalId();
            // Hands the working zone id from SysOperator to the adapter; this is separate from the
            // row selected next, which need not be the working zone.
            pilingZoneAdapter.setCurrentPilingZone(currentPilingZone);
            setWorkPilingZone(0);//初始选中第一个
        } catch (Exception ex) {
            Log.e(TAG, "initData Exception:" + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    // A new zone was created: reload the list and select row 0 again, which also
                    // reloads page 1.
                    initData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buildPilingZone_pileArea:
                Intent newProject = new Intent(this, NewProjectActivity.class);
                // The outcome comes back in onActivityResult under REQUESTCODE.
                startActivityForResult(newProject, REQUESTCODE);
                break;
            case R.id.bnt_addPile_pileArea: {
                if (pilingZone == null) {
                    ToastUtil.showMsg(R.string.pile_zone_no_selected_toast);
                    return;
                }
                // true takes the smoothing route, about ten seconds of sampling before the add
                // dialog opens.
                addPile(true);
                break;
            }
            case R.id.btn_pile_lastpage: {
                // From page 1 this asks for page 0, which queryData4Page refuses with a toast
                // before any task starts.
                queryData4Page(currentPage - 1);
                break;
            }
            case R.id.btn_pile_nextpage: {
                // Going past the last known page is refused inside the background task, which then
                // shows the invalid-page toast and keeps the current page.
                queryData4Page(currentPage + 1);
                break;
            }
            case R.id.btn_work_pilingzone: {
                // Asks for confirmation before making the selected zone the working zone; with
                // nothing selected the button does nothing.
                if (pilingZone != null) {
                    final DialogTip tipCFG = new DialogTip();
                    tipCFG.setTitle(getString(R.string.pile_zone_tip_title));
                    tipCFG.setTitleColor(Color.RED);
                    tipCFG.setMessage(getString(R.string.pile_zone_set_work_message));
                    tipCFG.setCallBack(new DialogCallBack() {
                        @Override
                        public void click(Object o) {
                            try {
                                // A null zone name throws here; the catch logs it and finally
                                // still closes the dialog.
                                if (pilingZone.getPilingZoneName().equals(DEFAULT_PILE_ZONE_NAME)) {
                                    ToastUtil.showMsg(R.string.pile_zone_default_cannot_set);
                                } else {
                                    //设置系统参数
                                    SysOperator.setSiteId(pilingZone.getSiteId());
                                    SysOperator.setSiteIntervalId(pilingZone.getSiteIntervalId());
                                    SysOperator.saveConfig();
                                    //load data
                                    TrackNode track = CanBus.Instance().getTrack();
                                    TrackComponent trackComponent = track.getComponent();
                                    if (trackComponent != null) {
                                        IDataSource dataSource4Track = trackComponent.getDataSource();
                                        if (dataSource4Track != null) {
                                            dataSource4Track.asynLoadData(pilingZone.getSiteIntervalId());
                                        }
                                    }
                                    // Moves the working-zone highlight to this zone, which goes to the top
                                    // row; the selection highlight follows it there.
                                    pilingZoneAdapter.setCurrentPilingZone(pilingZone.getSiteIntervalId());
                                    pilingZoneAdapter.setDefselect(0);
                                    pilingZoneAdapter.notifyDataSetChanged();
                                    ToastUtil.showMsg(R.string.pile_zone_set_success);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "onItemLongClick Exception:" + ex.getMessage());
                            } finally {
                                tipCFG.dismissDialog();
                            }
                        }

                        @Override
                        public void cancel() {
                            tipCFG.dismissDialog();
                        }
                    });
                    tipCFG.show(getSupportFragmentManager(), "setPileRegion");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 分页查询桩-根据页码
     */
    private void queryData4Page(int pageIndex) {
        // Validates the selection and page number on the UI thread, then hands only the zone id to
        // a queryWithPage task, so the background work never reads pilingZone. The upper page
        // bound is checked later inside the task. Each call shows its own progress HUD.
        try {
            if (pilingZone == null) {
                ToastUtil.showMsg(R.string.pile_zone_no_selected);
                return;
            }
            if (pageIndex < 1) {
                ToastUtil.showMsg(R.string.pile_zone_invalid_page);
                return;
            }
            String selectedPilingZoneId = pilingZone.getSiteIntervalId();
            KProgressHUD kpHud = new KProgressHUD(this);
            kpHud.setLabel(getString(R.string.pile_zone_loading));
            queryWithPage task = new queryWithPage(kpHud, pageIndex);
            task.execute(selectedPilingZoneId);
        } catch (Exception ex) {
            Log.e(TAG, "query with page Exception:" + ex.getMessage());
        }
    }

    /**
     * 查询桩-根据名称
     */
    private void queryData4Name(String pileName) {
        // Same pattern as the page query, but the task matches one exact pile name within the
        // selected zone; an empty name is rejected inside the task.
        try {
            if (pilingZone == null) {
                ToastUtil.showMsg(R.string.pile_zone_no_selected);
                return;
            }
            String selectedPilingZoneId = pilingZone.getSiteIntervalId();
            KProgressHUD kpHud = new KProgressHUD(this);
            kpHud.setLabel(getString(R.string.pile_zone_loading));
            queryWithName task = new queryWithName(kpHud);
            task.execute(selectedPilingZoneId, pileName);
        } catch (Exception ex) {
            Log.e(TAG, "query with page Exception:" + ex.getMessage());
        }
    }


    /**
     * Loads one page and the zone's total pile count off the UI thread into its own fields.
     * onPostExecute copies them into dataPile, currentPage and allCount only on success, so a
     * refused or failed load leaves the shown page as it was.
     */
    class queryWithPage extends AsyncTask<String, Integer, Boolean> {
        private KProgressHUD hud;
        private int pageIndex;
        private int recordCount;
        private List<PilePointModel> pagePiles;

        queryWithPage(KProgressHUD hud, int pageIndex) {
            this.hud = hud;
            this.pageIndex = pageIndex;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Delays each page load by half a second, so the HUD shown in onPreExecute stays
                // up at least that long.
                Thread.sleep(500);
                String pilingZoneId = strings[0];
                if (pageIndex < 1) {
                    return false;
                }
                // allCount is -1 right after a zone is selected, so the upper bound is only
                // checked once a count for this zone is known. With 45 records, pages above 3 are
                // refused, with 40 pages above 2.
                if (allCount != -1) {
                    if (pageIndex > (allCount - 1) / PAGE_SIZE + 1) {
                        return false;
                    }
                }
                String limit = String.valueOf(PAGE_SIZE);
                // LIMIT in offset,count form: page 3 gives offset 40 and "40,20", rows 41 to 60 in
                // Row then Sequence order.
                String offset = String.valueOf((pageIndex - 1) * PAGE_SIZE);
                PilePointDao pointDao = new PilePointDaoImpl();
                SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                        .selection("SiteIntervalId = ?", new String[]{pilingZoneId})
                        .orderBy("Row ASC,Sequence ASC")
                        .limit(offset + "," + limit).build();
                SqlParam countSql = new SqlParam.Builder(PilePointModel.class)
                        .selection("SiteIntervalId = ?", new String[]{pilingZoneId}).build();
                // The count is taken on every load, so allCount follows inserts and deletes made
                // since the previous page.
                recordCount = pointDao.queryCount(countSql);
                pagePiles = pointDao.queryAll(sqlParam);
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "displayPile Exception:" + ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {
                // The list behind the adapter changes on the UI thread only.
                dataPile.clear();
                dataPile.addAll(pagePiles);
                fileImportAdapter.notifyDataSetChanged();
                currentPage = pageIndex;
                allCount = recordCount;
                setPilePageTip(generatePage());//设置页码
            } else {
                ToastUtil.showMsg(R.string.pile_zone_invalid_page);
            }
            DialogUtils.dimissDialog(hud);
        }
    }

    /**
     * Replaces the list with piles of the zone whose PileName equals the given name exactly; an
     * empty name or an exception yields false and the invalid-name toast. allCount is left
     * unchanged.
     */
    class queryWithName extends AsyncTask<String, Integer, Boolean> {
        private KProgressHUD hud;
        private List<PilePointModel> namedPiles;

        queryWithName(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String pilingZoneId = strings[0];
                String pileName = strings[1];
                if (CharUtils.isEmpty(pileName)) {
                    return false;
                }
                PilePointDao pointDao = new PilePointDaoImpl();
                SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                        .selection("SiteIntervalId = ? AND PileName = ?", new String[]{pilingZoneId, pileName}).build();
                namedPiles = pointDao.queryAll(sqlParam);
                // Here the half-second delay follows the query, keeping the HUD up at least that
                // long.
                Thread.sleep(500);
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "displayPile Exception:" + ex.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == true) {
                dataPile.clear();
                dataPile.addAll(namedPiles);
                fileImportAdapter.notifyDataSetChanged();
                // Page 0 marks a search result rather than a page; the next-page button then loads
                // page 1.
                currentPage = 0;
                setPilePageTip(generatePage());//设置页码
            } else {
                ToastUtil.showMsg(R.string.pile_zone_invalid_pile_name);
            }
            DialogUtils.dimissDialog(hud);
        }
    }

    /**
     * 添加桩
     */
    private void addPile(boolean isCurrent) {
        // true samples and averages the current position before opening the add dialog; false
        // opens it at once with a null point.
        if (isCurrent) {//平滑处理
            KProgressHUD kpHud = new KProgressHUD(this);
            smoothData task = new smoothData(kpHud);
            task.execute();
        } else {
            showDialog(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        switch (parent.getId()) {
            case R.id.lv_pilingZone_pileArea: {
                setWorkPilingZone(i);
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deleting is refused while SysOperator.isAutoDownload is set; false is returned then, so
        // the long click is not consumed.
        boolean result = true;
        if (SysOperator.isAutoDownload) {
            ToastUtil.showMsg(R.string.pile_zone_auto_download_forbid_delete);
            return false;
        }
        // Only the already selected row can be deleted; long-pressing another row consumes the
        // event and does nothing, so the user must tap it first. This also keeps pilingZone, which
        // the delete task reads, equal to the pressed row.
        if (pilingZoneAdapter.getDefselect() != position) {
            return result;
        }
        String pileZoneId = dataPilingZone.get(position).getSiteIntervalId();
        if (pileZoneId == null) {
            return result;
        }
        // The working zone cannot be deleted; the id is compared with the one handed to the
        // adapter.
        if (pileZoneId.equals(pilingZoneAdapter.getCurrentPilingZone())) {
            ToastUtil.showMsg(R.string.pile_zone_work_zone_forbid_delete);
            return result;
        }
        final DialogTip dialogTip = new DialogTip();
        dialogTip.setTitle(getString(R.string.pile_zone_delete_zone_title));
        dialogTip.setMessage(getString(R.string.pile_zone_delete_zone_message));
        dialogTip.setTitleColor(Color.RED);
        dialogTip.setCallBack(new DialogCallBack() {
            @Override
            public void click(Object o) {
                try {
                    KProgressHUD hud = new KProgressHUD(PileZoneManagerActivity.this);
                    // Type 1 deletes a whole zone and its piles; the id is read from pilingZone
                    // when the user confirms.
                    deletePilingZone task = new deletePilingZone(hud, 1);
                    task.execute(pilingZone.getSiteIntervalId());
                } catch (Exception ex) {
                    Log.e(TAG, "onLongClick Exception:" + ex.getMessage());
                } finally {
                    dialogTip.dismissDialog();
                }
            }

            @Override
            public void cancel() {
                dialogTip.dismissDialog();
            }
        });
        dialogTip.show(PileZoneManagerActivity.this.getSupportFragmentManager(), "removePilePoint");
        return true;
    }

    /**
     * Deletes in the background either by SiteIntervalId (type 1: the zone row, then every pile
     * with that id) or by UUID (type 2: one pile). An empty id returns false. Type 1 reports true
     * only when both deletes return without throwing, since their callbacks ignore the outcome.
     */
    class deletePilingZone extends AsyncTask<String, Integer, Boolean> {
        private KProgressHUD hud;
        private int type;

        public deletePilingZone(KProgressHUD hud, int type) {
            this.hud = hud;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            hud.setLabel(getString(R.string.pile_zone_deleting));
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            String id = strings[0];
            if (CharUtils.isEmpty(id)) {
                return false;
            }
            if (type == 1) {
                try {
                    PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
                    SqlParam pilingZoneSql = new SqlParam.Builder(PilingZoneModel.class)
                            .selection("SiteIntervalId = ?", new String[]{id}).build();
                    pilingZoneDao.delete(pilingZoneSql, new DeleteCallback() {
                        @Override
                        public void deleteReal(boolean b, int position) {
                        }
                    });
                    PilePointDao pilingDao = new PilePointDaoImpl();
                    SqlParam pileSql = new SqlParam.Builder("PilePointModel")
                            .selection("SiteIntervalId = ?", new String[]{id}).build();
                    pilingDao.delete(pileSql, new DeleteCallback() {
                        @Override
                        public void deleteReal(boolean b, int position) {
                        }
                    });
                    result = true;
                } catch (Exception ex) {
                    Log.e(TAG, "" + ex.getMessage());
                }
            } else if (type == 2) {
                PilePointDao pointDao = new PilePointDaoImpl();
                SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                        .selection("UUID = ?", new String[]{id}).build();
                pointDao.delete(sqlParam, null);
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result == true) {
                // Only type 1 updates the lists here; a successful type 2 shows no toast and
                // changes nothing on screen.
                if (type == 1) {
                    ToastUtil.showMsg(R.string.pile_zone_delete_success);
                    // pilingZone is the same instance that was taken from dataPilingZone, so this
                    // removes the deleted row. The first remaining zone is then selected; if the
                    // list is empty, nothing is selected and no piles are shown.
                    dataPilingZone.remove(pilingZone);
                    if (dataPilingZone.isEmpty()) {
                        pilingZone = null;
                        tvPileZoneId.setText("");
                        dataPile.clear();
                        fileImportAdapter.notifyDataSetChanged();
                        pilingZoneAdapter.notifyDataSetChanged();
                    }
                    setWorkPilingZone(0);
                }
            } else {
                ToastUtil.showMsg(R.string.pile_zone_delete_failed);
            }
            DialogUtils.dimissDialog(hud);
        }
    }


    /**
     * Confirm in the pile detail dialog closes it and saves the edited pile in a savePile task;
     * cancel only closes it.
     */
    private DialogPileDetail.DialogImportCallBack dialogCallBack = new DialogPileDetail.DialogImportCallBack() {
        @Override
        public void confirm(PilePointModel pile, int pos, DialogPileDetail dlg) {
            if (dlg != null) {
                dlg.dismissDialog();
            }
            savePile task = new savePile();
            task.execute(pile);
        }

        @Override
        public void cancel(DialogPileDetail dlg) {
            if (dlg != null) {
                dlg.dismissDialog();
            }
        }
    };

    /**
     * 保存桩
     */
    class savePile extends AsyncTask<PilePointModel, Void, Boolean> {

        /**
         * Writes one pile with the REPLACE strategy, and success means the insert callback counted
         * at least one row. Afterwards the list is only redrawn from dataPile, not re-queried.
         */
        @Override
        protected Boolean doInBackground(PilePointModel... pilePointModels) {
            boolean result = false;
            PilePointModel model = pilePointModels[0];
            if (model != null) {
                PilePointDao dao = new PilePointDaoImpl();
                SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class).build();
                InsertCallback callback = new InsertCallback() {
                    @Override
                    public ContentValues insertReal(int position) {
                        return model.getContentValues();
                    }
                };
                dao.insert(sqlParam, Strategy.REPLACE, callback);
                result = callback.count() > 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result == true) {
                    ToastUtil.showMsg(R.string.pile_zone_modify_success);
                    fileImportAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                Log.e(TAG, "savePile Exception:" + ex.getMessage());
            }
        }
    }


    /**
     * Handles taps on pile rows: a click opens the detail dialog for that pile, a long click asks
     * to delete it, and onTip does nothing.
     */
    private ItemClickCallback callback = new ItemClickCallback() {
        @Override
        public void onTip(int pos) {

        }

        @Override
        public void onClick(View v, final int position) {
            PilePointModel pile = dataPile.get(position);
            DialogPileDetail dlg = new DialogPileDetail(pile, position, true);
            dlg.setCallBack(dialogCallBack);
            dlg.show(PileZoneManagerActivity.this.getSupportFragmentManager(), "dialogPileDetail");
        }

        @Override
        public void onLongClick(View v, final int position) {
            final DialogTip dialogTip = new DialogTip();
            dialogTip.setTitle(PileZoneManagerActivity.this.getString(R.string.pile_zone_delete_pile_title));
            dialogTip.setMessage(PileZoneManagerActivity.this.getString(R.string.pile_zone_delete_pile_message));
            dialogTip.setTitleColor(Color.RED);
            dialogTip.setCallBack(new DialogCallBack() {
                @Override
                public void click(Object o) {
                    try {
                        // The pile is looked up by position when the user confirms, not when the
                        // dialog opens.
                        PilePointModel pilePointModel = dataPile.get(position);
                        if (pilePointModel != null) {
                            PilePointDao pointDao = new PilePointDaoImpl();
                            String uuid = pilePointModel.getUUID();
                            SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                                    .selection("UUID = ?", new String[]{uuid}).build();
                            // This delete runs directly in the dialog callback rather than in a
                            // deletePilingZone task. On success the current page is reloaded and
                            // the track data source reloads the working zone from SysOperator,
                            // which may differ from the selected zone.
                            pointDao.delete(sqlParam, new DeleteCallback() {
                                @Override
                                public void deleteReal(boolean b, int position) {
                                    if (b == true) {
                                        queryData4Page(currentPage);
                                        //load data
                                        TrackNode track = CanBus.Instance().getTrack();
                                        TrackComponent trackComponent = track.getComponent();
                                        if (trackComponent != null) {
                                            IDataSource dataSource4Track = trackComponent.getDataSource();
                                            if (dataSource4Track != null) {
                                                dataSource4Track.asynLoadData(SysOperator.getSiteIntervalId());
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "onLongClick Exception:" + ex.getMessage());
                    } finally {
                        dialogTip.dismissDialog();
                    }
                }

                @Override
                public void cancel() {
                    dialogTip.dismissDialog();
                }
            });
            dialogTip.show(PileZoneManagerActivity.this.getSupportFragmentManager(), "removePilePoint");
        }
    };

    /**
     * Samples trackData once a second for ten seconds, keeps only RTK-fixed samples and averages
     * their mould X, Y and H into the point handed to the add dialog.
     */
    class smoothData extends AsyncTask<Void, Integer, Point3D> {
        KProgressHUD hud;

        smoothData(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            hud.setLabel(getString(R.string.pile_zone_smoothing));
            hud.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of seconds left, counting down from 10 to 1.
            hud.updateLabel(getString(R.string.pile_zone_smoothing_remaining, values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        protected Point3D doInBackground(Void... voids) {
            List<MouldTrack> dataList = new ArrayList<>();
            Point3D point3D = new Point3D();
            for (int i = 0; i < 10; i++) {
                try {
                    // The same MouldTrack reference is added again if no notification replaced it
                    // during the second, so that sample then counts more than once in the mean.
                    if (trackData != null) {
                        int quality = trackData.getGpsQualitylnd1();
                        // Only RTK fixed samples are averaged. An iteration without a fixed fix
                        // keeps nothing but still counts down and waits its second.
                        if (quality == GpsEnum.Gps1PositionType.RTK_FIXED.getIndex()) {//only RTK过滤
                            dataList.add(trackData);
                        }
                    }
                    publishProgress(10 - i);
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "smoothData Exception:" + ex.getMessage());
                }
            }
            // Example: fixed samples with X 100.0, 102.0 and 101.0 sum to 303.0 and give X 101.0;
            // Y and H are averaged the same way.
            double cx = 0d, cy = 0d, ch = 0d;
            for (MouldTrack data : dataList) {
                cx += data.getMouldX();
                cy += data.getMouldY();
                ch += data.getMouldH();
            }
            int total = dataList.size();
            // With no fixed sample the sums stay 0 and the divisor becomes 1, so the point is (0,
            // 0, 0) and the dialog still opens with it.
            if (total == 0) {//avoid dive by zero
                total = 1;
            }
            point3D.x = cx / total;
            point3D.y = cy / total;
            point3D.z = ch / total;
            return point3D;
        }

        @Override
        protected void onPostExecute(Point3D point3D) {
            hud.dismiss();
            // The add dialog opens with the averaged point only after the HUD is gone.
            showDialog(point3D);
        }
    }


    /**
     * 添加桩
     */
    private void showDialog(Point3D point3D) {
        // Opens the add-pile dialog prefilled with point3D, which may be null. Confirm completes
        // the model from the selected zone, stores it and appends it to the shown list; cancel
        // only closes the dialog.
        AddPileDialog inputDialog = new AddPileDialog();
        inputDialog.setData(point3D);
        AddPileDialog.DialogInputCallBack newPileCallback = new AddPileDialog.DialogInputCallBack() {
            @Override
            public void confirm(final PilePointModel model, AddPileDialog dlg) {
                try {
                    model.setPilingZoneName(pilingZone.getPilingZoneName());
                    model.setSiteIntervalId(pilingZone.getSiteIntervalId());
                    model.setPileDiameter(pilingZone.getPileDiameter());//直径使用 pilingZone 的默认
                    //组合rid
                    String combineRid = CutToRid.combine2Rid(model.getDesignX(), model.getDesignY());
                    model.setRid(Long.parseLong(combineRid));
                    // Each add gets a new UUID, the key that the pile long-click later deletes by.
                    model.setUUID(Tools.generateUUID());
                    //save into db
                    PilePointDao dao = new PilePointDaoImpl();
                    SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                            .build();
                    dao.insert(sqlParam, Strategy.REPLACE, new InsertCallback() {
                        @Override
                        public ContentValues insertReal(int position) {
                            return model.getContentValues();
                        }
                    });
                    // The pile is appended to the shown page without re-querying, so allCount and
                    // the page tip stay as they were until the next page load, and the list can
                    // then hold more than PAGE_SIZE rows.
                    dataPile.add(model);
                    fileImportAdapter.notifyDataSetChanged();
                    //如果为目前工作区，则重新加载数据
                    String currentPilingZone = SysOperator.getSiteIntervalId();
                    if (currentPilingZone.equals(pilingZone.getSiteIntervalId())) {
                        StrategyNode strategy = CanBus.Instance().getStrategy();
                        if (null != strategy) {
                            IDataSource dataSource = strategy.getDataSource();
                            if (dataSource != null) {
                                dataSource.asynLoadData(pilingZone.getSiteIntervalId());
                            }
                        }
                    }
                    ToastUtil.showMsg(R.string.pile_zone_add_success);
                } catch (Exception ex) {
                    Log.e(TAG, "showDialog Exception:" + ex.getMessage());
                } finally {
                    if (dlg != null) {
                        dlg.dismissDialog();
                    }
                }
            }

            @Override
            public void cancel(AddPileDialog dlg) {
                if (dlg != null) {
                    dlg.dismissDialog();
                }
            }
        };
        inputDialog.setCallBack(newPileCallback);
        inputDialog.show(getSupportFragmentManager(), "AddPilePoint");
    }

    /**
     * 设置页码桩样式
     */
    private void setPilePageTip(String str) {
        // Colors each run of decimal digits in the tip with tip_color, e.g. the count, page and
        // page total when the format prints them as digits. A minus sign is not matched, so with
        // allCount at -1 only its 1 is colored.
        SpannableString spannableString = new SpannableString(str);
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);
        while (m.find()) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tip_color)),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_pageIndex.setText(spannableString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unBind after super.onDestroy removes the observer so the mould component no longer
        // writes into this instance.
        unBind();
    }
}
