/*
 * Binds result records into the rows of a CommonAdapter-based list. Each row shows the pile's
 * state, pile number, sink start time, sink end time and total sink time, each prefixed with its
 * label. A row is marked piled, with the ok background, only when its end time is nonzero and its
 * status is the string "0". Every other case shows not piled on the default background.
 */
package com.fenrania.cfg_lot.ui.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tj.cn.baseframework.po.ResultModel;
import com.tj.cn.commonutils.utils.TimeConvert;
import com.tj.cn.commonutils.utils.mathHelper.DecimalConvert;
import com.fenrania.cfg_lot.R;

import java.util.List;

public class ResultAdapter extends CommonAdapter<ResultModel> {

    public ResultAdapter(Context context,  List<ResultModel> datas) {
        super(context, R.layout.item_upload_view_cfg, datas);
    }

    @Override
    public void convert(ViewHolder holder, ResultModel resultModel) {

        RelativeLayout drop_resultReport_relativeLayout = (RelativeLayout) holder.getView(R.id.drop_resultReport_relativeLayout);
        // The background is reset to the not-ok drawable first, so only the piled branch below
        // ends with the ok one.
        drop_resultReport_relativeLayout.setBackgroundResource(R.drawable.bg_item_upload_view_no);
        //设置桩状态的显示
        String resultStatePiled = mContext.getResources().getString(R.string.resultQuery_state) + "  " + mContext.getResources().getString(R.string.result_status_piled);
        String resultStatePiledNo = mContext.getResources().getString(R.string.resultQuery_state) + "  " + mContext.getResources().getString(R.string.result_status_not_piled);
        // Three cases fall to not piled: a zero end time, a null status, and any status other than
        // "0". Status is checked for null before equals, so that call never runs on null.
        if (resultModel.getSinkeTime() == 0) {  //未成桩
            holder.setText(R.id.drop_resultReport_item_state, resultStatePiledNo);
        } else {
            if (resultModel.getStatus() == null) {  //未稽查
                holder.setText(R.id.drop_resultReport_item_state, resultStatePiledNo);
            } else {
                if (resultModel.getStatus().equals("0")) {  //已稽查
                    holder.setText(R.id.drop_resultReport_item_state, resultStatePiled);
                    drop_resultReport_relativeLayout.setBackgroundResource(R.drawable.bg_item_upload_view_ok);
                } else {
                    holder.setText(R.id.drop_resultReport_item_state, resultStatePiledNo);
                }
            }
        }
        holder.setText(R.id.drop_resultReport_item_name, mContext.getResources().getString(R.string.pileList_pile_name) + "  " + resultModel.getPileNo());
        // The start time is formatted as a date string, while the end time goes through the
        // hour-minute-second converter, so the two lines use different TimeConvert methods.
        holder.setText(R.id.resultQuery_item_sinksTime, mContext.getResources().getString(R.string.resultQuery_sinkStartTime)+"  " + TimeConvert.getDateToString(resultModel.getSinksTime()));
        holder.setText(R.id.resultQuery_item_sinkeTime, mContext.getResources().getString(R.string.resultQuery_sinkeEndTime)+"  " + TimeConvert.caculateHMSTimeToString(resultModel.getSinkeTime()));
        // The total is made absolute before two-decimal formatting, so -12.5 shows as "12.50".
        holder.setText(R.id.resultQuery_item_sinkaTime,
                mContext.getResources().getString(R.string.resultQuery_sinkAllTime)+"  " + DecimalConvert.numberFormat(Math.abs(resultModel.getSinkaTime()), "0.00"));

    }

}
