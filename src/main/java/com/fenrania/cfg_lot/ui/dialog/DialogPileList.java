package com.fenrania.cfg_lot.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrania.cfg_lot.R;
import com.fenrania.cfg_lot.app.BaseApp;
import com.fenrania.cfg_lot.ui.adapter.PileListAdapter;
import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;

import java.util.List;

/**
 * 桩点列表：按排号/序号或桩号查询，点选桩点后经回调交给调用方
 */
public class DialogPileList extends DialogFragment {

    public interface PileListCFGCallBack {
        //已施工桩点
        void pileChecked(int position, PilePointModel entity, Dialog dialog);

        //未施工桩点
        void pileSelected(int position, PilePointModel entity, Dialog dialog);

        //row为-1返回全部，col为-1返回整排
        List<PilePointModel> query(int row, int col);

        //桩号包含name，name为空返回全部
        List<PilePointModel> query(String name);
    }

    private List<PilePointModel> mList;
    private PilePointModel position;
    private PileListCFGCallBack callBack;
    private ListView lvPile;
    private EditText etRow;
    private EditText etSequence;
    private EditText etName;

    public void setData(List<PilePointModel> list) {
        this.mList = list;
    }

    /**
     * 当前桩点，可为空；列表滚动到它
     */
    public void setPosition(PilePointModel pile) {
        this.position = pile;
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
        view.findViewById(R.id.btn_pilelist_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_pilelist_query_row).setOnClickListener(v -> {
            // 排号为空查全部，序号为空查整排
            int row = toInt(etRow.getText().toString());
            int col = toInt(etSequence.getText().toString());
            showList(callBack.query(row, row == -1 ? -1 : col));
        });
        view.findViewById(R.id.btn_pilelist_query_name).setOnClickListener(v ->
                showList(callBack.query(etName.getText().toString().trim())));
        lvPile.setOnItemClickListener((parent, v, i, id) -> {
            PilePointModel pile = mList.get(i);
            if (pile.getIsFinish() == PileFinishStateEnum.FINISH.getMode()) {
                callBack.pileChecked(i, pile, getDialog());
            } else {
                callBack.pileSelected(i, pile, getDialog());
            }
        });
        showList(mList);
        return view;
    }

    private void showList(List<PilePointModel> list) {
        mList = list;
        lvPile.setAdapter(new PileListAdapter(list, getContext()));
        if (position != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (position.getUUID().equals(list.get(i).getUUID())) {
                    lvPile.setSelection(i);
                    break;
                }
            }
        }
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 列表要占大半屏
            getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.8),
                    (int) (getResources().getDisplayMetrics().heightPixels * 0.8));
        }
    }

    public void show() {
        show(BaseApp.activity.getSupportFragmentManager(), "DialogPileList");
    }
}
