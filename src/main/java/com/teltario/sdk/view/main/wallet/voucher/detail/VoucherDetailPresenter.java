/*
 * Fetches the VoucherPlayedGame list for one voucher id and reduces it to a single display string
 * for the detail view. loadVoucherPlayedGame posts a JSON body with the user's access token
 * through Retrofit. The MainThreadCallBack result is passed to
 * VoucherDetailView.voucherPlayedGameCallBack, but only while a view is still attached.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class VoucherDetailPresenter extends BasePresenter<VoucherDetailPresenter.VoucherDetailView> {

    public interface VoucherDetailView extends BaseView {

        /**
         * Receives the joined game names, an empty string for an empty list, or null when the
         * request fails.
         */
        void voucherPlayedGameCallBack(String playGames);

    }

    public VoucherDetailPresenter(VoucherDetailView mvpView) {
        super(mvpView);
    }

    public void loadVoucherPlayedGame(String voucherId) {
        Map<String, String> params = new HashMap<>();
        params.put("voucher_id", voucherId);
        // The body is a JSON object with a single field, for example {"voucher_id":"12"} for id
        // "12".
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        Call<List<VoucherPlayedGame>> call = RetrofitUtils.getApi().getVoucherPlayedGame(UserManager.getSingleton().getAccessToken(), body);
        call.enqueue(new MainThreadCallBack<List<VoucherPlayedGame>>() {
            @Override
            public void onSuccess(Call<List<VoucherPlayedGame>> call, List<VoucherPlayedGame> voucherPlayedGames) {
                super.onSuccess(call, voucherPlayedGames);
                // Each name is wrapped in 《》 and appended with no separator, so games A and B give
                // 《A》《B》, and an empty list gives "".
                StringBuilder playGames = new StringBuilder();
                for (VoucherPlayedGame playedGame : voucherPlayedGames) {
                    playGames.append("《").append(playedGame.getName()).append("》");
                }
                // The response can arrive after the view has gone away, so the callback is skipped
                // in that case.
                if (isViewAttached()) {
                    getMvpView().voucherPlayedGameCallBack(playGames.toString());
                }
            }

            @Override
            public void onFailure(Call<List<VoucherPlayedGame>> call, Throwable t) {
                super.onFailure(call, t);
                // Null rather than "" marks a failure, though the fragment hides the card in both
                // cases.
                if (isViewAttached()) {
                    getMvpView().voucherPlayedGameCallBack(null);
                }
            }
        });
    }

}
