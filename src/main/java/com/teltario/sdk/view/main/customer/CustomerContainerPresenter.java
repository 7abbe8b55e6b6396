/*
 * Loads and shapes the data for the customer service page and reports it to a
 * CustomerContainerView. onViewPrepared sends three independent requests whose responses can
 * arrive in any order: the customer entries, grouped by type into a tab-title map; the contact
 * list, kept for the dialogs; and the user info, which leads to a QR code request for qualifying
 * members. Each response handler checks isViewAttached before it touches the view.
 */
package com.teltario.sdk.view.main.customer;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseNetworkView;
import com.teltario.sdk.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class CustomerContainerPresenter extends BasePresenter<CustomerContainerPresenter.CustomerContainerView> {

    /**
     * Set only by transformData, when at least one group is non-empty and the view is attached; it
     * stays null otherwise, and getCustomerMap hides that null.
     */
    private LinkedHashMap<String, List<Customer>> mCustomerMap;

    /**
     * Holds the last successful contacts response, empty lists included; null until then.
     */
    private List<CustomerContact> mContactList;

    public CustomerContainerPresenter(CustomerContainerView mvpView) {
        super(mvpView);
    }

    @Override
    public void onViewPrepared() {
        super.onViewPrepared();
        loadCustomerData();

        loadUserInfoFields();

        loadCustomerContacts();
    }

    public void loadUserInfoFields() {
        // The last argument asks for three named fields as one comma-separated string. Only a
        // member object with level 8 or higher leads to the QR code request; a missing member, a
        // lower level or a failed call stops here without telling the view.
        RetrofitUtils.getApi().getUserInfoFields(UserManager.getSingleton().getAccessToken(), "zhiyue_member,id_status,id_card").enqueue(new MainThreadCallBack<UserInfo>(){

            @Override
            public void onMainThreadSuccess(Call<UserInfo> call, UserInfo response) {
                super.onMainThreadSuccess(call, response);
                UserInfo.ZhiyueMember zhiyueMember = response.getZhiyueMember();
                if (zhiyueMember != null && zhiyueMember.getLevel() >= 8) {
                    getCustomerQRCode();
                }
            }

            @Override
            public void onMainThreadFailure(Call<UserInfo> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
            }
        });
    }

    private void getCustomerQRCode() {
        RetrofitUtils.getApi().getCustomerQRCode(UserManager.getSingleton().getAccessToken()).enqueue(new MainThreadJsonCallBack(){

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                // optString returns a string instead of throwing when the key is absent, so the
                // view callback still runs and shows the member button.
                String qrCode = response.optString("qr_code");
                if (isViewAttached()) {
                    getMvpView().customerZhiyueContactsCallBack(qrCode);
                }
            }

            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                // Errors here go to ErrorHelper, not to the page's error view, which only the
                // customer data request uses.
                ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
            }
        });
    }

    public void loadCustomerContacts() {
        RetrofitUtils.getApi().getCustomerContact().enqueue(new MainThreadCallBack<List<CustomerContact>>() {

            @Override
            public void onMainThreadSuccess(Call<List<CustomerContact>> call, List<CustomerContact> response) {
                super.onMainThreadSuccess(call, response);

                // Stored before the empty check, so getContactList reflects an empty response too,
                // even though no menu is shown for it.
                mContactList = response;

                if (response.isEmpty()) {
                    return;
                }

                if (isViewAttached()) {
                    getMvpView().customerContactsCallBack(response);
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<CustomerContact>> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                ErrorHelper.handleErrorAuto(mApplicationContext, throwable);
            }
        });
    }

    public void loadCustomerData() {
        // The loading view goes up before the request, so a retry from the error view also passes
        // through the loading state.
        if (isViewAttached()) {
            getMvpView().showLoadingView();
        }
        RetrofitUtils.getApi().getCustomerData().enqueue(new MainThreadCallBack<List<Customer>>() {
            @Override
            public void onMainThreadSuccess(Call<List<Customer>> call, List<Customer> response) {
                super.onMainThreadSuccess(call, response);
                transformData(response);
            }

            @Override
            public void onMainThreadFailure(Call<List<Customer>> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    getMvpView().showErrorView();
                }
            }
        });
    }

    /**
     * Sorts entries into four lists by type, then adds each non-empty list to the map under its
     * tab title in a fixed order: activity, account, recharge, game. A null type is treated as an
     * empty string and, like any unknown type, is reported and dropped. Example: types game,
     * account, other, account give two tabs, account with two entries then game with one, plus one
     * report.
     */
    private void transformData(List<Customer> response) {
        LinkedHashMap<String, List<Customer>> customerMap = new LinkedHashMap<>();

        List<Customer> accountList = new ArrayList<>();
        List<Customer> activityList = new ArrayList<>();
        List<Customer> rechargeList = new ArrayList<>();
        List<Customer> gameList = new ArrayList<>();

        for (Customer customer : response) {
            String type = customer.getType() != null ? customer.getType() : "";
            switch (type) {
                case "account":
                    accountList.add(customer);
                    break;
                case "activity":
                    activityList.add(customer);
                    break;
                case "recharge":
                    rechargeList.add(customer);
                    break;
                case "game":
                    gameList.add(customer);
                    break;
                default:
                    ExceptionHelper.throwExceptionInDebugOrPostSentry(new IllegalArgumentException(customer.getType() + "is Illegal"));
                    break;
            }
        }

        if (!activityList.isEmpty()) {
            customerMap.put("返利", activityList);
        }
        if (!accountList.isEmpty()) {
            customerMap.put("账号", accountList);
        }
        if (!rechargeList.isEmpty()) {
            customerMap.put("充值", rechargeList);
        }
        if (!gameList.isEmpty()) {
            customerMap.put("游戏", gameList);
        }

        // A response with no usable entries, including an empty list, shows the empty view and
        // leaves any earlier map in place.
        if (isViewAttached()) {
            if (customerMap.isEmpty()) {
                getMvpView().showEmptyView();
            } else {
                mCustomerMap = customerMap;
                getMvpView().customerDataSuccessCallBack();
            }
        }
    }

    public interface CustomerContainerView extends BaseNetworkView {

        void customerDataSuccessCallBack();
        void customerContactsCallBack(List<CustomerContact> response);
        void customerZhiyueContactsCallBack(String qrCode);
    }

    @NonNull
    public LinkedHashMap<String, List<Customer>> getCustomerMap() {
        // Never returns null; before data arrives, callers get a new empty map, so the tab
        // builders produce no tabs.
        return mCustomerMap != null ? mCustomerMap : new LinkedHashMap<String, List<Customer>>();
    }

    public List<CustomerContact> getContactList() {
        return mContactList;
    }
}
