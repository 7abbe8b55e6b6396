/*
 * Supplies pages of the user's libaos to ListPresenter: provideData returns the Retrofit call for
 * the requested page and page size, authenticated with the current access token.
 */
package com.teltario.sdk.view.main.wallet.libao;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.MyLibao;

import java.util.List;

import retrofit2.Call;

public class MyLibaoPresenter extends ListPresenter<MyLibaoPresenter.MyLibaoView, MyLibao> {
    protected MyLibaoPresenter(MyLibaoView mvpView) {
        super(mvpView);
    }

    @Override
    protected
    @NonNull
    Call<List<MyLibao>> provideData(int page, int pageSize) {
        return RetrofitUtils.getApi().getLibaos(UserManager.getSingleton().getAccessToken(), page, pageSize);
    }

    /**
     * No extra view methods; the list view contract from ListPresenter is enough.
     */
    public interface MyLibaoView extends ListView<MyLibao> {
    }
}
