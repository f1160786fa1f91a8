/*
 * Shows a read-only list of FileItem name and path pairs, inflating each row with the given
 * Activity's layout inflater. Unlike the local file list, there is no selection, status or code
 * here.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.entry.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分享码取回的文件列表：名称和下载地址
 */
public class FileRemoteAdapter extends RecyclerView.Adapter<FileRemoteAdapter.Holder> {

    /**
     * Supplies the layout inflater used for every new row in onCreateViewHolder.
     */
    private final Activity activity;
    private List<FileItem> data = new ArrayList<>();

    public FileRemoteAdapter(Activity activity) {
        this.activity = activity;
    }

    /** 在 UI 线程调用 */
    public void setData(List<FileItem> data) {
        // Stores the caller's list itself, which must be non-null since getItemCount calls size on
        // it. It also redraws every row.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_file_remote, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileItem item = data.get(position);
        holder.tvName.setText(item.getName());
        // The path is shown exactly as the item holds it, with no formatting.
        holder.tvPath.setText(item.getPath());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName, tvPath;

        Holder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_file_remote_name);
            tvPath = view.findViewById(R.id.tv_file_remote_path);
        }
    }
}
