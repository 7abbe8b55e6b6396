/*
 * Shows the signed-in user's account name, nickname and round avatar inside a toolbar screen,
 * using a UserInfo passed in the fragment arguments under UserInfo's class name. initView reads
 * that argument first, and it binds views and registers listeners only when the argument is
 * present. Tapping the nickname row or the avatar row opens the box personal center page for the
 * user's name. A long press on the account row toasts a fixed build-info string.
 */
package com.teltario.sdk.view.main.personal.accountmanager;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.ToolBarFragment;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.UserInfo;

public class AccountManagerFragment extends ToolBarFragment implements View.OnClickListener{

    private View mAccountItem;
    private View mNicknameItem;
    private View mUserIconItem;

    private TextView mAccountContent;
    private TextView mNicknameContent;
    private ImageView mUserIcon;

    /**
     * Stays null when the arguments are missing or lack the parcel. In that case every view field
     * also stays null and no listener on this screen is registered.
     */
    private UserInfo mUserInfo;

    @Override
    @NonNull
    protected View provideContentView(@NonNull LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_account_manager");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("账号管理");
        if (getArguments() != null) {
            mUserInfo = getArguments().getParcelable(UserInfo.class.getName());
        }
        if (mUserInfo != null) {
            mAccountItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_account_item"));
            mNicknameItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_nickname_item"));
            mUserIconItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_user_icon_item"));

            mAccountContent = view.findViewById(ResUtils.getId(view.getContext(), "teltario_account_content"));
            mNicknameContent = view.findViewById(ResUtils.getId(view.getContext(), "teltario_nickname_content"));
            mUserIcon = view.findViewById(ResUtils.getId(view.getContext(), "teltario_user_icon"));

            mAccountContent.setText(mUserInfo.getUserName());
            mNicknameContent.setText(mUserInfo.getNickname());

            // The default icon drawable is looked up by resource name and handed to ImageHelper
            // together with the user's icon value.
            ImageHelper.loadCircleImage(mUserIcon, mUserInfo.getUserIcon(),
                    ResUtils.getDrawable(view.getContext(), "teltario_default_user_icon"));

            mNicknameItem.setOnClickListener(this);
            mUserIconItem.setOnClickListener(this);

            mAccountItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RuntimeUtils.getInstance().toast(getActivity(), "version:4.5.3\nflavor:publish");
                    // Returning false leaves the long press unconsumed, so the view's normal
                    // long-click handling still runs after the toast.
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Only the nickname and avatar rows register this fragment
        // as click listener, and they do so only after mUserInfo was set, so mUserInfo is non-null
        // here.
        if (v == mNicknameItem || v == mUserIconItem) {
            BoxIntentHelper.startBoxPersonalCenterPage(v.getContext(), mUserInfo.getUserName());
        }
    }

}
