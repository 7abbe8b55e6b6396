/*
 * Holds a section header row and sets its label to the display name that
 * RebateActivityPresenter.getSectionName gives for the raw section key.
 */
package com.teltario.sdk.view.main.rebate.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;

public class RebateActivitySectionViewHolder extends RecyclerView.ViewHolder {

    private final TextView mSectionNameTv;
    private final RebateActivityPresenter mPresenter;

    public RebateActivitySectionViewHolder(View itemView, RebateActivityPresenter rebateActivityPresenter) {
        super(itemView);
        mPresenter = rebateActivityPresenter;
        mSectionNameTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_rebate_activity_action_name"));
    }

    public void bindView(String section) {
        mSectionNameTv.setText(RebateActivityPresenter.getSectionName(section));
    }
}
