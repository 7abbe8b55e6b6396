/*
 * Voucher list screen. The ListFragment base drives loading through a VoucherPresenter created
 * here with this fragment as its view. The presenter calls back to refresh one row, push the whole
 * list or show the hint dialog.
 */
package com.teltario.sdk.view.main.welfare.voucher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;

import java.util.List;

/**
 * @categroy 代金券界面
 */
public class VoucherFragment extends ListFragment<VoucherPresenter.VoucherView, Voucher, VoucherPresenter> implements VoucherPresenter.VoucherView {

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(),"teltario_fragment_message");
        return inflater.inflate(layoutId, null, false);
    }

    @NonNull
    @Override
    protected VoucherPresenter initPresenter() {
        return new VoucherPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Voucher> provideAdapter(Context context) {
        // This reads mPresenter, so initPresenter must already have run, or every row holder gets
        // a null presenter.
        return new VoucherAdapter(context, mPresenter);
    }

    @Override
    public void loadDataCallBack(List<Voucher> data) {
        // Super renders the list first; every list push, including those after a claim or
        // stock-out, then rebuilds all expiry timers from that list.
        super.loadDataCallBack(data);

        //重新post刷新过期状态
        mPresenter.postDelayedButtonChange();
    }

    @Override
    public void notifyAdapterChanged(int position) {
        mListAdapter.notifyItemChanged(position);
    }

    @Override
    public void showVoucherLingHintDialog() {
        FragmentDialogGhostHelper.showVoucherLingHintDialog(this);
    }
}
