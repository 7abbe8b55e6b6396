/*
 * Shows the detail page for one voucher taken from the fragment arguments: the shared card view, a
 * usage-range line, the validity period, the minimum order amount and a card of games. initView
 * binds all of these from the Voucher and then asks VoucherDetailPresenter for the games. The
 * result comes back through voucherPlayedGameCallBack, which fills or hides that card. When the
 * range line is clickable, it opens VoucherUsageRangeFragment for the same voucher. Create it
 * through getInstance so the voucher is stored in the arguments under the Voucher class name.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.wallet.voucher.VoucherViewHolder;
import com.teltario.sdk.view.main.wallet.voucher.detail.usage.VoucherUsageRangeFragment;
import com.teltario.sdk.widget.ShadowDrawable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VoucherDetailFragment extends MvpFragment<VoucherDetailPresenter>
        implements VoucherDetailPresenter.VoucherDetailView {

    /**
     * Read from the arguments in initView; while it is null, no view is looked up and no request
     * is sent.
     */
    private Voucher mVoucher;
    private View mUsageContainer;
    private View mGameRangeContainer;
    private TextView mGameRange;
    private TextView mPlayGame;
    private TextView mTimeRange;
    private TextView mUsageMoney;

    @NonNull
    @Override
    protected VoucherDetailPresenter initPresenter() {
        return new VoucherDetailPresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int id = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_voucher_detail");
        return inflater.inflate(id, null, false);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("代金券详情");
        Bundle args = getArguments();
        if (args != null) {
            mVoucher = args.getParcelable(Voucher.class.getName());
        }
        // Returning here also skips loadVoucherPlayedGame, so voucherPlayedGameCallBack never runs
        // with the view fields still unassigned.
        if (mVoucher == null) return;
        mUsageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_usage_container"));
        mGameRangeContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_played_game_container"));
        mPlayGame = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_played_game"));
        mGameRange = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_game_range"));
        mTimeRange = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_time_range"));
        mUsageMoney = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_detail_usage_money"));

        ShadowDrawable.setDefaultShadowDrawable(mUsageContainer);
        ShadowDrawable.setDefaultShadowDrawable(mGameRangeContainer);
        // 卡片信息
        VoucherViewHolder holder = new VoucherViewHolder(view);
        holder.bindView(mVoucher);
        // 使用范围
        String usageRangeText = mVoucher.getRange();
        // There are three cases. A count of exactly 1 shows the range text as plain text. A count
        // above 1, or a voucher that cannot be used, makes the trailing text clickable. Otherwise,
        // for example a count of 0 with isCanUse true, the all-platform text is shown with its
        // first five characters clickable.
        if (mVoucher.getCanUseCount() == 1) {
            mGameRange.setText("使用范围：" + usageRangeText);
        } else {
            SpannableStringBuilder content;
            int start = 0;
            int end = 0;
            if (mVoucher.getCanUseCount() > 1 || !mVoucher.isCanUse()) {
                content = new SpannableStringBuilder("使用范围：查看适用游戏");
                // The text has 11 characters, so start = 11 - 6 = 5 and the link covers the last
                // six characters.
                start = content.length() - 6;
                end = content.length();
            } else {
                content = new SpannableStringBuilder("全平台通用（部分游戏除外）");
                // start stays 0, so characters 0 to 4 of the 13-character text form the link.
                end = 5;
            }
            content.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Gives the link its colour and removes the underline that ClickableSpan draws
                    // by default.
                    ds.setColor(Color.parseColor("#219BFD"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    // Pushes a range list for this same voucher onto the main stack, using the
                    // FragmentManager this fragment belongs to.
                    MainFragmentHelper.getInstance().addFragmentToMainStack(widget.getContext(),
                            getFragmentManager(), VoucherUsageRangeFragment.getInstance(mVoucher));
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGameRange.setText(content);
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            mGameRange.setMovementMethod(new LinkMovementMethod());
        }
        // 使用期限
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Date expects milliseconds, so the stored seconds are multiplied by 1000L, which keeps
        // the arithmetic in long.
        String start = simpleDateFormat.format(new Date(mVoucher.getEffectiveTime() * 1000L));
        String end = simpleDateFormat.format(new Date(mVoucher.getExpiryTime() * 1000L));
        mTimeRange.setText("有效期：" + start + " - " + end);
        // 使用说明
        String money = TextHelper.removeDecimalIfInteger(mVoucher.getUsageMoney());
        SpannableStringBuilder message = new SpannableStringBuilder("订单金额达到" + money + "元可用，不可拆分。");
        // The prefix has 6 characters and the suffix 9, so the span runs from 6 to length - 8 and
        // covers the amount plus the first suffix character. For money "50" the text has 17
        // characters and the span is 6 to 9.
        message.setSpan(new ForegroundColorSpan(Color.parseColor("#219BFD")),
                6, message.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUsageMoney.setText(message);
        // 加载可用游戏
        mPresenter.loadVoucherPlayedGame(mVoucher.getId());
    }

    @Override
    public void voucherPlayedGameCallBack(String playGames) {
        // Both an empty string (no games returned) and null (failed request) hide the games card.
        if (!TextUtils.isEmpty(playGames)) {
            mPlayGame.setText(playGames);
            mGameRangeContainer.setVisibility(View.VISIBLE);
        } else {
            mGameRangeContainer.setVisibility(View.GONE);
        }
    }

    public static VoucherDetailFragment getInstance(Voucher voucher) {
        VoucherDetailFragment detailFragment = new VoucherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Voucher.class.getName(), voucher);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

}
