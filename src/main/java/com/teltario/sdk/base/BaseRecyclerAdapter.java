/*
 * Base RecyclerView adapter that keeps the context and builds its LayoutInflater once in the
 * constructor, so subclasses can inflate item views directly.
 */
package com.teltario.sdk.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

public abstract class BaseRecyclerAdapter<V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<V> {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    protected BaseRecyclerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
}
