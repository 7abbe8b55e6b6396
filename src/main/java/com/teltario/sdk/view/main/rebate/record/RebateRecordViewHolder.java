/*
 * Shows one rebate record as a row: time, sub-user text, rebate name and a colored status. Tapping
 * the row asks the view to open the record's detail. Views are looked up once in the constructor,
 * and bindView fills them each time the row is reused.
 */
package com.teltario.sdk.view.main.rebate.record;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.helper.TimeHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateRecord;

public class RebateRecordViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTitleTv;
    private final TextView mTimeTv;
    private final TextView mSubUserTv;
    private final TextView mStatusTv;
    private final View mDetailBtn;
    private final RebateRecordPresenter mPresenter;

    public RebateRecordViewHolder(View itemView, RebateRecordPresenter presenter) {
        super(itemView);
        this.mPresenter = presenter;
        mDetailBtn = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_rebate_record_detail_btn"));
        mTitleTv = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_rebate_record_title"));
        mTimeTv = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_rebate_record_time"));
        mStatusTv = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_rebate_record_status"));
        mSubUserTv = itemView.findViewById(
                ResUtils.getId(itemView.getContext(), "teltario_rebate_record_sub_user"));
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public void bindView(final RebateRecord rebateRecord) {
        // The record time is in seconds; multiplying by 1000L gives milliseconds and keeps the
        // product in long.
        mTimeTv.setText(TimeHelper.convertTimestampToMinuteDateFormat(rebateRecord.getTime() * 1000L));
        mSubUserTv.setText(rebateRecord.getRebateUserInfo());
        mTitleTv.setText(rebateRecord.getRebateConfig().getName());
        // A switch on a null String throws, so a missing status becomes an empty string and falls
        // to the default case.
        String status = rebateRecord.getStatus() != null ? rebateRecord.getStatus() : "";
        switch (status) {
            case "unprocessed":
                mStatusTv.setText("排队中");
                mStatusTv.setTextColor(Color.parseColor("#FF9900"));
                break;
            case "submitted":
                mStatusTv.setText("已提交");
                mStatusTv.setTextColor(Color.parseColor("#05BC02"));
                break;
            case "issued":
                mStatusTv.setText("已发放");
                mStatusTv.setTextColor(Color.parseColor("#219BFD"));
                break;
            case "barged":
                mStatusTv.setText("已驳回");
                mStatusTv.setTextColor(Color.parseColor("#C70101"));
                break;
            // Any other status is shown as received, in the same red as barged.
            default:
                mStatusTv.setText(rebateRecord.getStatus());
                mStatusTv.setTextColor(Color.parseColor("#C70101"));
                break;
        }
        // The time text takes the status color, so both read as one state.
        mTimeTv.setTextColor(mStatusTv.getTextColors());
        // The listener is replaced on every bind, so a recycled row opens the record it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getMvpView().directToRebateRecordDetail(rebateRecord);
            }
        });
    }
}
