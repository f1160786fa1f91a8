/*
 * Lists the terminal's ConfigModel rows in a ListView and uploads them to a server. onCreateView
 * fetches the upload service from the CanBus registry under "SSM_UPLOAD", and initViews binds the
 * adapter to the shared configResult list and runs a first query. The query button starts a new
 * dailyConfig AsyncTask, which reads every ConfigModel row in the background and swaps them into
 * configResult on the UI thread. The upload button serializes configResult to JSON and sends it
 * with an NTP-based timestamp. The sysConfig task reads a properties file, writes each entry as a
 * row, reloads ConfigUtil's config and refreshes the list the same way.
 */
package com.fenrania.cfg_lot.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.config.ConfigUtil;
import com.tj.cn.baseframework.bus.sensor.base.ntp.NTP;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.baseframework.dao.ConfigDao;
import com.tj.cn.baseframework.dao.impl.ConfigDaoImpl;
import com.tj.cn.baseframework.po.ConfigModel;
import com.tj.cn.commonutils.AppEnvironment;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.tj.cn.commonutils.utils.dbhelper.SqlParam;
import com.tj.cn.commonutils.utils.dbhelper.Strategy;
import com.tj.cn.commonutils.utils.dbhelper.callback.InsertCallback;
import com.tj.cn.commonutils.utils.jsonHelper.GsonUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.ConfigAdapter;
import com.fenrania.cfg_lot.ui.fragment.settingfragment.BaseSettingFragment;
import com.fenrania.cfg_lot.ui.view.DialogUtils;
import com.fenrania.cfg_lot.ui.view.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 终端参数：ConfigModel
 */
public class ConfigFragment extends BaseSettingFragment implements View.OnClickListener {

    private static final String TAG = "ConfigFragment";
    private View view;
    private Activity mActivity;

    private ListView lvConfig;
    /**
     * The adapter holds this same list object, so it is refilled with clear and addAll rather than
     * replaced. A new list would leave the adapter showing the old one.
     */
    private List<ConfigModel> configResult = new ArrayList<>();
    private ConfigAdapter configAdapter;

    /**
     * Set in onCreateView, and used by sysDeviceConfig for the upload.
     */
    private UploadServer uploadServer;

    /**
     * Android recreates fragments through a public no-argument constructor, so it has to exist
     * even though it is empty.
     */
    public ConfigFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mActivity == null) {
            // This activity is the context for the adapter and progress HUDs, and the upload
            // callbacks use it to get back onto the UI thread.
            mActivity = (Activity) context;
        }
    }

    @Override
    public String getSummary() {
        // The summary is looked up on every call instead of in the constructor.
        return BaseApp.activity.getApplication().getResources().getString(R.string.menu_parameter_config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_config, container, false);
        //Service
        uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Any failure while binding is only logged, which can leave the list or buttons unset.
        try {
            lvConfig = (ListView) view.findViewById(R.id.lv_config_fragment);
            // The adapter must exist before dailyConfig runs, because that task's onPostExecute
            // calls notifyDataSetChanged on it.
            configAdapter = new ConfigAdapter(mActivity, configResult);
            lvConfig.setAdapter(configAdapter);
            //载入配置
            dailyConfig();
            //查询事件，加载配置信息
            Button btn_query = (Button) view.findViewById(R.id.btn_query_config_fragment);
            btn_query.setOnClickListener(this);
            //更新事件：将配置信息使用服务上传
            Button btn_updata = (Button) view.findViewById(R.id.btn_query_config_updata);
            btn_updata.setOnClickListener(this);
        } catch (Exception e) {
            Log.e(TAG, "initViews Exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query_config_fragment:
                dailyConfig();
                break;
            case R.id.btn_query_config_updata:
                //使用uploadServer
                sysDeviceConfig();
                break;
        }
    }

    private void sysDeviceConfig() {
        try {
            // Serializes whatever the list shows right now. Before the first query finishes, the
            // list is empty and Gson gives "[]".
            String deviceConfig = GsonUtil.build().toJson(configResult);
            // The timestamp uses NTP time rather than the device clock, formatted in the device's
            // default time zone, for example "2020-01-02 03:04:05".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long currentTimeMillis = NTP.currentTimeMillis();
            String timestamp = df.format(currentTimeMillis);
            uploadServer.syncDeviceConfig(SysOperator.getProjectId(), SysOperator.getTerminalId(), "0", timestamp, deviceConfig, new HttpCallback() {
                @Override
                public void onError(String errorMsg) {
                    // Toasts have to be shown on the UI thread, so the result is posted through
                    // the activity. It is skipped if no activity was ever attached.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> ToastUtil.showMsg(getString(R.string.toast_sync_fail) + errorMsg));
                    }
                }

                @Override
                public void onSuccess(String data) {
                    Log.i(TAG, "onSuccess: " + data);
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> ToastUtil.showMsg(getString(R.string.toast_sync_success)));
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "sysDeviceConfig Exception:" + ex.getMessage());
        }
    }

    /**
     * 后台获取SQLTE信息
     */
    private void dailyConfig() {
        try {
            // Each query gets its own HUD, which the task shows and later dismisses.
            KProgressHUD hud = new KProgressHUD(mActivity);
            hud.setLabel(getString(R.string.query_loading));
            // An AsyncTask instance can run only once, so each query creates a new one.
            new dailyConfig(hud).execute();
        } catch (Exception ex) {
            Log.e(TAG, "dailyConfig Exception:" + ex.getMessage());
        }
    }

    //获取终端参数
    class dailyConfig extends AsyncTask<String, Integer, Boolean> {

        private KProgressHUD hud;
        private List<ConfigModel> values;

        dailyConfig(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the query
            // starts.
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                //等待0.5秒,保证dialog显示
                Thread.sleep(500);
                //SQL1.获取所有配置信息
                ConfigDao configDao = new ConfigDaoImpl();
                // The builder gets only the table name and no selection, so the query returns
                // every row.
                SqlParam sqlParam = new SqlParam.Builder("ConfigModel").build();
                values = configDao.queryAll(sqlParam);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "dailyConfig Exception:" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The adapter's list is refilled here on the UI thread. An empty query result
                // leaves the rows already shown in place.
                if (values.size() != 0) {
                    configResult.clear();
                    configResult.addAll(values);
                }
                // The adapter is notified even when an empty result left the list unchanged.
                configAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showMsg(getString(R.string.toast_query_fail));
            }
            // The dialog is dismissed on both the success and failure paths.
            DialogUtils.dimissDialog(hud);
        }

    }


    //载入配置文件
    class sysConfig extends AsyncTask<String, Integer, Boolean> {

        private KProgressHUD hud;
        private String msg;
        /**
         * Starts as an empty list, so the size checks below still work when no entries are read.
         */
        private List<ConfigModel> values = new ArrayList<>();

        sysConfig(KProgressHUD hud) {
            this.hud = hud;
        }

        @Override
        protected void onPreExecute() {
            DialogUtils.showDialog(hud);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                //等待0.5秒,保证dialog显示
                Thread.sleep(500);
                // 配置文件
                String filePath = AppEnvironment.getConfigFilePath();
                Properties properties = new Properties();
                File file = new File(filePath);
                if (!file.exists()) {//没有文件，不需要save
                    ToastUtil.showMsg(getString(R.string.toast_file_not_exist));
                    return true;
                }
                // try-with-resources closes the stream once the properties are loaded, even if
                // loading throws.
                try (FileInputStream mFileInput = new FileInputStream(filePath)) {
                    properties.load(mFileInput);
                }

                Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<Object, Object> entry = it.next();
                    // Properties.load stores keys and values as Strings, so these casts hold for a
                    // loaded file.
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    System.out.println(key+":"+value);
                    ConfigModel cfgModel = new ConfigModel();
                    cfgModel.setName(key);
                    cfgModel.setValue(value);
                    // The time is read once per entry, so entries in one load can carry slightly
                    // different update times.
                    cfgModel.setUpdateTime(NTP.currentTimeMillis());
                    values.add(cfgModel);
                }
                //写入数据库
                if(values.size() > 0) {
                    for (ConfigModel model: values) {
                        ConfigDao dao = new ConfigDaoImpl();
                        SqlParam sqlParam = new SqlParam.Builder("ConfigModel")
                                .selection("Name = ?", new String[]{model.getName()}).build();
                        // Each entry is written on its own with Strategy.REPLACE, and its
                        // selection is matched on Name.
                        dao.insert(sqlParam, Strategy.REPLACE, new InsertCallback() {
                            @Override
                            public ContentValues insertReal(int position) {
                                // Returns the ContentValues of the model captured in this loop
                                // pass; the position argument is not used.
                                return model.getContentValues();
                            }
                        });
                    }
                    //内存
                    ConfigUtil.getInstance().config.load();
                    msg = getString(R.string.toast_load_complete);
                } else {
                    msg = getString(R.string.toast_load_fail_empty);
                }
                return true;
            } catch (Exception e) {
                Log.e(TAG, "sysConfig Exception:" + e.getMessage());
                // The exception message becomes the toast text shown in onPostExecute.
                msg = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The message is shown whether the task succeeded or failed, before the result is
            // checked.
            ToastUtil.showMsg(msg);
            if (result) {
                //界面显示：在界面线程换列表
                if (values.size() > 0) {
                    configResult.clear();
                    configResult.addAll(values);
                }
                configAdapter.notifyDataSetChanged();
            }
            DialogUtils.dimissDialog(hud);
        }

    }

}
