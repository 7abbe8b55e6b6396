/*
 * Base RecyclerView adapter for paged lists that appends one footer row showing load state after
 * the data rows. The footer exists only when containsFooter() is true and the list is not empty.
 * It uses view type 100 and is created and bound here, while data rows are left to subclasses
 * through onCreateListViewHolder and their own binding.
 */
package com.teltario.sdk.common.paging;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <LD> 每个list的数据类型
 */
public abstract class ListAdapter<LD> extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Subclass view types must differ from this value, since onCreateViewHolder routes it to the
     * footer.
     */
    protected static final int VIEW_TYPE_FOOTER = 100;
    protected List<LD> mListData = new ArrayList<>();
    protected FooterStatus mFooterStatus = FooterStatus.LOADING;

    protected ListAdapter(Context context) {
        super(context);
    }

    public void submitList(List<LD> listData) {
        // The caller's list itself is kept, so the adapter shows whatever that list holds at the
        // next bind.
        this.mListData = listData;
        notifyDataSetChanged();
    }

    public void updateFooterStatus(final FooterStatus status) {
        this.mFooterStatus = status;
        // The footer is always the last position, so only that row is redrawn.
        if (containsFooter()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * 是否需要脚标
     */
    protected boolean containsFooter() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 5 data rows give 6 items, and position 5 is the footer.
        return containsFooter() && position == getItemCount() - 1 ? VIEW_TYPE_FOOTER
                : super.getItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder rvh;
        // The footer layout is looked up by resource name through ResUtils.
        if (VIEW_TYPE_FOOTER == viewType) {
            int layoutId = ResUtils.getLayout(mContext, "teltario_list_item_footer");
            View itemView = mLayoutInflater.inflate(layoutId, viewGroup,
                    false);
            rvh = new ListFooterViewHolder(itemView);
        } else {
            rvh = onCreateListViewHolder(viewGroup, viewType);
        }
        return rvh;
    }

    /**
     * 创建数据的Holder
     */
    protected abstract RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the footer is bound here. Its retry tap calls footerErrorRetryListener, which does
        // nothing unless overridden.
        if (holder instanceof ListFooterViewHolder) {
            ((ListFooterViewHolder) holder).setLoadStatus(mFooterStatus);
            ((ListFooterViewHolder) holder).setErrorRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerErrorRetryListener();
                }
            });
        }
    }

    protected void footerErrorRetryListener() {

    }

    @Override
    public int getItemCount() {
        // An empty list gets no footer, so it shows 0 rows rather than a lone footer.
        return containsFooter() && !mListData.isEmpty() ?
                mListData.size() + 1 : mListData.size();
    }

    public enum FooterStatus {
        LOADING, ERROR, DONE
    }

}
