/*
 * Feeds a list widget with WarnInfoModel rows, each showing the warning text and its send time.
 * getView reuses a recycled row through the ViewHolder stored in its tag and fills it from the
 * list entry at that position. It also wires a click and a long click on the row container to the
 * optional ItemClickCallback, along with the row position. The constructor keeps the caller's list
 * itself, so the count and the items follow that list.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.cn.baseframework.po.WarnInfoModel;
import com.tj.cn.commonutils.callback.ItemClickCallback;
import com.fenrania.cfg_lot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarnInfoAdapter extends BaseAdapter {

    private static final String TAG = "WarnInfoAdapter";
    private Context mContext;// 运行上下文
    private List<WarnInfoModel> mList = new ArrayList<>(); // 数据
    /**
     * The send time is read as milliseconds since the epoch and shown as full date and time in the
     * device's default time zone. For example, 1000 is one second after the epoch.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
    private ItemClickCallback callback;

    public WarnInfoAdapter(Context context, List<WarnInfoModel> list) {
        mContext = context;
        mList = list;
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_info_manager, null);
                holder = new ViewHolder();
                holder.llContainer=convertView.findViewById(R.id.ll_container_warnInfoAdapter);
                holder.tvWarnInfo = (TextView) convertView.findViewById(R.id.warnInfo_cfg);
                holder.tvSendTime = (TextView) convertView.findViewById(R.id.sendTime_cfg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                holder.tvWarnInfo.setText(mList.get(position).getWarnInfo());
                long timestamp= mList.get(position).getSendTime();
                holder.tvSendTime.setText(formatter.format(new Date(timestamp)));
                // Listeners are set again on every bind, so a recycled row reports its new
                // position rather than the one it was first created for.
                holder.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onClick(v,position);
                        }
                    }
                });
                holder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callback != null) {
                            callback.onLongClick(v,position);
                        }
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
        } catch (Exception ex) {
            // Any exception while binding is logged, and the row view is still returned. It is
            // only partly filled if the failure came midway through.
            Log.e(TAG, "getView Exception:" + ex.getMessage());
        }
        return convertView;
    }

    // ViewHolder类
    private class ViewHolder {
        private LinearLayout llContainer;
        private TextView tvWarnInfo;
        private TextView tvSendTime;

    }
}
