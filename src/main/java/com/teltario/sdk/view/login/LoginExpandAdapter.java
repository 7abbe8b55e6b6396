/*
 * Lists saved accounts for the account dropdown, one row per AccountInfo, and reports taps and
 * confirmed deletions to a callback. The adapter keeps the caller's list reference itself. A
 * deletion therefore removes the entry from the list the caller holds, and the callback runs only
 * after that removal.
 */
package com.teltario.sdk.view.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseRecyclerAdapter;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.dialog.DialogHelper;

import java.util.ArrayList;

public class LoginExpandAdapter extends BaseRecyclerAdapter<LoginExpandViewHolder> {
    private final ArrayList<AccountInfo> mAccountList;

    public interface OnLoginExpandClickCallBack {
        void onClick(AccountInfo accountInfo);

        void onDelete(AccountInfo accountInfo);
    }

    private final OnLoginExpandClickCallBack mClickCallBack;


    public LoginExpandAdapter(Context context, ArrayList<AccountInfo> accountInfos, OnLoginExpandClickCallBack clickCallBack) {
        super(context);
        this.mAccountList = accountInfos;
        this.mClickCallBack = clickCallBack;
    }

    @Override
    public LoginExpandViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(ResUtils.getLayout(mContext, "teltario_login_expand_item"), viewGroup, false);
        return new LoginExpandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoginExpandViewHolder loginExpandViewHolder, int i) {
        // A row shows the phone number when the account is mobile and has a non-empty phone, and
        // the account name otherwise; LoginExpandWindow chooses the same text when it fills the
        // input.
        final AccountInfo accountInfo = mAccountList.get(i);

        String content;
        String phone = accountInfo.getPhone();
        if (!TextUtils.isEmpty(phone) && accountInfo.getMobile()) {
            content = phone;
        } else {
            content = accountInfo.getAccount();
        }

        loginExpandViewHolder.contentTv.setText(content);
        loginExpandViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickCallBack.onClick(accountInfo);
            }
        });
        loginExpandViewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(accountInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAccountList.size();
    }

    private void showDeleteDialog(final AccountInfo accountInfo) {
        // Nothing is removed unless the positive button is pressed.
        DialogHelper.showCommonDialog(mContext, "在登录记录中删除该账号?", "取消", "确定", null, new DialogHelper.OnPositiveListener() {
            @Override
            public void onPositive() {
                // Order matters: the stored token and account are removed by account name, then
                // the entry leaves the list and the view refreshes, and only then does onDelete
                // run, so the callback sees the list without it.
                TokenUtils.removeTokenAndAccountWithId(accountInfo.getAccount());
                mAccountList.remove(accountInfo);
                notifyDataSetChanged();
                mClickCallBack.onDelete(accountInfo);
            }
        });
    }
}
