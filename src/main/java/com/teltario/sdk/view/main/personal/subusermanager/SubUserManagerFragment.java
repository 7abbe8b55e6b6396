/*
 * Hosts the sub-user management page as the view side of SubUserManagerPresenter. initView finds
 * the views and builds the adapter. The presenter then drives one of three mutually exclusive
 * states through showLoadingView, showErrorView and subListCallBack. A loaded list is also stored
 * in UserManager. Tapping the error view reloads, and the add button opens a creation dialog
 * unless the 20-account cap is reached.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.widget.FixLinearLayoutManager;

public class SubUserManagerFragment extends MvpFragment<SubUserManagerPresenter> implements SubUserManagerPresenter.SubUserManagerView, View.OnClickListener {

    private View mPageContainer;
    private RecyclerView mSubUserList;
    private View mSubUserAdd;
    private TextView mGameNameHint;
    private View mLoadingView;
    private View mErrorView;
    private SubUserAdapter mAdapter;
    /**
     * Passes this fragment as the view, so presenter callbacks land on the methods below.
     */
    @Override
    protected SubUserManagerPresenter initPresenter() {
        return new SubUserManagerPresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_sub_user_manager");
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container here.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("小号管理");

        // The hint icon may be absent from the layout. When present, it is made visible and opens
        // an explanation dialog.
        ImageView titleHintIv = view.findViewById(ResUtils.getId(view.getContext(), "teltario_toolbar_title_hint"));
        if (titleHintIv != null) {
            titleHintIv.setVisibility(View.VISIBLE);
            titleHintIv.setImageResource(ResUtils.getDrawable(view.getContext(), "teltario_server_hint"));
            titleHintIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentDialogGhostHelper.showSubUserHintDialog(SubUserManagerFragment.this);
                }
            });
        }
        mPageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_page_container"));
        mSubUserList = view.findViewById(ResUtils.getId(view.getContext(), "teltario_sub_user_list"));
        mGameNameHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_game_name_hint"));
        mSubUserAdd = view.findViewById(ResUtils.getId(view.getContext(), "teltario_sub_user_add"));

        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));

        mGameNameHint.setText("当前游戏：" + PackageUtils.getAppNameForCurrentContext(view.getContext()));

        // Both listeners are this fragment; onClick tells the two views apart by identity.
        mErrorView.setOnClickListener(this);
        mSubUserAdd.setOnClickListener(this);

        // The adapter gets the presenter and this fragment so its rows can open dialogs and send
        // remark edits.
        mAdapter = new SubUserAdapter(view.getContext(), mPresenter, this);
        mSubUserList.setLayoutManager(new FixLinearLayoutManager(view.getContext()));
        mSubUserList.setAdapter(mAdapter);
    }

    @Override
    public void subListCallBack(SubUser subUser, boolean scrollToBottom) {
        // Every list update, whether from a load, an add or a rename, is copied into the
        // UserManager singleton before it is shown.
        UserManager.getSingleton().setSubUser(subUser);
        mAdapter.submitList(subUser);

        // True only after an add, so the entry appended at the end comes into view. For example,
        // with 5 rows it targets position 4.
        if (scrollToBottom) {
            RecyclerView.LayoutManager mLayoutManager = mSubUserList.getLayoutManager();
            if(mLayoutManager instanceof LinearLayoutManager) {
                //到最底部
                ((LinearLayoutManager)mLayoutManager).scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
            }
        }
        // Loaded state: the page is visible and the loading and error views are hidden.
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The error view doubles as a retry button.
        if(v == mErrorView) {
            mPresenter.loadSubList();
        } else if(v == mSubUserAdd) {
            SubUser subUser = mPresenter.getSubUser();
            // The cap is checked against the presenter's last loaded list: with 20 or more
            // entries, a toast replaces the dialog. If nothing has loaded yet, the dialog opens
            // anyway.
            if(subUser != null && subUser.getSubUsers().size() >= 20) {
                RuntimeUtils.getInstance().toast(v.getContext(),"小号上限20个，请先回收小号");
            }else {
                showAddSubUserDialog();
            }
        }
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

    @Override
    public void showEmptyView() {

    }

    private void showAddSubUserDialog() {
        // Opens with empty text. The typed remark goes to addSubUser, which appends the new entry
        // and scrolls to it.
        FragmentDialogGhostHelper.showAddSubUserDialog(this, "创建小号", "", "小号备注（最多8个字）", "取消", "确定", null, new DialogHelper.OnPositiveContentListener() {
            @Override
            public void onPositive(String content) {
                mPresenter.addSubUser(content);
            }
        });
    }
}
