/*
 * Caches a row view and its children for adapters that recycle rows. get either inflates a new row
 * and makes a holder that stores itself as the row's tag, or pulls the holder back from a recycled
 * row's tag. getView then finds each child id once and serves later calls from the SparseArray.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存：行视图的 tag，按 id 缓存查到的子视图
 */
public class ViewHolder {
    /**
     * Maps child view id to the view found for it, per row.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        // Storing the holder as the tag is what lets get recover it from a recycled convertView. A
        // convertView whose tag is not a ViewHolder would throw ClassCastException there.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A miss calls findViewById and caches the result; an id not in the row caches null, so
        // that lookup repeats on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        // Returns this so several setText calls can be chained on one row.
        return this;
    }
}
