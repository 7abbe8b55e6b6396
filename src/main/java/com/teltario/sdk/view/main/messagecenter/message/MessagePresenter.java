/*
 * Loads pages of messages for the list and reacts to taps: a tap on a message not marked "read"
 * sends a mark-as-read request, and a tap on the action button also asks the view to navigate. A
 * read counts only after the server call succeeds. The loaded items in mListData are then changed
 * in place, the list is handed back to the view, and the view is told whether one message or all
 * of them were marked. Callbacks run through MainThreadCallBack, and each one checks
 * isViewAttached before it touches the view.
 */
package com.teltario.sdk.view.main.messagecenter.message;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Message;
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

public class MessagePresenter extends ListPresenter<MessagePresenter.MessageView, Message> implements
        OnMessageItemCallBack<Message> {

    @Override
    @NonNull
    protected Call<List<Message>> provideData(int page, int limit) {
        // Each page request carries the current user's access token along with the page number and
        // size passed in by the caller.
        return RetrofitUtils.getApi().getMessageList(UserManager.getSingleton().getAccessToken(), page, limit);
    }

    public MessagePresenter(MessageView mvpView) {
        super(mvpView);
    }

    @Override
    public void onItemClick(Message data) {
        postMessageRead(data);
    }

    @Override
    public void onItemSkipButtonClick(Message data) {
        // The read request is sent before navigation but not awaited, so the view navigates
        // whether or not marking succeeds.
        postMessageRead(data);
        if (isViewAttached()) {
            getMvpView().onSkipCallBack(data);
        }
    }

    private void postMessageRead(final Message data) {
        // Any status other than the exact string "read", including null, sends the request.
        if (!"read".equals(data.getStatus())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("notification_id", data.getId());
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json"), new JSONObject(params).toString());
            RetrofitUtils.getApi().postMessageRead(body).enqueue(new MainThreadCallBack<ResponseBody>() {
                @Override
                public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody result) {
                    super.onMainThreadSuccess(call, result);
                    if (isViewAttached()) {
                        // The item is found by id rather than by reference, and the loop stops at
                        // the first match; if the list no longer holds that id, no view update or
                        // read callback happens.
                        for (Message message : mListData) {
                            if (data.getId().equals(message.getId())) {
                                message.setStatus("read");
                                getMvpView().loadDataCallBack(mListData);
                                getMvpView().messageReadCallBack(false);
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

    public void postAllMessageRead(final boolean updateHomeMessageRedPoint) {
        RetrofitUtils.getApi().postAllMessageRead().enqueue(new MainThreadCallBack<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody result) {
                super.onMainThreadSuccess(call, result);
                if (isViewAttached()) {
                    // Every loaded item is set to read locally, because this request covers all
                    // messages.
                    for (Message message : mListData) {
                        message.setStatus("read");
                    }
                    getMvpView().loadDataCallBack(mListData);
                    getMvpView().messageReadCallBack(true);
                }
                // The navigation event is sent even when this view is detached, because it targets
                // MainNavigationFragment rather than this view.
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

    public interface MessageView extends ListView<Message> {

        void onSkipCallBack(Message message);

        void messageReadCallBack(boolean postAll);
    }
}
