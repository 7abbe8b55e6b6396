/*
 * Builds one process-wide Retrofit ApiService over an OkHttp client that has the SDK's
 * interceptors and a disk cache; init must run before getApi.
 */
package com.teltario.sdk.common.network;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static RetrofitUtils mInstance;
    private final ApiService mApiService;
    private final Context mContext;

    private RetrofitUtils(Context context) {
        mContext = context.getApplicationContext();
        // 10 * 1024 * 1024 = 10485760 bytes, kept in the okhttp folder of the app cache directory.
        Cache cache = new Cache(new File(getCachePath()), 10 * 1024 * 1024);
        // Application interceptors run in the order added. The retry interceptor therefore wraps
        // the signing one, and each resend is signed again. The network interceptor then checks
        // each response that comes over the network.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new OkHttpRetryInterceptor())
                .addInterceptor(new OkHttpInterceptor(mContext))
                .addNetworkInterceptor(new OkHttpNetworkInterceptor(mContext))
                .connectTimeout(5, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .cache(cache);

        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.service.example/v4d5/")
                .build();

        mApiService = retrofit.create(ApiService.class);
    }

    private String getCachePath() {
        File cacheFile = new File(mContext.getCacheDir(), "okhttp");
        return cacheFile.getAbsolutePath();
    }

    /**
     * Synchronized so that concurrent calls create one instance; later calls ignore their context.
     */
    public synchronized  static void init(Context context) {
        if (mInstance == null) {
            mInstance = new RetrofitUtils(context);
        }
    }

    /**
     * Throws instead of returning null when init has not run.
     */
    public static ApiService getApi() {
        if (mInstance == null) {
            throw new RuntimeException("You should call init(Context context) first");
        }
        return mInstance.mApiService;
    }
}
