/*
 * Binds one activity card: its name, its stripped preview text, and an action button whose label,
 * background and click target depend on the activity's status. A tap on the card opens the detail
 * screen. The button opens the apply screen only for can_apply and opens the detail screen for the
 * other known statuses, while an unknown status leaves the button with no listener. Clicks reach
 * the fragment through the presenter's view callbacks.
 */
package com.teltario.sdk.view.main.rebate.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.widget.ShadowDrawable;

public class RebateActivityViewHolder extends RecyclerView.ViewHolder {

    private final TextView mActivityNameTv;
    private final TextView mActivityContentTv;
    private final TextView mActionBtn;
    private final RebateActivityPresenter mPresenter;

    public RebateActivityViewHolder(View itemView, RebateActivityPresenter rebateActivityPresenter) {
        super(itemView);
        mActivityNameTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_rebate_activity_name"));
        mActivityContentTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_rebate_activity_content"));
        mActionBtn = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_rebate_activity_action"));
        mPresenter = rebateActivityPresenter;
        // The shadow background goes on the inner container once, when the holder is created,
        // rather than on every bind.
        ShadowDrawable.setDefaultShadowDrawable(itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_rebate_activity_container")));
    }

    public void bindView(final RebateActivity rebateActivity) {

        // The preview comes from the stripped content that the presenter stored on the config.
        mActivityContentTv.setText(rebateActivity.getRebateConfig().getStripHtmlContent());
        mActivityNameTv.setText(rebateActivity.getRebateConfig().getName());

        // Listeners are set again on every bind, so a recycled holder acts on the activity it now
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
            }
        });


        // A null status is switched as the empty string, since switching on a null String throws;
        // it then lands in the default branch.
        switch (rebateActivity.getStatus() != null ? rebateActivity.getStatus() : "") {

            //可申请
            case "can_apply":
                // can_apply is the only status whose button leads to the apply screen.
                mActionBtn.setText("申请");
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_gradient_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToApplyRebateCallBack(rebateActivity);
                    }
                });
                break;

            case "not_start":
                //未开始
                mActionBtn.setText("未开始");
                // Each branch sets the text, background and listener together, so no state from a
                // previously bound status survives recycling.
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_gray_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;
            case "closed":
                //已结束
                mActionBtn.setText("已结束");
                // not_start and closed share the gray style.
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_gray_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;
            case "applied":
                //已申请
                mActionBtn.setText("已申请");
                // applied, not_reach and auto_issue share the blue style.
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_blue_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;
            case "not_reach":
                //未达标
                mActionBtn.setText("未达标");
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_blue_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;
            case "contact_customer":
                //联系客服
                mActionBtn.setText("联系客服");
                // contact_customer uses the same gradient style as can_apply, but its button still
                // opens the detail screen.
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_gradient_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;

            case "auto_issue":
                //自动发放活动
                mActionBtn.setText("自动发放");
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_blue_style"));
                mActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getMvpView().directToRebateActivityDetailCallBack(rebateActivity);
                    }
                });
                break;
            default:
                // An unrecognised status shows its raw text on a gray button. Any earlier click
                // listener is cleared in this branch.
                mActionBtn.setText(rebateActivity.getStatus());
                mActionBtn.setOnClickListener(null);
                mActionBtn.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), "teltario_rebate_record_btn_gray_style"));
                break;

        }
    }
}
