package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.cn.baseframework.po.ConfigModel;
import com.fenrania.cfg_lot.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 终端参数列表：名称、值、更新时间
 */
public class ConfigAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConfigModel> datas;
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ConfigAdapter(Context context, List<ConfigModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_config, parent, false);
        }
        ConfigModel model = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name_config)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_value_config)).setText(model.getValue());
        ((TextView) convertView.findViewById(R.id.tv_time_config)).setText(df.format(model.getUpdateTime()));
        return convertView;
    }
}
