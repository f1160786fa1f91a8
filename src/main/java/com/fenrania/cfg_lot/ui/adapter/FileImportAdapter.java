/*
 * Adapter that shows one page of a caller-owned pile list at a time. page selects a window of up
 * to PAGE_SIZE rows, and getCount, getItem, getItemId and getView map row positions into that
 * window. previousPage and nextPage move the window and report the new page through the callback.
 * notifyDataSetChanged pulls page back inside the list when the list shrinks.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.callback.ItemClickCallback;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;

import java.util.List;

/**
 * 桩点列表，分页显示调用方的列表（每页 PAGE_SIZE 行）。
 * 点击、长按回调的 position 是桩在整个列表中的序号；翻页后回调 onTip 以便刷新页码提示。
 */
public class FileImportAdapter extends BaseAdapter {
    /** 桩区管理自己按 20 行分页查询，这里一页也是 20 行 */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final List<PilePointModel> datas;
    private ItemClickCallback callback;
    /** 当前页，从 0 起 */
    private int page = 0;

    public FileImportAdapter(Context context, List<PilePointModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setCallback(ItemClickCallback callback) {
        this.callback = callback;
    }

    public void previousPage() {
        // On the first page nothing changes and onTip is not called.
        if (page > 0) {
            page--;
            changed();
        }
    }

    public void nextPage() {
        // Stops at the last page: with 41 rows the pages are 0 to 2, so from page 2 nothing
        // happens.
        if (page < getTotalPage() - 1) {
            page++;
            changed();
        }
    }

    private void changed() {
        notifyDataSetChanged();
        if (callback != null) {
            // onTip gets the zero-based page, not the one-based getCurrentPage value.
            callback.onTip(page);
        }
    }

    /** 总行数 */
    public int getTotalList() {
        return datas.size();
    }

    /** 当前页，从 1 起 */
    public int getCurrentPage() {
        return page + 1;
    }

    /** 总页数，空列表也算 1 页 */
    public int getTotalPage() {
        // Rounds up: 41 rows give (41 + 19) / 20 = 3 pages, and 40 rows give 2.
        return Math.max(1, (datas.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * 列表被调用方改短后（清空、重载）页码退回到最后一页以内
     */
    @Override
    public void notifyDataSetChanged() {
        // For example, on page 2 after the list drops to 25 rows there are 2 pages, so page
        // becomes 1.
        page = Math.min(page, getTotalPage() - 1);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the rows left from this page's start, capped at PAGE_SIZE: with 41 rows, page 2
        // shows 41 - 40 = 1 row. max(0, ...) keeps the count from going negative.
        return Math.max(0, Math.min(PAGE_SIZE, datas.size() - page * PAGE_SIZE));
    }

    @Override
    public Object getItem(int position) {
        return datas.get(page * PAGE_SIZE + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the whole list, matching the callback positions.
        return page * PAGE_SIZE + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_import, parent, false);
        }
        // Final so the listeners below capture this row's whole-list index.
        final int index = page * PAGE_SIZE + position;
        PilePointModel pile = datas.get(index);
        ((TextView) convertView.findViewById(R.id.tv_name_file_import)).setText(pile.getPileName());
        ((TextView) convertView.findViewById(R.id.tv_row_file_import)).setText(pile.getRow() + "-" + pile.getSequence());
        ((TextView) convertView.findViewById(R.id.tv_x_file_import)).setText(DecimalConvert.numberFormat(pile.getDesignX(), "0.000"));
        ((TextView) convertView.findViewById(R.id.tv_y_file_import)).setText(DecimalConvert.numberFormat(pile.getDesignY(), "0.000"));
        ((TextView) convertView.findViewById(R.id.tv_length_file_import)).setText(DecimalConvert.numberFormat(pile.getDesignLength(), "0.00"));
        // Listeners are set on every bind because a recycled view would otherwise keep the index
        // of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(v, index);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onLongClick(v, index);
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }
}
