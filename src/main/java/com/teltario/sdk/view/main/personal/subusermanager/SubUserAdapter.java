/*
 * Feeds a RecyclerView from a single SubUser object. The fragment hands over the whole SubUser,
 * and the row count comes from its sub-user list. Each row is built as a SubUserItemViewHolder
 * that receives the whole SubUser and its position, plus the shared presenter and fragment, so a
 * row's clicks can open dialogs and reach the presenter.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;

import java.util.ArrayList;

public class SubUserAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Replaced wholesale by submitList. It is null until the first load, and getItemCount then
     * reports zero rows.
     */
    private SubUser mSubUser;
    private final SubUserManagerPresenter mPresenter;
    private final BaseFragment mBaseFragment;

    public SubUserAdapter(Context context, SubUserManagerPresenter presenter, BaseFragment baseFragment) {
        super(context);
        mPresenter = presenter;
        mBaseFragment = baseFragment;
    }

    /**
     * Every refresh reports the whole data set as changed, so all visible rows rebind.
     */
    public void submitList(SubUser subUser) {
        mSubUser = subUser;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Every row uses this same layout whatever viewType is, so only SubUserItemViewHolder is
        // ever created.
        int layoutId = ResUtils.getLayout(mContext, "teltario_sub_suer_item");
        View view = mLayoutInflater.inflate(layoutId, viewGroup, false);
        viewHolder = new SubUserItemViewHolder(view, mPresenter, mBaseFragment);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof SubUserItemViewHolder) {
            ((SubUserItemViewHolder) viewHolder).bindSubUserItem(mSubUser, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null SubUser and a null list both give zero rows, so no binding happens before data
        // arrives.
        if(mSubUser != null) {
            ArrayList<SubUserInfo> subUsers = mSubUser.getSubUsers();
            if(subUsers != null) {
                return subUsers.size();
            }
        }
        return 0;
    }

}
