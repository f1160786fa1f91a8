/*
 * Feeds a list widget with WarnModel rows showing a name and a masked phone number. getView
 * inflates adapter_warn_manager only when no recycled view is given, and otherwise takes the
 * ViewHolder from the view's tag. It then binds the entry at that position. Taps and long presses
 * on the row container go to the optional ItemClickCallback with the row position. The constructor
 * keeps the caller's list itself, so the count and the items follow that list.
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

import com.tj.cn.baseframework.po.WarnModel;
import com.tj.cn.commonutils.callback.ItemClickCallback;
import com.fenrania.cfg_lot.R;

import java.util.ArrayList;
import java.util.List;

public class WarnManagerAdapter extends BaseAdapter {

    private static final String TAG = "WarnManagerAdapter";
    private Context mContext;// 运行上下文
    private List<WarnModel> mList = new ArrayList<>(); // 数据
    private ItemClickCallback callback;

    public WarnManagerAdapter(Context context, List<WarnModel> list) {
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
            // A new row is inflated and its three views are looked up only here. Later binds of
            // the same view read them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_warn_manager, null);
                holder = new ViewHolder();
                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container_warnManagerAdapter);
                holder.tvWarnName = (TextView) convertView.findViewById(R.id.warnName_cfg);
                holder.tvWarnPhone = (TextView) convertView.findViewById(R.id.warnPhone_cfg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvWarnName.setText(mList.get(position).getWarnName());
            String warnPhone = mList.get(position).getWarnPhone();
            // A null phone becomes empty text, so the masking call below always has a string to
            // work on.
            if (warnPhone == null) {
                warnPhone = "";
            }
            // Masks 11 digits in a row as 3+4+4, for example "12345678901" becomes "123****8901".
            // Other digit runs are shown unchanged; a null phone shows empty.
            holder.tvWarnPhone.setText(warnPhone.replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1****$3"));
            // Listeners are set again on every bind, so a recycled row passes its current position
            // to the callback.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick(v, position);
                    }
                }
            });
            holder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null) {
                        callback.onLongClick(v, position);
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        } catch (Exception ex) {
            // Any exception while binding is logged, and the row view is still returned, possibly
            // only partly filled.
            Log.e(TAG, "getView Exception:" + ex.getMessage());
        }
        return convertView;
    }

    // ViewHolder类
    private class ViewHolder {
        private LinearLayout llContainer;
        private TextView tvWarnName;
        private TextView tvWarnPhone;
    }
}
