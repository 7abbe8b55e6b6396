/*
 * Callback base that splits Retrofit responses by HTTP status, so subclasses override only
 * onSuccess and onFailure; both do nothing by default.
 */
package com.teltario.sdk.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 2xx的响应交给onSuccess，其余响应包装成HttpException交给onFailure
 */
public class RetrofitCallBack<T> implements Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // The body may be null, for example on a 204 response.
            onSuccess(call, response.body());
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    public void onSuccess(Call<T> call, T response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {

    }
}
