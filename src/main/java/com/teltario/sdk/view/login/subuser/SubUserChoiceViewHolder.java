/*
 * Binds one sub-user entry to a list row: it shows the name, shows the last-login hint only on the
 * row whose id matches the given one, and sets a click handler that either asks the presenter to
 * log that sub-user in or shows a toast, depending on the entry's status and meta. The two
 * default-checkable views are looked up here but are not touched by bindView.
 */
package com.teltario.sdk.view.login.subuser;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.widget.CheckableImageView;

public class SubUserChoiceViewHolder extends RecyclerView.ViewHolder {
    private final SubUserChoicePresenter mPresenter;
    private final TextView mSubUserName;
    private final View mLastLoginHint;

    /**
     * Package-visible and left unbound here, so code elsewhere in the package can reach these
     * views through the holder.
     */
    final CheckableImageView defaultCheckable;
    final View defaultCheckableHint;

    private final Activity mActivity;

    public SubUserChoiceViewHolder(Activity activity, View itemView, SubUserChoicePresenter presenter) {
        super(itemView);
        this.mPresenter = presenter;
        this.mActivity = activity;
        mSubUserName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_sub_user_choice_item_name"));
        mLastLoginHint = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_sub_user_choice_item_last_login_hint"));
        defaultCheckable = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_sub_user_choice_item_default_checkable"));
        defaultCheckableHint = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_sub_user_choice_item_default_checkable_hint"));
    }

    public void bindView(final SubUserInfo subUserInfo, String lastLoginUserId) {
        // A null lastLoginUserId hides the hint, since equals returns false for null; getSubId
        // itself is dereferenced, so it must not be null.
        mLastLoginHint.setVisibility(subUserInfo.getSubId().equals(lastLoginUserId) ? View.VISIBLE : View.GONE);
        mSubUserName.setText(subUserInfo.getSubName());
        mSubUserName.requestLayout();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status and meta are read when the row is tapped, not when it is bound.
                String status = subUserInfo.getStatus(), meta = subUserInfo.getMeta();
                // The literal comes first, so a null status falls through to the unknown-status
                // toast instead of throwing.
                if ("normal".equals(status)) {
                    mPresenter.loginSubUser(mActivity, subUserInfo, null);
                } else if ("frozen".equals(status)) {
                    // A frozen entry whose meta is "sale" gets one message; any other meta,
                    // including null, gets the general frozen message.
                    if ("sale".equals(meta))
                        RuntimeUtils.getInstance().toast(v.getContext(), "该小号在出售中，无法登录");
                    else
                        RuntimeUtils.getInstance().toast(v.getContext(), "该小号被冻结中，无法登录");
                } else
                    RuntimeUtils.getInstance().toast(v.getContext(), "未知状态:" + status + "," + meta);
            }
        });
    }

}
