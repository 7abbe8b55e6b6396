/*
 * Feeds a flat list of RebateActivityItem entries to the rebate list: an item with a non-null
 * section becomes a header row, and every other item becomes an activity card. Both holder types
 * get the presenter so that their clicks can reach the view. getSectionPosition and
 * getSectionByPosition map between section keys and adapter positions for the fragment's section
 * chips.
 */
package com.teltario.sdk.view.main.rebate.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.RebateActivityItem;

public class RebateActivityAdapter extends ListAdapter<RebateActivityItem> {


    private final RebateActivityPresenter mPresenter;

    protected RebateActivityAdapter(Context context, RebateActivityPresenter rebateActivityPresenter) {
        super(context);
        mPresenter = rebateActivityPresenter;
    }

    /**
     * Both codes differ from 100, which getItemViewType returns for the footer row.
     */
    private static final int VIEW_TYPE_SECTION = 200;
    private static final int VIEW_TYPE_COMMON = 201;


    // the last position is the footer when one is shown
    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so the footer position never reaches the mListData lookup.
        return containsFooter() && position == getItemCount() - 1 ? 100 : mListData.get(position).getSection() != null ? VIEW_TYPE_SECTION : VIEW_TYPE_COMMON;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_SECTION) {
            int layout = ResUtils.getLayout(mContext, "teltario_rebate_activity_section_item");
            View view = mLayoutInflater.inflate(layout, parent, false);
            viewHolder = new RebateActivitySectionViewHolder(view, mPresenter);
        } else {
            int layout = ResUtils.getLayout(mContext, "teltario_rebate_activity_item");
            View view = mLayoutInflater.inflate(layout, parent, false);
            viewHolder = new RebateActivityViewHolder(view, mPresenter);
        }

        return viewHolder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The branch is chosen by holder class, so a holder of neither class gets nothing bound
        // beyond the super call.
        if (holder instanceof RebateActivitySectionViewHolder) {
            ((RebateActivitySectionViewHolder) holder).bindView(mListData.get(position).getSection());
        } else if (holder instanceof RebateActivityViewHolder) {
            ((RebateActivityViewHolder) holder).bindView(mListData.get(position).getRebateActivity());
        }
    }


    /**
     * Linear search for the header whose section equals the key; items without a section never
     * match, since equals(null) is false.
     */
    protected int getSectionPosition(String section) {
        for (int i = 0; i < mListData.size(); i++) {
            String s = mListData.get(i).getSection();
            if (section.equals(s)) {
                return i;
            }
        }
        // When nothing matches, the helper is called and position 0, the top of the list, is
        // returned.
        ExceptionHelper.throwExceptionInDebugOrPostSentry("section not found");
        return 0;
    }

    /**
     * Returns the last header seen from index 0 through position. With headers A at 0 and B at 3,
     * position 2 gives A and position 4 gives B. If no header occurs up to position, the result is
     * the empty string.
     */
    protected String getSectionByPosition(int position) {
        String section = "";
        for (int i = 0; i < mListData.size(); i++) {
            RebateActivityItem rebateActivityItem = mListData.get(i);
            String s = rebateActivityItem.getSection();
            if (s != null) {
                section = s;
            }
            if (i >= position) {
                break;
            }
        }

        return section;
    }
}
