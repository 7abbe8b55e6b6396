/*
 * Runs the personal-center page: it shows the account name, real-name and phone-binding status,
 * password state, two privilege buttons, a rebate-record row with a red-dot hint, and an
 * auto-login toggle. initView finds every view by resource name, and all rows share one onClick
 * that dispatches by view identity. The presenter drives the page through three states (loading,
 * content, error) by calling showLoadingView, userInfoCallBack and showErrorView. Clicks depend on
 * the presenter's userInfo, which is set only after a successful load. Tapping the error view, or
 * any result from a child fragment, reloads the user info.
 */
package com.teltario.sdk.view.main.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.OnFragmentEventListener;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.TextHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.personal.bindphone.BindPhoneFragment;
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;
import com.teltario.sdk.view.main.personal.orders.record.OrdersRecordFragment;
import com.teltario.sdk.view.main.personal.realname.RealNameFragment;
import com.teltario.sdk.view.main.personal.subusermanager.SubUserManagerFragment;
import com.teltario.sdk.view.main.rebate.record.RebateRecordFragment;

@NavigationCheck(tag = "user_tag")
public class PersonalFragment extends MvpFragment<PersonalPresenter> implements PersonalPresenter.PersonalView, View.OnClickListener, OnFragmentEventListener{
    /**
     * Clickable rows that open sub-pages; onClick compares the clicked view against these fields
     * by reference.
     */
    private View mBindPhoneItem;
    private View mAccountManagerItem;
    private View mExpensesRecordItem;
    private View mRealNameVerifyItem;
    private View mModifyPasswordItem;
    /**
     * Hint beside the real-name row, visible only when the ID status is neither "success" nor
     * "processing".
     */
    private View mRealNameVerifyHint;
    private View mSubUserManager;

    /**
     * Status labels that userInfoCallBack fills in; before the first load they keep whatever the
     * layout defines.
     */
    private TextView mAccountContent;
    private TextView mRealNameResult;
    private TextView mBindPhoneResult;
    private TextView mModifyPasswordResult;

    private TextView mVersionHint;

    /**
     * Its image mirrors the auto-login flag in SDKConfigManager, and clicking it flips that flag.
     */
    private ImageView mAutoLogin;

    /**
     * Privilege buttons whose icon, background, text and colour are restyled in userInfoCallBack
     * based on membership level and card expiry.
     */
    private TextView mPrivilegeZhiyue;
    private TextView mPrivilegeSaveMoney;

    private View mAccountCopy;

    /**
     * Exactly one of these three views is meant to be visible; each state method sets all three,
     * so any new state must set all three too.
     */
    private View mPageContainer;
    private View mLoadingView;
    private View mErrorView;
    
    /**
     * Rebate record row and its red-dot hint; the hint's visibility comes only from
     * rebateRedPointCallBack.
     */
    private View mRebateRecord;
    private View mRebateRecordHint;

    @Override
    protected PersonalPresenter initPresenter() {
        // The presenter receives this fragment as its view and calls back into the PersonalView
        // methods below.
        return new PersonalPresenter(this);
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        // The layout is resolved by name at runtime, so renaming the resource breaks this with no
        // compile error.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_personal");
        // Inflated without a parent, so layout params on the XML root are not applied at this
        // point.
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("个人中心");
        setToolbarMenu("切换账号");
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch-account dialog is opened from the toolbar menu and is not blocked by
                // the userInfo check in onClick.
                FragmentDialogGhostHelper.showSwitchDialog(PersonalFragment.this);
            }
        });

        // Every id is looked up by name, and these names must match the inflated layout for the
        // listener calls below to work.
        mPageContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_page_container"));
        mBindPhoneItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_item"));
        mAccountManagerItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_account_manager_item"));
        mExpensesRecordItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_expenses_record_item"));
        mRealNameVerifyItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_real_name_verify_item"));
        mModifyPasswordItem = view.findViewById(ResUtils.getId(view.getContext(), "teltario_modify_password_item"));
        mRealNameVerifyHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_real_name_verify_hint"));

        mAccountContent = view.findViewById(ResUtils.getId(view.getContext(), "teltario_account_content"));
        mRealNameResult = view.findViewById(ResUtils.getId(view.getContext(), "teltario_real_name_result"));
        mBindPhoneResult = view.findViewById(ResUtils.getId(view.getContext(), "teltario_bind_phone_result"));
        mModifyPasswordResult = view.findViewById(ResUtils.getId(view.getContext(), "teltario_modify_password_result"));

        mAutoLogin = view.findViewById(ResUtils.getId(view.getContext(), "teltario_auto_login"));

        mVersionHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_version_hint"));

        mPrivilegeSaveMoney = view.findViewById(ResUtils.getId(view.getContext(), "teltario_privilege_save_money"));
        mPrivilegeZhiyue = view.findViewById(ResUtils.getId(view.getContext(), "teltario_privilege_zhiyue"));

        mAccountCopy = view.findViewById(ResUtils.getId(view.getContext(), "teltario_account_copy"));
        
        mSubUserManager = view.findViewById(ResUtils.getId(view.getContext(), "teltario_sub_user_manager"));
        
        mRebateRecord  = view.findViewById(ResUtils.getId(view.getContext(), "teltario_rebate_record"));
        mRebateRecordHint = view.findViewById(ResUtils.getId(view.getContext(), "teltario_rebate_record_hint"));

        mLoadingView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_loading"));
        mErrorView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_piece_error"));

        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back through loadUserInfo, which shows the loading view first and
                // then either the content or this error view again.
                mPresenter.loadUserInfo();
            }
        });

        // These views all share this fragment's onClick; the error view and the toolbar menu use
        // their own listeners.
        mBindPhoneItem.setOnClickListener(this);
        mAccountManagerItem.setOnClickListener(this);
        mExpensesRecordItem.setOnClickListener(this);
        mRealNameVerifyItem.setOnClickListener(this);
        mModifyPasswordItem.setOnClickListener(this);

        mAutoLogin.setOnClickListener(this);

        mPrivilegeZhiyue.setOnClickListener(this);
        mPrivilegeSaveMoney.setOnClickListener(this);

        mAccountCopy.setOnClickListener(this);
        
        mSubUserManager.setOnClickListener(this);
        
        mRebateRecord.setOnClickListener(this);

        mVersionHint.setText("SDK版本：4.5.3");

        // Draws the toggle from the stored flag once at creation; after that it is redrawn only
        // when the toggle is clicked.
        switchAutoLoginStatus();
    }

    @Override
    public void onClick(View v) {
        // Until a load succeeds, every click here is ignored, including the auto-login toggle and
        // account copy.
        UserInfo userInfo = mPresenter.userInfo;
        if(userInfo == null) {//用户数据未加载
            return;
        }

        if(v == mBindPhoneItem) {//绑定手机
            // The child page gets the current userInfo at the time of the click; its later result
            // triggers onFragmentEventResult, which reloads the data.
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), BindPhoneFragment.getInstance(userInfo));
        } else if(v == mAccountManagerItem) {//账号管理
            // Hands off through BoxIntentHelper with only the user name; nothing is pushed onto
            // the main stack.
            BoxIntentHelper.startBoxPersonalCenterPage(v.getContext(), userInfo.getUserName());
        } else if(v == mExpensesRecordItem) {//消费记录
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), new OrdersRecordFragment());
        } else if(v == mRealNameVerifyItem) {//实名认证
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), RealNameFragment.getInstance(userInfo));
        } else if(v == mModifyPasswordItem) {//修改密码
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), ModifyPasswordContainerFragment.getInstance(userInfo));
        } else if(v == mAutoLogin) {//自动登录
            SDKConfigManager singleton = SDKConfigManager.getSingleton();
            // Flips the stored flag and then redraws the icon; for example, true becomes false and
            // the unchecked drawable is shown.
            singleton.setAutoLogin(! singleton.isAutoLogin());
            switchAutoLoginStatus();
        } else if(v == mPrivilegeZhiyue) {//指悦
            MainNavigationFragment mainNavigationFragment =
                    MainFragmentHelper.getInstance().getMainNavigationFragment();
            // Prefers selecting a matching recommend tab in the navigation fragment, and starts
            // the standalone page if that fragment is absent or selectedRecommendByTitle returns
            // false.
            if(mainNavigationFragment == null ||
                    !mainNavigationFragment.selectedRecommendByTitle("指悦会员", true)) {
                BoxIntentHelper.startZhiyuePage(v.getContext());
            }
        } else if(v == mPrivilegeSaveMoney) {//省钱卡
            MainNavigationFragment mainNavigationFragment =
                    MainFragmentHelper.getInstance().getMainNavigationFragment();
            if(mainNavigationFragment == null ||
                    !mainNavigationFragment.selectedRecommendByTitle("省钱卡", true)) {
                BoxIntentHelper.startSaveMoneyPage(v.getContext());
            }
        } else if(v == mAccountCopy) {//复制账号
            String accout = mPresenter.userInfo != null ? mPresenter.userInfo.getUserName() : "";
            // The toast appears only when copyText reports success.
            if(TextHelper.copyText(v.getContext(), accout)) {
                RuntimeUtils.getInstance().toast(v.getContext(), "复制成功");
            }
        } else if(v == mSubUserManager) {//子账号管理
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), new SubUserManagerFragment());
        } else if(v == mRebateRecord) {//返利记录
            MainFragmentHelper.getInstance().addFragmentToMainStack(v.getContext(),
                    getFragmentManager(), new RebateRecordFragment());
            
            // The server is asked to clear the red point only while the hint is showing, which
            // avoids a request when nothing is marked.
            if(mRebateRecordHint.getVisibility() == View.VISIBLE) {
                mPresenter.removeRebateRedPoint();
            }
        }
    }

    /**
     * Chooses the checked or unchecked drawable from the current config flag, so it must run after
     * any change to that flag.
     */
    private void switchAutoLoginStatus() {
        if(SDKConfigManager.getSingleton().isAutoLogin()) {
            mAutoLogin.setImageResource(ResUtils.getDrawable(mAutoLogin.getContext(), "teltario_auto_login_checked"));
        } else {
            mAutoLogin.setImageResource(ResUtils.getDrawable(mAutoLogin.getContext(), "teltario_auto_login_uncheck"));
        }
    }

    @Override
    public void userInfoCallBack(UserInfo userInfo) {
        mAccountContent.setText(userInfo.getUserName());

        // Null is mapped to an empty string because a switch on a null String throws a
        // NullPointerException; empty then falls into the default case.
        String idStatus = userInfo.getIdStatus() == null ? "" : userInfo.getIdStatus();
        switch (idStatus) {
            case "success":
                mRealNameResult.setText("已认证");
                mRealNameVerifyHint.setVisibility(View.GONE);
                mRealNameResult.setTextColor(getResources().getColor(ResUtils.getColor(mRealNameResult.getContext(), "teltario_color_919499")));
                break;
            case "processing":
                mRealNameResult.setText("认证中");
                mRealNameVerifyHint.setVisibility(View.GONE);
                mRealNameResult.setTextColor(getResources().getColor(ResUtils.getColor(mRealNameResult.getContext(), "teltario_color_919499")));
                break;
            // Any other status, including empty, shows the call-to-action text in the highlight
            // colour and reveals the hint.
            default:
                mRealNameResult.setText("立即认证");
                mRealNameVerifyHint.setVisibility(View.VISIBLE);
                mRealNameResult.setTextColor(getResources().getColor(ResUtils.getColor(mRealNameResult.getContext(), "teltario_color_219BFD")));
                break;
        }

        // A null or empty mobile number counts as unbound.
        if(TextUtils.isEmpty(userInfo.getMobile())) {
            mBindPhoneResult.setText("立即绑定");
            mBindPhoneResult.setTextColor(getResources().getColor(ResUtils.getColor(mRealNameResult.getContext(), "teltario_color_219BFD")));
        } else {
            mBindPhoneResult.setText("已绑定");
            mBindPhoneResult.setTextColor(getResources().getColor(ResUtils.getColor(mRealNameResult.getContext(), "teltario_color_919499")));
        }

        if(userInfo.isSetPassword()) {
            mModifyPasswordResult.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the row layout keeps the label's space whether or not
            // a password is set.
            mModifyPasswordResult.setVisibility(View.INVISIBLE);
        }

        UserInfo.SaveMoneyCard saveMoneyCard = userInfo.getSaveMoneyCard();

        Drawable drawable;
        Context context = mPrivilegeSaveMoney.getContext();
        // A missing card and an expired one are styled the same way; for example, an endTime of
        // 1000 against a current time of 2000 takes this branch, and an endTime equal to the
        // current time does not.
        if(saveMoneyCard == null ||
                saveMoneyCard.getEndTime() < TimeUtils.getTime(context)) {
            drawable = getResources()
                    .getDrawable(ResUtils.getDrawable(context, "teltario_personal_save_money_uncheck"));
            // setCompoundDrawables draws using the drawable's existing bounds, so they are set
            // here to the intrinsic minimum size or the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPrivilegeSaveMoney.setCompoundDrawables(drawable, null, null, null);
            mPrivilegeSaveMoney.setBackgroundResource(ResUtils.getDrawable(context,
                    "teltario_personal_save_money_uncheck_background"));
            mPrivilegeSaveMoney.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_919499")));
        } else {
            drawable = getResources()
                    .getDrawable(ResUtils.getDrawable(context, "teltario_personal_save_money"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPrivilegeSaveMoney.setCompoundDrawables(drawable, null, null, null);
            mPrivilegeSaveMoney.setBackgroundResource(ResUtils.getDrawable(context,
                    "teltario_personal_save_money_background"));
            mPrivilegeSaveMoney.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_313237")));
        }

        UserInfo.ZhiyueMember zhiyueMember = userInfo.getZhiyueMember();
        // Only a level above zero counts as a member, and the label appends the level; for
        // example, level 3 gives the base title followed by "V3".
        if(zhiyueMember != null && zhiyueMember.getLevel() > 0) {
            drawable = getResources()
                    .getDrawable(ResUtils.getDrawable(context, "teltario_home_zhiyue"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPrivilegeZhiyue.setCompoundDrawables(drawable, null, null, null);
            mPrivilegeZhiyue.setBackgroundResource(ResUtils.getDrawable(context,
                    "teltario_personal_zhiyue_background"));
            mPrivilegeZhiyue.setText("指悦会员V" + zhiyueMember.getLevel());
            mPrivilegeZhiyue.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_DEC9B4")));
        } else {
            drawable = getResources()
                    .getDrawable(ResUtils.getDrawable(context, "teltario_personal_zhiyue_uncheck"));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPrivilegeZhiyue.setCompoundDrawables(drawable, null, null, null);
            mPrivilegeZhiyue.setBackgroundResource(ResUtils.getDrawable(context,
                    "teltario_personal_zhiyue_uncheck_background"));
            mPrivilegeZhiyue.setText("指悦会员");
            mPrivilegeZhiyue.setTextColor(context.getResources().getColor(ResUtils.getColor(context, "teltario_color_919499")));
        }

        // Switches to the content state only after every label has been filled, so no
        // half-populated page is shown.
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void rebateRedPointCallBack(boolean showRedPoint) {
        // The row itself stays clickable whatever the hint shows.
        mRebateRecordHint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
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

    @Override
    public void onFragmentEventResult(int requestCode, int resultCode, Intent data) {
        // Any result from a child page reloads the data regardless of request or result code, so
        // status rows refresh after binding a phone or verifying a real name.
        if(mPresenter != null) mPresenter.loadUserInfo();
    }
}
