/*
 * Pages notifications for the list and handles row taps: a tap on a notification not marked "read"
 * posts a read request, and an action-button tap also asks the view to navigate. After a single
 * read succeeds, the matching loaded item is set to "read", the list is pushed back to the view
 * and the parent is told one item changed. After a read-all succeeds, every loaded item is marked
 * and postAll is reported as true. Both read endpoints here also take the user's access token,
 * unlike the message presenter's.
 */
package com.teltario.sdk.view.main.messagecenter.notification;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.messagecenter.OnMessageItemCallBack;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class NotificationPresenter extends ListPresenter<NotificationPresenter.NotificationView, Notification> implements
        OnMessageItemCallBack<Notification> {

    public NotificationPresenter(NotificationView mvpView) {
        super(mvpView);
    }

    @Override
    @NonNull
    protected Call<List<Notification>> provideData(int page, int limit) {
        // Each page is fetched with the current access token plus the page and limit passed in by
        // the caller.
        return RetrofitUtils.getApi().getNotificationList(UserManager.getSingleton().getAccessToken(), page, limit);
    }

    @Override
    public void onItemClick(Notification data) {
        postNotificationRead(data);
    }

    @Override
    public void onItemSkipButtonClick(Notification data) {
        postNotificationRead(data);
        if (isViewAttached()) {
            // Navigation is requested at once and does not wait for the read request to finish.
            getMvpView().onSkipCallBack(data);
        }
    }

    private void postNotificationRead(final Notification data) {
        if (!"read".equals(data.getStatus())) {
            HashMap<String, String> params = new HashMap<>();
            // The body is a JSON object with a single key, notify_id, holding the notification's
            // id; a null status also counts as unread and sends it.
            params.put("notify_id", data.getId());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json"), new JSONObject(params).toString());
            RetrofitUtils.getApi().postNotificationRead(body, UserManager.getSingleton().getAccessToken()).enqueue(
                    new MainThreadCallBack<ResponseBody>() {
                        @Override
                        public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody result) {
                            super.onMainThreadSuccess(call, result);
                            if (isViewAttached()) {
                                // Matching is by id and stops at the first hit; if the list was
                                // reloaded without that id, neither the list refresh nor the read
                                // callback happens.
                                for (Notification notification : mListData) {
                                    if (data.getId().equals(notification.getId())) {
                                        notification.setStatus("read");
                                        getMvpView().loadDataCallBack(mListData);
                                        getMvpView().notificationReadCallBack(false);
                                        break;
                                    }
                                }

                            }
                        }

                        @Override
                        public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                            super.onMainThreadFailure(call, t);
                        }
                    });
        }
    }

    public void postAllNotificationRead(final boolean updateHomeMessageRedPoint) {
        RetrofitUtils.getApi().postAllNotificationRead(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody result) {
                super.onMainThreadSuccess(call, result);
                // Local statuses change only while the view is attached; if it is detached,
                // mListData keeps its old statuses.
                if (isViewAttached()) {
                    for (Notification notification : mListData) {
                        notification.setStatus("read");
                    }
                    getMvpView().loadDataCallBack(mListData);
                    getMvpView().notificationReadCallBack(true);
                }
                // Event 112 is sent to MainNavigationFragment whenever the flag is set, even when
                // no view is attached.
                if (updateHomeMessageRedPoint) {
                    MainFragmentHelper.getInstance().sendEventToFragment(MainNavigationFragment.class, 112, null);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
            }
        });
    }

    public interface NotificationView extends ListView<Notification> {

        void onSkipCallBack(Notification data);

        void notificationReadCallBack(boolean postAll);
    }
}
