/*
 * Screen for submitting a rebate application. It loads the rebate config from its arguments and
 * lets the user pick a server and role from data the presenter fetches. The user can also edit a
 * contact QQ and confirm the submission. The presenter's callbacks switch the page between the
 * loading, error and content views, and the presenter's cached server-to-roles map feeds both
 * popup selectors. A tag on the server and role fields marks a value picked from a list, which is
 * how submission tells a real pick from placeholder text. After a successful application it
 * notifies the rebate list and detail screens and closes itself.
 */
package com.teltario.sdk.view.main.rebate.apply;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.Util_System_Keyboard;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.dialog.FragmentGhostDialog;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.main.rebate.activity.detail.RebateActivityDetailFragment;
import com.teltario.sdk.view.main.rebate.apply.order.ApplyRebateOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyRebateFragment extends MvpFragment<ApplyRebatePresenter>
        implements ApplyRebatePresenter.ApplyRebateView, View.OnClickListener {

    /**
     * Placeholder texts used when the server list, or a chosen server's role list, has no usable
     * entries. On submit they are sent as empty strings unless the field also carries a tag.
     */
    private static final String DEFAULT_SERVER_NAME = "默认区服";
    private static final String DEFAULT_ROLE_NAME = "默认角色";

    private View mLoadingView;
    private View mErrorView;
    private View mPageContainer;

    private View mTimeChecker;
    private TextView mRebateNameTv;
    private TextView mRebateSubUserTv;

    /**
     * The server and role fields are filled only by the selectors or by placeholders. Each field's
     * tag holds the picked value and is cleared when the role is reset.
     */
    private EditText mServerEt;
    private EditText mRoleEt;
    private EditText mRoleIdEt;
    private View mServerSelector;
    private View mRoleSelector;
    private View mQQSelector;
    private TextView mRebateQQEt;
    private TextView mRebateRemakeEt;
    private TextView mRebateTimeTv;
    private View mRebateButton;

    @Override
    protected ApplyRebatePresenter initPresenter() {
        // The config is read under the class-name key that getInstance writes. If it is missing,
        // the problem is reported through ExceptionHelper and the screen is backed out, but a
        // presenter is still built with the null config.
        Bundle pageArgs = getArguments();
        RebateConfig config = null;
        if (pageArgs != null) {
            config = pageArgs.getParcelable(RebateConfig.class.getName());
        }
        if (config == null) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry("rebateActivityEntity is null");
            onBackPressed();
        }
        return new ApplyRebatePresenter(this, config);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_apply_rebate");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("申请返利");

        mLoadingView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_loading"));
        mErrorView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_error"));
        mPageContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_page_container"));

        mTimeChecker = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_time_check"));
        mServerEt = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_server"));
        mRoleEt = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_role"));
        mRoleIdEt = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_role_id_input"));
        mRebateNameTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_name"));
        mRebateSubUserTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_sub_user"));
        mRebateQQEt = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_qq_input"));
        mRebateRemakeEt = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_remake"));
        mRebateTimeTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_time"));
        mServerSelector = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_server_selector"));
        mRoleSelector = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_role_selector"));
        mQQSelector = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_qq_selector"));
        mRebateButton = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_button"));

        TextView nameTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_name_title"));
        TextView subUserTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_sub_user_title"));
        TextView serverTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_server_title"));
        TextView roleTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_role_title"));
        TextView qqTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_qq_title"));
        TextView timeTitleTv = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_apply_rebate_time_title"));

        // The titles are HTML-formatted string resources, so Html.fromHtml renders their markup
        // instead of showing raw tags.
        nameTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_name_title"))));
        subUserTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_sub_user_title"))));
        serverTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_server_title"))));
        roleTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_role_title"))));
        qqTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_qq_title"))));
        timeTitleTv.setText(Html.fromHtml(getString(ResUtils.getString(rootView.getContext(), "teltario_apply_rebate_time_title"))));

        // The fragment is the single click listener for these views; onClick dispatches by
        // comparing the clicked view's identity against these fields.
        mServerSelector.setOnClickListener(this);
        mRoleSelector.setOnClickListener(this);
        mQQSelector.setOnClickListener(this);
        mErrorView.setOnClickListener(this);
        mTimeChecker.setOnClickListener(this);
        mRebateButton.setOnClickListener(this);

        // bindView reads the config through mPresenter, so it depends on the presenter already
        // existing when initView runs.
        bindView();
    }

    /**
     * Fills the fixed parts of the form from the config and the logged-in user. The QQ field is
     * prefilled only when the stored QQ is non-empty, so otherwise the layout's own content stays.
     */
    private void bindView() {
        RebateConfig config = mPresenter.getRebateConfig();
        mRebateNameTv.setText(config.getName());
        String qq = UserManager.getSingleton().getLoginData().getUser().getQq();
        if (!TextUtils.isEmpty(qq)) {
            mRebateQQEt.setText(qq);
        }

        mRebateSubUserTv.setText(UserManager.getSingleton().getSubUserInfo().getSubName());
    }

    /**
     * Shows a dropdown list of options anchored to v and is used for both servers and roles
     * despite the parameter name. The entry equal to selectString is coloured differently to mark
     * the current choice. Tapping an entry passes it to callback and then dismisses the popup, so
     * each window serves one selection.
     */
    private void showSelectorWindow(View v, final List<String> serverNames, String selectString, final OnSelectorWindowCallback callback) {
        Activity context = getActivity();
        Util_System_Keyboard.hideSoftKeyboard(context);

        int windowLayoutId = ResUtils.getLayout(context, "teltario_window_apply_rebate_selector");
        View windowView = LayoutInflater.from(context).inflate(windowLayoutId, null, false);
        final PopupWindow popupWindow = new PopupWindow(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with focusable lets a touch outside the window, or the
        // back key, dismiss it.
        popupWindow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // The x offset is v's width minus DisplayUtils.dip2px of 126, so the popup's left edge
        // sits that distance in from v's right edge rather than at v's left edge.
        popupWindow.showAsDropDown(v, v.getWidth() - DisplayUtils.dip2px(getActivity(), 126), 0);

        LinearLayout selectorContainer = windowView.findViewById(ResUtils.getId(context, "teltario_apply_rebate_selector_container"));
        for (final String s : serverNames) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setText(s);
            textView.setPadding(0, DisplayUtils.dip2px(context, 5), 0, DisplayUtils.dip2px(context, 5));
            int textColor;
            // This is an exact string match, so an empty selectString highlights nothing, and a
            // placeholder selectString does so unless an entry has that same text.
            if (s.equals(selectString)) {
                textColor = getResources().getColor(ResUtils.getColor(context, "teltario_color_219BFD"));
            } else {
                textColor = getResources().getColor(ResUtils.getColor(context, "teltario_color_666666"));
            }
            textView.setTextColor(textColor);
            textView.setTextSize(12F);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSelected(s);
                    popupWindow.dismiss();
                }
            });
            selectorContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyView() {

    }

    /**
     * Reveals the page once the map arrives. hasRoleData is reused here on the key list: no
     * servers, or a single server with an empty name, fills both fields with placeholders so the
     * form can still pass the completeness check.
     */
    @Override
    public void onServerRoleCallback(HashMap<String, List<String>> serverRoleMap) {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        List<String> serverNames = new ArrayList<>(serverRoleMap.keySet());
        if (!hasRoleData(serverNames)) {
            mServerEt.setText(DEFAULT_SERVER_NAME);
            mRoleEt.setText(DEFAULT_ROLE_NAME);
        }
    }

    @Override
    public void onApplyRebateCallback() {
        // 申请成功后，通知返利活动列表和详情界面
        MainFragmentHelper.getInstance().sendEventToFragment(RebateActivityFragment.class, 333, null);
        // Both receivers get event code 333 with no payload, and this screen closes only after
        // both events are sent.
        MainFragmentHelper.getInstance().sendEventToFragment(RebateActivityDetailFragment.class, 333, null);
        onBackPressed();
    }

    @Override
    public void modifyUserQQCallback() {
        // Reads the QQ back from UserManager rather than from the dialog input, relying on the
        // presenter having stored the new value there before calling this.
        String qq = UserManager.getSingleton().getLoginData().getUser().getQq();
        if (!TextUtils.isEmpty(qq)) {
            mRebateQQEt.setText(qq);
        }
    }

    @Override
    public void onRebateTimeCallback(String orderDate) {
        mRebateTimeTv.setText(orderDate);
    }

    @Override
    public void onClick(final View v) {
        if (v == mServerSelector) {
            // The map is the presenter's cache from the last successful server-role request.
            final Map<String, List<String>> serverRoleMap = mPresenter.getServerRoleMap();
            final ArrayList<String> serverNames = new ArrayList<>(serverRoleMap.keySet());
            // An empty map skips the popup and fills both placeholders directly.
            if (!serverNames.isEmpty()) {
                showSelectorWindow(v, serverNames, mServerEt.getText().toString(), new OnSelectorWindowCallback() {
                    @Override
                    public void onSelected(String s) {
                        // Picking the current server again changes nothing, so the chosen role is
                        // kept. A different server clears the role's text and tag, then falls back
                        // to the role placeholder when that server has no usable roles, for
                        // example a role list of [""].
                        if (!mServerEt.getText().toString().equals(s)) {
                            mServerEt.setText(s);
                            // The tag marks a genuine pick, which lets submission keep a server
                            // whose name matches the placeholder text.
                            mServerEt.setTag(s);
                            mRoleEt.setText("");
                            mRoleEt.setTag(null);
                            if (!hasRoleData(serverRoleMap.get(s))) {
                                mRoleEt.setText(DEFAULT_ROLE_NAME);
                            }
                        }
                    }
                });
            } else {
                mServerEt.setText(DEFAULT_SERVER_NAME);
                mRoleEt.setText(DEFAULT_ROLE_NAME);
            }
        } else if (v == mRoleSelector) {
            final Map<String, List<String>> serverRoleMap = mPresenter.getServerRoleMap();
            // The server is taken from the field text. After a placeholder fill, serverRoleMap.get
            // returns null unless a server has that exact name, so the role becomes the
            // placeholder.
            String serverName = mServerEt.getText().toString();
            if (!TextUtils.isEmpty(serverName)) {
                List<String> roles = serverRoleMap.get(serverName);
                if (hasRoleData(roles)) {
                    showSelectorWindow(v, roles, mRoleEt.getText().toString(), new OnSelectorWindowCallback() {
                        @Override
                        public void onSelected(String s) {
                            mRoleEt.setText(s);
                            mRoleEt.setTag(s);
                        }
                    });
                } else {
                    mRoleEt.setText(DEFAULT_ROLE_NAME);
                }
            } else {
                RuntimeUtils.getInstance().toast(v.getContext(), "请选择游戏区服");
            }
        } else if (v == mTimeChecker) {
            // Opens the order screen for the same rebate config on the main fragment stack.
            ApplyRebateOrderFragment fragment = ApplyRebateOrderFragment.getInstance(mPresenter.getRebateConfig());
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(), getFragmentManager(), fragment);
        } else if (v == mRebateButton) {
            String serverName = mServerEt.getText().toString();
            String roleName = mRoleEt.getText().toString();
            final String qq = mRebateQQEt.getText().toString();
            // All three fields must be non-empty. Placeholders count as filled, so a form with no
            // server data still passes this check.
            if (!TextUtils.isEmpty(serverName) && !TextUtils.isEmpty(roleName) && !TextUtils.isEmpty(qq)) {
                // A placeholder with no tag was never picked from the list, so it is sent as an
                // empty string. For example, text equal to DEFAULT_SERVER_NAME with a null tag
                // sends "", while the same text picked from the list has a tag and is sent
                // unchanged.
                if (DEFAULT_SERVER_NAME.equals(serverName) && mServerEt.getTag() == null) {
                    serverName = "";
                }

                if (DEFAULT_ROLE_NAME.equals(roleName) && mRoleEt.getTag() == null) {
                    roleName = "";
                }
                String type = mPresenter.getRebateConfig().getType();
                String message;
                // The two single-day types get the per-day confirmation wording; every other type,
                // including a null type, gets the general wording.
                if ("single_day_single_recharge".equals(type) || "single_day_total_recharge".equals(type)) {
                    message = "申请后当日不可再次申请，是否确认提交?";
                } else {
                    message = "申请后不可再次申请，是否确认提交?";
                }
                // Final copies let the anonymous listener capture the names after any placeholder
                // has been blanked.
                final String finalServerName = serverName;
                final String finalRoleName = roleName;

                FragmentDialogGhostHelper.showNewTitleCommonDialog(this, "提示", message, "取消", "确认", null, new DialogHelper.OnPositiveListener() {
                    @Override
                    public void onPositive() {
                        // Role id and remark are read when confirm is pressed, not captured at the
                        // time the button was tapped.
                        mPresenter.applyUserRebate(finalServerName, finalRoleName, mRoleIdEt.getText().toString(), qq, mRebateRemakeEt.getText().toString());
                    }
                });
            } else {
                RuntimeUtils.getInstance().toast(v.getContext(), "需要提交完整的申请信息");
            }
        } else if (v == mQQSelector) {
            FragmentDialogGhostHelper.showApplyRebateQQDialog(ApplyRebateFragment.this, new FragmentDialogGhostHelper.OnApplyRebateQQPositiveListener() {
                @Override
                public void onPositive(FragmentGhostDialog dialog, String content) {
                    // Empty input keeps the dialog open and shows a toast. Non-empty input goes to
                    // the presenter, which dismisses the dialog only after the request succeeds.
                    if (!TextUtils.isEmpty(content)) {
                        mPresenter.modifyUserData(dialog, content);
                    } else {
                        RuntimeUtils.getInstance().toast(getActivity(), "请输入内容");
                    }
                }
            });
        } else if (v == mErrorView) {
            // The error view acts as a retry: it reruns only the server-role request, which shows
            // the loading view again.
            mPresenter.getRebateServerRole();
        }
    }

    /**
     * Treats null, an empty list, or a list whose only element is empty as having no data. For
     * example, [""] gives false, while ["", "a"] gives true because blankness is checked only for
     * a single-element list.
     */
    private boolean hasRoleData(List<String> roles) {
        if (roles == null || roles.isEmpty() || (roles.size() == 1 && TextUtils.isEmpty(roles.get(0)))) {
            return false;
        }
        return true;
    }

    /**
     * Stores the config under the class-name key that initPresenter reads back.
     */
    public static ApplyRebateFragment getInstance(RebateConfig rebateConfig) {
        ApplyRebateFragment fragment = new ApplyRebateFragment();
        Bundle args = new Bundle();
        args.putParcelable(RebateConfig.class.getName(), rebateConfig);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the exact string of the tapped entry from showSelectorWindow.
     */
    private interface OnSelectorWindowCallback {
        void onSelected(String content);
    }
}
