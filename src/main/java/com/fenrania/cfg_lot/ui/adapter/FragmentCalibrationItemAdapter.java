/*
 * Supplies the rows of a calibration menu list. Each row shows one label from the string array and
 * an icon. The row whose position equals the shared selected index gets the highlight background,
 * main-color text and the pressed icon. Every other row gets no background, black text and the
 * normal icon. The selected index is static, so setDefselect on any instance and the static
 * getDefselect work on the same value. Setting it does not refresh the list; rows repaint only
 * when the list asks getView for them again.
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

/**
 * Class: 标定图标item
 */

public class FragmentCalibrationItemAdapter extends BaseAdapter {
    private Context context;

    /**
     * Static, so one value is shared by every instance of this adapter. It starts at 0, so the
     * first row shows as selected until setDefselect changes it.
     */
    private static int defItem;

    private String[] strs;

    /**
     * The icon arrays are indexed by row position, and the normal and pressed arrays line up entry
     * for entry. strs must have no more than eight entries, because getView indexes both arrays
     * with the position.
     */
    private int[] fragmentImageNormal;
    private int[] fragmentImagePressed;

    public FragmentCalibrationItemAdapter(Context context,String[] strs) {
        this.context = context;
        this.strs = strs;
        fragmentImageNormal = new int[]{
                R.drawable.ic_angle_calibration_normal,
                R.drawable.ic_electric_calibration_normal,
                R.drawable.ic_code_calibration_normal,
                R.drawable.ic_grouting_calibration_normal,

                R.drawable.ic_car_calibration_normal,
                R.drawable.ic_drilling_speed_calibration_normal,
                R.drawable.ic_hall_calibration_normal,
                R.drawable.ic_model_calibration_normal
        };
        fragmentImagePressed = new int[]{
                R.drawable.ic_angle_calibration_pressed,
                R.drawable.ic_electric_calibration_pressed,
                R.drawable.ic_code_calibration_pressed,
                R.drawable.ic_grouting_calibration_pressed,
                R.drawable.ic_car_calibration_pressed,
                R.drawable.ic_drilling_speed_calibration_pressed,
                R.drawable.ic_hall_calibration_pressed,
                R.drawable.ic_model_calibration_pressed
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
        FragmentCalibrationItemAdapter.defItem = position;
    }

    public static int getDefselect() {
        return defItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row is built
        // fresh from the current labels and selected index.
        convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
        LinearLayout tvSettingConvert = (LinearLayout) convertView.findViewById(R.id.iv_setting_item_ll);
        TextView tvSettingName = (TextView) convertView.findViewById(R.id.tv_setting_item_name);
        ImageView tvSettingImage = (ImageView) convertView.findViewById(R.id.iv_setting_item_angle);

        if(getCount() == 0){
            return convertView;
        }

        tvSettingName.setText(strs[position]);

        // Example: after setDefselect(2), row 2 takes pressed icon index 2 and main-color text,
        // while rows 0, 1 and 3 to 7 take their normal icons and black text.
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
