/*
 * Builds piling-zone summary views one at a time, without the ListView adapter contract. Callers
 * set the data, read getCount and call getView for each position. setDataList copies the given
 * items into the adapter's own list, so later changes to the caller's list are not seen, and null
 * leaves the list empty. getDataList returns that internal list itself.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tj.cn.baseframework.po.PilingZoneModel;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: 桩区适配器
 */

public class ProjectInfoAdapter {


    private final Context context;
    private final LayoutInflater inflater;
    private final List<PilingZoneModel> dataList = new ArrayList<>();

    public ProjectInfoAdapter(Context classContext) {
        this.context = classContext;
        this.inflater = LayoutInflater.from(classContext);
    }

    public void setDataList(List<PilingZoneModel> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
    }

    public int getCount() {
        return dataList.size();
    }

    public List<PilingZoneModel> getDataList() {
        return dataList;
    }

    public View getView(int position, ViewGroup parent) {

        // Inflated with parent only for layout params (attachToRoot false), so the caller must add
        // the returned view itself.
        View view = inflater.inflate(R.layout.adapter_project_info, parent, false);
        bindView(view, dataList.get(position));
        return view;
    }

    private void bindView(View convertView, PilingZoneModel pile) {
        TextView tv_zone_name_title = (TextView) convertView.findViewById(R.id.tv_zone_name_title);
        TextView tv_pile_length = (TextView) convertView.findViewById(R.id.tv_pile_length);
        TextView tv_pile_diameter = (TextView) convertView.findViewById(R.id.tv_pile_diameter);
        TextView tv_pile_count = (TextView) convertView.findViewById(R.id.tv_pile_count);
        tv_zone_name_title.setText(pile.getPilingZoneName());
        tv_zone_name_title.setSelected(true);//开启跑马灯
        // Length goes into the meter format as it is. The diameter is divided by 1000, so 600
        // shows as "0.600" in the same meter format.
        tv_pile_length.setText(context.getString(R.string.format_value_meter, pile.getMaxLength()));
        // 直径由毫米换算为米
        tv_pile_diameter.setText(context.getString(R.string.format_value_meter, DecimalConvert.numberFormat(pile.getPileDiameter() / 1000.0F, "0.000")));
        tv_pile_count.setText(String.valueOf(pile.getDesignNum()));

    }

}
