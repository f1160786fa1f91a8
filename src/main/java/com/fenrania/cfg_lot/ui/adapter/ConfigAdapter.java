/*
 * Fills each row of the terminal parameter list from a ConfigModel with the name, the value and
 * the formatted update time, using CommonAdapter's row handling.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;

import com.tj.cn.baseframework.po.ConfigModel;
import com.fenrania.cfg_lot.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 终端参数列表：名称、值、更新时间
 */
public class ConfigAdapter extends CommonAdapter<ConfigModel> {
    /**
     * One formatter per adapter, with the device's default locale: year-month-day, then 24-hour
     * time to the second.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ConfigAdapter(Context context, List<ConfigModel> datas) {
        super(context, R.layout.item_config, datas);
    }

    @Override
    public void convert(ViewHolder holder, ConfigModel model) {
        holder.setText(R.id.tv_name_config, model.getName());
        holder.setText(R.id.tv_value_config, model.getValue());
        holder.setText(R.id.tv_time_config, df.format(model.getUpdateTime()));
    }
}
