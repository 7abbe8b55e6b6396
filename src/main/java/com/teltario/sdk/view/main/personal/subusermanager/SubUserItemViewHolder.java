/*
 * Draws one sub-user row and wires up its two actions. bindSubUserItem first resets colours,
 * visibility and background, because holders are recycled, and then styles the row by status. A
 * normal account shows the remark action plus either a current-account highlight or a switch
 * button, while a frozen one shows a read-only label. Tapping the status opens a remark dialog
 * whose result goes to the presenter. Tapping switch asks for confirmation before LoginHandler
 * switches account.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;

import java.util.ArrayList;

public class SubUserItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mSubUserName;
    private final TextView mSubUserStatus;
    private final View mCurrentSubUserHint;
    private final View mSwitchSubUserBtn;

    private final SubUserManagerPresenter mPresenter;
    private final BaseFragment mBaseFragment;

    public SubUserItemViewHolder(View itemView, SubUserManagerPresenter presenter, BaseFragment baseFragment) {
        super(itemView);
        mPresenter = presenter;
        mBaseFragment = baseFragment;
        mSubUserName = itemView.findViewById(ResUtils.getId(itemView.getContext(),"teltario_sub_user_name"));
        mSubUserStatus = itemView.findViewById(ResUtils.getId(itemView.getContext(),"teltario_sub_user_status"));
        mCurrentSubUserHint = itemView.findViewById(ResUtils.getId(itemView.getContext(),"teltario_sub_user_current_hint"));
        mSwitchSubUserBtn = itemView.findViewById(ResUtils.getId(itemView.getContext(),"teltario_sub_user_switch"));
    }

    /**
     * Precondition: subUser and its list are non-null and index lies inside the list, which holds
     * because the adapter only binds positions below its item count.
     */
    public void bindSubUserItem(final SubUser subUser, int index) {
        int color222426 = mSubUserName.getResources().getColor(ResUtils.getColor(mSubUserName.getContext(),"teltario_color_222426"));
        int color919499 = mSubUserName.getResources().getColor(ResUtils.getColor(mSubUserName.getContext(),"teltario_color_919499"));
        final ArrayList<SubUserInfo> subList = subUser.getSubUsers();
        final SubUserInfo subUserInfo = subList.get(index);

        // Resets to the muted colour with the hint and button hidden. A recycled holder may still
        // carry another row's current-account styling, and only the matching branch below turns
        // these back on.
        mSubUserName.setTextColor(color919499);
        mSubUserStatus.setTextColor(color919499);
        mCurrentSubUserHint.setVisibility(View.GONE);
        mSwitchSubUserBtn.setVisibility(View.GONE);

        mSubUserName.setText(subUserInfo.getSubName());
        itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        if("normal".equals(subUserInfo.getStatus())) {
            mSubUserStatus.setText("备注");
            // The row is current when its id matches the last sub-user in the settings. That row
            // gets the dark name colour, the hint and the shadow background instead of a switch
            // button.
            if(subUserInfo.getSubId().equals(subUser.getSubUserSettings().getLastSubUser().getSubId())) {
                mSubUserName.setTextColor(color222426);
                mCurrentSubUserHint.setVisibility(View.VISIBLE);
                Context context = itemView.getContext();
                itemView.setBackground(context.getResources().getDrawable(ResUtils.getDrawable(context,"teltario_sub_user_shadow_item_background")));
            } else {
                mSwitchSubUserBtn.setVisibility(View.VISIBLE);
            }
        } else if("frozen".equals(subUserInfo.getStatus())) {
            if("sale".equals(subUserInfo.getMeta())) {
                mSubUserStatus.setText("出售中");
            } else {
                mSubUserStatus.setText("冻结中");
            }
        }

        // The check uses the shown text rather than the status, so only rows showing the remark
        // label open the dialog. Taps on frozen rows do nothing.
        mSubUserStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("备注".equals(mSubUserStatus.getText().toString())) {
                    // The dialog is prefilled from the current name via TextHelper.getRemarkName,
                    // and the id ties the edit back to this row.
                    showModifyRemarkDialog(subUserInfo.getSubId(), TextHelper.getRemarkName(subUserInfo.getSubName()));
                }
            }
        });
        mSwitchSubUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwitchSubUserDialog(subUserInfo);
            }
        });
    }

    /**
     * Only the part before the first "-" is shown. For example, "Alt1-note" shows "Alt1", and a
     * name with no dash is kept whole. A null name makes split throw; the exception is caught and
     * printed, and subName stays null.
     */
    private void showSwitchSubUserDialog(final SubUserInfo subUserInfo) {
        String subName = subUserInfo.getSubName();
        try {
            String[] splits = subName.split("-");
            subName = splits[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentDialogGhostHelper.showSwitchSubUserDialog(mBaseFragment, subName, new DialogHelper.OnPositiveListener() {
            @Override
            public void onPositive() {
                // The switch happens only after the user confirms.
                LoginHandler.getInstance().switchSubUser(subUserInfo);
            }
        });
    }

    private void showModifyRemarkDialog(final String subUserId, String remarkName) {
        // The typed remark goes straight to the presenter, which renames the row in its list once
        // the server replies.
        FragmentDialogGhostHelper.showModifySubUserRemarkDialog(mBaseFragment, "修改备注", remarkName, "小号备注（最多8个字）", "取消", "确定", null, new DialogHelper.OnPositiveContentListener() {
            @Override
            public void onPositive(String content) {
                mPresenter.modifySubUserRemark(subUserId, content);
            }
        });
    }

}
