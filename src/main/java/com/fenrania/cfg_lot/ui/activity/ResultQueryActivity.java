/*
 * Lists the stored piling results of one pile zone 20 at a time, runs filtered searches over them,
 * and lets the user upload or print a single record. onCreate builds the views, then initData
 * loads the zones and selects the first one, which starts queryData4Page(1). Each query runs in an
 * AsyncTask that reads the database on a worker thread and, in onPostExecute, refills dataResult,
 * updates the static currentPage and allCount, and redraws the page tip. Tapping a result opens
 * DialogResult, whose callback starts UploadTask, which sends the record's process rows and then
 * the result to the IoT server, or starts a label print.
 */
package com.fenrania.cfg_lot.ui.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bean.ReqPilingDataBean;
import com.tj.cn.baseframework.bean.ReqResultDataBean;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.iot.IotComponent;
import com.tj.cn.baseframework.bus.sensor.expand.iot.IotServer;
import com.tj.cn.baseframework.dao.PilingProcessDao;
import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.dao.ResultDao;
import com.tj.cn.baseframework.dao.impl.PilingProcessDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.dao.impl.ResultDaoImpl;
import com.tj.cn.baseframework.po.PilingProcessModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.callback.Result_DialogCallBack;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.TimeConvert;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.callback.UploadCallback;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.ActivityManager;
import com.fenrania.cfg_lot.ui.adapter.PilingZoneManagerAdapter;
import com.fenrania.cfg_lot.ui.adapter.ResultAdapter;
import com.fenrania.cfg_lot.ui.dialog.DialogResult;
import com.fenrania.cfg_lot.ui.dialog.RightSlideDialogQueryFragment;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;
import com.fenrania.cfg_lot.util.PrinterUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作业记录查询界面
 */
public class ResultQueryActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String TAG = "ResultQueryActivity";

    /**
     * Rows per page; used as the SQL LIMIT count, to compute the offset, and to compute the last
     * page both in generatePage and in the background bound check.
     */
    private final static int PAGE_SIZE = 20;

    /*==========UI组件==========...............................................*/
    private TextView tv_pageIndex;
    private ListView lvPilingZone;
    private GridView lvResult;

    private LinearLayout resultOpenDrawer;//侧滑开关按钮

    /**
     * Backing list shared with resultAdapter and indexed by onItemClick; it is cleared and
     * refilled, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<ResultModel> dataResult = new ArrayList<>();
    /**
     * Filled by the zone query in initData; adapter positions map one-to-one to indexes here,
     * which setWorkPilingZone relies on.
     */
    private List<PilingZoneModel> dataPilingZone = new ArrayList<>();

    private PilingZoneManagerAdapter pilingZoneAdapter;
    /**
     * Zone whose results are shown; null until setWorkPilingZone succeeds, and both query entry
     * points refuse with a toast while it is null.
     */
    private PilingZoneModel pilingZone;
    private ResultAdapter resultAdapter;
    private TimePickerView pvTime;

    /**
     * Static, so every instance of this activity shares it and a new instance starts with the last
     * value; -1 means no count is known yet.
     */
    private static int allCount = -1;
    private static int queryType = 0;
    /**
     * 1-based and static; it is updated only after a successful query, so the page buttons always
     * step from the last page actually shown.
     */
    private static int currentPage = 1;
    /**
     * Written by setPrintData; the printer's onSuccess callback reads this field when the
     * connection succeeds, so it prints whatever UUID the field holds at that moment.
     */
    String resutUUIDData = "";

    /**
     * Checked for null before a finished upload sends the result record.
     */
    private IotComponent iotComponent;
    /**
     * Read by postProcess for every process row; postResult looks the server up again on its own.
     */
    private IotServer iotServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_query);
        ActivityManager.getInstance().pushStack(this);
        // initViews must run first: initData uses pilingZoneAdapter and, through
        // setWorkPilingZone, ends in setPilePageTip, which writes to tv_pageIndex.
        initViews();
        initData();
    }

    /**
     * Colors each run of digits with tip_color; \d+ is greedy, so a count such as 45 gets one span
     * covering both digits, and every other number in the text gets its own span.
     */
    private void setPilePageTip(String text) {
        SpannableString spannableString = new SpannableString(text);
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tip_color)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_pageIndex.setText(spannableString);
    }


    /**
     * Any exception is only logged, so a missing view stops the method there and leaves every
     * field assigned after that point null.
     */
    private void initViews() {
        try {
            TextView tv_title = (TextView) findViewById(R.id.title_name);
            tv_title.setText(getResources().getText(R.string.resultQuery_title));

            ImageView title_back = (ImageView) findViewById(R.id.title_back);
            title_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            lvPilingZone = (ListView) findViewById(R.id.lv_pilingZone_resultQuery);
            lvResult = (GridView) findViewById(R.id.lv_result_resultQuery);
            //列表点击监听
            lvResult.setOnItemClickListener(this);
            lvPilingZone.setOnItemClickListener(this);
            pilingZoneAdapter = new PilingZoneManagerAdapter(this, dataPilingZone);
            lvPilingZone.setAdapter(pilingZoneAdapter);

            resultAdapter = new ResultAdapter(this, dataResult);
            lvResult.setAdapter(resultAdapter);

            ImageView btn_lastPage = (ImageView) findViewById(R.id.btn_lastpage_resultQuery);
            ImageView btn_nextPage = (ImageView) findViewById(R.id.btn_nextpage_resultQuery);
            tv_pageIndex = (TextView) findViewById(R.id.tv_page_resultQuery);

            //侧滑
            resultOpenDrawer = (LinearLayout) findViewById(R.id.result_open_drawer);
            setPilePageTip(generatePage());
            //点击事件
            resultOpenDrawer.setOnClickListener(this);
            btn_lastPage.setOnClickListener(this);
            btn_nextPage.setOnClickListener(this);


        } catch (Exception e) {
            Log.e(TAG, "initViews Exception:" + e.getMessage());
        }
    }

    /**
     * 根据记录和页码数生成分页数
     */
    private String generatePage() {
        int totalPages = 0;
        // -1 means no count yet, and the tip then shows 0 records, page 1 of 1. With 45 records:
        // (45 - 1) / 20 + 1 = 3 pages, with 40 records 2, with none 1.
        if (allCount == -1) {
            totalPages = 1;
        } else {
            totalPages = (allCount - 1) / PAGE_SIZE + 1;
        }

        // The format takes the record count, the current page and the total pages, in that order.
        return getString(R.string.result_query_page_format,
                allCount == -1 ? 0 : allCount,
                currentPage,
                totalPages);
    }

    /**
     * Positions past the adapter's count are ignored. Resetting allCount to -1 keeps the previous
     * zone's last-page bound from rejecting page 1 of the new zone, and the page-1 query then
     * records the new zone's count.
     */
    private void setWorkPilingZone(int position) {
        if (position < pilingZoneAdapter.getCount()) {
            pilingZone = dataPilingZone.get(position);
            pilingZoneAdapter.setDefselect(position);
            allCount = -1;//标记首次查询
            queryData4Page(1);
            pilingZoneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads every zone, marks the login zone in the adapter, then selects position 0, which is not
     * necessarily that login zone. If the adapter reports no rows, nothing is selected and later
     * queries only show the no-zone toast.
     */
    private void initData() {

        try {

            iotComponent = CanBus.Instance().getIot().getIotComponent();
            iotServer = (IotServer) CanBus.Instance().getSsm().get("SSM_IOT");

            //查询桩场
            dataPilingZone.clear();
            PilingZoneDao dao = new PilingZoneDaoImpl();
            SqlParam sql = new SqlParam.Builder(PilingZoneModel.class).build();
            // queryReal builds a PilingZoneModel from the cursor and appends it; an empty result
            // is ignored, which leaves the zone list empty.
            dao.query(sql, new QueryCallback() {
                @Override
                protected void queryReal(Cursor cursor) {
                    PilingZoneModel zone = new PilingZoneModel();
                    zone.fromDdCursor(cursor);
                    dataPilingZone.add(zone);
                }

                @Override
                protected void queryEmptyReal(String message) {

                }
            });

            //标记当前登录的桩场
            String sinteid = SysOperator.getSiteIntervalId();
            pilingZoneAdapter.setCurrentPilingZone(sinteid);
            setWorkPilingZone(0);
        } catch (Exception e) {
            Log.e(TAG, "initData Exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // The page buttons pass currentPage minus or plus one; queryData4Page rejects pages below
        // 1, and the background task rejects pages past the last known page.
        switch (view.getId()) {
            case R.id.btn_lastpage_resultQuery:
                queryData4Page(currentPage - 1);
                break;
            case R.id.btn_nextpage_resultQuery:
                queryData4Page(currentPage + 1);
                break;
            case R.id.result_open_drawer:
                // The slide-in dialog collects the filter values and hands them to
                // queryWithParameter.
                RightSlideDialogQueryFragment fragment = new RightSlideDialogQueryFragment(new RightSlideDialogQueryFragment.OnQueryListener() {
                    @Override
                    public void onQueryParameter(String startTime, String endTime, String name, int queryId) {
                        queryWithParameter(startTime, endTime, name, queryId);
                    }
                });
                fragment.show(getSupportFragmentManager(), "RightSlideDialogQuery");
                break;
            default:
                break;
        }
    }

    /**
     * Needs a selected zone and a page of at least 1. A new HUD is made per call and shown by the
     * task, whose onPostExecute dismisses it.
     */
    private void queryData4Page(int page) {
        try {
            if (pilingZone == null) {
                ToastUtil.showMsg(getString(R.string.pile_zone_no_selected));
                return;
            }
            if (page < 1) {
                ToastUtil.showMsg(getString(R.string.pile_zone_invalid_page));
                return;

            }
            String sinteid = pilingZone.getSiteIntervalId();

            KProgressHUD hud = new KProgressHUD(ResultQueryActivity.this);
            hud.setLabel(getString(R.string.result_query_loading));
            new queryWithPage(hud, page).execute(sinteid);
        } catch (Exception e) {
            Log.e(TAG, "query with page Exception:" + e.getMessage());
        }
    }

    /**
     * queryId 0 becomes "0" and any other value becomes "1"; only "0" adds a filter in the task.
     */
    private void queryWithParameter(String startTime, String endTime, String name, int queryId) {
        try {
            if (pilingZone == null) {
                ToastUtil.showMsg(getString(R.string.pile_zone_no_selected));
                return;
            }
            String sinteid = pilingZone.getSiteIntervalId();
            KProgressHUD hud = new KProgressHUD(ResultQueryActivity.this);
            hud.setLabel(getString(R.string.result_query_loading));
            // The task reads these arguments by index: zone id, name, start time, end time, status
            // flag.
            new queryWithParameter(hud).execute(sinteid, name, startTime, endTime, queryId == 0 ? "0" : "1");
        } catch (Exception e) {
            Log.e(TAG, "query with page Exception:" + e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.lv_result_resultQuery:
                //显示每条记录的明细
                ResultModel mModel = dataResult.get(i);
                try {
                    DialogResult result = new DialogResult(mModel);
                    result.setCallBack(new Result_DialogCallBack() {
                        @Override
                        public void click(Object object, int type) {
                            ResultModel resultModel = (ResultModel) object;

                            KProgressHUD hud = new KProgressHUD(ResultQueryActivity.this);
                            hud.setLabel(getString(R.string.result_query_start_upload));
                            new UploadTask(hud, type).execute(resultModel);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    result.show(getSupportFragmentManager(), "RightSlideDialogResult");
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + "");
                }
                break;
            case R.id.lv_pilingZone_resultQuery:
                setWorkPilingZone(i);
                break;
            default:
                break;
        }
    }

    /**
     * Reads one page and the zone's total count on a worker thread into its own fields; the shared
     * list and static paging state change only in onPostExecute on the UI thread.
     */
    class queryWithPage extends AsyncTask<String, Integer, Boolean> {

        private KProgressHUD hud;
        private int page;
        private int count;
        private List<ResultModel> results;

        queryWithPage(KProgressHUD hud, int page) {
            this.hud = hud;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The HUD stays up for at least this half second before the query starts.
                Thread.sleep(500);
                String sinteid = strings[0];

                // allCount still holds the count from the previous query of this zone. Right after
                // a zone is chosen it is -1, and then only the lower bound is checked. With
                // allCount 45, the last accepted page is (45 - 1) / 20 + 1 = 3.
                if (page < 1 || (allCount != -1 && page > (allCount - 1) / PAGE_SIZE + 1)) {
                    return false;
                }

                String limit = String.valueOf(PAGE_SIZE);
                // The limit is passed as "offset,count": page 3 gives "40,20", which skips 40 rows
                // and returns the next 20, newest SinkeTime first.
                String offset = String.valueOf((page - 1) * PAGE_SIZE);

                ResultDao dao = new ResultDaoImpl();
                SqlParam sql = new SqlParam.Builder(ResultModel.class)
                        .selection("SiteIntervalId = ?", new String[]{sinteid})
                        .orderBy("SinkeTime DESC")
                        .limit(offset + "," + limit)
                        .build();

                // Same zone filter, with no limit or order, so the count is the zone's total row
                // count, not the size of the page.
                SqlParam cSql = new SqlParam.Builder(ResultModel.class)
                        .selection("SiteIntervalId = ?", new String[]{sinteid})
                        .build();
                count = dao.queryCount(cSql);
                results = dao.queryAll(sql);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "displayPile Exception:" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            //刷新 resultAdapter
            if (aBoolean) {
                // The list behind the adapter changes on the UI thread only.
                dataResult.clear();
                dataResult.addAll(results);
                resultAdapter.notifyDataSetChanged();
                currentPage = page;
                allCount = count;
                setPilePageTip(generatePage());
            } else {
                // false covers both a page out of range and a query exception; in both cases the
                // end-reached toast is shown and currentPage and allCount keep their old values.
                ToastUtil.showMsg(getString(R.string.result_query_end_reached));
            }
            DialogUtils.dimissDialog(hud);
        }
    }

    /**
     * Runs a filtered search of the selected zone with no paging: every match is loaded at once,
     * and the count uses the same selection, so allCount equals the number of rows shown.
     */
    class queryWithParameter extends AsyncTask<String, Integer, Boolean> {

        private KProgressHUD hud;
        private int count;
        private List<ResultModel> results;

        queryWithParameter(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String sinteid = strings[0];
                String name = strings[1];
                String startTime = strings[2];
                String endTime = strings[3];
                String queryId = strings[4];

                ResultDao dao = new ResultDaoImpl();
                StringBuilder sql = new StringBuilder("SiteIntervalId = ?");
                List<String> args = new ArrayList<>();
                args.add(sinteid);
                // The name matches anywhere in PileNo: "A1" becomes "%A1%" and also matches
                // "XA12".
                if (!CharUtils.isEmpty(name)) {
                    sql.append(" AND PileNo LIKE ?");
                    args.add("%" + name + "%");
                }
                // With flag "1" no status condition is added, so rows of every status are
                // returned.
                if ("0".equals(queryId)) {
                    sql.append(" AND Status = 0");
                }

                // With both times, a row must start at or after the start and end at or before the
                // end; with only a start, the end bound is today's date from getCurrentTime; with
                // only an end, just SinkeTime is bounded; with neither, there is no time
                // condition.
                if (!CharUtils.isEmpty(startTime) && !CharUtils.isEmpty(endTime)) {
                    // 查询指定时间范围内的记录
                    sql.append(" AND SinksTime >= ? AND SinkeTime <= ?");
                    args.add(startTime);
                    args.add(endTime);
                } else if (!CharUtils.isEmpty(startTime)) {
                    // 查询指定开始时间的记录
                    sql.append(" AND SinksTime >= ? AND SinkeTime <= ?");
                    args.add(startTime);
                    // getCurrentTime returns a date without a time of day, in yyyy-MM-dd form.
                    args.add(getCurrentTime());
                } else if (!CharUtils.isEmpty(endTime)) {
                    // 查询指定结束时间的记录
                    sql.append(" AND SinkeTime <= ?");
                    args.add(endTime);
                }

                SqlParam params = new SqlParam.Builder(ResultModel.class)
                        .selection(sql.toString(), args.toArray(new String[0])).build();
                count = dao.queryCount(params);
                results = dao.queryAll(params);
                Thread.sleep(500);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "displayPile Exception:" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            //刷新 resultAdapter
            if (aBoolean) {
                dataResult.clear();
                dataResult.addAll(results);
                resultAdapter.notifyDataSetChanged();
                // A filtered result always counts as page 1.
                currentPage = 1;
                allCount = count;
                setPilePageTip(generatePage());
            } else {
                dataResult.clear();
                currentPage = 1;
                allCount = count;
                resultAdapter.notifyDataSetChanged();
                setPilePageTip(generatePage());
                ToastUtil.showMsg(getString(R.string.result_query_no_data_found));
            }
            DialogUtils.dimissDialog(hud);
        }
    }


    /**
     * 结果上传
     */
    class UploadTask extends AsyncTask<ResultModel, Integer, Boolean> {

        private KProgressHUD hud;
        private ResultModel resultModel;
        private UploadCallback callback;
        /**
         * Action chosen in the result dialog: 1 uploads, 4 prints a label.
         */
        private int tag = 0;

        public UploadTask(KProgressHUD h, int type) {
            hud = h;
            tag = type;
            callback = new UploadCallback() {
                @Override
                public void success(Object o) {
                    if (hud != null) {
                        DialogUtils.dimissDialog(hud);
                    }
                    queryData4Page(1);
                }

                @Override
                public void failed(Object o) {
                    if (hud != null) {
                        DialogUtils.dimissDialog(hud);
                    }
                }
            };
        }

        @Override
        protected void onPreExecute() {
            // The HUD label is later updated with the remaining row count from onProgressUpdate.
            if (hud != null) {
                hud.show();
            }
        }

        @Override
        protected Boolean doInBackground(ResultModel... args) {
            try {

                // Only the first argument is used.
                resultModel = args[0];
                if (resultModel == null) {
                    return false;
                }

                // 查询数据
                PilingProcessDao processDao = new PilingProcessDaoImpl();
                // Process rows share the result's UUID and are ordered by Timetemp, so they are
                // sent in time order.
                SqlParam sql = new SqlParam.Builder(PilingProcessModel.class)
                        .selection("UUID = ?", new String[]{resultModel.getUUID()})
                        .orderBy("Timetemp").build();
                List<PilingProcessModel> piles = processDao.queryAll(sql);

                //打印标签
                if (tag == 4) {
                    // Only the print is started here; the task's return value does not depend on
                    // the printer.
                    setPrintData(resultModel.getUUID());
                }


                boolean allSent = true;
                if (tag == 1) {
                    for (int i = 0; i < piles.size(); i++) {
                        PilingProcessModel data = piles.get(i);

                        // A failed row is logged and skipped, so the remaining rows are still
                        // sent; the task then reports failure and the result is not sent.
                        try {
                            postProcess(data);
                            Thread.sleep(10);
                        } catch (Exception e) {
                            allSent = false;
                            Log.e(TAG, "doInBackground Exception:" + e.getMessage());
                        }
                        // Reports how many rows are still to send: with 5 rows the values are 4,
                        // 3, 2, 1, 0.
                        publishProgress(piles.size() - i - 1);
                    }
                }

                Thread.sleep(10);
                // false only if a row failed to send or an exception escaped; for tags other than
                // 1 this is true unless the process query threw.
                return allSent;
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (hud != null) {
                hud.updateLabel(getString(R.string.result_query_remaining_count, values[0]));
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // The result record is sent only after every process row was sent without error,
                // and only if the IoT component exists; postResult still checks for the IoT
                // server.
                if (tag == 1) {
                    // 上传成桩结果
                    if (iotComponent != null) {
                        postResult(resultModel, null);
                    } else {
                        ToastUtil.showMsg(getString(R.string.result_query_no_upload_node));
                    }
                }
                DialogUtils.dimissDialog(hud);
            } else {
                //上传失败
                ToastUtil.showMsg(getString(R.string.result_query_upload_failed));
                DialogUtils.dimissDialog(hud);
            }
        }
    }

    /**
     * Copies the result record into a ReqResultDataBean, turns timestamps into strings and
     * durations into whole seconds, and passes it to the IoT server. The callback argument is not
     * used.
     */
    private void postResult(ResultModel result, UploadCallback callback) {

        String machineid = result.getMachineId();
        String siteintervalid = result.getSiteIntervalId();
        String pileno = result.getPileNo() == null ? "" : result.getPileNo();
        int dpdimeter = result.getPileDiameter();
        String sinkstarttime = TimeConvert.getDateToString(result.getSinksTime());
        String sinkendtime = TimeConvert.getDateToString(result.getSinkeTime());
        String liftstarttime = TimeConvert.getDateToString(result.getLiftsTime());
        String liftendtime = TimeConvert.getDateToString(result.getLifteTime());

        // Divides by 1000 and rounds to the nearest whole number: 12400 becomes 12, 12500 becomes
        // 13.
        long sinktotaltime = Math.round(result.getSinkaTime() / 1000.0F);
        long lifttotaltime = Math.round(result.getLiftaTime() / 1000.0F);

        double piledepth = result.getPileDepth();
        int piledepthcount = result.getPileDepthCount();
        String uuid = result.getUUID() == null ? "" : result.getUUID();
        double verticality = result.getVerticality();
        double deviationX = result.getHoleDeviationX();
        double deviationY = result.getHoleDeviationY();


        float avgspeed = result.getAvliftspd();

        int row = result.getRow(); //已成  单根ROW
        int sequence = result.getSequence(); //已成  单根Seq
        float Holding = result.getHoldingI();
        double dplegth = result.getDpLength();

        // A local lookup that hides the field of the same name; a null server shows a toast and
        // nothing is sent.
        IotServer iotServer = (IotServer) CanBus.Instance().getSsm().get("SSM_IOT");
        if (iotServer == null) {
            ToastUtil.showMsg(getString(R.string.result_query_upload_not_open));
            return;
        }

        ReqResultDataBean DataBean = new ReqResultDataBean();
        DataBean.setUuid(uuid);
        DataBean.setPileareaId(siteintervalid);
        DataBean.setPileName(pileno);
        DataBean.setDesignLength(dplegth);
        DataBean.setPileDiameter(dpdimeter);
        DataBean.setSinksTime(sinkstarttime);
        DataBean.setSinkeTime(sinkendtime);
        DataBean.setSinkaTime(sinktotaltime);
        DataBean.setLiftsTime(liftstarttime);
        DataBean.setLifteTime(liftendtime);
        DataBean.setLiftaTime(lifttotaltime);
        // The sum of the two rounded values, not the rounded sum: 1500 and 1500 give 2 + 2 = 4
        // rather than 3.
        DataBean.setPileTime(Math.round(result.getSinkaTime() / 1000.0F) + Math.round(result.getLiftaTime() / 1000.0F));
        DataBean.setAvliftspeed(avgspeed);
        DataBean.setPileDepth(piledepth);
        DataBean.setProcessCount(piledepthcount);
        // Integer.parseInt throws NumberFormatException on a null or non-numeric machine id;
        // nothing here catches it, so it propagates out of onPostExecute.
        DataBean.setMachineId(Integer.parseInt(machineid));
        DataBean.setRow(row);
        DataBean.setSequence(sequence);
        DataBean.setOffsetX(deviationX);
        DataBean.setOffsetY(deviationY);

        // Each location must hold at least X, Y and H separated by "λ", for example
        // "10.5λ20.25λ3"; fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts
        // throw NumberFormatException.
        String[] currentstrs = result.getActualloc().split("λ");
        String[] designstrs = result.getDesignloc().split("λ");
        double currentX = Double.parseDouble(currentstrs[0]);
        double currentY = Double.parseDouble(currentstrs[1]);
        double currentH = Double.parseDouble(currentstrs[2]);

        DataBean.setCurrentX(currentX);
        DataBean.setCurrentY(currentY);
        DataBean.setCurrentH(currentH);


        double designX = Double.parseDouble(designstrs[0]);
        double designY = Double.parseDouble(designstrs[1]);
        double designH = Double.parseDouble(designstrs[2]);

        DataBean.setDesignX(designX);
        DataBean.setDesignY(designY);
        DataBean.setDesignH(designH);

        DataBean.setElectirc(Holding);
        DataBean.setVertical(verticality);
        // The three free fields of the result are always sent as empty strings.
        DataBean.setFreedom1("");
        DataBean.setFreedom2("");
        DataBean.setFreedom3("");

        iotServer.UploadPileResult(DataBean);

    }

    /**
     * 连接打印机并打印结果标签
     */
    private void setPrintData(final String resutUUID) {

        // The UUID is stored in a field, which the printer callback reads once the connection
        // succeeds.
        resutUUIDData = resutUUID;
        final PrinterUtil printer = new PrinterUtil(ResultQueryActivity.this);
        printer.connect(new PrinterUtil.Callback() {
            @Override
            public void onConnecting() {
                Log.i(TAG, "-1-");
            }

            @Override
            public void onCheckCommand() {

                Log.i(TAG, "-2-");
            }

            @Override
            public void onSuccess() {
                // Printing starts only after the connection reports success; the other callbacks
                // only log.
                printer.printer(resutUUIDData);
            }

            @Override
            public void onReceive(byte[] data) {

                Log.i(TAG, "-4-");
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "-5-");
            }

            @Override
            public void onDisconnect() {
                Log.i(TAG, "-6-");
            }
        });
    }

    //标签下载打印
    private void setDowLoadPrintData(final ResultModel result) {
        // Same connection pattern as setPrintData, but on success the whole record goes to
        // DownLoadprinter instead of just a UUID.
        final PrinterUtil printer = new PrinterUtil(this);
        printer.connect(new PrinterUtil.Callback() {
            @Override
            public void onConnecting() {

                Log.i(TAG, "--");
            }

            @Override
            public void onCheckCommand() {
                Log.i(TAG, "--");
            }

            @Override
            public void onSuccess() {
                printer.DownLoadprinter(result);
            }

            @Override
            public void onReceive(byte[] data) {

                Log.i(TAG, "--");
            }

            @Override
            public void onFailure() {

                Log.i(TAG, "--");
            }

            @Override
            public void onDisconnect() {

                Log.i(TAG, "--");
            }
        });
    }

    /**
     * 获取现在时间
     *
     * @return返回时间类型 yyyy-MM-dd
     */
    public static String getCurrentTime() {
        // 获取当前时间
        Date nowTime = new Date();
        // 设置日期显示格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(nowTime);
    }

    // 上传压桩过程数据
    private void postProcess(PilingProcessModel model) {
        try {
            // Converts the row's Timetemp to the string form the upload bean carries.
            String timestamp = TimeConvert.getTimeToString(model.getTimetemp());

            ReqPilingDataBean pilingDataBean = new ReqPilingDataBean();
            pilingDataBean.setCurrentX(model.getCurrentX());
            pilingDataBean.setCurrentY(model.getCurrentY());
            pilingDataBean.setCurrentH(model.getCurrentH());
            pilingDataBean.setDepth(model.getOffsetZ());
            pilingDataBean.setIsUp(model.getIsUp());
            pilingDataBean.setSpeed(model.getDrillingSpeed());
            pilingDataBean.setPileName(model.getPileName());
            pilingDataBean.setUuid(model.getUUID());
            pilingDataBean.setElectric(model.getElectric());
            pilingDataBean.setTimeStamp(timestamp);
            pilingDataBean.setPerfusionV(model.getPerfusionV());
            pilingDataBean.setVertical(model.getVerticality());
            pilingDataBean.setOffsetX(model.getOffsetX());
            pilingDataBean.setOffsetY(model.getOffsetY());
            // The zone id comes from the logged-in operator, not from the row or the selected
            // zone, so rows are tagged with the login zone whichever zone is shown.
            pilingDataBean.setPileareaId(SysOperator.getSiteIntervalId());
            pilingDataBean.setOrderNumber(model.getOrderNumber());
            // The machine id from the operator is sent as a string in a free field.
            pilingDataBean.setFreedom2(SysOperator.getMachineId() + "");

            // This uses the field set in initData. If that is null, the call throws; the catch
            // below logs it and hands it on to the upload task, like any other failure of this row.
            iotServer.uploadPiling(pilingDataBean);
        } catch (Exception e) {

            Log.e(TAG, "postElectric Exception:" + e.getMessage());
            // Rethrowing lets UploadTask count this row as failed, which blocks sending the result
            // record.
            throw e;
        }
    }

}
