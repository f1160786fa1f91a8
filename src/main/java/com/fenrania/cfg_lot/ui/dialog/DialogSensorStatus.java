/*
 * Shows the CAN sensors in a dialog as a two-column grid, each marked normal or abnormal, with the
 * device serial number in the title. onCreate builds one SensorItem per known key. onCreateView
 * then loads the current device states and binds an observer whose state and frame callbacks
 * update those items. Meanwhile a task on the main thread runs every second and marks an item
 * abnormal once no frame has arrived for over five seconds. The list the adapter draws and the key
 * lookup map hold the same SensorItem objects, which are locked while their fields change.
 * onDestroy stops the repeating task and unbinds the observer.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tj.cn.baseframework.bus.base.CanBus;
import com.tj.cn.baseframework.bus.sensor.base.SD.DeviceStateEnum;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDevice;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceFrame;
import com.tj.cn.baseframework.bus.sensor.base.SD.SensorDeviceState;
import com.tj.cn.baseframework.bus.sensor.base.SSM.ServerNodeObserver;
import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CAN传感器状态对话框
 */
public class DialogSensorStatus extends DialogFragment {

    private static final String TAG = "DialogSensorStatus";
    private TextView tvTitle;
    private RecyclerView rvSensors;
    /**
     * Static, so it is shared by every instance: show opens at most one of these dialogs until
     * onDestroy clears the flag.
     */
    private static boolean isShow = false;
    /**
     * sensorList and sensorMap hold the same SensorItem objects, so an update found through the
     * map shows up in the list the adapter draws.
     */
    private List<SensorItem> sensorList = new ArrayList<>();
    private Map<String, SensorItem> sensorMap = new HashMap<>();
    private SensorAdapter adapter;
    /**
     * Bound to the main looper, so checkTimeouts always runs on the UI thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself one second after each run, so the check repeats until onDestroy removes it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            checkTimeouts();
            timeoutHandler.postDelayed(this, 1000);
        }
    };

    // 传感器名称映射
    private Map<String, String> nameMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the list is already filled when the adapter is built.
        // getString needs the fragment to be attached, which holds by onCreate.
        initNameMap();
    }
    /**
     * Reads the system property ro.serialno through reflection on android.os.SystemProperties. Any
     * failure is printed and the method returns null.
     */
    public static String getSerialNumber() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The list follows HashMap iteration order, not the order of the put calls below, so the grid
     * order is not necessarily this order.
     */
    private void initNameMap() {
        nameMap.put("BOARD", getString(R.string.sensor_gnss_board));
        nameMap.put("ELECTRIC", getString(R.string.sensor_electric_left));
        nameMap.put("PULL", getString(R.string.sensor_pull));
        nameMap.put("ENCODER", getString(R.string.sensor_encoder));
        nameMap.put("FLOWMETER", getString(R.string.sensor_flowmeter_1));
        nameMap.put("INCLINATION", getString(R.string.sensor_inclination));
        nameMap.put("PRESSURE", getString(R.string.sensor_pressure_1));
        nameMap.put("DRAGPUMP", getString(R.string.sensor_dragpump));
        nameMap.put("HALL", getString(R.string.sensor_hall));

        // 初始化列表
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            // Each sensor starts abnormal with lastFrameTime 0 until a state or frame shows it is
            // up.
            SensorItem item = new SensorItem(entry.getKey(), entry.getValue(), false);
            sensorList.add(item);
            sensorMap.put(entry.getKey(), item);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sensor_status, container, false);
        initView(view);
        loadSensorData();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismissDialog());
        tvTitle = view.findViewById(R.id.tvTitle);
        // A null serial number is concatenated as the text null.
        String title = getString(R.string.sensor_status_title) + "(SN:"+getSerialNumber()+")";
        tvTitle.setText(title);

        rvSensors = view.findViewById(R.id.rvSensors);
        rvSensors.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter keeps a reference to sensorList, not a copy, so notifyDataSetChanged redraws
        // the in-place changes to the items.
        adapter = new SensorAdapter(sensorList);
        rvSensors.setAdapter(adapter);
    }

    /**
     * If the CAN bus has no Ssm, nothing is bound and no timeout check starts, so every item stays
     * abnormal.
     */
    private void loadSensorData() {
        if (CanBus.Instance().getSsm() != null) {
            // 首次加载当前状态
            Map<String, SensorDevice> devices = CanBus.Instance().getSsm().reqAllDevice();
            if (devices != null) {
                for (Map.Entry<String, SensorDevice> entry : devices.entrySet()) {
                    // The initial load matches keys exactly only. The observer below uses
                    // findItem, which also accepts partial matches.
                    SensorItem item = sensorMap.get(entry.getKey());
                    if (item != null) {
                        SensorDeviceState state = entry.getValue().getState();
                        if (state != null) {
                            // Only the RECV and CONNECT state types count as normal; any other
                            // type marks the sensor abnormal.
                            boolean isNormal = (state.getType() == DeviceStateEnum.RECV.getType()) ||
                                    (state.getType() == DeviceStateEnum.CONNECT.getType());
                            item.isNormal = isNormal;
                            if(isNormal){
                                // Stamping the time gives checkTimeouts a starting point; without
                                // it the old time would make the item time out on the next tick.
                                item.lastFrameTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }

            // The name passed here is the same one onDestroy passes to unBindSubject, which is
            // what pairs the two calls.
            CanBus.Instance().getSsm().bindSubject("DialogSensorStatus", new ServerNodeObserver() {
                @Override
                public void notifyDeviceState(SensorDeviceState state) {
                    if (state == null || state.getDeviceKey() == null) return;
                    SensorItem item = findItem(state.getDeviceKey());
                    if (item != null) {
                        boolean isNormal = (state.getType() == DeviceStateEnum.RECV.getType()) ||
                                (state.getType() == DeviceStateEnum.CONNECT.getType());
                        // Locked against checkTimeouts on the main thread, as in notifyDeviceFrame.
                        synchronized (item) {
                            item.isNormal = isNormal;
                            if(isNormal){
                                item.lastFrameTime = System.currentTimeMillis();
                            }
                        }
                        // Redraws after every state notice, even when isNormal did not change.
                        refreshUI();
                    }
                }

                @Override
                public void notifyDeviceFrame(SensorDeviceFrame frame) {
                    if (frame == null || frame.getDeviceKey() == null) return;
                    SensorItem item = findItem(frame.getDeviceKey());
                    if (item != null) {
                        // Every frame refreshes the timestamp, but the list is only redrawn on a
                        // change from abnormal to normal. The item is locked so that the timeout
                        // check on the main thread cannot mark it abnormal in between.
                        synchronized (item) {
                            // Each frame pushes the five-second deadline forward.
                            item.lastFrameTime = System.currentTimeMillis();
                            if(!item.isNormal) {
                                item.isNormal = true;
                                refreshUI();
                            }
                        }
                    }
                }
            });
            // 启动超时检测
            timeoutHandler.post(timeoutRunnable);
        }
        // Runs whether or not the Ssm exists, so the grid shows the items as they stand after the
        // initial load.
        adapter.notifyDataSetChanged();
    }

    /**
     * Tries an exact key first. Otherwise it returns the first known key, in HashMap order, where
     * either string contains the other; for example PRESSURE_2 contains PRESSURE and maps to that
     * item. An empty deviceKey is contained in every key, so it matches the first key tried.
     */
    private SensorItem findItem(String deviceKey) {
        // 精确匹配优先，否则模糊匹配
        SensorItem item = sensorMap.get(deviceKey);
        if (item == null) {
            // 模糊匹配：两个 key 互相包含即可
            for (String key : sensorMap.keySet()) {
                if (deviceKey.contains(key) || key.contains(deviceKey)) {
                    item = sensorMap.get(key);
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Collects all changes in one pass and redraws once at the end, not once per item.
     */
    private void checkTimeouts() {
        long currentTime = System.currentTimeMillis();
        boolean hasChanged = false;
        for (SensorItem item : sensorList) {
            synchronized (item) {
                // Example: lastFrameTime 10000 and currentTime 15001 give 5001 > 5000, so the item
                // becomes abnormal. At exactly 15000 it stays normal.
                if (item.isNormal && (currentTime - item.lastFrameTime > 5000)) {
                    item.isNormal = false;
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            refreshUI();
        }
    }

    /**
     * Observer callbacks can come off the main thread, so the redraw is posted with runOnUiThread.
     * Once the fragment is detached and getActivity is null, the call does nothing.
     */
    private void refreshUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must come before the dialog content is set, which is why it happens
            // here rather than in onStart.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.5f; // 遮罩透明度50%
            window.setAttributes(wlp);
            DisplayMetrics dm = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The dialog is 600dp wide, capped at 95% of the screen width. Example: density
                // 2.0 gives 1200px; on a 1080px screen the cap of 1026px applies.
                int width = (int) (600 * dm.density);
                if (width > dm.widthPixels * 0.95) {
                    width = (int) (dm.widthPixels * 0.95);
                }

                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Does nothing if a dialog is already open or no activity is stored in BaseApp.
     */
    public void show() {
        if (!isShow && BaseApp.activity != null) {
            show(BaseApp.activity.getSupportFragmentManager(), "DialogSensorStatus");
            isShow = true;
        }
    }

    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }

    /**
     * Clearing the flag and unbinding here lets a later show open a fresh dialog that binds again
     * under the same name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isShow = false;
        // Without this the runnable would keep reposting itself after the fragment is gone.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (CanBus.Instance().getSsm() != null) {
            CanBus.Instance().getSsm().unBindSubject("DialogSensorStatus");
        }
    }

    /**
     * isNormal and lastFrameTime are written by the observer callbacks and by checkTimeouts under
     * a lock on the item itself.
     */
    public static class SensorItem {
        public String deviceKey;
        public String name;
        public boolean isNormal;
        public long lastFrameTime;

        public SensorItem(String deviceKey, String name, boolean isNormal) {
            this.deviceKey = deviceKey;
            this.name = name;
            this.isNormal = isNormal;
            if(isNormal){
                this.lastFrameTime = System.currentTimeMillis();
            }else{
                this.lastFrameTime = 0;
            }
        }
    }

    /**
     * Draws each SensorItem from the shared list. The status text, its color and the icon follow
     * isNormal only.
     */
    private static class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.ViewHolder> {
        private List<SensorItem> items;

        SensorAdapter(List<SensorItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_status, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            SensorItem item = items.get(position);
            holder.tvName.setText(item.name);
            if (item.isNormal) {
                holder.ivIcon.setImageResource(R.drawable.ic_loadok);
                holder.tvStatus.setText(holder.itemView.getContext().getString(R.string.status_normal));
                holder.tvStatus.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.theme_green));
            } else {
                holder.ivIcon.setImageResource(R.drawable.ic_loadfail);
                holder.tvStatus.setText(holder.itemView.getContext().getString(R.string.status_abnormal));
                holder.tvStatus.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_red));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvStatus;
            ImageView ivIcon;
            ViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tvSensorName);
                tvStatus = v.findViewById(R.id.tvStatusText);
                ivIcon = v.findViewById(R.id.ivStatusIcon);
            }
        }
    }
}
