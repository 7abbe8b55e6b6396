/*
 * Fetches a server-generated account and password for one-key registration and hands them to the
 * view. The result is cached so later calls reuse it without another request. A request is made
 * only while the cached Login or either cached string is missing. In each branch the view receives
 * registerOneKeyCallBack, with nulls after a network failure.
 */
package com.teltario.sdk.view.login.register;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RegisterLoginPresenter extends BasePresenter<RegisterLoginPresenter.RegisterLoginView> {

    /**
     * 缓存注册账号密码
     */
    public Login cacheRegisterOneKey;

    public interface RegisterLoginView extends BaseView {
        void registerOneKeyCallBack(String username, String password);
    }

    public RegisterLoginPresenter(RegisterLoginView mvpView) {
        super(mvpView);
    }

    /**
     * Username and password from the last successful one-key response; together with
     * cacheRegisterOneKey they decide whether registerOneKey calls the server again.
     */
    public String mRegisterOneKeyUsername;
    public String mRegisterOneKeyPassword;
    //注册账号
    public void registerOneKey() {
        // 当前缓存的账号密码为空时，请求一次一键注册
        if (cacheRegisterOneKey == null || TextUtils.isEmpty(mRegisterOneKeyUsername) || TextUtils.isEmpty(mRegisterOneKeyPassword)) {
            // The request runs when any of the three cached values is missing; e.g. after a failed
            // request all stay null, so the next switch to one-key mode tries again.
            RetrofitUtils.getApi().registerOneKey()
                    .enqueue(new MainThreadJsonCallBack() {
                        @Override
                        public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                            super.onMainThreadSuccess(call, response);
                            // 先缓存账号相关数据
                            try {
                                // If a key is absent the JSONException is only printed, so the
                                // field keeps its earlier value, while cacheRegisterOneKey below
                                // is still built from the whole response.
                                mRegisterOneKeyUsername = response.getString("username");
                                mRegisterOneKeyPassword = response.getString("password");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            // The full Login object is what the view later passes to
                            // LoginHelper.registerOneKeyCheck; the two strings only fill the form
                            // fields.
                            cacheRegisterOneKey = gson.fromJson(response.toString(), Login.class);
                            getMvpView().registerOneKeyCallBack(mRegisterOneKeyUsername, mRegisterOneKeyPassword);
                        }

                        @Override
                        public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                            super.onMainThreadFailure(call, throwable);
                            ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
                            // Null values make the view show its failure hints; the cache stays
                            // unset, so the next call requests again.
                            getMvpView().registerOneKeyCallBack(null, null);
                        }
                    });
        } else {
            getMvpView().registerOneKeyCallBack(mRegisterOneKeyUsername, mRegisterOneKeyPassword);
        }
    }

}
