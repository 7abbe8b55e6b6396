/*
 * Loads the wallet counts through three chained network requests: user info gives coin and score,
 * then an unused-voucher count, then a libao count, each started only after the one before it
 * responds successfully. A single Wallet is created in the first callback and filled in as it
 * passes down the chain. walletCallBack is delivered only at the end, so the view receives all
 * four counts at once. A failure reported at any step switches the view to its error state and
 * stops the chain. The two count requests have no body; their totals are read from the
 * X-Total-Count response header.
 */
package com.teltario.sdk.view.main.wallet;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.data.Wallet;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletPresenter extends BasePresenter<WalletPresenter.WalletView> {

    public WalletPresenter(WalletView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // The first load starts as soon as the base presenter reports the view as prepared.
        loadUserInfo();
    }

    public void loadUserInfo() {
        // showLoadingView is called without an isViewAttached check, so loadUserInfo must only be
        // called while the view is attached.
        getMvpView().showLoadingView();
        RetrofitUtils.getApi().getUserInfo(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<UserInfo>() {
            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                super.onMainThreadSuccess(call, response);
                // Each load uses a fresh Wallet, so a reload never mixes counts from an earlier
                // attempt.
                Wallet wallet = new Wallet();
                wallet.setCoin(response.getCoin());
                wallet.setScore(response.getScore());
                loadUnusedVoucherCount(wallet);
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                // The view may have detached while the request was in flight.
                if (isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }

    private void loadUnusedVoucherCount(final Wallet wallet) {
        // Config.sGameId scopes the voucher count to the current game; this uses a plain Callback,
        // so the code switches to the UI thread through RuntimeUtils itself before touching the
        // view.
        RetrofitUtils.getApi().getUnusedVoucherCount(UserManager.getSingleton().getAccessToken(), Config.sGameId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, final Response<Void> response) {
                // Attachment is checked before posting and again inside the runnable, because the
                // view can detach between the two.
                if (isViewAttached()) {
                    RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!response.isSuccessful()) {
                                if (isViewAttached()) {
                                    getMvpView().showErrorView();
                                }
                                return;
                            }
                            // A missing header gives null, and Integer.valueOf(null) throws
                            // NumberFormatException. It is caught, so the voucher count stays
                            // unset while the chain goes on.
                            String voucherCount = response.headers().get("X-Total-Count");
                            try {
                                int count = Integer.valueOf(voucherCount);
                                wallet.setVoucher(count);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The gift request still runs when a successful response carries no
                            // readable voucher count.
                            loadLibaoCount(wallet);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                // A network-level failure ends the chain with the error view, using the same
                // double attachment check as the success path.
                if (isViewAttached()) {
                    RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getMvpView().showErrorView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Last link of the chain: on success it reads the libao total the same way and hands the
     * completed Wallet to the view.
     */
    private void loadLibaoCount(final Wallet wallet) {
        RetrofitUtils.getApi().getLibaoCount(UserManager.getSingleton().getAccessToken()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, final Response<Void> response) {
                if (isViewAttached()) {
                    RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!response.isSuccessful()) {
                                if (isViewAttached()) {
                                    getMvpView().showErrorView();
                                }
                                return;
                            }
                            String libaoCount = response.headers().get("X-Total-Count");
                            try {
                                // As with vouchers, an unreadable header leaves the libao count
                                // unset, but walletCallBack still fires.
                                int count = Integer.valueOf(libaoCount);
                                wallet.setLibao(count);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isViewAttached()) {
                                getMvpView().walletCallBack(wallet);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if (isViewAttached()) {
                    RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getMvpView().showErrorView();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * View contract: the base network states plus walletCallBack, which receives the fully filled
     * Wallet.
     */
    public interface WalletView extends BaseNetworkView {
        public void walletCallBack(Wallet wallet);
    }

}
