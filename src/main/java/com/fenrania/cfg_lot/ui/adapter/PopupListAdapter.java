/*
 * Feeds a list widget with rows of one image and one text, taken from two parallel arrays at the
 * same index. The text array alone sets the row count and is what getItem returns, while each
 * row's id is just its position.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

/**
 * 弹出列表的适配器，每行一张图片和一段文字
 */
public class PopupListAdapter extends BaseAdapter {

    private Context context;
    private String[] texts;
    /**
     * Must have at least as many entries as texts, since getView reads images[position] for every
     * text row.
     */
    private int[] images;

    public PopupListAdapter(Context context, String[] texts, int[] images) {
        this.context = context;
        this.texts = texts;
        this.images = images;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is handed in; a recycled row is refilled in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_list, parent, false);
        }
        // 与设置页一致，图片作为背景显示
        ((ImageView) convertView.findViewById(R.id.popup_list_image)).setBackgroundResource(images[position]);
        ((TextView) convertView.findViewById(R.id.popup_list_text)).setText(texts[position]);
        return convertView;
    }
}
