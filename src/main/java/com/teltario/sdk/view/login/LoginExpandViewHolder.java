/*
 * Holds the content text and delete icon of one saved-account row. Both are found once by resource
 * name when the holder is created, and binding reuses these fields.
 */
package com.teltario.sdk.view.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;

public class LoginExpandViewHolder extends RecyclerView.ViewHolder {
    final TextView contentTv;
    final ImageView deleteIv;

    public LoginExpandViewHolder(View itemView) {
        super(itemView);
        contentTv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_login_expand_item_content"));
        deleteIv = itemView.findViewById(ResUtils.getId(itemView.getContext(), "teltario_login_expand_item_delete"));
    }
}
