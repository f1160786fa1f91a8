/*
 * Lists pile points in a dialog. Each row shows a pile's name and its design X, Y and H values
 * formatted to two decimals, and finished piles are shaded grey. Row views are reused through a
 * ViewHolder stored as the view's tag. Each bind therefore sets every text field and the
 * background again.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tj.cn.baseframework.po.PilePointModel;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.tj.cn.commonutils.vo.PileFinishStateEnum;
import com.fenrania.cfg_lot.R;

import java.util.List;

/**
 * Class:桩列表
 */

public class PileListAdapter extends BaseAdapter {
    private static final String TAG = "PileListAdapter";
    private List<PilePointModel> mList;
    private Context mContext;

    public PileListAdapter(List<PilePointModel> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing on size().
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are inflated and their children looked up only once per row view. Later calls with
        // a recycled view take the cached holder from its tag.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pilelist_item_cfg,null);
            holder.PileItem = view.findViewById(R.id.ll_pile_item);
            holder.PileName = view.findViewById(R.id.tv_PileName);
            holder.X = view.findViewById(R.id.tv_X);
            holder.Y = view.findViewById(R.id.tv_Y);
            holder.H = view.findViewById(R.id.tv_H);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        PilePointModel data = mList.get(i);
        holder.PileName.setText(data.getPileName());
        // Each coordinate uses the pattern "0.00", so a design value of 12.3 shows as "12.30".
        holder.X.setText(DecimalConvert.numberFormat(data.getDesignX(),"0.00"));
        holder.Y.setText(DecimalConvert.numberFormat(data.getDesignY(),"0.00"));
        holder.H.setText(DecimalConvert.numberFormat(data.getDesignH(),"0.00"));

        // Finished piles get the grey background; a recycled row loses it again.
        if(data.getIsFinish() == PileFinishStateEnum.FINISH.getMode()){
            holder.PileItem.setBackgroundResource(R.drawable.rl_project_info_up_grey);
        }else {
            holder.PileItem.setBackgroundResource(0);
        }

        return view;
    }

    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        LinearLayout PileItem;
        TextView PileName;
        TextView X;
        TextView Y;
        TextView H;
    }

}
