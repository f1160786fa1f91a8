/*
 * The selection lives in selectedIndex and changes only through setAdapter, which resets it to 0,
 * or setSelectedIndex. Both then refresh the shown text with updateNow and call notifySelected. A
 * tap opens the list, and the row picked there goes to setSelectedIndex.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrania.cfg_lot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the NiceSpinner library (org.angmarch.views), which no Maven registry serves.
 * A TextView showing the selected item; a tap opens a plain list dialog to pick one. Items come from
 * setAdapter, attachDataSource or the XML attribute app:entries. setAdapter and setSelectedIndex
 * notify the item-selected listener (only the position argument is meaningful; the AdapterView is null).
 */
public class NiceSpinner extends TextView {

    private ListAdapter adapter;
    private int selectedIndex;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        CharSequence[] entries = a.getTextArray(R.styleable.NiceSpinner_entries);
        a.recycle();
        if (entries != null) {
            List<String> list = new ArrayList<>();
            for (CharSequence e : entries) {
                list.add(e.toString());
            }
            attachDataSource(list);
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    private void showList() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // The items open in a dialog in this stub, unlike the NiceSpinner library, which shows a
        // popup list under the view.
        new AlertDialog.Builder(getContext()).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelectedIndex(which);
            }
        }).show();
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        selectedIndex = 0;
        updateNow();
        notifySelected();
    }

    public void attachDataSource(List<String> list) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list));
    }

    /** 数据列表变化后刷新显示的文字 */
    public void updateNow() {
        if (adapter != null && selectedIndex < adapter.getCount()) {
            setText(String.valueOf(adapter.getItem(selectedIndex)));
        } else {
            setText("");
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** An index outside the items is ignored. */
    public void setSelectedIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selectedIndex = index;
        updateNow();
        notifySelected();
    }

    private void notifySelected() {
        if (onItemSelectedListener != null && adapter != null && adapter.getCount() > 0) {
            onItemSelectedListener.onItemSelected(null, this, selectedIndex, selectedIndex);
        }
    }
}
