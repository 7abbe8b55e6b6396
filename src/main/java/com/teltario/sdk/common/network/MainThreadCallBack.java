/*
 * Moves Retrofit results onto the UI thread: onSuccess and onFailure each post a Runnable through
 * RuntimeUtils, which calls onMainThreadSuccess or onMainThreadFailure. Subclasses override those
 * two hooks, which do nothing by default.
 */
package com.teltario.sdk.common.network;

import android.support.annotation.UiThread;

import com.teltario.sdk.common.utils.RuntimeUtils;

import retrofit2.Call;

public class MainThreadCallBack<T> extends RetrofitCallBack<T> {

    @Override
    public void onSuccess(final Call<T> call, final T responseBody) {
        // The parameters are final so that the anonymous Runnable can capture them.
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadSuccess(call, responseBody);
            }
        });
    }

    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadFailure(call, t);
            }
        });
    }


    @UiThread
    public void onMainThreadSuccess(Call<T> call, T responseBody) {

    }

    @UiThread
    public void onMainThreadFailure(Call<T> call, Throwable throwable) {

    }
}
