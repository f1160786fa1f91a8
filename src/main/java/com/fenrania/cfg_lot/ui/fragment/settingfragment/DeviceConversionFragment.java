/*
 * Uploads local files and loads shared files. Building the view scans the app's default directory,
 * skipping LOG folders, into a local list where every file is checked. The upload button sends the
 * checked files one at a time through the "SSM_UPLOAD" server, records each returned FileInfo, and
 * finally calls saveCode with all of them, showing the returned code in the left input. The load
 * button sends the right input's text to share and shows the returned file list in the remote
 * list. Network callbacks reach the views only through runOnUi.
 */
package com.fenrania.cfg_lot.ui.fragment.settingfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.socket.http.HttpCallback;
import com.tj.cn.baseframework.bus.sensor.expand.service.UploadServer;
import com.tj.cn.baseframework.po.FileInfo;
import com.tj.cn.commonutils.AppEnvironment;
import com.tj.cn.commonutils.utils.ToastUtil;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.entry.FileItem;
import com.fenrania.cfg_lot.ui.adapter.FileLocalAdapter;
import com.fenrania.cfg_lot.ui.adapter.FileRemoteAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceConversionFragment extends BaseSettingFragment {
    private static final String TAG = "DeviceConversionFragment";

    private Button btnUpload;
    private Button btnLoad;
    private RecyclerView recyclerLocal, recyclerRemote;
    private FileLocalAdapter localAdapter;
    private FileRemoteAdapter remoteAdapter;
    private List<FileItem> localFiles = new ArrayList<>();
    private List<FileItem> remoteFiles = new ArrayList<>();
    /**
     * Collects one FileInfo per successful upload during a run. It is cleared only when saveCode
     * returns code 200, so entries from a run whose save failed are sent again with the next run.
     */
    private List<FileInfo> fileInfos;
    private UploadServer uploadServer;

    private EditText etInputLeft, etInputRight;

    public DeviceConversionFragment() {
        super();
        this._strSummary = BaseApp.activity.getApplication().getResources().getString(R.string.device_conversion_setting);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_device_conversion
                , container, false);
        // Looked up each time the view is created. It may be null, and both buttons check for that
        // before using it.
        uploadServer = (UploadServer) CanBus.Instance().getSsm().get("SSM_UPLOAD");
        fileInfos = new ArrayList<>();
        etInputLeft = root.findViewById(R.id.etInputLeft);
        etInputRight = root.findViewById(R.id.etInputRight);
        btnUpload = root.findViewById(R.id.btnUpload);
        btnLoad = root.findViewById(R.id.btnLoad);
        recyclerLocal = root.findViewById(R.id.recyclerLocalFiles);
        recyclerRemote = root.findViewById(R.id.recyclerRemoteFiles);

        // Every file found starts out selected. The list is rebuilt each time the view is.
        List<File> allFiles = getAllFilesRecursive(AppEnvironment.getDefaultPath());
        localFiles.clear();

        for (File allFile : allFiles) {
            FileItem fileItem = new FileItem(allFile.getName(), allFile.getPath());
            fileItem.setSelected(true);
            localFiles.add(fileItem);
        }

        localAdapter = new FileLocalAdapter();
        localAdapter.setData(localFiles);

        remoteAdapter = new FileRemoteAdapter(getActivity());

        recyclerLocal.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerLocal.setAdapter(localAdapter);

        recyclerRemote.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerRemote.setAdapter(remoteAdapter);

        btnUpload.setOnClickListener(v -> {
            uploadSelectedFiles();
        });

        btnLoad.setOnClickListener(v -> {
            // With the upload link closed there is no server to ask.
            if (uploadServer == null) {
                ToastUtil.showMsg(R.string.setting_driver_not_connected);
                return;
            }
            // The right input's text goes to share unchanged; an empty string is not rejected
            // here.
            uploadServer.share(etInputRight.getText().toString(), new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    Log.i(TAG, "onSuccess: " + data);
                    // 使用 Gson 将 JSON 字符串转换为 List<FileItem>
                    Gson gson = new Gson();
                    // The response is parsed as a generic map, and its "data" member is serialised
                    // back to JSON and parsed again as a FileItem list. For example,
                    // {"code":200,"data":[{...}]} yields the list from "data"; a response without
                    // "data" yields JSON null and so a null list.
                    Map<String, Object> jsonMap = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    String dataJson = gson.toJson(jsonMap.get("data"));
                    // 使用 TypeToken 定义 List<FileItem> 类型
                    Type listType = new TypeToken<List<FileItem>>() {
                    }.getType();
                    // Replaces the list object rather than filling it. The adapter receives the
                    // new list on the UI thread.
                    remoteFiles = gson.fromJson(dataJson, listType);
                    runOnUi(() -> remoteAdapter.setData(remoteFiles));
                }

                @Override
                public void onError(String errorMsg) {
                    Log.i(TAG, "onSuccess: " + errorMsg);
                }
            });
        });

        return root;
    }

    /**
     * Callbacks reach the UI through this. Once the page has been left (no activity), the update
     * is dropped, and an upload chain stops there.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * 递归获取指定目录及其子目录中的所有文件（跳过 LOG 目录）
     *
     * @param folderPath 文件夹路径
     * @return 文件列表
     */
    public List<File> getAllFilesRecursive(String folderPath) {
        List<File> result = new ArrayList<>();
        File dir = new File(folderPath);

        // A path that does not exist, or is not a directory, gives an empty list. listFiles
        // returning null is skipped the same way.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Any directory named LOG, in any letter case and at any depth, is skipped
                        // with everything under it.
                        if("LOG".equalsIgnoreCase(file.getName())){
                            continue;
                        }
                        // Depth-first: files from a subfolder are placed where that folder appears
                        // in the listing, which follows listFiles order.
                        result.addAll(getAllFilesRecursive(file.getAbsolutePath()));
                    } else {
                        result.add(file);
                    }
                }
            }
        }
        return result;
    }

    private void uploadSelectedFiles() {
        List<FileItem> selectedFiles = new ArrayList<>();

        // Reads the selection flags straight from localFiles, which the local adapter was given
        // with setData.
        for (FileItem item : localFiles) {
            if (item.isSelected()) {
                selectedFiles.add(item);
            }
        }

        if (selectedFiles.isEmpty()) {
            Log.i(TAG, "没有选中文件");
            return;
        }
        // With the upload link closed there is no server to send to.
        if (uploadServer == null) {
            ToastUtil.showMsg(R.string.setting_driver_not_connected);
            return;
        }

        // 开始第一个文件上传
        uploadFileSequentially(selectedFiles, 0);
    }

    private void uploadFileSequentially(List<FileItem> files, int index) {
        // Reached after the last file's callback, whether that file succeeded or failed. With zero
        // FileInfos collected, saveCode is still called with the empty list.
        if (index >= files.size()) {
            Log.i(TAG, "所有文件上传完成，执行保存 Code 操作");
            uploadServer.saveCode(fileInfos, new HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    FileInfo fileInfo = FileInfo.parseJson(data);
                    // The list is cleared and the code shown only on 200; any other code leaves
                    // fileInfos as it is.
                    if (fileInfo.getCode() == 200) {
                        fileInfos.clear();
                        runOnUi(() -> etInputLeft.setText("" + fileInfo.getData().getCode()));
                    }
                    Log.i(TAG, "saveCode 成功: " + data);
                }

                @Override
                public void onError(String errorMsg) {
                    Log.e(TAG, "saveCode 失败: " + errorMsg);
                }
            });
            return;
        }

        FileItem item = files.get(index);
        // Marked PENDING and redrawn before the request, so the row shows progress while its file
        // is uploading.
        item.setStatus(FileItem.Status.PENDING);
        // Looked up once and reused by both callbacks to redraw the same row after the upload
        // finishes.
        int position = localFiles.indexOf(item);
        localAdapter.notifyItemChanged(position);

        File file = new File(item.getPath());
        List<File> fileList = new ArrayList<>();
        fileList.add(file);

        // Sends a single-file list with the project id as text plus the fixed arguments "1" and
        // "day". The next file starts only from this request's callback, so uploads never overlap.
        uploadServer.shareFile(String.valueOf(SysOperator.getProjectId()), "1", "day",
                fileList, new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i(TAG, "上传成功: " + data);
                        // The status becomes SUCCESS even if the response cannot be parsed; only a
                        // FileInfo with non-null data is added and gives the row its code.
                        item.setStatus(FileItem.Status.SUCCESS);

                        FileInfo fileInfo = FileInfo.parseJson(data);
                        if (fileInfo != null && fileInfo.getData() != null) {
                            fileInfos.add(fileInfo);
                            item.setCode("" + fileInfo.getData().getCode());
                        }

                        // The next index is started from the UI thread, so the chain is a series
                        // of callbacks rather than a loop. If the activity is gone, runOnUi drops
                        // this step and the chain ends before saveCode.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                localAdapter.notifyItemChanged(position);
                                uploadFileSequentially(files, index + 1);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.e(TAG, "上传失败: " + errorMsg);
                        // A failed file is marked FAIL and the chain moves on, so one failure does
                        // not stop the remaining uploads or the final saveCode.
                        item.setStatus(FileItem.Status.FAIL);

                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                localAdapter.notifyItemChanged(position);
                                uploadFileSequentially(files, index + 1);
                            }
                        });
                    }
                });
    }


}
