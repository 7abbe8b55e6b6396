/*
 * Holds the rebate config for one apply screen and runs its network requests. When the view is
 * prepared it starts the server-to-roles request and the order-date request without waiting on
 * either. It submits the application and updates the user's QQ when the view asks. The fetched map
 * is cached for the view's selectors. Every success callback checks isViewAttached before calling
 * the view. A server-role failure shows the error view, and the other failures go to ErrorHelper.
 */
package com.teltario.sdk.view.main.rebate.apply;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.dialog.FragmentGhostDialog;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ApplyRebatePresenter extends BasePresenter<ApplyRebatePresenter.ApplyRebateView> {

    // 当前返利活动的信息
    private final RebateConfig mRebateConfig;
    /**
     * Null until the first successful server-role request, and replaced whole by each later
     * success.
     */
    private Map<String, List<String>> mServerRoleMap;

    public ApplyRebatePresenter(ApplyRebateView mvpView, RebateConfig rebateConfig) {
        super(mvpView);
        mRebateConfig = rebateConfig;
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        getRebateServerRole();
        getRebateServerOrder();
    }

    /**
     * Public so the view's error retry can rerun it. It shows the loading view first, and on
     * failure the error view replaces it.
     */
    public void getRebateServerRole() {
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }

        RetrofitUtils.getApi().getRebateServerRole(UserManager.getSingleton().getAccessToken(),
                Config.sGameId, mRebateConfig.getId(), UserManager.getSingleton().getSubUserInfo().getSubId()).enqueue(new MainThreadCallBack<HashMap<String, List<String>>>() {
            @Override
            public void onMainThreadSuccess(Call<HashMap<String, List<String>>> call, HashMap<String, List<String>> response) {
                super.onMainThreadSuccess(call, response);
                // The map is cached before the attach check, so it is kept even if the view
                // detached while the request was in flight.
                mServerRoleMap = response;
                if (isViewAttached()) {
                    getMvpView().onServerRoleCallback(response);
                }
            }

            @Override
            public void onMainThreadFailure(Call<HashMap<String, List<String>>> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if (isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }

    public void applyUserRebate(String serverName, String roleName, String roleId, final String qq, String remark) {
        HashMap<String, Object> params = new HashMap<>();
        // These keys form the JSON body. now_min_recharge comes from the config, not from user
        // input.
        params.put("rebate_config_id", mRebateConfig.getId());
        params.put("game_id", Config.sGameId);
        params.put("sub_user_id", UserManager.getSingleton().getSubUserInfo().getSubId());
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("role_id", roleId);
        params.put("qq", qq);
        params.put("remark", remark);
        params.put("now_min_recharge", mRebateConfig.getMinRecharge());

        // The body is sent as application/json, and the access token is passed as a separate
        // argument.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().applyUserRebate(requestBody, UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                if (isViewAttached()) {
                    getMvpView().onApplyRebateCallback();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                // There is no view callback on failure, so the form stays filled for another
                // attempt.
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    public void modifyUserData(final FragmentGhostDialog dialog, final String qq) {
        HashMap<String, String> params = new HashMap<>();
        params.put("qq", qq);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().modifyUserData(requestBody, UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody response) {
                super.onMainThreadSuccess(call, response);
                // The dialog is dismissed only on success; on failure it stays open with the typed
                // QQ.
                dialog.dismiss();

                // 修改本地保存的QQ信息
                UserManager.getSingleton().getLoginData().getUser().setQq(qq);
                // The local QQ update above must come before this call, because the view reads the
                // QQ back from UserManager.
                if (isViewAttached()) {
                    getMvpView().modifyUserQQCallback();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    public void getRebateServerOrder() {
        // Has no loading or error view of its own; only the date text depends on this request.
        RetrofitUtils.getApi().getRebateOrderDateRange(UserManager.getSingleton().getAccessToken(), Config.sGameId, mRebateConfig.getId(),
                UserManager.getSingleton().getSubUserInfo().getSubId()).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject t) {
                super.onMainThreadSuccess(call, t);
                if (isViewAttached()) {
                    try {
                        // A response without order_date throws JSONException, which is only
                        // printed, so the date text keeps its previous value.
                        getMvpView().onRebateTimeCallback(t.getString("order_date"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    public RebateConfig getRebateConfig() {
        return mRebateConfig;
    }

    /**
     * Returns the cached map itself, which is null before the first successful server-role
     * request.
     */
    public Map<String, List<String>> getServerRoleMap() {
        return mServerRoleMap;
    }

    public interface ApplyRebateView extends BaseNetworkView {
        void onServerRoleCallback(HashMap<String, List<String>> serverRoleMap);

        void onApplyRebateCallback();

        void modifyUserQQCallback();

        void onRebateTimeCallback(String orderDate);
    }
}
