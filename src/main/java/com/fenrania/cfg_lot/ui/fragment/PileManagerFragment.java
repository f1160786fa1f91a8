/*
 * Lets the user load the pile points of the current piling zone into a paged list and write them
 * into the local database. Piles come either from the server through the upload service or from
 * the first sheet of a .xls file. GetData looks up the zone row for the stored site-interval id
 * and, when it finds one, starts a download. The HTTP callback converts the response rows and
 * posts them to the UI handler, which refills pilesData. The same list is shared by the adapter,
 * the Excel reader and SaveDataTask, while currentZoneModel gates import, download and save.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bean.RespLotPileBean;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.baseframework.bus.strategy.IDataSource;
import com.tj.cn.baseframework.bus.track.TrackComponent;
import com.tj.cn.baseframework.bus.track.TrackNode;
import com.tj.cn.baseframework.dao.PilePointDao;
import com.tj.cn.baseframework.dao.PilingZoneDao;
import com.tj.cn.baseframework.dao.impl.PilePointDaoImpl;
import com.tj.cn.baseframework.dao.impl.PilingZoneDaoImpl;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.callback.ItemClickCallback;
import com.tj.cn.commonutils.utils.CharUtils;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.Tools;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.dbhelper.callback.QueryCallback;
import com.tj.cn.commonutils.utils.fileHelper.LogToFile;
import com.tj.cn.commonutils.utils.geo.CutToRid;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.activity.ProjectManagerActivity;
import com.fenrania.cfg_lot.ui.adapter.FileImportAdapter;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Setting page hosted by ProjectManagerActivity. onAttach casts the context to that activity, so
 * attaching this fragment to any other activity type throws ClassCastException.
 */
public class PileManagerFragment extends BaseSettingFragment implements View.OnClickListener {
    private static final String TAG = "PileManagerFragment";
    /**
     * Request code for the picker started by openFile. onActivityResult reads the chosen file only
     * for this code.
     */
    private static final int REQUESTCODE = 1;//导入桩点打开文件标识
    /**
     * A successful result carrying this code only shows a save-success toast.
     */
    private static final int REQUESTCODE_GENERATE = 2;//生成桩点表格标识

    private ProjectManagerActivity mActivity;
    private View view;//视图
    private TextView pilePointNum;//桩总数
    private TextView pilePointName;//桩区名称
    private ImageView ivLeftPoint;//翻到上一页
    private ImageView ivLightPoint;//翻到下一页
    private TextView pointPileListTip;//桩数据显示描述
    private TextView tvFilePath;//文件路径
    private ImageView btnOpenFile;//打开文件
    private ImageView btnDownloadFile;//下载文件
    private Button btnSaveData;//保存数据
    private ListView lvPiles;//列表
    /**
     * Handed to FileImportAdapter by reference, so it is always cleared and refilled in place,
     * never reassigned. Each change must be followed by notifyDataSetChanged and a refresh of the
     * count and tip. SaveDataTask iterates it in the background.
     */
    private ArrayList<PilePointModel> pilesData = new ArrayList<>();//数据
    private FileImportAdapter fileImportAdapter;
    /**
     * Zone row for the stored site-interval id, set by GetData. Null means no local zone was
     * found, which blocks open, download and save. Its design number caps an import, and its pile
     * diameter is copied onto every saved pile.
     */
    private PilingZoneModel currentZoneModel;//当前桩区
    private Gson gson;
    private Handler handler;
    /**
     * Adapter callbacks. onTip rebuilds the page tip. onClick looks the pile up in pilesData by
     * the reported position and opens the activity's drawer for it. Long clicks do nothing.
     */
    private ItemClickCallback callback = new ItemClickCallback() {
        @Override
        public void onTip(int position) {
            //分页更新数据
            setPileListTip(generatePage());
        }

        @Override
        public void onClick(View view, int position) {
            PilePointModel pilePointModel = pilesData.get(position);
            mActivity.openDrawer(pilePointModel);
        }

        @Override
        public void onLongClick(View view, int position) {
        }
    };//item点击监听

    private UploadServer uploadServer;//上传服务
    /**
     * Both values are passed unchanged to Pilesite. pageNum is never changed in this class, so
     * every download request passes page 0 with a size of 5000.
     */
    private int pageNum = 0;//下载序号
    private int pageSize = 5000;//每页数量
    private KProgressHUD dialog;//等待对话框
    /**
     * Response handler for Pilesite. It first hides the download HUD, then parses the JSON into
     * RespLotPileBean. A null bean or a code other than 200 toasts and throws into the outer
     * catch, which only logs, so the list is left unchanged.
     */
    private HttpCallback callBack = new HttpCallback() {
        @Override
        public void onSuccess(String data) {
            if (dialog != null && dialog.isShowing()) {
                DialogUtils.dimissDialog(dialog);
            }
            try {
                if (gson == null) {
                    gson = new Gson();
                }
                RespLotPileBean bean = gson.fromJson(data, RespLotPileBean.class);
                if (bean == null) {
                    ToastUtil.showMsg(R.string.toast_no_content);
                    throw new Exception("response is null");
                }
                if (bean.getCode() != 200) {
                    ToastUtil.showMsg(R.string.toast_request_failed);
                    throw new Exception("resulCode is null");
                }
                // A total of zero or less posts nothing, so the piles shown before the download
                // stay on screen.
                if (bean.getTotal() > 0) {
                    List<PilePointModel> downloadPiles = new ArrayList<>();
                    // Each row is converted on its own: a row whose text fails to parse is logged
                    // and dropped while the other rows are kept. Examples are a non-numeric row or
                    // sequence number, or a mile value that is still not a number.
                    for (int i = 0; i < bean.getRows().size(); i++) {
                        try {
                            PilePointModel pilePointModel = new PilePointModel();
                            pilePointModel.setPilingZoneName(bean.getRows().get(i).getWorkzoneName());
                            pilePointModel.setSiteId(String.valueOf(bean.getRows().get(i).getWorksiteId()));
                            pilePointModel.setAreaId(String.valueOf(bean.getRows().get(i).getWorkzoneId()));
                            pilePointModel.setDesignX(bean.getRows().get(i).getDesignX());
                            pilePointModel.setDesignY(bean.getRows().get(i).getDesignY());
                            pilePointModel.setPileName(bean.getRows().get(i).getPileName());
                            // The design length is parsed from its string form and stored as both
                            // DpLength and DesignLength.
                            pilePointModel.setDpLength(Float.valueOf(String.valueOf(bean.getRows().get(i).getDesignLength())));
                            pilePointModel.setDesignLength(Float.valueOf(String.valueOf(bean.getRows().get(i).getDesignLength())));
                            pilePointModel.setUUID(bean.getRows().get(i).getUuid());
                            pilePointModel.setRow(Integer.parseInt(bean.getRows().get(i).getRowNo()));
                            pilePointModel.setSequence(Integer.parseInt(bean.getRows().get(i).getSequenceNo()));
                            // The '+' is stripped before parsing, so a mile value of "12+345.6"
                            // becomes the text "12345.6" and the float 12345.6.
                            String mile = bean.getRows().get(i).getMileValue().replace("+", "");
                            pilePointModel.setMileValue(Float.parseFloat(mile));
                            pilePointModel.setTopHeight(Float.valueOf(String.valueOf(bean.getRows().get(i).getDesignTopElevation())));
                            // Rid is built from X (north) first, then Y (east); the same order is
                            // used for imported piles.
                            pilePointModel.setRid(CutToRid.combine2Rid(pilePointModel.getDesignX(), pilePointModel.getDesignY()));
                            downloadPiles.add(pilePointModel);
                        } catch (Exception ex) {
                            Log.e(TAG, "HttpCallback Success Exception:" + ex.getMessage());
                        }
                    }
                    // The list swap and refresh are posted to the handler made in onCreateView. A
                    // no-argument Handler uses the looper of the thread that creates it, so they
                    // run on that thread whichever thread calls back.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = downloadPiles;
                    handler.sendMessage(msg);
                } else {
                    ToastUtil.showMsg(R.string.toast_no_pile_found);
                }
            } catch (Exception ex) {
                LogToFile.e(TAG, "HttpCallback Success Exception:" + ex.getMessage());
            }
        }

        @Override
        public void onError(String errorMsg) {
            if (dialog != null && dialog.isShowing()) {
                DialogUtils.dimissDialog(dialog);
            }
            if (CharUtils.isEmpty(errorMsg)) {
                ToastUtil.showMsg(R.string.unknown_error);
            } else if (errorMsg.contains("SocketTimeoutException")) {
                ToastUtil.showMsg(R.string.request_timeout_retry);
            } else {
                ToastUtil.showMsg(R.string.request_failed_retry);
            }
            LogToFile.e(TAG, "onError:" + errorMsg);
        }
    };

    @Override
    public String getSummary() {
        return _strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.menu_pile_info);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mActivity == null) {
            this.mActivity = (ProjectManagerActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_file_import, container, false);
        initView(view);
        UIHandler();

        String randomCode = SysOperator.getRandomCode();
        if (!CharUtils.isEmpty(randomCode)) {
            initData();
        }

        // 记录首次加载的桩区ID
        Log.i(TAG, "首次进入加载桩区");
        // Recording the id here makes the onResume that follows creation see no change, so the
        // zone is not loaded twice. If the id is empty, though, that onResume takes the no-history
        // branch.
        lastSiteIntervalId = SysOperator.getSiteIntervalId();

        return view;
    }

    /**
     * Starts GetData for the stored id. With no id it only clears currentZoneModel and leaves
     * pilesData as it is.
     */
    private void initData() {
        String siteIntervalId = SysOperator.getSiteIntervalId();
        if (!CharUtils.isEmpty(siteIntervalId)) {
            GetData task = new GetData();
            task.execute(siteIntervalId);
        } else {
            currentZoneModel = null;
        }
    }

    /**
     * Finds the views and routes all five clicks to onClick. The upload service is fetched from
     * the bus registry under "SSM_UPLOAD" only while the field is null; it may stay null, which
     * downloadFile checks. The adapter wraps pilesData itself.
     */
    private void initView(View view) {
        pilePointNum = (TextView) view.findViewById(R.id.pile_point_num);
        pilePointName = (TextView) view.findViewById(R.id.pile_point_name);
        pilePointName.setText(SysOperator.getSectName());
        pilePointName.setSelected(true);
        ivLeftPoint = (ImageView) view.findViewById(R.id.iv_left_point);
        ivLightPoint = (ImageView) view.findViewById(R.id.iv_right_point);
        pointPileListTip = (TextView) view.findViewById(R.id.point_pile_list_tip);
        tvFilePath = (TextView) view.findViewById(R.id.tv_filepath_fileimport);
        btnOpenFile = (ImageView) view.findViewById(R.id.btn_openfile_fileimport);
        btnDownloadFile = (ImageView) view.findViewById(R.id.btn_download_fileimport);
        btnSaveData = (Button) view.findViewById(R.id.btn_savedata_fileimport);
        lvPiles = (ListView) view.findViewById(R.id.lv_piles_fileimport);
        btnOpenFile.setOnClickListener(this);
        btnDownloadFile.setOnClickListener(this);
        btnSaveData.setOnClickListener(this);
        ivLightPoint.setOnClickListener(this);
        ivLeftPoint.setOnClickListener(this);
        if (uploadServer == null) {
            uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        }
        fileImportAdapter = new FileImportAdapter(getActivity(), pilesData);
        fileImportAdapter.setCallback(callback);
        lvPiles.setAdapter(fileImportAdapter);//适配数据

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_GENERATE:
                    ToastUtil.showMsg(R.string.toast_save_successful);
                    break;
                // The Uri path is only a fallback name. When the provider returns a non-empty
                // display name, that name replaces it, because the extension check in updatePiles
                // decides whether the file is read.
                case REQUESTCODE: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        ToastUtil.showMsg(R.string.toast_read_file_complete);
                        // 如果是Excel文件,则读取文件
                        String path = uri.getPath().trim();
                        // A content:// path is no file path: the name to check comes from the
                        // provider, and the file is read through the ContentResolver.
                        try (Cursor cursor = mActivity.getContentResolver().query(uri,
                                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst() && !CharUtils.isEmpty(cursor.getString(0))) {
                                path = cursor.getString(0);
                            }
                        }
                        LogToFile.d(TAG, "文件路径:" + path);
                        // path serves only for the extension check and the label, while the bytes
                        // are read from uri.
                        updatePiles(uri, path);//更新数据
                    } else {
                        tvFilePath.setText("");
                        ToastUtil.showMsg(R.string.toast_file_pathError);
                    }
                }
                default:
                    break;
            }
        } else {
            ToastUtil.showMsg(R.string.toast_request_fail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_openfile_fileimport://打开文件
                if (currentZoneModel == null) {
                    ToastUtil.showMsg(R.string.toast_download_zone_first);
                } else {
                    openFile();
                }
                break;
            // The three id checks only toast. Whenever a zone is loaded the download still starts,
            // so several toasts and the download HUD may appear together.
            case R.id.btn_download_fileimport://下载文件
                String BidId = SysOperator.getBidId();//标段ID
                String AreaId = SysOperator.getAreaId();//标段小区ID
                String SiteId = SysOperator.getSiteId();//工项ID
                if (CharUtils.isEmpty(BidId)) {
                    ToastUtil.showMsg(R.string.toast_download_bid_first);
                }
                if (CharUtils.isEmpty(AreaId)) {
                    ToastUtil.showMsg(R.string.toast_download_area_first);
                }
                if (CharUtils.isEmpty(SiteId)) {
                    ToastUtil.showMsg(R.string.toast_download_site_first);
                }
                if (currentZoneModel == null) {
                    ToastUtil.showMsg(R.string.toast_download_zone_first);
                } else {
                    // The zone's own site-interval id is sent as the pile-area argument.
                    downloadFile(BidId, AreaId, SiteId, currentZoneModel.getSiteIntervalId());
                }
                break;
            // Saving requires a stored random code, a stored site-interval id and a loaded zone,
            // checked in that order. The stored id, not the zone's, is the one written onto every
            // saved pile.
            case R.id.btn_savedata_fileimport:
                try {
                    String randomcode = SysOperator.getRandomCode();
                    if (CharUtils.isEmpty(randomcode)) {
                        Toast.makeText(getActivity(), R.string.please_login, Toast.LENGTH_SHORT).show();
                    } else {
                        String siteIntervalId = SysOperator.getSiteIntervalId();//项目ID
                        if (CharUtils.isEmpty(siteIntervalId)) {
                            ToastUtil.showMsg(R.string.toast_pile_info_not_download);
                        } else if (currentZoneModel == null) {
                            ToastUtil.showMsg(R.string.toast_download_zone_first);
                        } else {
                            //展示等待对话框
                            KProgressHUD hud = new KProgressHUD(mActivity);
                            hud.setLabel(getString(R.string.saving_data));
                            SaveDataTask task = new SaveDataTask(hud);
                            task.execute(siteIntervalId);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick:" + e.getMessage());
                }
                break;
            // Page turns are handled inside the adapter, which owns the current page.
            case R.id.iv_left_point:
                if (fileImportAdapter != null) {
                    fileImportAdapter.previousPage();
                }
                break;
            case R.id.iv_right_point:
                if (fileImportAdapter != null) {
                    fileImportAdapter.nextPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the handler that swaps in downloaded piles. Only what == 0 is handled, and its obj
     * must be a List<PilePointModel>. The list is refilled in place because the adapter holds the
     * same object, and the count and tip are refreshed after the adapter is notified.
     */
    private void UIHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    pilesData.clear();
                    pilesData.addAll((List<PilePointModel>) msg.obj);
                    fileImportAdapter.notifyDataSetChanged();
                    pilePointNum.setText(String.valueOf(fileImportAdapter.getTotalList()));
                    setPileListTip(generatePage());
                }
            }
        };
    }

    /**
     * 下载文件
     *
     * @param bidId       标段ID
     * @param workzoneId  标段小区ID
     * @param worksiteId  标段工项ID
     * @param pileareaId  桩区ID
     */
    private void downloadFile(String bidId, String workzoneId, String worksiteId, String pileareaId) {
        if (dialog == null) {
            dialog = new KProgressHUD(mActivity);
            dialog.setLabel(getString(R.string.toast_downloading));
        }

        if (uploadServer != null) {
            DialogUtils.showDialog(dialog);
            uploadServer.Pilesite(bidId, workzoneId, worksiteId, pileareaId, pageNum, pageSize, callBack);
        } else {
            ToastUtil.showMsg(BaseApp.activity.getApplication()
                    .getResources().getString(R.string.toast_upload));
        }
    }

    /**
     * 打开Excel文件
     */
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUESTCODE);
    }

    /**
     * 更新数据
     *
     * @param uri  选择器返回的文件
     * @param path 文件路径或文件名
     */
    private void updatePiles(Uri uri, String path) {
        if (path != null) {
            try {
                if (path.endsWith(".xls")) {
                    //导入操作
                    readExcelXls(uri, path);
                } else if (path.endsWith(".xlsx")) {
                    ToastUtil.showMsg(R.string.toast_excel_formatUnsupport);
                } else {
                    ToastUtil.showMsg(R.string.toast_excel_formatError);
                }
            } catch (Exception e) {
                ToastUtil.showMsg(R.string.toast_excel_cannotOpen);
            }
        } else {
            ToastUtil.showMsg(R.string.toast_file_pathEmpty);
        }
    }


    /**
     * Reads the first sheet with jxl, starting at row 1 so that header row 0 is skipped, into a
     * temporary list. The list is copied into pilesData only when no row failed and the count fits
     * the zone. pilesData is cleared first, so a refused or failed import leaves an empty list
     * rather than the old data.
     */
    private void readExcelXls(Uri uri, String path) {
        InputStream is = null;
        Workbook rwb = null;
        try {
            pilesData.clear();
            is = mActivity.getContentResolver().openInputStream(uri);
            rwb = Workbook.getWorkbook(is);
            Sheet[] sheet = rwb.getSheets();
            if (sheet.length > 0) {
                Sheet sh = sheet[0];
                // 获取行列数
                int rows = sh.getRows();
                int colums = sh.getColumns();

                List<PilePointModel> pilesTemp = new ArrayList<>();
                boolean isError = false;//格式是否错误
                boolean isUnRange = false;//里程是否不匹配
                boolean isNoFix = false;//桩长是否有误
                // A row counts as blank when every one of its colums cells has empty contents.
                // Blank rows, such as trailing rows that only carry formatting, are skipped.
                for (int i = 1; i < rows; i++) {
                    int count = 0;
                    for (int j = 0; j < colums; j++) {
                        try {
                            String value = sh.getCell(j, i).getContents();
                            if (value.equals("")) {
                                count++;
                            }
                        } catch (Exception ex) {
                            LogToFile.e(TAG, "readExcelXls:" + ex.getMessage() + "第" + i + "个");
                            isError = true;
                            break;
                        }
                    }
                    // 整行为空则跳过
                    if (count == colums) {
                        continue;
                    }

                    // A failed cell read stops the whole sheet, and every row parsed before it is
                    // discarded by the isError branch below.
                    if (isError) break;

                    try {
                        PilePointModel pilePointModel = new PilePointModel();
                        // The columns are fixed: 0 row, 1 sequence, 2 pile name, 3 mile, 4 X, 5 Y,
                        // 6 design H, 7 top height, 8 CooileTop, 9 DpLength, 10 CpLength, 11
                        // design length. Unlike the download path, one unparsable or missing cell
                        // aborts the entire import, not just that row.
                        pilePointModel.setRow(Integer.parseInt(sh.getCell(0, i).getContents()));
                        pilePointModel.setSequence(Integer.parseInt(sh.getCell(1, i).getContents()));
                        pilePointModel.setPileName(sh.getCell(2, i).getContents().trim());
                        pilePointModel.setMileValue(Double.parseDouble(sh.getCell(3, i).getContents()));
                        pilePointModel.setDesignX(Double.parseDouble(sh.getCell(4, i).getContents()));
                        pilePointModel.setDesignY(Double.parseDouble(sh.getCell(5, i).getContents()));
                        pilePointModel.setDesignH(Float.parseFloat(sh.getCell(6, i).getContents()));
                        pilePointModel.setTopHeight(Float.parseFloat(sh.getCell(7, i).getContents()));
                        pilePointModel.setCooileTop(Float.parseFloat(sh.getCell(8, i).getContents()));
                        pilePointModel.setDpLength(Float.parseFloat(sh.getCell(9, i).getContents()));
                        pilePointModel.setCpLength(Float.parseFloat(sh.getCell(10, i).getContents()));
                        pilePointModel.setDesignLength(Float.parseFloat(sh.getCell(11, i).getContents()));

                        // Imported piles get their UUID from Tools.generateUUID, while downloaded
                        // ones keep the server's UUID. SaveDataTask uses this UUID to find an
                        // already stored record.
                        pilePointModel.setUUID(Tools.generateUUID());
                        pilePointModel.setRid(CutToRid.combine2Rid(
                                pilePointModel.getDesignX(),
                                pilePointModel.getDesignY()));

                        pilesTemp.add(pilePointModel);
                    } catch (Exception e) {
                        LogToFile.e(TAG, "readExcelXls:" + e.getMessage() + "第" + i + "个");
                        isError = true;
                        break;
                    }
                }
                if (isError) {
                    ToastUtil.showMsg(R.string.toast_excel_format_invalid);
                    tvFilePath.setText("");
                } else {
                    // Example: with a design number of 100, a sheet with 101 non-blank data rows
                    // is refused and the list stays empty. A sheet with exactly 100 rows is
                    // accepted.
                    if (pilesTemp.size() > currentZoneModel.getDesignNum()) {
                        ToastUtil.showMsg(R.string.toast_pile_count_exceed);
                        tvFilePath.setText("");
                    } else if (isUnRange) {
                        ToastUtil.showMsg(R.string.toast_mile_not_match);
                        tvFilePath.setText("");
                    } else if (isNoFix) {
                        ToastUtil.showMsg(R.string.toast_pile_length_error);
                        tvFilePath.setText("");
                    } else {
                        ToastUtil.showMsg(R.string.import_success);
                        pilesData.addAll(pilesTemp);
                        tvFilePath.setText(path);
                    }
                }
                // The refresh runs on every outcome, so the cleared list and its zero count are
                // shown even when the import is refused.
                fileImportAdapter.notifyDataSetChanged();
                pilePointNum.setText(String.valueOf(fileImportAdapter.getTotalList()));
                setPileListTip(generatePage());
            } else {
                ToastUtil.showMsg(R.string.toast_excel_readError);
                tvFilePath.setText("");
            }
        } catch (Exception e) {
            LogToFile.e(TAG, "readExcelXls:" + e.getMessage());
            ToastUtil.showMsg(R.string.toast_excel_cannotOpen);
            tvFilePath.setText("");
            // pilesData was cleared above
            fileImportAdapter.notifyDataSetChanged();
            pilePointNum.setText(String.valueOf(fileImportAdapter.getTotalList()));
            setPileListTip(generatePage());
        } finally {
            // The workbook is closed before the stream it was read from, and each close happens
            // even after an exception.
            if (rwb != null) {
                rwb.close();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogToFile.e(TAG, "Excel IOException:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Every run of digits matched by \d+ gets the tip colour and the other text stays plain. For a
     * text "12 of 3", spans cover "12" and "3".
     */
    private void setPileListTip(String text) {
        SpannableString spannableString = new SpannableString(text);
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tip_color)),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pointPileListTip.setText(spannableString);
    }

    /**
     * Fills the tip resource with the adapter's total count, current page and page count, so it
     * must run after the adapter has been notified of the latest data.
     */
    private String generatePage() {
        return getString(R.string.file_import_pile_list_tip,
                fileImportAdapter.getTotalList(),
                fileImportAdapter.getCurrentPage(),
                fileImportAdapter.getTotalPage());
    }

    /**
     * 异步任务，查询数据
     */
    private class GetData extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Runs off the main thread. currentZoneModel is cleared first and assigned only
                // when a row is found, so an id with no local zone leaves no zone current.
                currentZoneModel = null;
                String siteIntervalId = strings[0];
                PilingZoneDao pilingZoneDao = new PilingZoneDaoImpl();
                SqlParam pilingZoneSql = new SqlParam.Builder(PilingZoneModel.class)
                        .selection("SiteIntervalId = ?", new String[]{siteIntervalId})
                        .build();
                pilingZoneDao.query(pilingZoneSql, new QueryCallback() {
                    @Override
                    protected void queryReal(Cursor cursor) {
                        currentZoneModel = new PilingZoneModel();
                        currentZoneModel.fromDdCursor(cursor);
                    }

                    @Override
                    protected void queryEmptyReal(String info) {
                    }
                });
                // The flag is true when no zone was found and false on an exception. onPostExecute
                // ignores it and tests currentZoneModel instead.
                return currentZoneModel == null;
            } catch (Exception e) {
                Log.e(TAG, "GetData:" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String BidId = SysOperator.getBidId();//标段ID
            String AreaId = SysOperator.getAreaId();//标段小区ID
            String SiteId = SysOperator.getSiteId();//工项ID
            if (CharUtils.isEmpty(BidId)) {
                ToastUtil.showMsg(R.string.toast_download_bid_first);
            }
            if (CharUtils.isEmpty(AreaId)) {
                ToastUtil.showMsg(R.string.toast_download_area_first);
            }
            if (CharUtils.isEmpty(SiteId)) {
                ToastUtil.showMsg(R.string.toast_download_site_first);
            }
            if (currentZoneModel == null) {
                ToastUtil.showMsg(R.string.toast_download_zone_first);
            } else {
                SysOperator.setSectName(currentZoneModel.getPilingZoneName());
                // The null check lets a task that finishes while the view is missing still store
                // the zone name and start the download.
                if (pilePointName != null) {
                    pilePointName.setText(currentZoneModel.getPilingZoneName());
                    pilePointName.setSelected(true);
                }

                downloadFile(BidId, AreaId, SiteId, currentZoneModel.getSiteIntervalId());
            }
        }
    }

    /**
     * 异步任务，数据保存
     */
    private class SaveDataTask extends AsyncTask<String, Integer, String> {
        private KProgressHUD hud;//等待对话框

        public SaveDataTask(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected String doInBackground(String... strings) {
            String siteIntervalId = strings[0];

            try {
                // The zone's diameter and the given site-interval id are stamped on every pile
                // before it is written. currentZoneModel is non-null here because onClick checks
                // it before starting the task.
                int diameter = currentZoneModel.getPileDiameter();
                for (int i = 0; i < pilesData.size(); i++) {
                    final PilePointModel pointModel = pilesData.get(i);
                    pointModel.setSiteIntervalId(siteIntervalId);
                    pointModel.setPileDiameter(diameter);

                    PilePointDao dao = new PilePointDaoImpl();

                    // 查询数据库中是否存在相同的记录
                    // 查询条件: 根据PilePoint的唯一标识(UUID)和SiteIntervalId
                    SqlParam sqlParam = new SqlParam.Builder(PilePointModel.class)
                            .selection("UUID = ? AND SiteIntervalId = ?",
                                    new String[]{pointModel.getUUID(), pointModel.getSiteIntervalId()})
                            .build();

                    // 执行查询操作
                    dao.query(sqlParam, new QueryCallback() {
                        @Override
                        protected void queryReal(Cursor cursor) {
                            //数据库中，桩记录的查询结果
                            PilePointModel model = new PilePointModel();
                            model.fromDdCursor(cursor);
                            //记录存在时保留已有的施工信息
                            pointModel.setUUID(model.getUUID());
                            pointModel.setOldUUID(model.getOldUUID());
                            pointModel.setIsFirst(model.getIsFirst());
                            pointModel.setIsFinish(model.getIsFinish());
                            pointModel.setInfactX(model.getInfactX());
                            pointModel.setInfactY(model.getInfactY());
                            pointModel.setInfactH(model.getInfactH());
                        }
                        @Override
                        protected void queryEmptyReal(String info) {
                        }
                    });

                    // Together with the lookup above, the REPLACE strategy acts as an upsert: a
                    // new pile is added, and a stored one is rewritten with its kept fields.
                    dao.insert(sqlParam, Strategy.REPLACE, new InsertCallback() {
                        @Override
                        public ContentValues insertReal(int position) {
                            return pointModel.getContentValues();
                        }
                    });
                }

                // There is a one-second pause after the last write before onPostExecute runs. An
                // interrupt skips the pause and the id is still returned.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "SaveDataTask:" + e.getMessage());
            }

            return siteIntervalId;
        }

        // 当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
        @Override
        protected void onPostExecute(String siteIntervalId) {
            TrackNode trackNode = CanBus.Instance().getTrack();
            TrackComponent component = trackNode.getComponent();
            if (component != null) {
                IDataSource dataSource = component.getDataSource();
                if (dataSource != null) {
                    //重新加载一次数据，以刷新所有图层
                    dataSource.asynLoadData(siteIntervalId);
                }
            }
            ToastUtil.showMsg(R.string.import_success);
            //关闭等待对话框
            DialogUtils.dimissDialog(hud);
        }
    }

    // 记录上一次加载的桩区ID
    private String lastSiteIntervalId = null;

    /**
     * 检查桩区是否有变化，如果有变化则重新加载数据
     */
    private void checkZoneChangedAndReload() {
        if (CharUtils.isEmpty(lastSiteIntervalId)) {
            // 无历史桩区，直接加载数据
            Log.i(TAG, "checkZoneChanged: 无历史桩区");
            String randomCode = SysOperator.getRandomCode();
            if (!CharUtils.isEmpty(randomCode)) {
                initData();
            }
        } else if (!lastSiteIntervalId.equals(SysOperator.getSiteIntervalId())) {
            // 桩区改变，重新加载数据
            Log.i(TAG, "桩区改变加载: " + lastSiteIntervalId + " → " + SysOperator.getSiteIntervalId());

            // 清空当前数据并刷新界面
            if (pilesData != null) {
                pilesData.clear();
                if (lvPiles != null && fileImportAdapter != null) {
                    fileImportAdapter.notifyDataSetChanged();
                    pilePointNum.setText(String.valueOf(fileImportAdapter.getTotalList()));
                    setPileListTip(generatePage());
                }
            }

            // 重新加载数据
            String randomCode = SysOperator.getRandomCode();
            if (!CharUtils.isEmpty(randomCode)) {
                initData();
            }

            // 更新记录的桩区ID
            lastSiteIntervalId = SysOperator.getSiteIntervalId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragment 从后台返回时，检查桩区是否有变化，如果有变化则重新加载数据
        checkZoneChangedAndReload();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (dialog != null && dialog.isShowing()) {
                DialogUtils.dimissDialog(dialog);
            }
        } else {
            // Fragment 被显示，检查桩区是否有变化，如果有变化则重新加载数据
            checkZoneChangedAndReload();
        }

        super.onHiddenChanged(hidden);
    }

}
