/*
 * Holds the sub-user list and exchanges it with the server. loadSubList fetches the whole SubUser
 * into mSubUser. addSubUser and modifySubUserRemark send a JSON body with a "note" field and patch
 * mSubUser in place from the reply instead of reloading. Every change reaches the view through
 * subListCallBack, and each callback checks isViewAttached because a reply can arrive after the
 * view is gone. Failures show a toast, except a failed load, which switches to the error view.
 */
package com.teltario.sdk.view.main.personal.subusermanager;

import com.google.gson.Gson;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserManagerPresenter extends BasePresenter<SubUserManagerPresenter.SubUserManagerView> {

    /**
     * Adds one callback to the shared loading and error contract; scrollToBottom is true only
     * after an add.
     */
    public interface SubUserManagerView extends BaseNetworkView {
        void subListCallBack(SubUser subUser, boolean scrollToBottom);
    }
    /**
     * The last list from the server, which the fragment also reads for its cap check. It is null
     * until the first load succeeds, and add and rename mutate it in place.
     */
    private SubUser mSubUser;

    public SubUserManagerPresenter(SubUserManagerView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        // The first load starts as soon as the view is ready, so callers never trigger it.
        loadSubList();
    }

    public void loadSubList() {
        if(isViewAttached()) {
            getMvpView().showLoadingView();
        }
        // The access token is read from UserManager on each request.
        RetrofitUtils.getApi().getSubList(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<SubUser>() {
            @Override
            public void onMainThreadSuccess(Call<SubUser> call, SubUser response) {
                super.onMainThreadSuccess(call, response);
                // Stored even when the view is detached, so a later getSubUser still sees it.
                mSubUser = response;
                if(isViewAttached()) {
                    getMvpView().subListCallBack(mSubUser, false);
                }
            }

            @Override
            public void onMainThreadFailure(Call<SubUser> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                if(isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }


    /**
     * The new entry is appended to mSubUser. If no list has loaded yet, the list is loaded instead.
     */
    public void addSubUser(final String remark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("note", remark);
        // The body is a one-field JSON object, for example {"note":"abc"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().createSub(UserManager.getSingleton().getAccessToken(), requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // A "RESUBMIT" msg ends here with only a toast, leaving the list untouched.
                    if(response.has("msg") && "RESUBMIT".equals(response.getString("msg"))) {
                        RuntimeUtils.getInstance().toast(mApplicationContext, "操作太快了~");
                        return;
                    }
                    if(mSubUser == null) {
                        loadSubList();
                        return;
                    }
                    // The whole reply JSON is parsed as a SubUserInfo and appended, and the view
                    // is told to scroll to it.
                    mSubUser.getSubUsers().add(new Gson().fromJson(response.toString(), SubUserInfo.class));
                    if(isViewAttached()) {
                        getMvpView().subListCallBack(mSubUser, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error is reported to Sentry together with the endpoint path and the
                    // reply.
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/sub-users", response);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                RuntimeUtils.getInstance().toast(mApplicationContext, "创建失败");
            }
        });
    }

    public void modifySubUserRemark(final String subUserId, String remark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("note", remark);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());
        RetrofitUtils.getApi().modifySub(UserManager.getSingleton().getAccessToken(), subUserId, requestBody).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // The reply carries the new display name. If "name" is missing, a
                    // JSONException is thrown and nothing changes.
                    String subName = response.getString("name");
                    ArrayList<SubUserInfo> subList = mSubUser.getSubUsers();
                    for (SubUserInfo subUserInfo : subList) {
                        // Only the first entry with this id is renamed, and the view refreshes
                        // once. If no entry matches, the view is not refreshed.
                        if(subUserId.equals(subUserInfo.getSubId())) {//小号对比
                            subUserInfo.setSubName(subName);
                            if(isViewAttached()) {
                                getMvpView().subListCallBack(mSubUser, false);
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/sub-users/{sub_user_id}", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                RuntimeUtils.getInstance().toast(mApplicationContext, "修改失败");
            }
        });
    }

    /**
     * Null before the first load succeeds.
     */
    public SubUser getSubUser() {
        return mSubUser;
    }
}
