/*
 * Shows a list of SiteModel rows in a RecyclerView and keeps one row highlighted in blue while the
 * others stay grey. Callers load data through setDataList, which selects the first row and reports
 * it to the OnItemSelectedListener, or through setDataListNoListener, which selects it without a
 * callback. A tap moves the selection, rebinds the old and new rows so their colours swap, and
 * reports the tapped model and position to the same listener. Before any list is loaded the
 * adapter reports zero rows.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tj.cn.baseframework.api.SysOperator;
import com.tj.cn.baseframework.po.SiteModel;
import com.fenrania.cfg_lot.R;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<SiteModel> dataList;
    /**
     * Index of the highlighted row. It is -1 until a list is loaded, and both data setters reset
     * it to 0, even for an empty list.
     */
    private int selectedPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_MULTI = 1;
    private ViewGroup parent;

    public SiteAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Replaces the whole list, selects the first row and calls the listener with item 0, so the
     * caller reacts as if that row had been tapped. A null or empty list makes no callback.
     */
    public void setDataList(List<SiteModel> list) {
        this.dataList = list;
        this.selectedPosition = 0;
        notifyDataSetChanged();
        if (onItemSelectedListener != null && list != null && !list.isEmpty()) {
            onItemSelectedListener.onItemSelected(list.get(0), 0);
        }
    }
    /**
     * Same reset to row 0 and full refresh as setDataList, but the listener is not called.
     */
    public void setDataListNoListener(List<SiteModel> list) {
        this.dataList = list;
        this.selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_SINGLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        View view = null;
        if (viewType == TYPE_SINGLE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_site_single, parent, false);
        }

        return new SingleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding reads the selection state, so a row changes colour only when it is rebound,
        // which the click handler triggers through notifyItemChanged.
        SiteModel siteModel = dataList.get(position);
        if(getItemViewType(position)== TYPE_SINGLE){
            SingleViewHolder viewHolder=(SingleViewHolder)holder;
            // The row whose area id equals the current area id shows the "current working site"
            // label instead of its area name.
            boolean isWOrk=siteModel.getAreaId().equals(SysOperator.getAreaId());
            //绑定数据
            {
                boolean isPress=selectedPosition==position;
                viewHolder.llItemBg.setBackgroundResource(isPress ? R.drawable.ll_project_info_up_blue : R.drawable.ll_project_info_up_grey);
                viewHolder.rlAreaName.setBackgroundResource(isPress ? R.drawable.rl_project_info_up_blue : R.drawable.rl_project_info_up_grey);
                viewHolder.etAreaNameProject.setTextColor(context.getResources().getColor(isPress ? R.color.white : R.color.btn_blue_pressed));

                viewHolder.etAreaNameProject.setText(isWOrk ? context.getString(R.string.current_working_site)  : siteModel.getAreaName() + "" );
                viewHolder.etBdNameProject.setText(siteModel.getDbName());
                viewHolder.etSiteCodeProject.setText(siteModel.getSiteCode());
                // Mileage text that is empty or ends with "null", for example "K5+null", is shown
                // as "0". Any other text is shown as given.
                viewHolder.etSiteStartMileProject.setText(TextUtils.isEmpty(siteModel.getSiteStartMile()) || siteModel.getSiteStartMile().endsWith("null") ? "0" : siteModel.getSiteStartMile());
                viewHolder.etSiteEndMileProject.setText(TextUtils.isEmpty(siteModel.getSiteEndMile()) || siteModel.getSiteEndMile().endsWith("null") ? "0" : siteModel.getSiteEndMile());

                // The four text views are marked selected on the highlighted row and unselected on
                // every other row, so a recycled view never keeps an old selected state.
                viewHolder.etBdNameProject.setSelected(isPress);
                viewHolder.etSiteCodeProject.setSelected(isPress);
                viewHolder.etSiteStartMileProject.setSelected(isPress);
                viewHolder.etSiteEndMileProject.setSelected(isPress);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 selected, tapping row 5 sets the selection to 5 and rebinds
                // rows 2 and 5, so row 2 turns grey and row 5 turns blue. Tapping the row that is
                // already selected rebinds it twice and still calls the listener.
                int previousSelectedPosition = selectedPosition;
                selectedPosition = position;
                // 更新UI以反映选中状态的变化
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(selectedPosition);
                // 调用选择事件回调
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(dataList.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SiteModel siteModel, int pos);
    }

    /**
     * Holds the row's background layout, its area-name header and five text views. They are looked
     * up once per inflated row, so binding does not search the view tree again.
     */
    static class SingleViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llItemBg;
        RelativeLayout rlAreaName;
        TextView etAreaNameProject,etBdNameProject,etSiteCodeProject,etSiteStartMileProject,etSiteEndMileProject;
        SingleViewHolder(View itemView) {
            super(itemView);
            llItemBg=itemView.findViewById(R.id.ll_item_bg);
            rlAreaName=itemView.findViewById(R.id.rl_areaname);
            etAreaNameProject = itemView.findViewById(R.id.et_areaname_project);
            etBdNameProject = itemView.findViewById(R.id.et_bdname_project);
            etSiteCodeProject = itemView.findViewById(R.id.et_sitecode_project);
            etSiteStartMileProject = itemView.findViewById(R.id.et_sitestartmile_project);
            etSiteEndMileProject = itemView.findViewById(R.id.et_siteendmile_project);
        }

    }
}
