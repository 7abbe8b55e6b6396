/*
 * Lists the user's rebate applications for the current game, page by page, and opens a detail
 * screen when a row is tapped. ListFragment provides the recycler view, the paging and the
 * presenter wiring. This class sets the title and the row spacing and builds the adapter around
 * the presenter. It also pushes RebateRecordDetailFragment onto the main stack for the tapped
 * record's id.
 */
package com.teltario.sdk.view.main.rebate.record;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.rebate.record.detail.RebateRecordDetailFragment;
import com.teltario.sdk.widget.VerticalItemDecoration;

public class RebateRecordFragment extends ListFragment<
        RebateRecordPresenter.RebateRecordView,
        RebateRecord,
        RebateRecordPresenter>
        implements RebateRecordPresenter.RebateRecordView {

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("返利申请记录（当前游戏）");
        // Adds vertical spacing between record rows through VerticalItemDecoration.
        mRecyclerView.addItemDecoration(
                new VerticalItemDecoration(view.getContext(), 12f, 13));
    }

    @NonNull
    @Override
    protected ListAdapter<RebateRecord> provideAdapter(Context context) {
        // Holders route their clicks through mPresenter, so it is passed to the adapter here.
        return new RebateRecordAdapter(context, mPresenter);
    }

    @Override
    protected RebateRecordPresenter initPresenter() {
        return new RebateRecordPresenter(this);
    }

    @Override
    public void directToRebateRecordDetail(RebateRecord rebateRecord) {
        MainFragmentHelper.getInstance().
                addFragmentToMainStack(
                        mRootView.getContext(),
                        getFragmentManager(),
                        RebateRecordDetailFragment.getInstance(rebateRecord.getId()));
    }
}
