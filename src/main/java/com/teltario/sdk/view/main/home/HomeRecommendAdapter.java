/*
 * Binds the home recommendation list, and while the list is empty it shows a single status row
 * instead. submitList replaces the data and clears the status, while updateStatusToLoading and
 * updateStatusToFailure set it. Each of these calls refreshes the whole list with
 * notifyDataSetChanged. getItemCount and onBindViewHolder both check isShowStatus, so the row
 * count and the bound content always agree. Both kinds of row share one layout and one holder.
 * Taps go to the presenter's view through recommendClickCallBack, which receives a null
 * recommendation when the failure row is tapped.
 */
package com.teltario.sdk.view.main.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.view.main.MainNavigationPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页推荐列表。列表为空时显示一项加载状态（加载中/加载失败），失败项点击后重新加载
 */
public class HomeRecommendAdapter extends BaseRecyclerAdapter<HomeRecommendAdapter.RecommendViewHolder> {

    /**
     * NONE means data was submitted, so no status row is shown. mStatus starts at LOADING, which
     * gives one loading row before the first submitList.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAILURE = 2;

    private final MainNavigationPresenter mPresenter;
    private List<HomeRecommend> mListData = new ArrayList<>();
    private int mStatus = STATUS_LOADING;

    public HomeRecommendAdapter(Context context, MainNavigationPresenter presenter) {
        super(context);
        mPresenter = presenter;
    }

    /**
     * Keeps the caller's list by reference. It must not be null, because isShowStatus calls
     * isEmpty on it. Submitting an empty list gives zero rows, because the status is reset to
     * NONE.
     */
    public void submitList(List<HomeRecommend> listData) {
        mListData = listData;
        mStatus = STATUS_NONE;
        notifyDataSetChanged();
    }

    /**
     * The status row shows only while the list is empty; with data present, this call just rebinds
     * the existing items.
     */
    public void updateStatusToLoading() {
        mStatus = STATUS_LOADING;
        notifyDataSetChanged();
    }

    public void updateStatusToFailure() {
        mStatus = STATUS_FAILURE;
        notifyDataSetChanged();
    }

    /**
     * 已有数据时不显示状态项
     */
    private boolean isShowStatus() {
        // For example, an empty list with FAILURE gives a count of 1 and a failure row, while
        // three items with FAILURE give three recommendation rows.
        return mListData.isEmpty() && mStatus != STATUS_NONE;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_home_recommend_item");
        return new RecommendViewHolder(mLayoutInflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        if (isShowStatus()) {
            holder.bindStatus(mStatus);
        } else {
            // position indexes mListData directly, because no status row takes up a slot in this
            // branch.
            holder.bindRecommend(mListData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return isShowStatus() ? 1 : mListData.size();
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mIconIv;
        private final TextView mTitleTv;
        private final TextView mSubTitleTv;
        private final View mRedDot;
        private final TextView mRedPointContentTv;

        RecommendViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            mIconIv = itemView.findViewById(ResUtils.getId(context, "teltario_home_recommend_icon"));
            mTitleTv = itemView.findViewById(ResUtils.getId(context, "teltario_home_recommend_title"));
            mSubTitleTv = itemView.findViewById(ResUtils.getId(context, "teltario_home_recommend_sub_title"));
            mRedDot = itemView.findViewById(ResUtils.getId(context, "teltario_home_recommend_red_dot"));
            mRedPointContentTv = itemView.findViewById(ResUtils.getId(context, "teltario_home_recommend_red_point_content"));
        }

        void bindRecommend(final HomeRecommend recommend) {
            Context context = itemView.getContext();
            // The tag text comes from resources. The selection key is the tag followed by the
            // title, so tag T and title Gifts give TGifts.
            String recommendTag = context.getResources().getString(ResUtils.getString(context, "teltario_home_select_recommend_tag"));
            // 所有推荐项共用一个标签，选中记录为标签加标题
            itemView.setTag(recommendTag);
            // Selected rows get the highlight background and all others the shadow background;
            // setBackground keeps the padding either way.
            setBackground(mPresenter.isViewSelected(recommendTag + recommend.getTitle())
                    ? "teltario_main_recommend_selected" : "teltario_home_recommend_shadow_background");

            // The icon is made visible again because an earlier status bind may have hidden it on
            // this recycled holder.
            mIconIv.setVisibility(View.VISIBLE);
            ImageHelper.loadImage(mIconIv, recommend.getIcon());
            mTitleTv.setText(recommend.getTitle());
            mSubTitleTv.setText(recommend.getSubTitle());
            // TextUtils.isEmpty treats null as empty, so a missing subtitle hides the view instead
            // of leaving a blank line.
            mSubTitleTv.setVisibility(TextUtils.isEmpty(recommend.getSubTitle()) ? View.GONE : View.VISIBLE);

            // 有红点内容时显示内容，否则只显示红点
            if (recommend.isRedPoint() && !TextUtils.isEmpty(recommend.getRedPointContent())) {
                mRedPointContentTv.setText(recommend.getRedPointContent());
                mRedPointContentTv.setVisibility(View.VISIBLE);
                mRedDot.setVisibility(View.GONE);
            } else {
                mRedPointContentTv.setVisibility(View.GONE);
                mRedDot.setVisibility(recommend.isRedPoint() ? View.VISIBLE : View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter may be detached by tap time. getAdapterPosition is read at
                    // click time, so it follows later moves, but it can be NO_POSITION (-1) if the
                    // row was removed meanwhile.
                    if (mPresenter.isViewAttached()) {
                        mPresenter.getMvpView().recommendClickCallBack(v, recommend, getAdapterPosition());
                    }
                }
            });
        }

        void bindStatus(final int status) {
            // Clears the recommendation tag that a recycled holder may still carry.
            itemView.setTag(null);
            setBackground("teltario_home_recommend_shadow_background");
            mIconIv.setVisibility(View.GONE);
            mRedDot.setVisibility(View.GONE);
            mRedPointContentTv.setVisibility(View.GONE);
            // bindStatus runs only while a status is shown, so a status other than failure here
            // means loading.
            mTitleTv.setText(status == STATUS_FAILURE ? "加载失败" : "加载中...");
            mSubTitleTv.setText("点击重试");
            // The retry hint text is always set, but it is shown only for a failure.
            mSubTitleTv.setVisibility(status == STATUS_FAILURE ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 没有数据的点击回调会触发重新加载
                    if (status == STATUS_FAILURE && mPresenter.isViewAttached()) {
                        mPresenter.getMvpView().recommendClickCallBack(v, null, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * 切换背景后恢复原有padding
         */
        private void setBackground(String drawableName) {
            // setBackgroundResource can replace the view's padding with the drawable's own, so the
            // four values are saved first and restored afterwards.
            int left = itemView.getPaddingLeft();
            int top = itemView.getPaddingTop();
            int right = itemView.getPaddingRight();
            int bottom = itemView.getPaddingBottom();
            itemView.setBackgroundResource(ResUtils.getDrawable(itemView.getContext(), drawableName));
            itemView.setPadding(left, top, right, bottom);
        }
    }
}
