package com.teltario.sdk.view.main.servers.past;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Server;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ServersPastPresenter extends ListPresenter<ServersPastPresenter.ServersPastView, Server>{

    private long mWindowEnd;

    public interface ServersPastView extends ListPresenter.ListView<Server> {
    }

    public ServersPastPresenter(ServersPastView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<Server>> provideData(int page, int pageSize) {
        HashMap<String, Object> params = new HashMap<>();

        // Newest first, within a window ending when the first page was loaded, so later pages
        // keep their offsets. The start is 7*24*60*60*1000L = 604800000 ms earlier, computed as
        // long.
        if (page == DEFAULT_PAGE) {
            mWindowEnd = System.currentTimeMillis();
        }
        params.put("sort", "time:-1");
        params.put("time:end", mWindowEnd);
        params.put("time:start", mWindowEnd - 7 * 24 * 60 * 60 * 1000L);

        return RetrofitUtils.getApi().getServers(Config.sGameId, params, page, pageSize);
    }
}
