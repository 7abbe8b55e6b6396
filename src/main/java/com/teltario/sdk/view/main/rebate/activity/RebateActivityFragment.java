/*
 * Shows the rebate activity list with a row of checkable chips above it, one chip per section the
 * presenter reports. Tapping a chip scrolls its header to the top. Scrolling the list moves the
 * check to the section of the first visible row, or to the last chip once the final row is
 * visible, and mSelectedSection records the chip last made current. Card and button clicks arrive
 * as presenter view callbacks that push the detail or apply screen. The result code
 * APPLY_REBATE_RESULT triggers a refresh.
 */
package com.teltario.sdk.view.main.rebate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.base.OnFragmentEventListener;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.paging.LoadStatus;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateActivityItem;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.rebate.activity.detail.RebateActivityDetailFragment;
import com.teltario.sdk.view.main.rebate.apply.ApplyRebateFragment;

import java.util.List;

public class RebateActivityFragment extends ListFragment<RebateActivityPresenter.RebateActivityView, RebateActivityItem, RebateActivityPresenter> implements RebateActivityPresenter.RebateActivityView, OnFragmentEventListener {


    /**
     * Kept with its own type so the scroll code can call the adapter's section lookups.
     */
    private RebateActivityAdapter mPageAdapter;
    private LinearLayout mSectionContainer;

    /**
     * Result code that onFragmentEventResult answers with a refresh.
     */
    public static final int APPLY_REBATE_RESULT = 333;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        final Context context = inflater.getContext();
        final int layout = ResUtils.getLayout(context, "teltario_fragment_rebate");
        View view = inflater.inflate(layout, null, false);
        return view;
    }

    @Override
    protected void initView(@NonNull View content) {
        super.initView(content);
        mSectionContainer = content.findViewById(ResUtils.getId(content.getContext(), "teltario_fragment_rebate_section_container"));
    }

    @NonNull
    @Override
    protected ListAdapter<RebateActivityItem> provideAdapter(Context context) {
        mPageAdapter = new RebateActivityAdapter(context, mPresenter);
        return mPageAdapter;
    }

    @Override
    protected RebateActivityPresenter initPresenter() {
        return new RebateActivityPresenter(this);
    }

    @Override
    public void loadStatusCallBack(int page, LoadStatus status) {
        super.loadStatusCallBack(page, status);
    }

    @Override
    public void onRebateSectionCallback(List<String> sectionList) {
        createSectionIndicator(sectionList);
    }

    @Override
    public void directToApplyRebateCallBack(RebateActivity rebateActivity) {
        // The apply screen receives the activity's whole rebate config.
        MainFragmentHelper.getInstance().addFragmentToMainStack(mRootView.getContext(), DirectHelper.getMainDialogFragmentManager(getActivity()), ApplyRebateFragment.getInstance((rebateActivity.getRebateConfig())));
    }

    @Override
    public void directToRebateActivityDetailCallBack(RebateActivity rebateActivity) {
        // The detail screen receives only the config's id.
        MainFragmentHelper.getInstance().addFragmentToMainStack(mRootView.getContext(), DirectHelper.getMainDialogFragmentManager(getActivity()), RebateActivityDetailFragment.getInstance((rebateActivity.getRebateConfig().getId())));
    }

    private void createSectionIndicator(List<String> sectionList) {
        // With zero or one section the chip row is hidden, and any chips already in it are left in
        // place.
        if (sectionList.size() <= 1) {
            mSectionContainer.setVisibility(View.GONE);
        } else {
            mSectionContainer.setVisibility(View.VISIBLE);
            // The chips are rebuilt from scratch each time, so a later call that reports the
            // sections again does not add duplicates.
            mSectionContainer.removeAllViews();

            final Context context = mSectionContainer.getContext();
            for (int i = 0; i < sectionList.size(); i++) {
                final String section = sectionList.get(i);
                final CheckedTextView sectionView = new CheckedTextView(context);
                int paddingX = DisplayUtils.dip2px(context, 10);
                sectionView.setPadding(paddingX, 0, paddingX, 0);
                sectionView.setText(RebateActivityPresenter.getSectionName(section));
                // The size is in sp, the default unit of this TextView method.
                sectionView.setTextSize(13);
                sectionView.setTextColor(Color.WHITE);
                sectionView.setGravity(Gravity.CENTER);
                sectionView.setBackgroundResource(ResUtils.getDrawable(context, "teltario_rebate_section_selector"));
                // The chip shows the display name, but its tag holds the raw key, which
                // selectSectionIndicator uses with findViewWithTag to find the chip.
                sectionView.setTag(section);
                if (i == 0) {
                    sectionView.setChecked(true);
                }
                sectionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped chip is checked and the list jumps to its header. Then every
                        // other chip is unchecked and the selection is recorded.
                        sectionView.setChecked(true);
                        scrollToTargetSection(section);
                        unselectSectionIndicator(sectionView);
                    }
                });

                // Each chip is as wide as its text and fills the row's height, with a left margin
                // from dip2px(context, 10) separating it from the previous chip.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.leftMargin = DisplayUtils.dip2px(context, 10);
                mSectionContainer.addView(sectionView, layoutParams);
            }
        }
    }


    /**
     * Offset 0 puts the section's header at the top edge. With any layout manager other than
     * LinearLayoutManager nothing scrolls, and an unknown key ends up at position 0 through
     * getSectionPosition.
     */
    private void scrollToTargetSection(String section) {
        final int sectionPosition = mPageAdapter.getSectionPosition(section);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(sectionPosition, 0);
        }

    }

    @Override
    protected void onRecyclerViewScrolledCallback(RecyclerView recyclerView, int dx, int dy) {
        super.onRecyclerViewScrolledCallback(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // When the last row is visible, the last chip is forced on, so a final section too
            // short to bring its header to the top can still be selected. The count comes from the
            // layout manager, so it includes the footer row when one is shown.
            if (lastVisibleItemPosition == linearLayoutManager.getItemCount() - 1) {
                if (mSectionContainer.getChildCount() > 0) {
                    // The cast holds because createSectionIndicator adds only CheckedTextView
                    // children.
                    CheckedTextView childView = (CheckedTextView) mSectionContainer.getChildAt(mSectionContainer.getChildCount() - 1);
                    childView.setChecked(true);
                    unselectSectionIndicator(childView);
                }
            } else {
                // Otherwise the chip follows the section that owns the topmost visible row.
                final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                final String sectionByPosition = mPageAdapter.getSectionByPosition(firstVisibleItemPosition);
                selectSectionIndicator(sectionByPosition);
            }

        }
    }

    /**
     * Text of the chip last passed to unselectSectionIndicator; selectSectionIndicator does
     * nothing when the section equals this value.
     */
    private String mSelectedSection;

    /**
     * 滚动的时候选中状态
     *
     * @param section
     */
    private void selectSectionIndicator(String section) {
        // Only a section that differs from mSelectedSection is looked up, and a tag with no
        // matching chip changes nothing.
        if (section != null && !section.equals(mSelectedSection)) {
            View targetView = mSectionContainer.findViewWithTag(section);
            if (targetView instanceof CheckedTextView) {
                CheckedTextView targetCheckedTextView = (CheckedTextView) targetView;
                targetCheckedTextView.setChecked(true);
                unselectSectionIndicator(targetCheckedTextView);
            }
        }
    }

    /**
     * Records the given chip's text as mSelectedSection and unchecks every other chip, leaving the
     * given chip as its caller set it.
     */
    private void unselectSectionIndicator(CheckedTextView sectionV) {
        mSelectedSection = sectionV.getText().toString();
        for (int j = 0; j < mSectionContainer.getChildCount(); j++) {
            View childAt = mSectionContainer.getChildAt(j);
            if (childAt instanceof CheckedTextView && childAt != sectionV) {
                ((CheckedTextView) childAt).setChecked(false);
            }
        }
    }

    @Override
    public void onFragmentEventResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the result code matters here; requestCode and data are ignored, and a match reloads
        // the list through the presenter with LoadType.REFRESH.
        if (APPLY_REBATE_RESULT == resultCode) {
            mPresenter.load(LoadType.REFRESH);
        }
    }
}
