/*
 * Loads pages of vouchers, sends claim requests and schedules each row's next status change on a
 * Handler. provideData feeds the ListPresenter paging. lingVoucher posts a claim, rewrites the
 * shared mListData on the main thread and pushes it back to the view, whose loadDataCallBack calls
 * postDelayedButtonChange. That method clears pending messages and posts a delayed message for
 * each voucher whose next change is under an hour away; handleMessage applies the new status and
 * refreshes that row. onDetach drops pending messages.
 */
package com.teltario.sdk.view.main.welfare.voucher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Voucher;

import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class VoucherPresenter extends ListPresenter<VoucherPresenter.VoucherView, Voucher> implements Handler.Callback {

    public interface VoucherView extends ListView<Voucher> {

        void notifyAdapterChanged(int position);

        void showVoucherLingHintDialog();

    }

    /**
     * These strings are compared with Voucher.getStatus() in the ViewHolder's button switch, so
     * they must match the status values it handles.
     */
    public static final String VOUCHER_STATUS_OVER = "over";
    public static final String VOUCHER_STATUS_EXPIRED = "expired";

    public static final String VOUCHER_TYPE_TIMEOUT_CLAIMED = "timeout-claimed";

    public static final String VOUCHER_TYPE_TIMEOUT_UNCLAIMED = "timeout-unclaimed";

    public static final String VOUCHER_TYPE_CLAIMED = "claimed";

    /**
     * The hint dialog shows only when the claim counter equals this value exactly, i.e. on the
     * fifth successful claim since the last reset.
     */
    private static final int SHOW_LING_HINT_ACTION = 5;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the presenter, and
     * delivers each delayed message to handleMessage below.
     */
    private final Handler mHandler = new Handler(this);

    private static final int DELAYED_BUTTON_CHANGE_KEY = 112;

    private static final String DELAYED_VOUCHER_ID_KEY = "voucherId";
    private static final String DELAYED_STATUS_KEY = "status";

    private final VoucherCounter mCounter = new VoucherCounter();

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == DELAYED_BUTTON_CHANGE_KEY) {
                Bundle data = msg.getData();
                String id = data.getString(DELAYED_VOUCHER_ID_KEY);
                String status = data.getString(DELAYED_STATUS_KEY);
                int index = -1;
                for (int i = 0; i < mListData.size(); i++) {
                    Voucher temp = mListData.get(i);
                    if (temp.getId().equals(id)) {
                        index = i;
                        temp.setStatus(status);
                        break;
                    }
                }
                if (isViewAttached() && index >= 0)
                    getMvpView().notifyAdapterChanged(index);
            }
        }
        return false;
    }


    public VoucherPresenter(VoucherView view) {
        super(view);
    }

    @Override
    public void load(LoadType mLoadType) {
        super.load(mLoadType);

        if (mLoadType == LoadType.INITIAL || mLoadType == LoadType.REFRESH) {
            mCounter.reset();
        }
    }

    @NonNull
    @Override
    protected Call<List<Voucher>> provideData(int page, int size) {
        // Each page request carries the access token, the configured game id, the current sub-user
        // id, the page number and the page size.
        return RetrofitUtils.getApi().getWelfareVouchers(
                UserManager.getSingleton().getAccessToken(),
                Config.sGameId,
                UserManager.getSingleton().getSubUserInfo().getSubId(),
                page,
                size);
    }

    /**
     * 领取代金券
     */
    public void lingVoucher(final String voucherId) {
        final HashMap<String, String> data = new HashMap<>();
        data.put("voucher_id", voucherId);
        data.put("game_id", Config.sGameId);
        // The JSON body has exactly two fields, voucher_id and game_id; the sub-user id goes as a
        // separate argument.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(data).toString());
        RetrofitUtils.getApi().lingVoucher(UserManager.getSingleton().getAccessToken(), body, UserManager.getSingleton().getSubUserInfo().getSubId())
                .enqueue(new MainThreadCallBack<Voucher>() {
                    @Override
                    public void onMainThreadSuccess(Call<Voucher> call, Voucher response) {
                        super.onMainThreadSuccess(call, response);
                        if (isViewAttached()) {
                            // Example: voucher count 3 and user count 1 leave 3-1=2 > 0, so the
                            // plain success toast; counts 3 and 3 give 0, so the repeat toast.
                            if (response.getVoucherCount() == 0 || response.getVoucherCount() - response.getUserCount() > 0) {
                                //vc == 0：代表无限制领取
                                //vc-uc > 0：代表未到领取上限
                                RuntimeUtils.getInstance().toastR2String(mApplicationContext, "teltario_toast_voucher_received_success");
                            } else {
                                //vc-uc <=0：已经到领取上限
                                RuntimeUtils.getInstance().toastR2String(mApplicationContext, "teltario_toast_voucher_received_success_repeat");
                            }
                            // Every entry's mark flag is rewritten, so only the voucher just
                            // claimed shows its expiry in red.
                            for (Voucher voucher : mListData) {
                                if (voucherId.equals(voucher.getId())) {
                                    voucher.setInvalidTime(response.getExpiryTime());
                                    voucher.setStatus(VOUCHER_TYPE_CLAIMED);

                                    //标记红色显示
                                    voucher.setMarkTime(true);
                                } else {
                                    voucher.setMarkTime(false);
                                }
                            }

                            // The same list is pushed back, and the view's loadDataCallBack
                            // re-arms timers with the new invalid time.
                            getMvpView().loadDataCallBack(mListData);

                            // The count rises only while the view is attached, because this code
                            // sits inside that check.
                            int count = mCounter.increment();

                            if (count == SHOW_LING_HINT_ACTION) {
                                getMvpView().showVoucherLingHintDialog();
                            }
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<Voucher> call, Throwable throwable) {
                        super.onMainThreadFailure(call, throwable);
                        if (isViewAttached()) {
                            ErrorEntity entity = ErrorHelper.getErrorEntity(throwable);
                            int code = entity.getCode();
                            // This failure code shows only its own toast and skips the generic
                            // ErrorHelper handling.
                            if (code == 4000541) {
                                //已领取
                                RuntimeUtils.getInstance().toastR2String(mApplicationContext, "teltario_toast_voucher_claimed");
                            } else {
                                ErrorHelper.handleError(mApplicationContext, entity);
                                // For this code the voucher is marked as over and the list pushed
                                // again, so its button turns to the sold-out state.
                                if (code == 4000478) {
                                    // 代金券库存不足,UI 置灰 显示"已领光"
                                    for (Voucher temp : mListData) {
                                        if (voucherId.equals(temp.getId())) {
                                            temp.setStatus(VOUCHER_STATUS_OVER);
                                            getMvpView().loadDataCallBack(mListData);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Clearing all messages first makes each call a full reschedule, so repeated list pushes never
     * stack duplicate timers.
     */
    public synchronized void postDelayedButtonChange() {

        //先移除Callbacks
        mHandler.removeCallbacksAndMessages(null);

        for (int i = 0; i < mListData.size(); i++) {
            Voucher voucher = mListData.get(i);

            long endTime = voucher.getEndTime();
            long invalidTime = voucher.getInvalidTime();
            long nowTime = TimeUtils.getTime(mApplicationContext);

            // Both differences are in seconds, matching the second-based times in Voucher.
            long diffEndTime = endTime - nowTime;
            long diffInvalidTime = invalidTime - nowTime;

            Pair<String, Long> pair = findDelayData(voucher, diffEndTime, diffInvalidTime);

            // Only changes due within 3600 seconds are scheduled. Example: 1800 s to the end time
            // gives a delay of 1800*1000 = 1,800,000 ms; 7200 s schedules nothing until a later
            // push.
            if (pair != null && pair.second < 60 * 60) {
                Message message = new Message();
                message.what = DELAYED_BUTTON_CHANGE_KEY;
                message.obj = voucher;
                Bundle bundle = new Bundle();
                bundle.putString(DELAYED_VOUCHER_ID_KEY, voucher.getId());
                bundle.putString(DELAYED_STATUS_KEY, pair.first);
                message.setData(bundle);
                mHandler.sendMessageDelayed(message, pair.second * 1000);
            }
        }
    }

    @Nullable
    private Pair<String, Long> findDelayData(Voucher voucher, long diffEndTime, long diffInvalidTime) {
        if (diffInvalidTime < 0) {
            if (diffEndTime > 0) {
                return new Pair<>(VOUCHER_STATUS_EXPIRED, diffEndTime);
            }
        } else if (diffEndTime >= 0) {
            if (diffInvalidTime < diffEndTime) {
                String status = "";
                if (VOUCHER_TYPE_CLAIMED.equals(voucher.getStatus())) {
                    status = VOUCHER_TYPE_TIMEOUT_CLAIMED;
                } else {
                    status = VOUCHER_TYPE_TIMEOUT_UNCLAIMED;
                }
                return new Pair<>(status, diffInvalidTime);
            } else {
                return new Pair<>(VOUCHER_STATUS_EXPIRED, diffEndTime);
            }

        } else if (diffInvalidTime > 0) {
            String status = "";
            if (VOUCHER_TYPE_CLAIMED.equals(voucher.getStatus())) {
                status = VOUCHER_TYPE_TIMEOUT_CLAIMED;
            } else {
                status = VOUCHER_TYPE_TIMEOUT_UNCLAIMED;
            }
            return new Pair<>(status, diffInvalidTime);
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping queued messages keeps handleMessage from touching the list after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);

    }
}
