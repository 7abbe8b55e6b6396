/*
 * Adapts a paged list of libao items for a RecyclerView, binding each item row through
 * MyLibaoItemViewHolder. Once the footer status is DONE, the footer's text becomes a line with a
 * link that opens the game box's libao page. A retry on a footer error asks the presenter for a
 * LOAD_MORE load.
 */
package com.teltario.sdk.view.main.wallet.libao;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFooterViewHolder;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.MyLibao;

public class MyLibaoAdapter extends ListAdapter<MyLibao> {

    /**
     * Passed to each item holder so its copy dialog can be shown from this fragment.
     */
    private final BaseFragment mFragment;
    private final MyLibaoPresenter mPresenter;

    protected MyLibaoAdapter(Context context, BaseFragment fragment, MyLibaoPresenter presenter) {
        super(context);
        mFragment = fragment;
        mPresenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        int layoutId = ResUtils.getLayout(mContext, "teltario_my_libao_item");
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new MyLibaoItemViewHolder(view, mFragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs first; the footer text set below is applied after it.
        super.onBindViewHolder(holder, position);
        if (holder instanceof MyLibaoItemViewHolder) {
            ((MyLibaoItemViewHolder) holder).binView(mListData.get(position));
        } else if (holder instanceof ListFooterViewHolder && mFooterStatus == FooterStatus.DONE) {
            // Only the DONE footer gets the link. The text is 15 characters long, so the span
            // [length-13, length-6) is [2, 9): the app name plus one space on each side. The
            // offsets count from the end, so editing the text's ending moves them.
            SpannableStringBuilder privacyHintText = new SpannableStringBuilder("前往 指趣游戏盒 查看更多礼包");
            // The span only receives taps because LinkMovementMethod is set on the footer TextView
            // below.
            privacyHintText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Fixed link colour, with the underline removed.
                    ds.setColor(Color.parseColor("#219BFD"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    BoxIntentHelper.startMyLibao(widget.getContext());
                }
            }, privacyHintText.length() - 13, privacyHintText.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((ListFooterViewHolder) holder).mLoadStatus.setText(privacyHintText);
            ((ListFooterViewHolder) holder).mLoadStatus.setMovementMethod(new LinkMovementMethod());
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        super.footerErrorRetryListener();
        // A footer retry issues a LOAD_MORE request through the presenter.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
