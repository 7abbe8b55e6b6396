/*
 * Shows the user's wallet page: coin, score, voucher and libao counts filled in by a
 * WalletPresenter, with loading and error states switched by the presenter's callbacks. initView
 * binds the views and registers this fragment as the one click listener for all of them, and
 * onClick dispatches by comparing the clicked view with each stored field. The coin page is opened
 * for a result, so when it returns onFragmentResult asks the presenter to reload every count. The
 * voucher and libao pages are pushed without a result, and tapping the error view reloads.
 */
package com.teltario.sdk.view.main.wallet;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Wallet;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.wallet.libao.MyLibaoFragment;
import com.teltario.sdk.view.main.wallet.voucher.MyVoucherFragment;
import com.teltario.sdk.view.main.web.WebFragment;

@NavigationCheck(tag = "wallet_menu_tag")
public class WalletFragment extends MvpFragment<WalletPresenter> implements WalletPresenter.WalletView, View.OnClickListener {

    /**
     * Request code used when opening the coin web page; onFragmentResult matches it to reload the
     * wallet after that page closes.
     */
    private static final int WALLET_COIN_REQUEST_CODE = 111;

    private TextView mWalletCoin;
    private TextView mWalletScore;
    private TextView mWalletVoucher;
    private TextView mWalletLibao;

    /**
     * Wraps the four counts and is shown only by walletCallBack; after showLoadingView,
     * showErrorView or walletCallBack exactly one of this, mLoadingView and mErrorView is visible.
     */
    private View mPageContainer;
    private View mWalletCoinContainer;
    private View mWalletScoreContainer;
    private View mWalletVoucherContainer;
    private View mWalletLibaoContainer;

    /**
     * Clickable hint beside the score; unlike the score container it opens the box coin page
     * directly, without checking whether the game box is installed.
     */
    private View mScoreHint;

    private View mLoadingView;
    private View mErrorView;

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result from the coin page, whatever its resultCode or data, reloads all four counts.
        if (requestCode == WALLET_COIN_REQUEST_CODE) {
            mPresenter.loadUserInfo();
        }
    }

    @Override
    protected
    @NonNull
    WalletPresenter initPresenter() {
        return new WalletPresenter(this);
    }

    @Override
    protected
    @NonNull
    View provideContentView(LayoutInflater inflater) {
        // Layouts and view ids are looked up by name through ResUtils, so renaming a resource in
        // XML must be matched in these strings.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_wallet");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);

        setToolbarTitle("我的钱包");

        mPageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_content_container"));

        mWalletCoin = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_coin"));
        mWalletScore = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_score"));
        mWalletVoucher = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_voucher"));
        mWalletLibao = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_libao"));

        mWalletCoinContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_coin_container"));
        mWalletScoreContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_score_container"));
        mWalletVoucherContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_voucher_container"));
        mWalletLibaoContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_libao_container"));
        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));

        mScoreHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_wallet_score_hint"));

        // All six clickable views share this fragment as listener, so each one needs its own
        // identity match in onClick.
        mWalletCoinContainer.setOnClickListener(this);
        mWalletScoreContainer.setOnClickListener(this);
        mWalletVoucherContainer.setOnClickListener(this);
        mWalletLibaoContainer.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
        mScoreHint.setOnClickListener(this);
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Left empty; WalletPresenter as shown only calls showLoadingView, showErrorView and
     * walletCallBack.
     */
    @Override
    public void showEmptyView() {
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void walletCallBack(Wallet wallet) {
        // A voucher or libao count whose header could not be parsed keeps the value the fresh
        // Wallet was created with.
        mWalletCoin.setText(String.valueOf(wallet.getCoin()));
        mWalletScore.setText(String.valueOf(wallet.getScore()));
        mWalletVoucher.setText(String.valueOf(wallet.getVoucher()));
        mWalletLibao.setText(String.valueOf(wallet.getLibao()));

        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mWalletCoinContainer) {
            // Opened for a result with WALLET_COIN_REQUEST_CODE, so onFragmentResult can reload
            // when this page returns.
            MainFragmentHelper.getInstance().addFragmentToMainStackForResult(v.getContext(),
                    getFragmentManager(),
                    WebFragment.getTeltarioCoinInstance(),
                    WALLET_COIN_REQUEST_CODE);
        } else if (v == mWalletScoreContainer) {
            // Score taps branch on whether the game box is installed: if it is, an explanatory
            // dialog offers to open its coin page; otherwise a download dialog is shown.
            if (PackageUtils.isGameBoxInstalled(v.getContext())) {
                showScoreHintDialog(v.getContext());
            } else {
                BoxDownloadDialog.showBoxDownloadDialog(v.getContext());
            }
        } else if (v == mWalletVoucherContainer) {
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(),
                    new MyVoucherFragment());
        } else if (v == mErrorView) {
            // A retry from the error view restarts the whole request chain at loadUserInfo.
            mPresenter.loadUserInfo();
        } else if (v == mScoreHint) {
            BoxIntentHelper.startBoxCoinPage(v.getContext());
        } else if (v == mWalletLibaoContainer) {
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(), getFragmentManager(),
                    new MyLibaoFragment());
        }
    }

    /**
     * The first callback slot is null; the second opens the box coin page using the context
     * captured from the click.
     */
    private void showScoreHintDialog(Context context) {
        FragmentDialogGhostHelper.showCommonDialog(this,
                "积分是指趣游戏平台提供的福利，可直接用于游戏充值（支持在所有BT版福利游戏内使用）。积分可在 指趣游戏盒App 免费领取，开通省钱卡更有4倍积分返还。",
                "关闭",
                "我要领积分",
                null,
                () -> BoxIntentHelper.startBoxCoinPage(context));
    }
}
