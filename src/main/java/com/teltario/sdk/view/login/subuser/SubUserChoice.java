/*
 * Builds and runs the sub-account picker screen on a host Activity. The constructor registers
 * itself as the proxy bridge, inflates the layout, fills the list adapter from the SubUser data,
 * and wires the buttons for switching account, adding a sub-account and showing help. It then
 * decides whether to show the list (fetching pending sub-account events on one path) or to log
 * straight into the last or switched-to sub-account through the presenter, hiding the list while
 * that login runs. Presenter results come back through the SubUserChoiceView callbacks, which
 * resubmit the shared SubUser to the adapter or hand the login to UserManager. A one-time
 * auto-login hint popup is anchored below the help view and is dismissed on account switch, back
 * press, default-checkbox taps or a tap on the popup itself.
 */
package com.teltario.sdk.view.login.subuser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.base.ActivityProxyBridgeImp;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.data.SubUserSettings;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.SubUserTipHelper;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserChoice extends ActivityProxyBridgeImp implements SubUserChoicePresenter.SubUserChoiceView {
    /**
     * Preference key for the auto-login hint: it is read with a default of true and written false
     * right after the hint is first shown, so later openings skip it.
     */
    private static String SHOW_AUTO_HINT_KEY = "SHOW_AUTO_HINT_KEY";
    private final Activity mActivity;
    private SubUserChoicePresenter mPresenter;
    private final boolean mSwitchSubUser;
    private final View mViewContainer;
    private final RecyclerView mSubUserList;
    private final View mSubUserAdd;
    private final TextView mAccountName;
    private final TextView mPhoneTv;
    private final View mSubUserHint;
    private final View mSwitchAccount;
    private final SubUserChoiceAdapter mAdapter;
    /**
     * Null until the hint popup is first created, which is why every dismissal goes through
     * dismissAutoLoginHintWindow's null check.
     */
    private PopupWindow mAutoLoginHintWindow;

    /**
     * Default entry with both flags false, so the constructor's decision logic runs in full; the
     * new instance is not stored here and is reachable only through the proxy bridge registration.
     */
    public static void show(Activity activity, SubUser subUser) {
        new SubUserChoice(activity, subUser, false, false);
    }

    /**
     * Switch mode: the auto-login target comes from SDKConfigManager's switch data instead of the
     * saved last sub-account, and back presses do nothing.
     */
    public static void showBySwitchSubUser(Activity activity, SubUser subUser) {
        new SubUserChoice(activity, subUser, true, false);
    }

    /**
     * Used when an auto-login found the last sub-account unusable: the list is shown without
     * fetching sub-account events.
     */
    public static void showByAutoLoginAndSubUserIllegal(Activity activity, SubUser subUser) {
        new SubUserChoice(activity, subUser, false, true);
    }

    /**
     * Must run before the adapter is built, because the adapter is given this same presenter for
     * its row actions.
     */
    private void initPresenter(SubUser subUser) {
        mPresenter = new SubUserChoicePresenter(this, subUser);
        mPresenter.onAttachContext(mActivity);
    }

    @SuppressWarnings("deprecation")
    private SubUserChoice(Activity activity, SubUser subUser, boolean switchSubUser, boolean fromAutoLoginAndSubUserIllegal) {
        // Registering as the proxy bridge lets a ProxyActivity forward overrides such as
        // onBackPressed to this object; for other activities nothing is registered.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        mActivity = activity;
        mSwitchSubUser = switchSubUser;
        initPresenter(subUser);
        // The content view has to be set before any findViewById call below; layout and view ids
        // are resolved by name through ResUtils.
        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_sub_user_choice"));
        mViewContainer = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_container"));
        mAccountName = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_account"));
        mPhoneTv = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_phone"));
        mSwitchAccount = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_switch_account"));
        mSubUserHint = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_hint"));
        mSubUserList = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_list"));
        mSubUserAdd = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_sub_user_choice_add"));
        mSubUserList.setLayoutManager(new FixLinearLayoutManager(mActivity));
        mAdapter = new SubUserChoiceAdapter(mActivity, mPresenter);
        // Data is submitted before the adapter is attached, so the first layout already has rows
        // and the last-login id.
        mAdapter.submitList(subUser);
        mSubUserList.setAdapter(mAdapter);

        // The account row is filled only when stored AccountInfo exists for the logged-in
        // username; the phone is shown masked by TextHelper.mosaicPhone inside full-width
        // parentheses, and an empty phone leaves that view untouched.
        AccountInfo accountInfo = TokenUtils.getAccountInfoByUserName(UserManager.getSingleton().getLoginData().getUser().getUsername());
        if (accountInfo != null) {
            mAccountName.setText(UserManager.getSingleton().getLoginData().getUser().getUsername());
            String phone = accountInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                mPhoneTv.setText("（" + TextHelper.mosaicPhone(phone) + "）");
            }
        }
        mSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAutoLoginHintWindow();
                // Leaving for another account turns SDK auto-login off before the login screen is
                // shown.
                SDKConfigManager.getSingleton().setAutoLogin(false);
                LoginContainer.show(mActivity);
            }
        });

        mSubUserAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capped at 20 entries: with 20 or more the user gets a toast instead of the
                // create dialog. The count is read from the captured subUser at click time, so
                // sub-accounts the presenter appends to the same object are counted.
                if (subUser.getSubUsers().size() >= 20) {
                    RuntimeUtils.getInstance().toast(mActivity, "小号上限20个，请先回收小号");
                } else {
                    showAddSubUserDialog(mActivity);
                }
            }
        });
        mSubUserHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSubUserHintDialog(v.getContext());
            }
        });

        // Settings, the last sub-account and its status are dereferenced with no null checks, so
        // this data is expected to be present.
        SubUserSettings subUserSettings = subUser.getSubUserSettings();
        SubUserInfo lastSubUser = subUserSettings.getLastSubUser();
        String subUserStatus = lastSubUser.getStatus();
        String meta = lastSubUser.getMeta();
        //1.如果用户近期取消过自动登录，则显示subUserChoice
        boolean cancelAutoLogin = subUserSettings.isCancelAutoLogin();
        // First-login state comes from the current login data and is used below to bypass the
        // list.
        boolean firstAutoLogin = UserManager.getSingleton().getLoginData().getUser().isFirstLogin();
        //3.上次的小号非正常状态或者上次的小号包含meta则显示subUserChoice
        boolean status = "normal".equals(subUserStatus) && TextUtils.isEmpty(meta);

        //4.上次玩游戏记录的小号ID，上次选择自动登录，且小号正常则进入上次登录小号
        boolean autoLogin = SDKConfigManager.getSingleton().isAutoLogin();
        // List path: not switching and either the illegal flag, a recent auto-login cancel, or
        // (not first login, auto-login off and last sub-account normal). Otherwise the screen
        // tries to enter a sub-account directly. Example: not switching, flag false, no cancel,
        // not first login, auto-login on, status normal gives the else branch and an immediate
        // login; the same values with auto-login off show the list.
        if (!switchSubUser && (fromAutoLoginAndSubUserIllegal || cancelAutoLogin || (!firstAutoLogin && !autoLogin && status))) {
            // With the illegal flag the list is shown as-is; only the other list cases ask the
            // server for pending events.
            if (!fromAutoLoginAndSubUserIllegal) {
                getSubUserEvent();
            }
        } else {
            if (switchSubUser) {
                // Switching replaces the target with the switch data and recomputes status the
                // same way (status "normal" and no meta); if that data is null the problem is
                // reported and the saved last sub-account is used.
                SubUserInfo switchSubUserData = SDKConfigManager.getSingleton().getSwitchSubUserData();
                if (switchSubUserData != null) {
                    lastSubUser = switchSubUserData;
                    status = "normal".equals(lastSubUser.getStatus()) && TextUtils.isEmpty(lastSubUser.getMeta());
                } else {
                    ExceptionHelper.throwExceptionInDebugOrPostSentry("switch subUser status, switch data is null");
                }
            }
            // The list is hidden only while a direct login runs; the failure callback brings it
            // back so the user can pick manually.
            if (status) {
                mViewContainer.setVisibility(View.GONE);
                mPresenter.loginSubUser(mActivity, lastSubUser, new SubUserChoicePresenter.OnLoginSubUserCallBack() {
                    @Override
                    public void onFailure() {
                        // 登录失败时重新显示列表，让用户自己选择
                        mViewContainer.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // An abnormal or meta-carrying target gets the tip dialog for that sub-account and
                // the list stays visible.
                SubUserTipHelper.showSubUserTipDialog(mActivity, lastSubUser, null);
            }
        }

        // The hint is considered only when the list ended up visible, so a direct login skips it
        // and does not use up the one-time flag.
        if (mViewContainer.getVisibility() == View.VISIBLE) {
            if (SPUtils.getBoolean(SHOW_AUTO_HINT_KEY, true)) {
                showAutoLoginHintWindow(mSubUserHint);
                SPUtils.setBoolean(SHOW_AUTO_HINT_KEY, false);
            }
        }
    }

    private void showAutoLoginHintWindow(View anchor) {
        int layout = ResUtils.getLayout(mActivity, "teltario_auto_login_hint_window");
        View view = LayoutInflater.from(mActivity).inflate(layout, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAutoLoginHintWindow();
            }
        });
        // Popup is 209dp wide with wrapped height; the transparent background drawable is set
        // before it is shown.
        mAutoLoginHintWindow = new PopupWindow(view, DisplayUtils.dip2px(view.getContext(), 209), ViewGroup.LayoutParams.WRAP_CONTENT);
        mAutoLoginHintWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        // Shown 40dp right of and 20dp below the anchor's bottom-left corner.
        mAutoLoginHintWindow.showAsDropDown(anchor, DisplayUtils.dip2px(view.getContext(), 40), DisplayUtils.dip2px(view.getContext(), 20));
    }

    /**
     * Asks the server for pending sub-account events using the account access token and shows a
     * tip dialog for each one.
     */
    private void getSubUserEvent() {
        Call<ResponseBody> call = RetrofitUtils.getApi().getSubEvent(UserManager.getSingleton().getAccessToken());
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    // A missing "events" key throws JSONException, which is caught below and
                    // reported with the response; an empty array shows nothing.
                    JSONArray jsonArray = response.getJSONArray("events");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        Type type = new TypeToken<List<SubUserInfo>>() {
                        }.getType();
                        // Each event is parsed as a SubUserInfo, the same type the tip dialog
                        // takes for the last sub-account.
                        List<SubUserInfo> events = new Gson().fromJson(jsonArray.toString(), type);
                        // 逆序弹出事件提示
                        for (int i = events.size() - 1; i >= 0; i--) {
                            SubUserTipHelper.showSubUserTipDialog(mActivity, events.get(i), null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SentryManager.getInstance().onJsonExceptionEvent(e, "/sub-user-events", response);
                }
            }
        });
    }

    @Override
    public void dismissAutoLoginHintWindow() {
        if (mAutoLoginHintWindow != null) {
            mAutoLoginHintWindow.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so back is treated as handled; outside switch mode it also closes
        // the hint and returns to the login screen.
        if (!mSwitchSubUser) {
            dismissAutoLoginHintWindow();
            LoginContainer.show(mActivity);
        }
        return true;
    }

    @Override
    public void modifySubListCallBack(SubUser subUser) {
        // The presenter has already renamed the entry inside the SubUser, so resubmitting
        // refreshes every row.
        mAdapter.submitList(subUser);
    }

    @Override
    public void addSubUserCallBack(SubUser subUser) {
        mAdapter.submitList(subUser);

        // After a create, the newly appended entry is the last item, so the list scrolls to
        // position getItemCount() - 1 to bring it into view.
        RecyclerView.LayoutManager layoutManager = mSubUserList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }

    @Override
    public void loginSubUserCallBack(SubUser subUser, SubUserInfo subUserInfo, String lastSubName) {
        // The actual account switch is done by UserManager with the shared SubUser, the chosen
        // sub-account and the name the presenter passed.
        UserManager.getSingleton().login(mActivity, subUser, subUserInfo, lastSubName);
    }

    private void showAddSubUserDialog(Context context) {
        // The text typed into the create dialog goes to the presenter unchanged as the new
        // sub-account's note; cancel does nothing here.
        DialogHelper.showAddSubUserDialog(context, "创建小号", "", "小号备注（最多8个字）", "取消", "确定", null, new DialogHelper.OnPositiveContentListener() {
            @Override
            public void onPositive(String content) {
                mPresenter.addSubUser(content);
            }
        });
    }
}
