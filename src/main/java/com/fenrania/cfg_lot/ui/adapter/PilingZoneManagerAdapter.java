/*
 * Lists piling zones, with a label per row, a selection highlight and red text on the current
 * zone. The label falls back from the zone name to a start-end mile range, then to the site
 * interval id. The selected position lives in a static field shared by all instances.
 * setCurrentPilingZone records the current zone's site interval id and moves that zone to the top.
 * It reorders the very list passed to the constructor, then asks the list to redraw.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.utils.CharUtils;
import com.fenrania.cfg_lot.R;

import java.util.ArrayList;
import java.util.List;

public class PilingZoneManagerAdapter extends BaseAdapter {
    private static final String TAG = "PilingZoneManagerAdapte";
    private List<PilingZoneModel> list = new ArrayList<>();

    /**
     * Starts at -1, so no row is highlighted until setDefselect is called. Static, so every
     * instance reads the same value.
     */
    private static int defItem = -1;
    private Context context;
    /**
     * Site interval id of the current zone. While it is null, no row is marked red.
     */
    private String currentPilingZone;

    public PilingZoneManagerAdapter(Context context, List<PilingZoneModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns an empty string for any position outside 0 to count-1 instead of throwing.
     */
    public String getTitle(int pos) {
        if (pos >= getCount() || pos < 0) return "";
        PilingZoneModel model = (PilingZoneModel) getItem(pos);
        return model.getPilingZoneName();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setDefselect(int position) {
        PilingZoneManagerAdapter.defItem = position;
    }

    public int getDefselect() {
        return defItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);

            holder.iv_setting_item_ll = (LinearLayout) convertView.findViewById(R.id.iv_setting_item_ll);
            holder.tv_PilingZone = (TextView) convertView.findViewById(R.id.tv_setting_item_name);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_setting_item_angle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PilingZoneModel model = list.get(position);
        // Label order: a non-null, non-empty name wins. Otherwise both miles are joined with a
        // dash, so start "A" and end "B" show as "A-B". Otherwise the site interval id is shown.
        if (null != model.getPilingZoneName() && !model.getPilingZoneName().equals("")) {
            holder.tv_PilingZone.setText(model.getPilingZoneName());
        } else {
            if (!CharUtils.isEmpty(model.getStartMile()) && !CharUtils.isEmpty(model.getEndMile())) {
                holder.tv_PilingZone.setText(model.getStartMile() + "-" + model.getEndMile());
            } else {
                holder.tv_PilingZone.setText(model.getSiteIntervalId());

            }
        }

        // Selection styling is applied first, so the red color below overrides the text color even
        // on a highlighted row.
        if (position == defItem) {
            holder.iv_setting_item_ll.setBackgroundResource(R.drawable.bg_setting_item);
            holder.tv_PilingZone.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.iv_icon.setImageResource(R.drawable.ic_setting_angle_pressed);
        } else {
            holder.iv_setting_item_ll.setBackground(null);
            holder.tv_PilingZone.setTextColor(context.getResources().getColor(R.color.black));
            holder.iv_icon.setImageResource(R.drawable.ic_setting_angle_normal);
        }

        // A row whose site interval id equals the current zone gets red text. Other rows keep the
        // color set just above.
        if (currentPilingZone != null) {
            String siteIntervalId = list.get(position).getSiteIntervalId();
            if (siteIntervalId.equals(currentPilingZone)) {
                holder.tv_PilingZone.setTextColor(Color.RED);
            }
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout iv_setting_item_ll;
        TextView tv_PilingZone;
        ImageView iv_icon;
        
    }

    public String getCurrentPilingZone() {
        return currentPilingZone;
    }

    public void setCurrentPilingZone(String currentPilingZone) {
        this.currentPilingZone = currentPilingZone;
        if (currentPilingZone == null || list == null || list.isEmpty()) {
            return;
        }
        PilingZoneModel currentPilingZoneModel = null;
        int currentPilingZonePos = -1;
        // Stops at the first row whose site interval id matches the given id.
        for (int i = 0; i < list.size(); i++) {
            String siteIntervalId = list.get(i).getSiteIntervalId();
            if (currentPilingZone.equals(siteIntervalId)) {
                currentPilingZoneModel = list.get(i);
                currentPilingZonePos = i;
                break;
            }
        }
        // Nothing moves when the zone is not found or is already first. Otherwise, for example,
        // ids [A, B, C] with current C become [C, A, B]. The selected index is a position, so
        // after the move it points at whatever row now sits there.
        if (currentPilingZoneModel == null || currentPilingZonePos <= 0) return;
        list.remove(currentPilingZonePos);
        list.add(0,currentPilingZoneModel);
        // Runs only when the order changed. When nothing moved, the new current id shows at the
        // next redraw.
        notifyDataSetChanged();
    }

}
