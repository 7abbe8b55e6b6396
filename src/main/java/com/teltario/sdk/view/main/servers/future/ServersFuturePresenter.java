package com.teltario.sdk.view.main.servers.future;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Server;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ServersFuturePresenter extends ListPresenter<ServersFuturePresenter.ServersFutureView, Server> {

    public interface ServersFutureView extends ListPresenter.ListView<Server> {
    }

    private long mStartTime;

    public ServersFuturePresenter(ServersFutureView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<Server>> provideData(int page, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();

        // Sorted ascending from now, so the nearest opening comes first. The start time is read
        // when the first page is requested and kept for the later pages.
        if (page == DEFAULT_PAGE) {
            mStartTime = System.currentTimeMillis();
        }
        params.put("sort", "time:1");
        params.put("time:start", mStartTime);

        return RetrofitUtils.getApi().getServers(Config.sGameId, params, page, pageSize);
    }
}
