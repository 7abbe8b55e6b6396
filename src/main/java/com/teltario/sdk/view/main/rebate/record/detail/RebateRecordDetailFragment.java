/*
 * Shows one rebate application record: the presenter built in initPresenter fetches it by the id
 * stored in the fragment arguments, and its callbacks switch the page between the loading, error
 * and content views. When the record arrives, bindView fills the text fields, picks a label,
 * colour, icon and feedback block for the record's status, and renders its server order list. The
 * view fields are looked up by resource name in initView, so they must be set before any presenter
 * callback touches them. The error view reloads the record when tapped, and a floating button
 * switches the main navigation to the customer menu.
 */
package com.teltario.sdk.view.main.rebate.record.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.helper.TimeHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.rebate.activity.detail.RebateActivityDetailFragment;
import com.teltario.sdk.view.main.rebate.apply.order.ApplyRebateOrderFragment;

/**
 * 返利申请记录界面详情
 */
public class RebateRecordDetailFragment extends MvpFragment<RebateRecordDetailPresenter>
        implements RebateRecordDetailPresenter.RebateRecordDetailView {

    /**
     * Bundle key written by getInstance and read back by initPresenter; both must use this same
     * constant.
     */
    private static final String REBATE_ID_KEY = "REBATE_ID_KEY";

    // 服务器错误提示view
    private View mErrorView;
    // 服务器 loading 占位布局
    private View mLoadingView;
    // 详情页面主体内容
    private View mPageContainer;
    // 活动名称
    private TextView mTitleTv;
    /**
     * Submission time; its text colour is copied from mStatusTv at the end of bindView, so it
     * matches the status colour.
     */
    private TextView mTimeTv;
    private TextView mSubUserTv;
    private TextView mStatusTv;

    private TextView mPayTimeTv;
    private TextView mRoleIdTv;
    private TextView mRemakeTv;
    private TextView mAmountTv;
    private ImageView mStatusIv;
    private TextView mFeedbackTv;
    /**
     * Holds mFeedbackTitleTv and mFeedbackTv; shown only for the issued and barged statuses when
     * the feedback is non-empty.
     */
    private View mFeedbackContainer;
    private TextView mFeedbackTitleTv;
    /**
     * Filled with the record's server order list by
     * ApplyRebateOrderFragment.initRebateOrderExpandSection.
     */
    private LinearLayout mOrderContainer;

    @Override
    protected RebateRecordDetailPresenter initPresenter() {
        // The arguments are only present when the fragment is built through getInstance, which
        // stores the rebate id under REBATE_ID_KEY.
        Bundle bundle = getArguments();
        String mRebateId = bundle.getString(REBATE_ID_KEY);
        return new RebateRecordDetailPresenter(this, mRebateId);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("返利申请详情");

        // Ids are resolved at runtime by resource name through ResUtils, so the layout must define
        // each of these names.
        mLoadingView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_loading"));
        mErrorView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_error"));

        mPageContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_container"));
        mTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_title"));
        mTimeTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_time"));
        mStatusTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_status"));
        mSubUserTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_sub_user"));
        mPayTimeTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_pay_time"));
        mRoleIdTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_role_id"));
        mRemakeTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_remake"));
        mAmountTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_amount"));
        mStatusIv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_status_iv"));
        mFeedbackTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_feedback"));
        mFeedbackTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_feedback_title"));
        mFeedbackContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_feedback_container"));
        mOrderContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_detail_order_container"));

        // 添加重新加载数据按钮
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying runs the full load again: the presenter first shows the loading view,
                // then either the content or this error view.
                mPresenter.loadRebateRecordDetail();
            }
        });

        // 添加客服
        rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_rebate_record_customer_float_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no main navigation fragment is registered, the click does nothing.
                MainNavigationFragment fragment = MainFragmentHelper.getInstance().getMainNavigationFragment();
                if (fragment != null) {
                    fragment.selectedSectionMenuByTag("customer_menu_tag", true);
                }
            }
        });

    }

    /**
     * 填充详情布局
     *
     * @param rebateRecord 申请记录
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void bindView(final RebateRecord rebateRecord) {
        // The loading, error and content views are mutually exclusive; each state method sets all
        // three.
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);

        // 活动查看完整活动
        if ("on".equals(rebateRecord.getRebateConfig().getStatus())) {
            // The toolbar menu is added only when the activity config status is exactly "on"; for
            // any other status this method sets no menu.
            setToolbarMenu("查看完整活动");
            setMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the final rebateRecord, so it opens the detail of the
                    // activity config this record belongs to.
                    MainFragmentHelper.getInstance().addFragmentToMainStack(mRootView.getContext(), DirectHelper.getMainDialogFragmentManager(getActivity()), RebateActivityDetailFragment.getInstance(rebateRecord.getRebateConfig().getId()));
                }
            });
        }


        // The record time is treated as seconds and scaled to milliseconds; the long literal keeps
        // the product in long arithmetic (e.g. 1,700,000,000 × 1000 would overflow an int).
        mTimeTv.setText(TimeHelper.convertTimestampToMinuteDateFormat(rebateRecord.getTime() * 1000L));
        mTitleTv.setText(rebateRecord.getRebateConfig().getName());
        mSubUserTv.setText(rebateRecord.getRebateUserInfo());
        mRoleIdTv.setText(rebateRecord.getRoleId());
        // The pay count is shown as-is with a yuan suffix, e.g. 30 becomes "30元".
        mAmountTv.setText(rebateRecord.getPayCount() + "元");
        mRemakeTv.setText(rebateRecord.getRemark());
        mPayTimeTv.setText(rebateRecord.getPayTimeString());
        final String feedback = rebateRecord.getFeedback();


        // A switch on a null String throws NullPointerException, so a null status is mapped to "",
        // which then falls to the default branch.
        String status = rebateRecord.getStatus() != null ? rebateRecord.getStatus() : "";
        // The default branch hides the icon, so it is made visible again first; this matters when
        // bindView runs again after a retry.
        mStatusIv.setVisibility(View.VISIBLE);
        switch (status) {

            // 返利ui
            case "unprocessed":
                // Each case sets the label, colour, icon and feedback visibility, so no value is
                // left over from an earlier binding.
                mStatusTv.setText("排队中");
                mStatusTv.setTextColor(Color.parseColor("#FF9900"));
                mStatusIv.setImageResource(ResUtils.getDrawable(mRootView.getContext(), "teltario_rebate_status_unprocessed"));
                mFeedbackContainer.setVisibility(View.GONE);
                break;
            case "submitted":
                mStatusTv.setText("已提交");
                mStatusTv.setTextColor(Color.parseColor("#05BC02"));
                mStatusIv.setImageResource(ResUtils.getDrawable(mRootView.getContext(), "teltario_rebate_status_submitted"));
                mFeedbackContainer.setVisibility(View.GONE);
                break;
            case "issued":
                mStatusTv.setText("已发放");
                mStatusTv.setTextColor(Color.parseColor("#219BFD"));
                mStatusIv.setImageResource(ResUtils.getDrawable(mRootView.getContext(), "teltario_rebate_status_issued"));

                // 是否有反馈 没有反馈就不显示反馈
                if (!TextUtils.isEmpty(feedback)) {
                    // Issued records show their feedback under the title "奖励发放"; barged records
                    // use the same block titled "客服反馈".
                    TextHelper.setRebateFeedbackHighlightAndCopy(mFeedbackTv, feedback);
                    mFeedbackTitleTv.setText("奖励发放");
                    mFeedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    mFeedbackContainer.setVisibility(View.GONE);
                }

                break;
            case "barged":
                mStatusTv.setText("已驳回");
                mStatusTv.setTextColor(Color.parseColor("#C70101"));
                mStatusIv.setImageResource(ResUtils.getDrawable(mRootView.getContext(), "teltario_rebate_status_barged"));

                // 是否有反馈 没有反馈就不显示反馈
                if (!TextUtils.isEmpty(feedback)) {
                    TextHelper.setRebateFeedbackHighlightAndCopy(mFeedbackTv, feedback);
                    mFeedbackTitleTv.setText("客服反馈");
                    mFeedbackContainer.setVisibility(View.VISIBLE);
                } else {
                    mFeedbackContainer.setVisibility(View.GONE);
                }

                break;
            default:
                // An unknown status is shown with its raw text in red and without an icon.
                mStatusTv.setText(rebateRecord.getStatus());
                mStatusTv.setTextColor(Color.parseColor("#C70101"));
                mStatusIv.setVisibility(View.GONE);
                mFeedbackContainer.setVisibility(View.GONE);
                break;
        }


        // 时间文字颜色跟随状态颜色
        mTimeTv.setTextColor(mStatusTv.getTextColors());
        // This runs after the switch, as does the line above that copies the chosen status colour
        // (e.g. #05BC02 for submitted) onto the time text; the order section is built from the
        // server order list using the config type.
        ApplyRebateOrderFragment.initRebateOrderExpandSection(rebateRecord.getRebateServerOrderList(), mOrderContainer, rebateRecord.getRebateConfig().getType());
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        // The layout is looked up by name and inflated without a parent view.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_rebate_record_detail");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    public void showLoadingView() {
        // Shown while a request is in flight, including the retry started from the error view.
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        // Shown when the presenter's request fails; tapping it reloads the record.
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
    }

    /**
     * A detail page has no empty state, so this callback from BaseNetworkView does nothing.
     */
    @Override
    public void showEmptyView() {
        // Do nothing
    }


    @Override
    public void rebateRecordDetailCallback(RebateRecord rebateRecord) {
        // Called by the presenter only while the view is attached.
        bindView(rebateRecord);
    }

    public static RebateRecordDetailFragment getInstance(String rebateId) {

        // The rebate id travels in the argument bundle so that initPresenter can read it back.
        RebateRecordDetailFragment fragment = new RebateRecordDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(REBATE_ID_KEY, rebateId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
