/*
 * Shows the signed-in player's unused vouchers for the current game as a paged list, and opens a
 * voucher's detail page when its row is tapped. The fragment creates a VoucherPresenter that
 * fetches the pages and a VoucherAdapter that draws them, and both get the same presenter. Rows
 * report taps back through the presenter's view, which is this fragment, via itemClickCallBack.
 * The toolbar menu opens an instruction web page. When the list is empty, a hint appears whose
 * highlighted link hands off to the voucher screen through BoxIntentHelper.
 */
package com.teltario.sdk.view.main.wallet.voucher;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.wallet.voucher.detail.VoucherDetailFragment;
import com.teltario.sdk.view.main.web.WebFragment;

/**
 * Acts as the presenter's view, so the presenter can reach itemClickCallBack from row clicks.
 */
public class MyVoucherFragment extends ListFragment<VoucherPresenter.VoucherView, Voucher, VoucherPresenter>
        implements VoucherPresenter.VoucherView {

    @Override
    @NonNull
    protected VoucherPresenter initPresenter() {
        return new VoucherPresenter(this);
    }


    @Override
    @NonNull
    protected ListAdapter<Voucher> provideAdapter(Context context) {
        // The adapter gets the same presenter so its rows and footer retry can call back into it.
        return new VoucherAdapter(context, mPresenter);
    }


    @Override
    protected void initView(@NonNull View root) {
        super.initView(root);
        setToolbarTitle("我的代金券");
        setToolbarMenu("使用说明");
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the instruction page onto the main fragment stack rather than replacing
                // this screen, so going back returns to the list.
                WebFragment webFragment = WebFragment.getInstance("https://static.sdk.example/sdk/entrance/voucher-instruction", "使用说明");
                MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(), getFragmentManager(), webFragment);
            }
        });


        // The span offsets below count from the end of this text, so edits to its tail must keep
        // the last three characters as the space plus the final two-character word.
        SpannableStringBuilder privacyHintText = new SpannableStringBuilder(
                "暂无当前游戏可用代金券\n更多代金券可前往 示例游戏盒 查看"
        );
        // Highlight the game box name near the end of the hint as a link
        privacyHintText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#219BFD"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                BoxIntentHelper.startMyVoucher(widget.getContext());
            }
        }, privacyHintText.length() - 8, privacyHintText.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Reuses the list's empty-state view for the hint instead of adding a separate view.
        mEmptyHint.setGravity(Gravity.CENTER);
        mEmptyHint.setText(privacyHintText);
        // Without a movement method, the ClickableSpan is drawn but never receives taps.
        mEmptyHint.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void itemClickCallBack(Voucher voucher) {
        // Navigation needs a context from the root view, so a tap that arrives before the view
        // exists or after it is gone is ignored.
        if (mRootView != null){
            MainFragmentHelper.getInstance().addFragmentToMainStack(mRootView.getContext(), getFragmentManager(), VoucherDetailFragment.getInstance(voucher));
        }

    }
}
