/*
 * Feeds a project-management menu list. Each row pairs a label from the given string array with
 * one of four icons. A row is drawn highlighted (background, main-color text, pressed icon) when
 * its position equals the selected index, and plain otherwise. The selected index is a static
 * field shared by all instances. It is written through setDefselect and read without an instance
 * through the static getDefselect; setting it does not itself redraw the list.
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

public class FragmentProjectManagerItemAdapter extends BaseAdapter {
    private Context context;

    /**
     * Shared across instances and 0 by default, so the first entry shows as selected until it is
     * set.
     */
    private static int defItem;

    private String[] strs;

    /**
     * Four entries each, matched by position to the labels. A labels array longer than four would
     * make getView index past the end of these arrays.
     */
    private int[] fragmentImageNormal;
    private int[] fragmentImagePressed;

    public FragmentProjectManagerItemAdapter(Context context,String[] strs) {
        this.context = context;
        this.strs = strs;
        fragmentImageNormal = new int[]{
                R.drawable.ic_sign_login_normal,
                R.drawable.ic_project_info_normal,
                R.drawable.ic_point_info_normal,
                R.drawable.ic_parameter_info_normal
        };
        fragmentImagePressed = new int[]{
                R.drawable.ic_sign_login_pressed,
                R.drawable.ic_project_info_pressed,
                R.drawable.ic_point_info_pressed,
                R.drawable.ic_parameter_info_pressed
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
        FragmentProjectManagerItemAdapter.defItem = position;
    }

    public static int getDefselect() {
        return defItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on each call.
        convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
        LinearLayout tvSettingConvert = (LinearLayout) convertView.findViewById(R.id.iv_setting_item_ll);
        TextView tvSettingName = (TextView) convertView.findViewById(R.id.tv_setting_item_name);
        ImageView tvSettingImage = (ImageView) convertView.findViewById(R.id.iv_setting_item_angle);

        if(getCount() == 0){
            return convertView;
        }

        tvSettingName.setText(strs[position]);

        // Only the row equal to the static index gets the pressed icon. Every other row has its
        // background cleared and its text set to black.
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
