/*
 * Submits a name and ID-card number to the real-name binding endpoint and turns the outcome into
 * calls on an attached view. postRealNameAndId posts a JSON body with the current access token. On
 * success it records the is_minor flag and then refreshes the token through handleBindSuccess, and
 * the view only learns the result after that refresh settles. Failures carrying code 4000140 go to
 * showIdCardLimitDialog, while every other error goes to the shared error handler and is reported
 * as a failed bind. Subclasses choose the view type and pass one of the action constants.
 */
package com.teltario.sdk.view.main.personal.realname;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.TokenManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class BaseRealNamePresenter<V extends BaseRealNamePresenter.BaseRealNameView> extends BasePresenter<V> {
    /**
     * Set from the last successful bind response. It stays false until then, and keeps its
     * previous value if the response has no boolean is_minor.
     */
    private boolean minor;
    /**
     * Values sent as the action field of the bind request; RealNameFragment sends
     * REAL_NAME_ACTION_USER.
     */
    public static final String REAL_NAME_ACTION_LOGIN = "login";
    public static final String REAL_NAME_ACTION_USER = "user";
    public static final String REAL_NAME_ACTION_PAY = "pay";
    public static final String REAL_NAME_ACTION_GAME = "game";
    public static final String REAL_NAME_ACTION_WEB = "web";

    public BaseRealNamePresenter(V mvpView) {
        super(mvpView);
    }

    public void postRealNameAndId(String name, String id, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("id_card", id);
        params.put("action", action);
        // The map becomes a flat JSON object with the keys name, id_card and action, and is sent
        // as an application/json body.
        JSONObject jsonObject = new JSONObject(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        RetrofitUtils.getApi()
                     .bindRealName(UserManager.getSingleton().getAccessToken(), body)
                     .enqueue(new MainThreadJsonCallBack() {
                         @Override
                         public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                             super.onMainThreadSuccess(call, response);
                             // If the view has detached before the response arrives, nothing
                             // happens here, not even the token refresh.
                             if (isViewAttached()) {
                                 try {
                                     minor = response.getBoolean("is_minor");
                                 } catch (JSONException e) {
                                     // A missing or non-boolean is_minor is only logged, and the
                                     // bind is still treated as successful.
                                     e.printStackTrace();
                                 }
                                 handleBindSuccess();
                             }
                         }

                         @Override
                         public void onMainThreadFailure(Call<ResponseBody> call, Throwable e) {
                             super.onMainThreadFailure(call, e);
                             ErrorEntity errorEntity = ErrorHelper.getErrorEntity(e);
                             // This code is handled on its own path. The view shows the ID-card
                             // limit dialog and postRealNameAndIdCallBack is not called, so the
                             // view restores its input state itself.
                             if (errorEntity.getCode() == 4000140) {
                                 if (isViewAttached()) {
                                     getMvpView().showIdCardLimitDialog();
                                 }
                             } else {
                                 // The generic handler runs even when the view is gone; only the
                                 // view callback is guarded.
                                 ErrorHelper.handleError(mApplicationContext, errorEntity);
                                 if (isViewAttached()) {
                                     getMvpView().postRealNameAndIdCallBack(false);
                                 }
                             }
                         }
                     });
    }

    /**
     * Refreshes the access token after a successful bind and reports true only if the refresh
     * succeeds. A failed refresh shows a toast and reports false even though the bind itself went
     * through. Both branches post to the UI thread before touching the view.
     */
    private void handleBindSuccess() {
        TokenManager.getSingleton().refreshToken(null, new TokenManager.IRefreshTokenCallBack() {
            @Override
            public void onSuccess(String accessToken) {
                RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getMvpView().postRealNameAndIdCallBack(true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                RuntimeUtils.getInstance().runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown even when the view has detached; only the callback
                        // depends on isViewAttached.
                        RuntimeUtils.getInstance().toast(mApplicationContext, "Token刷新失败,请重新登录");
                        if (isViewAttached()) {
                            getMvpView().postRealNameAndIdCallBack(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false until a successful bind response has set the flag.
     */
    public boolean isMinor() {
        return minor;
    }

    public interface BaseRealNameView extends BaseView {

        void postRealNameAndIdCallBack(boolean success);

        void showIdCardLimitDialog();
    }
}
