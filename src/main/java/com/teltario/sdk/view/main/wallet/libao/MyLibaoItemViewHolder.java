/*
 * Holds the views of one libao row and fills them from a MyLibao in binView. The copy button
 * passes the code to TextHelper.copyText and then shows a confirmation dialog through the fragment
 * given at construction. A note can limit a code to a named sub-user, and that line is shown only
 * when the note is non-empty.
 */
package com.teltario.sdk.view.main.wallet.libao;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.MyLibao;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;

public class MyLibaoItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Host fragment used to show the copy-confirmation dialog.
     */
    private final BaseFragment mFragment;
    private final ImageView mIconIv;
    private final TextView mNameTv;
    private final TextView mGameNameTv;
    private final TextView mCodeTv;
    private final TextView mSubName;
    private final View mCopyBtn;

    public MyLibaoItemViewHolder(View itemView, BaseFragment fragment) {
        super(itemView);
        mFragment = fragment;
        mIconIv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_icon"));
        mNameTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_name"));
        mGameNameTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_game"));
        mCodeTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_code"));
        mCopyBtn = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_button"));
        mSubName = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_my_libao_item_sub_user"));
    }

    public void binView(MyLibao libao) {
        // The icon is loaded rounded, with 6 passed to ImageHelper as the rounding argument.
        ImageHelper.loadRoundImage(mIconIv, libao.getGameIcon(), 6);
        mNameTv.setText(libao.getLibaoName());
        mGameNameTv.setText(libao.getGameName());
        mCodeTv.setText(libao.getLibaoCode());

        // The listener is replaced on every bind and the lambda captures this row's libao, so a
        // recycled holder always copies the code it currently shows.
        mCopyBtn.setOnClickListener(v -> {
            TextHelper.copyText(mCodeTv.getContext(), libao.getLibaoCode());
            // The dialog body combines the code, the exchange instructions and a reminder; only
            // the confirm button label is given, with no callbacks.
            FragmentDialogGhostHelper.showTitleCommonDialog(mFragment,
                    "复制成功",
                    "礼包码：" + libao.getLibaoCode() + "\n兑换方式：" + libao.getExchangeContent() + "\n温馨提示：请尽快使用",
                    null,
                    "确定",
                    null,
                    null);
        });

        String subUserNote = libao.getSubUserNote();
        // Visibility is set in both branches because holders are recycled; without the GONE branch
        // a previous row's note could stay on screen.
        if (!TextUtils.isEmpty(subUserNote)) {
            mSubName.setText("仅限“" + subUserNote + "”使用");
            mSubName.setVisibility(View.VISIBLE);
        } else {
            mSubName.setVisibility(View.GONE);
        }
    }
}
