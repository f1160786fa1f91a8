/*
 * Lists pile points and lets the user filter them through the callback's two query methods, either
 * by row and sequence or by pile-number text. Each query result replaces both the adapter and the
 * data used for clicks, so a clicked index always refers to the list on screen. A tap on a row
 * whose finish state equals FINISH goes to pileChecked, and any other tap goes to pileSelected,
 * both with the dialog. setData, setPosition and setCallBack must come before the view is created,
 * and a static flag blocks a second show while one instance lives.
 */
package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.PileListAdapter;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 桩区桩点列表：按排号/序号或桩号查询；点已施工的桩回调 pileChecked，其他回调 pileSelected
 */
public class DialogPileList extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by every instance: true from show until onDestroy, so repeated show calls open only
     * one dialog.
     */
    private static boolean isShow = false;
    /**
     * Backs both the adapter and onItemClick; showList replaces it on every query.
     */
    private List<PilePointModel> data = new ArrayList<>();
    /**
     * Only its UUID is used, to find the row to scroll to when the view is built.
     */
    private PilePointModel position;
    private PileListCFGCallBack callBack;
    private ListView lvPile;
    private EditText etRow;
    private EditText etSequence;
    private EditText etName;

    public interface PileListCFGCallBack {
        void pileChecked(int position, PilePointModel entity, Dialog dialog);

        void pileSelected(int position, PilePointModel entity, Dialog dialog);

        /** row 为 -1 时全部桩点，col 为 -1 时整排 */
        List<PilePointModel> query(int row, int col);

        /** 桩号包含 name，空时全部 */
        List<PilePointModel> query(String name);
    }

    public void setData(List<PilePointModel> data) {
        // Null becomes an empty list, so showList and the scroll loop never see null.
        this.data = data == null ? new ArrayList<PilePointModel>() : data;
    }

    /**
     * 当前桩，可为 null；列表打开时滚动到它
     */
    public void setPosition(PilePointModel position) {
        this.position = position;
    }

    public void setCallBack(PileListCFGCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pilelist, container, false);
        lvPile = view.findViewById(R.id.lv_pilelist);
        etRow = view.findViewById(R.id.et_pilelist_row);
        etSequence = view.findViewById(R.id.et_pilelist_sequence);
        etName = view.findViewById(R.id.et_pilelist_name);
        view.findViewById(R.id.btn_pilelist_query_row).setOnClickListener(this);
        view.findViewById(R.id.btn_pilelist_query_name).setOnClickListener(this);
        view.findViewById(R.id.btn_pilelist_close).setOnClickListener(this);
        lvPile.setOnItemClickListener(this);
        // The adapter must be set before setSelection, or there would be no row to select.
        showList(data);
        if (position != null) {
            // Linear scan comparing UUIDs with TextUtils.equals, which treats two nulls as equal.
            // The first match wins, and no match leaves the list at the top.
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(data.get(i).getUUID(), position.getUUID())) {
                    lvPile.setSelection(i);
                    break;
                }
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the dialog to 80% of the screen width and 90% of its height, e.g. 1920x1080
            // gives 1536x972.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.9));
        }
    }

    private void showList(List<PilePointModel> list) {
        // A null query result becomes an empty list, so the adapter and onItemClick always get a
        // real list.
        data = list == null ? new ArrayList<PilePointModel>() : list;
        // A fresh adapter on every call also puts the list back at its first row.
        lvPile.setAdapter(new PileListAdapter(data, getContext()));
    }

    /**
     * 空输入为 -1
     */
    private static int number(EditText et) {
        // Parses the trimmed field, e.g. "3" becomes 3 and "" or "  " becomes -1. Any text that is
        // not an integer makes parseInt throw.
        String text = et.getText().toString().trim();
        return text.isEmpty() ? -1 : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pilelist_query_row:
                // With both fields blank this calls query(-1, -1) for every pile; row 3 with a
                // blank sequence calls query(3, -1) for the whole of row 3.
                showList(callBack.query(number(etRow), number(etSequence)));
                break;
            case R.id.btn_pilelist_query_name:
                showList(callBack.query(etName.getText().toString().trim()));
                break;
            case R.id.btn_pilelist_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // i indexes the list currently on screen, because showList keeps data and the adapter in
        // step.
        PilePointModel entity = data.get(i);
        if (entity.getIsFinish() == PileFinishStateEnum.FINISH.getMode()) {
            // callBack has no null check here or in onClick, so it must be set before the list or
            // the buttons are used.
            callBack.pileChecked(i, entity, getDialog());
        } else {
            callBack.pileSelected(i, entity, getDialog());
        }
    }

    public void show() {
        // Uses the same static-flag guard as onDestroy below, on the app-wide BaseApp.activity.
        if (!isShow) {
            show(BaseApp.activity.getSupportFragmentManager(), "DialogPileList");
            isShow = true;
        }
    }

    @Override
    public void onDestroy() {
        isShow = false;
        super.onDestroy();
    }
}
