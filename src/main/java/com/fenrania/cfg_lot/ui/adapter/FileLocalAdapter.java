/*
 * Binds a list of FileItem entries to rows with a checkbox, a name, a status text and a code. The
 * checkbox writes straight back into each item's selected flag, so the caller reads the user's
 * choices from the same list it passed to setData. The status enum is turned into a string
 * resource per row, and a missing status or code shows as empty text.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.entry.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件列表：勾选要上传的文件，显示上传状态和文件码
 */
public class FileLocalAdapter extends RecyclerView.Adapter<FileLocalAdapter.Holder> {

    /**
     * Held by reference, not copied; it must never be null because getItemCount calls size on it.
     */
    private List<FileItem> data = new ArrayList<>();

    /**
     * Swaps in the caller's list and redraws every row.
     */
    public void setData(List<FileItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_local, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileItem item = data.get(position);
        // A recycled holder still carries the previous item's listener. Clearing it first stops
        // setChecked from writing this row's state into that old item.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(item.isSelected());
        holder.cbSelect.setOnCheckedChangeListener((v, checked) -> item.setSelected(checked));
        holder.tvName.setText(item.getName());
        // Resource ids are never 0, so 0 marks "no matching status": a null status, or any value
        // other than the three checked, leaves 0 and the row shows "".
        int status = 0;
        if (item.getStatus() == FileItem.Status.PENDING) status = R.string.file_status_pending;
        if (item.getStatus() == FileItem.Status.SUCCESS) status = R.string.file_status_success;
        if (item.getStatus() == FileItem.Status.FAIL) status = R.string.file_status_fail;
        holder.tvStatus.setText(status == 0 ? "" : holder.itemView.getContext().getString(status));
        // An item that has no code yet shows an empty field instead of passing null to setText.
        holder.tvCode.setText(item.getCode() == null ? "" : item.getCode());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding a recycled row costs no
     * findViewById calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox cbSelect;
        final TextView tvName, tvStatus, tvCode;

        Holder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cb_file_local);
            tvName = view.findViewById(R.id.tv_file_local_name);
            tvStatus = view.findViewById(R.id.tv_file_local_status);
            tvCode = view.findViewById(R.id.tv_file_local_code);
        }
    }
}
