/*
 * Supplies the rows of the Libao list to a RecyclerView through the paging ListAdapter base, which
 * holds the items in mListData. Each row is a LibaoItemViewHolder that shares the adapter's
 * LibaoPresenter, so taps on a row's button can reach the presenter.
 */
package com.teltario.sdk.view.main.welfare.libao;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Libao;

/**
 * 礼包适配器
 */

public class LibaoAdapter extends ListAdapter<Libao> {

    /**
     * Passed unchanged to every holder so that claim taps reach the same presenter.
     */
    private final LibaoPresenter mPresenter;

    public LibaoAdapter(Context context, LibaoPresenter presenter) {
        super(context);
        mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by resource name at runtime, so renaming teltario_libao_item breaks
        // row creation.
        int layoutId = ResUtils.getLayout(mContext, "teltario_libao_item");
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new LibaoItemViewHolder(view, mPresenter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Rows of any other holder type, which the base class may create, get only the base
        // binding.
        if (holder instanceof LibaoItemViewHolder) {
            Libao libao = mListData.get(position);
            ((LibaoItemViewHolder) holder).bindView(libao);
        }
    }

    /**
     * Turns off the base class's footer row, so positions map straight onto mListData.
     */
    @Override
    protected boolean containsFooter() {
        return false;
    }
}
