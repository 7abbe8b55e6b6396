/*
 * Lists the SubUser's sub-accounts, binding each row through SubUserChoiceViewHolder with the
 * last-logged-in sub id, and keeps at most one row's default checkbox checked.
 * mDefaultCheckablePosition starts at -1, so no row is checked until the user taps; checking a row
 * turns SDK auto-login on, and tapping the checked row again unchecks it and turns auto-login off.
 */
package com.teltario.sdk.view.login.subuser;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;

import java.util.ArrayList;

public class SubUserChoiceAdapter extends BaseRecyclerAdapter<SubUserChoiceViewHolder> {
    private final Activity mActivity;
    private final SubUserChoicePresenter mPresenter;
    private ArrayList<SubUserInfo> mSubUserList;
    private String mLastLoginUserId;
    private final int mUncheckPosition = -1;
    private int mDefaultCheckablePosition = -1;

    public SubUserChoiceAdapter(Activity activity, SubUserChoicePresenter presenter) {
        super(activity);
        mActivity = activity;
        mPresenter = presenter;
    }

    /**
     * The list reference is replaced on each call; if reading the last sub id throws, the error is
     * reported, the previous id is kept and the rows still refresh.
     */
    public void submitList(SubUser subUser) {
        mSubUserList = subUser.getSubUsers();
        try {
            mLastLoginUserId = subUser.getSubUserSettings().getLastSubUser().getSubId();
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SubUserChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        int layout = ResUtils.getLayout(mContext, "teltario_sub_user_choice_item");
        View view = mLayoutInflater.inflate(layout, viewGroup, false);
        return new SubUserChoiceViewHolder(mActivity, view, mPresenter);
    }

    @Override
    public void onBindViewHolder(@NonNull SubUserChoiceViewHolder subUserChoiceViewHolder, final int position) {
        final int finalPosition = position;
        subUserChoiceViewHolder.bindView(mSubUserList.get(finalPosition), mLastLoginUserId);
        // Checked state is recomputed from the stored position on every bind because row holders
        // are recycled.
        subUserChoiceViewHolder.defaultCheckable.setChecked(finalPosition == mDefaultCheckablePosition);
        subUserChoiceViewHolder.defaultCheckable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCheckable(subUserChoiceViewHolder, finalPosition);
            }
        });
        subUserChoiceViewHolder.defaultCheckableHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCheckable(subUserChoiceViewHolder, finalPosition);
            }
        });
    }

    /**
     * Example: row 2 checked, user taps row 4: auto-login set true, position becomes 4, and the
     * full refresh unchecks row 2. Tapping row 4 again sets auto-login false and position back to
     * -1.
     */
    private void handleCheckable(SubUserChoiceViewHolder subUserChoiceViewHolder, int finalPosition) {
        mPresenter.getMvpView().dismissAutoLoginHintWindow();
        // The tapped box flips at once for immediate feedback; notifyDataSetChanged then rebinds
        // every row from mDefaultCheckablePosition.
        subUserChoiceViewHolder.defaultCheckable.setChecked(!subUserChoiceViewHolder.defaultCheckable.isChecked());
        if (finalPosition == mDefaultCheckablePosition) {
            // uncheck
            SDKConfigManager.getSingleton().setAutoLogin(false);
            mDefaultCheckablePosition = mUncheckPosition;
        } else {
            SDKConfigManager.getSingleton().setAutoLogin(true);
            mDefaultCheckablePosition = finalPosition;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 until submitList has supplied a list.
        return mSubUserList != null ? mSubUserList.size() : 0;
    }
}
