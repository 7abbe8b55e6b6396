/*
 * Runs the sub-account network calls (create, rename, log in) with the account access token,
 * sending each as a JSON body built from a one-entry map. Success handlers change the SubUser this
 * presenter shares with the screen, appending a created entry or renaming one, and then call the
 * view only if it is still attached. Responses arrive on the main thread via
 * MainThreadJsonCallBack. Login shows a LoggingDialog first and acts only after that dialog's
 * dismissal finishes.
 */
package com.teltario.sdk.view.login.subuser;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;
import com.teltario.sdk.view.login.LoggingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserChoicePresenter extends BasePresenter<SubUserChoicePresenter.SubUserChoiceView> {
    private final SubUser mSubUser;

    public SubUserChoicePresenter(SubUserChoiceView mvpView, SubUser subUser) {
        super(mvpView);
        mSubUser = subUser;
    }

    /**
     * Sends {"note": remark}; a reply whose "msg" is "RESUBMIT" only shows a toast, and any other
     * reply is parsed whole as the new SubUserInfo.
     */
    public void addSubUser(String remark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("note", remark);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), (new JSONObject(params)).toString());
        Call<ResponseBody> call = RetrofitUtils.getApi().createSub(UserManager.getSingleton().getAccessToken(), body);
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    if (response.has("msg") && "RESUBMIT".equals(response.getString("msg"))) {
                        RuntimeUtils.getInstance().toast(mApplicationContext, "操作太快了~");
                    } else {
                        SubUserInfo subUserInfo = new Gson().fromJson(response.toString(), SubUserInfo.class);
                        // The entry is appended even if the view has detached; only the list
                        // refresh depends on attachment.
                        mSubUser.getSubUsers().add(subUserInfo);
                        if (isViewAttached()) {
                            getMvpView().addSubUserCallBack(mSubUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/sub-users", response);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                RuntimeUtils.getInstance().toast(mApplicationContext, "创建失败");
            }
        });
    }

    /**
     * Sends {"note": remark} for one sub id and copies the returned "name" onto the matching
     * entry; it stops at the first match, and with no match no callback is made.
     */
    public void modifySubUserRemark(final String subUserId, String remark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("note", remark);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), (new JSONObject(params)).toString());
        Call<ResponseBody> call = RetrofitUtils.getApi().modifySub(UserManager.getSingleton().getAccessToken(), subUserId, body);
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // A reply without "name" throws JSONException, which is reported with the
                    // response and leaves the list unchanged.
                    String subName = response.getString("name");
                    ArrayList<SubUserInfo> subUsers = mSubUser.getSubUsers();
                    for (SubUserInfo subUser : subUsers) {
                        if (subUserId.equals(subUser.getSubId())) {
                            subUser.setSubName(subName);
                            if (isViewAttached()) {
                                getMvpView().modifySubListCallBack(mSubUser);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/sub-users/{sub_user_id}", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                RuntimeUtils.getInstance().toast(mApplicationContext, "修改失败");
            }
        });
    }

    /**
     * Shows the logging dialog before sending {"sub_user_id": id}; callBack may be null and is
     * used only on failure.
     */
    public void loginSubUser(Activity activity, final SubUserInfo subUserInfo, @Nullable final OnLoginSubUserCallBack callBack) {
        final LoggingDialog loggingDialog = LoggingDialog.showLoggingDialog(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("sub_user_id", subUserInfo.getSubId());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), (new JSONObject(params)).toString());
        Call<ResponseBody> call = RetrofitUtils.getApi().loginSub(UserManager.getSingleton().getAccessToken(), body);
        call.enqueue(new MainThreadJsonCallBack() {

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                // Both outcomes act only while the view is attached, and only once
                // handleDialogDismiss reports the dialog is done.
                if (isViewAttached()) {
                    LoggingDialog.handleDialogDismiss(loggingDialog, new LoggingDialog.OnDismissDoneListener() {
                        @Override
                        public void onDismissDone(boolean isCancel) {
                            // A cancelled dialog suppresses the login; otherwise the name passed
                            // on is the saved last sub-account's name, not that of the sub-account
                            // being logged into.
                            if (!isCancel) {
                                getMvpView().loginSubUserCallBack(mSubUser, subUserInfo, mSubUser.getSubUserSettings().getLastSubUser().getSubName());
                            }
                        }
                    });
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, final Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    LoggingDialog.handleDialogDismiss(loggingDialog, new LoggingDialog.OnDismissDoneListener() {
                        @Override
                        public void onDismissDone(boolean isCancel) {
                            // The error is handled first, then the optional failure hook runs;
                            // SubUserChoice uses it to show its list again.
                            ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
                            if (callBack != null) {
                                callBack.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Implemented by SubUserChoice; the adapter also calls dismissAutoLoginHintWindow through
     * getMvpView.
     */
    public interface SubUserChoiceView extends BaseView {
        void dismissAutoLoginHintWindow();

        void modifySubListCallBack(SubUser subUser);

        void addSubUserCallBack(SubUser subUser);

        void loginSubUserCallBack(SubUser subUser, SubUserInfo subUserInfo, String lastSubName);
    }

    public interface OnLoginSubUserCallBack {
        void onFailure();
    }
}
