/*
 * Loads the Libao list and the exchange template for the current game, and claims a single Libao
 * when asked. The ListPresenter base requests the list through provideData. onViewPrepared adds
 * the template request, whose first entry goes to LibaoView.getLibaoTemplate. Row buttons call
 * lingLibao. On success it writes the returned code into the matching item of the shared
 * mListData, marks that item "used", pushes the list back to the view and copies the code to the
 * clipboard.
 */
package com.teltario.sdk.view.main.welfare.libao;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LibaoPresenter extends ListPresenter<LibaoPresenter.LibaoView, Libao> {

    /**
     * View contract: the list callbacks from ListView, plus delivery of the template.
     */
    public interface LibaoView extends ListView<Libao> {
        void getLibaoTemplate(LibaoTemplate template);
    }

    public LibaoPresenter(LibaoView mvpView) {
        super(mvpView);
    }

    /**
     * Adds the template request on top of whatever preparation the base class does.
     */
    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        getLibaoTemplate();
    }

    @NonNull
    @Override
    protected Call<List<Libao>> provideData(int page, int pageSize) {
        // page and pageSize are not sent; the request carries only the access token, game id and
        // sub-user id.
        return RetrofitUtils.getApi().getLibaoList(
                UserManager.getSingleton().getAccessToken(),
                Config.sGameId, UserManager.getSingleton().getSubUserInfo().getSubId()
        );
    }

    @Override
    protected boolean autoFillingData() {
        return false;
    }

    /**
     * Needs a logged-in user, since the access token and sub-user id are read from UserManager at
     * call time.
     */
    public void lingLibao(final String libaoId) {
        RetrofitUtils.getApi().lingLibao(libaoId,
                UserManager.getSingleton().getAccessToken(),
                UserManager.getSingleton().getSubUserInfo().getSubId()).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(@NonNull Call<ResponseBody> call, @NonNull JSONObject response) {
                super.onMainThreadSuccess(call, response);
                String code;
                // A response without a string "code" is handed to the failure path, which reports
                // the error, and the list is left untouched.
                try {
                    code = response.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onMainThreadFailure(call, e);
                    return;
                }

                // Changes are made only while a view is attached and the list has items.
                if (isViewAttached() && !mListData.isEmpty()) {
                    for (Libao libao : mListData) {
                        // Only the first item with a matching id is updated, because of the break
                        // below.
                        if (libaoId.equals(libao.getId())) {
                            libao.setCode(code);
                            libao.setStatus("used");
                            // Pushes the whole list back so the claimed row rebinds with status
                            // "used".
                            getMvpView().loadDataCallBack(mListData);
                            if (TextHelper.copyText(mApplicationContext, code)) {
                                RuntimeUtils.getInstance().toast(mApplicationContext, "礼包码已复制");
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onMainThreadFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                super.onMainThreadFailure(call, t);
                ErrorHelper.handleErrorAuto(mApplicationContext, t);
            }
        });
    }

    /**
     * Only the first template in the response is used. An empty list or a detached view leaves the
     * banner hidden.
     */
    private void getLibaoTemplate() {
        RetrofitUtils.getApi().getLibaoTemplate(Config.sGameId).enqueue(new MainThreadCallBack<List<LibaoTemplate>>() {
            @Override
            public void onSuccess(@NonNull Call<List<LibaoTemplate>> call, @NonNull List<LibaoTemplate> data) {
                super.onSuccess(call, data);

                if (!data.isEmpty() && isViewAttached()) {
                    getMvpView().getLibaoTemplate(data.get(0));
                }
            }
        });
    }
}
