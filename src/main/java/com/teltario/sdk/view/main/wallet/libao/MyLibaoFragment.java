/*
 * Shows the user's libao list page on top of ListFragment, supplying MyLibaoAdapter and
 * MyLibaoPresenter. It replaces the empty-state hint with centred two-line text whose app-name
 * part links to the game box's libao page. provideAdapter gives the adapter whatever mPresenter
 * holds at that moment, so the footer retry works only if initPresenter has already run.
 */
package com.teltario.sdk.view.main.wallet.libao;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.data.MyLibao;

public class MyLibaoFragment extends ListFragment<MyLibaoPresenter.MyLibaoView, MyLibao, MyLibaoPresenter>
        implements MyLibaoPresenter.MyLibaoView {

    @Override
    protected
    @NonNull
    ListAdapter<MyLibao> provideAdapter(Context context) {
        return new MyLibaoAdapter(context, this, mPresenter);
    }

    @Override
    protected MyLibaoPresenter initPresenter() {
        return new MyLibaoPresenter(this);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);

        setToolbarTitle("我的礼包");

        // The text is 27 characters long, so the span [length-9, length-2) is [18, 25): the app
        // name with one space on each side. The offsets count from the end, so only edits to the
        // trailing part move them.
        SpannableStringBuilder privacyHintText = new SpannableStringBuilder("暂无当前游戏可用礼包\n更多礼包可前往 指趣游戏盒 查看");
        privacyHintText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                BoxIntentHelper.startMyLibao(widget.getContext());
            }
        }, privacyHintText.length() - 9, privacyHintText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the span's onClick to fire.
        mEmptyHint.setGravity(Gravity.CENTER);
        mEmptyHint.setText(privacyHintText);
        mEmptyHint.setMovementMethod(new LinkMovementMethod());
    }
}
