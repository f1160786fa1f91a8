/*
 * Supplies the rows of a settings menu list. Each row shows a label from the string array and an
 * icon chosen by its position. A row is styled as selected (background, main-color text, pressed
 * icon) when its position equals a static index that all instances share. setDefselect writes that
 * index and the static getDefselect reads it, so other code can check the selection without
 * holding the adapter.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

public class FragmentSettingItemAdapter extends BaseAdapter {
    private Context context;

    /**
     * Static and 0 by default, so the first setting row is highlighted until setDefselect runs,
     * and the value survives a new adapter instance.
     */
    private static int defItem;

    private String[] strs;

    private int[] fragmentImageNormal;
    private int[] fragmentImagePressed;

    public FragmentSettingItemAdapter(Context context,String[] strs) {
        this.context = context;
        this.strs = strs;
        // Seven entries. Positions 4 and 5 use the same hyper-terminal icon in both states, so
        // those two rows differ only by their labels. strs longer than seven would index past the
        // end.
        fragmentImageNormal = new int[]{
                R.drawable.ic_drive_normal,
                R.drawable.ic_work_type_normal,
                R.drawable.ic_coordinate_location_normal,
                R.drawable.ic_sensor_normal,
                R.drawable.ic_hyper_terminal_normal,
                R.drawable.ic_hyper_terminal_normal,
                R.drawable.ic_about_normal
        };
        fragmentImagePressed = new int[]{
                R.drawable.ic_drive_pressed,
                R.drawable.ic_work_type_pressed,
                R.drawable.ic_coordinate_location_pressed,
                R.drawable.ic_sensor_pressed,
                R.drawable.ic_hyper_terminal_pressed,
                R.drawable.ic_hyper_terminal_pressed,
                R.drawable.ic_about_pressed
        };

    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return strs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDefselect(int position) {
        FragmentSettingItemAdapter.defItem = position;
    }

    public static int getDefselect() {
        return defItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row rather than reusing convertView, so no stale styling
        // carries over between positions.
        convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
        LinearLayout tvSettingConvert = (LinearLayout) convertView.findViewById(R.id.iv_setting_item_ll);
        TextView tvSettingName = (TextView) convertView.findViewById(R.id.tv_setting_item_name);
        ImageView tvSettingImage = (ImageView) convertView.findViewById(R.id.iv_setting_item_angle);

        if(getCount() == 0){
            return convertView;
        }

        tvSettingName.setText(strs[position]);

        // Selected and plain styling each set the background, text color and icon, so every row
        // ends fully styled either way.
        if (position == defItem) {
            tvSettingConvert.setBackgroundResource(R.drawable.bg_setting_item);
            tvSettingName.setTextColor(context.getResources().getColor(R.color.main_color));
            tvSettingImage.setImageResource(fragmentImagePressed[position]);
        } else {
            tvSettingConvert.setBackground(null);
            tvSettingName.setTextColor(context.getResources().getColor(R.color.black));
            tvSettingImage.setImageResource(fragmentImageNormal[position]);
        }

        return convertView;
    }
}
