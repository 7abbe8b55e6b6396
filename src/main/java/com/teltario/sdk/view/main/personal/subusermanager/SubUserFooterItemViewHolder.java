/*
 * Defines a bare RecyclerView holder that wraps an item view and adds no bindings or state.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SubUserFooterItemViewHolder extends RecyclerView.ViewHolder {
    public SubUserFooterItemViewHolder(View itemView) {
        super(itemView);
    }
}
