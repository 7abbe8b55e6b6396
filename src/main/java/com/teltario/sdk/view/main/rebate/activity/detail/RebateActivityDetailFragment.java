/*
 * Shows the detail page of one rebate activity and sets up its action button to match the
 * activity's status. The fragment builds its presenter from the rebate id stored in its arguments.
 * The presenter fetches the activity when the view is prepared and on each reload, then answers
 * through onRebateActivityDataCallback or showErrorView, which switch between the loading, error
 * and content views. For an activity whose target is not reached, the button asks the presenter
 * for the paid amount, whose loading, error and success states come back through
 * onRebatePayCountCallback. A reload is also started from the error view, by a reached target and
 * by event code 333.
 */
package com.teltario.sdk.view.main.rebate.activity.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.base.OnFragmentEventListener;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.mvp.callback.Resource;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.customer.CustomerContainerFragment;
import com.teltario.sdk.view.main.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.main.rebate.apply.ApplyRebateFragment;
import com.teltario.sdk.view.main.rebate.record.RebateRecordFragment;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.Objects;

/**
 * Implements both the presenter's view callbacks and OnFragmentEventListener, so network results
 * and events from other fragments arrive on the same instance.
 */
public class RebateActivityDetailFragment extends MvpFragment<RebateActivityDetailPresenter>
        implements RebateActivityDetailPresenter.RebateActivityDetailView, OnFragmentEventListener {

    /**
     * showLoadingView, showErrorView and onRebateActivityDataCallback each make exactly one of
     * these three views visible. The pay-count flow only toggles the loading view.
     */
    private View mPageContainer;
    private View mErrorView;
    private View mLoadingView;

    @Override
    protected RebateActivityDetailPresenter initPresenter() {
        // Reads the key that getInstance writes, so the fragment has to be created through that
        // factory. The id goes to the presenter once and is kept there for every request.
        String rebateId = getArguments().getString("REBATE_ID_KEY");
        return new RebateActivityDetailPresenter(this, rebateId);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        // The layout id is looked up by resource name at runtime instead of through generated
        // constants. Inflating with no parent and attachToRoot false returns the bare view.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_rebate_activity_detail");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("返利活动详情");
        setToolbarMenu("返利记录");
        setToolbarHeight(31);
        // The toolbar menu pushes the rebate record list onto the main fragment stack.
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentHelper.getInstance()
                        .addFragmentToMainStack(v.getContext(), getFragmentManager(), new RebateRecordFragment());
            }
        });

        // Views are found by id name and used later without null checks, so these ids have to
        // exist in the inflated layout.
        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));
        mPageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_rebate_activity_detail_container"));

        // Tapping the error view retries the detail request, and that request switches back to the
        // loading view first.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.getRebateActivityData();
            }
        });
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * No empty state is drawn here, so the three views keep whatever visibility they already had.
     */
    @Override
    public void showEmptyView() {

    }

    /**
     * Runs after every successful detail request, including reloads, so bindView rebinds all
     * fields and the button listener each time.
     */
    @Override
    public void onRebateActivityDataCallback(RebateActivity rebateActivity) {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        bindView(rebateActivity);
    }

    @Override
    public void onRebatePayCountCallback(Resource<RebatePayCount> payCountResource) {
        // Drives only the loading view, so the page content stays visible while the paid amount is
        // being queried.
        switch (payCountResource.status) {
            case LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            // On failure only the loading view is hidden. The error resource built by the
            // presenter is not read here, and the page keeps its current content.
            case ERROR:
                mLoadingView.setVisibility(View.GONE);
                break;
            case SUCCESS:
                mLoadingView.setVisibility(View.GONE);
                // A success resource is expected to carry data; requireNonNull throws
                // NullPointerException if it does not.
                RebatePayCount rebatePayCount = Objects.requireNonNull(payCountResource.data);
                float payCount = rebatePayCount.getPayCount();
                float minRecharge = rebatePayCount.getMinRecharge();
                // Only an amount that reaches the target counts as new recharge. In that case
                // the page reloads and RebateActivityFragment gets event 333 to refresh. A lower
                // amount falls through to the progress toast. For example, 120 paid
                // against a target of 100 reloads, while 50 against 100 only shows the toast.
                if (payCount >= minRecharge) {
                    RuntimeUtils.getInstance()
                            .toast(mRootView.getContext(), "充值金额已更新，该页面刷新");
                    //充值金额已更新，刷新页面
                    mPresenter.getRebateActivityData();

                    //通知到达标活动页更新数据
                    MainFragmentHelper.getInstance()
                            .sendEventToFragment(RebateActivityFragment.class, 333, null);
                    return;
                }
                // Reached only when the paid amount is below the target. The message shows both
                // figures so the remaining gap is visible.
                RuntimeUtils.getInstance()
                        .toast(mRootView.getContext(), "已充值"
                                + TextHelper.removeDecimalIfInteger(payCount) + "元/目标金额"
                                + TextHelper.removeDecimalIfInteger(minRecharge) + "元");
                break;
            default:
                break;
        }
    }

    /**
     * Looks the views up again on every call rather than caching them, fills them from the
     * activity's RebateConfig, and then lets the status string choose the text, background and
     * click behaviour of the single action button.
     */
    @SuppressLint("SimpleDateFormat")
    private void bindView(RebateActivity rebateActivity) {

        TextView titleTv = mRootView
                .findViewById(ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_title"));
        TextView timeTv = mRootView
                .findViewById(ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_time"));
        TextView ruleTv = mRootView
                .findViewById(ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_rule"));
        DWebView contentWv = mRootView.
                findViewById(ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_content"));
        TextView rebateButton = mRootView.
                findViewById(ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_button"));
        TextView ruleTitleTv = mRootView.findViewById(
                ResUtils.getId(mRootView.getContext(), "teltario_rebate_activity_detail_rule_title")
        );

        RebateConfig rebateConfig = rebateActivity.getRebateConfig();

        String desc = rebateConfig.getDesc();
        // A null or empty description hides both the rule text and its heading, so no heading is
        // left without text under it.
        if (!TextUtils.isEmpty(desc)) {
            ruleTv.setText(rebateConfig.getDesc());
        } else {
            ruleTv.setVisibility(View.GONE);
            ruleTitleTv.setVisibility(View.GONE);
        }
        timeTv.setText(rebateConfig.getPayMinuteTime());
        titleTv.setText(rebateConfig.getName());

        // The HTML is loaded with a null base URL and UTF-8 encoding. Background colour 0 is fully
        // transparent, so the page background shows through. The wide view port is turned off, so
        // the content is laid out at the view's own width.
        contentWv.loadDataWithBaseURL(null, rebateConfig.getContent(), "text/html", "utf-8", null);
        contentWv.setBackgroundColor(0);
        contentWv.setVerticalScrollBarEnabled(false);
        contentWv.getSettings().setUseWideViewPort(false);
        String status;
        // A null status becomes an empty string because a switch on a null String throws
        // NullPointerException. The empty string then falls into the default branch.
        if (rebateActivity.getStatus() != null) {
            status = rebateActivity.getStatus();
        } else {
            status = "";
        }
        switch (status) {
            // Not started and closed both use the gray style and only explain themselves in a
            // toast.
            case "not_start":
                rebateButton.setText("未开始");
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_gray_style"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "该活动尚未开始");
                    }
                });
                break;
            case "closed":
                rebateButton.setText("已结束");
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_gray_style"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "该活动已经结束");
                    }
                });
                break;
            // Only this branch opens the apply page, passing it the whole RebateConfig. It uses
            // the main dialog's fragment manager from DirectHelper instead of getFragmentManager.
            case "can_apply":
                rebateButton.setText("申请");
                rebateButton.setBackgroundResource(ResUtils.getDrawable(rebateButton.getContext(),
                        "teltario_add_sub_user_background"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainFragmentHelper.getInstance()
                                .addFragmentToMainStack(mRootView.getContext(),
                                        DirectHelper.getMainDialogFragmentManager(getActivity()),
                                        ApplyRebateFragment.getInstance(rebateConfig));
                    }
                });
                break;
            case "applied":
                rebateButton.setText("已申请");
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_blue_style"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "您已申请过该返利");
                    }
                });
                break;
            // For the single_day_single_recharge type the button only reports that no order
            // qualifies. Other types query the paid amount, which returns through
            // onRebatePayCountCallback and may reload the page.
            case "not_reach":
                rebateButton.setText("未达标");
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_blue_style"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("single_day_single_recharge".equals(rebateConfig.getType())) {
                            RuntimeUtils.getInstance().toast(v.getContext(), "无满足申请条件的订单");
                            return;
                        }
                        mPresenter.getRebatePayCount();
                    }
                });
                break;
            // Opens the customer service container on this fragment's own fragment manager.
            case "contact_customer":
                rebateButton.setText("联系客服");
                rebateButton.setBackgroundResource(ResUtils.getDrawable(rebateButton.getContext(),
                        "teltario_add_sub_user_background"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainFragmentHelper.getInstance()
                                .addFragmentToMainStack(v.getContext(), getFragmentManager(),
                                        new CustomerContainerFragment());
                    }
                });
                break;
            case "auto_issue":
                rebateButton.setText("自动发放");
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_blue_style"));
                rebateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RuntimeUtils.getInstance().toast(v.getContext(), "该返利活动达标后将在游戏内自动发放");
                    }
                });
                break;
            // Any other status shows the raw status text on a gray background and sets no click
            // listener of its own. A null status shows as null text here because getStatus is read
            // again.
            default:
                rebateButton.setText(rebateActivity.getStatus());
                rebateButton.setBackgroundResource(
                        ResUtils.getDrawable(rebateButton.getContext(),
                                "teltario_rebate_record_detail_btn_gray_style"));
                break;
        }
    }

    /**
     * Only resultCode 333 is acted on; requestCode and data are ignored. It is the same value this
     * class sends to RebateActivityFragment after a target is reached.
     */
    @Override
    public void onFragmentEventResult(int requestCode, int resultCode, @Nullable Intent data) {
        /*
         * 收到刷新通知时重新加载数据
         * */
        if (333 == resultCode) {
            mPresenter.getRebateActivityData();
        }
    }

    /**
     * Stores the id under the key that initPresenter reads. A null id is stored as it is and
     * passed on to the requests.
     */
    public static RebateActivityDetailFragment getInstance(String rebateId) {
        RebateActivityDetailFragment detailFragment = new RebateActivityDetailFragment();
        Bundle args = new Bundle();
        args.putString("REBATE_ID_KEY", rebateId);
        detailFragment.setArguments(args);
        return detailFragment;
    }
}
