/*
 * Turns a host activity into a login screen with three swipeable pages (phone login, password
 * login and registration), each headed by a tab. The constructor registers itself as the proxy
 * bridge when the activity is a ProxyActivity, replaces the activity's content view, inflates one
 * tab per title and links the ViewPager to the tab container through TabIndicatorView. Tab titles,
 * page order and getPagePositionByLoginType share the indices 0, 1 and 2, so changing one means
 * changing all three.
 */
package com.teltario.sdk.view.login;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.teltario.sdk.base.ActivityProxyBridgeImp;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.view.login.password.PasswordLoginView;
import com.teltario.sdk.view.login.phone.PhoneLoginView;
import com.teltario.sdk.view.login.register.RegisterLoginView;
import com.teltario.sdk.widget.TabIndicatorView;

import java.util.ArrayList;

public class LoginContainer extends ActivityProxyBridgeImp {
    /**
     * Tab titles, indexed in the same order as the pages added to the ViewPager.
     */
    private final String[] mLoginTypes = {"验证码登录", "密码登录", "快速注册"};

    private final Activity mActivity;
    private final TabIndicatorView mTabIndicator;
    private final LinearLayout mTabContainer;
    private final ViewPager mViewPager;

    private LoginContainer(Activity activity, LoginPageType loginPageType) {
        // Registering as the bridge routes callbacks such as onBackPressed from the ProxyActivity
        // to this object; for other activities no bridge is set.
        if(activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }

        this.mActivity = activity;
        mActivity.setContentView(ResUtils.getLayout(mActivity, "teltario_activity_login_container"));
        mTabIndicator = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_login_tab_indicator"));
        mTabContainer = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_login_tab_container"));
        mViewPager = mActivity.findViewById(ResUtils.getId(mActivity, "teltario_login_viewpager"));

        addTabToContainer(loginPageType);

        ArrayList<View> fragmentList = new ArrayList<>();
        fragmentList.add(new PhoneLoginView(mActivity));
        fragmentList.add(new PasswordLoginView(mActivity));
        fragmentList.add(new RegisterLoginView(mActivity));

        mViewPager.setAdapter(new LoginPagerAdapter(fragmentList));
        // A limit equal to the page count keeps all three login views alive, so none is destroyed
        // when it scrolls off screen.
        mViewPager.setOffscreenPageLimit(fragmentList.size());
        mViewPager.setCurrentItem(getPagePositionByLoginType(loginPageType));
        mTabIndicator.setupWithTabLayout(mTabContainer);
        mTabIndicator.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the text size follows the selected page: the selected tab's title becomes
                // 15 and the others 14, matching the size given to the starting tab in
                // addTabToContainer.
                for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                    View view = mTabContainer.getChildAt(i);
                    CheckedTextView titleTv = view.findViewById(ResUtils.getId(mActivity, "teltario_tab_title"));
                    titleTv.setTextSize(position == i ? 15 : 14);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void show(Activity context) {
        // Without a page type the screen opens on the password page, position 1.
        new LoginContainer(context, LoginPageType.PASSWORD);
    }

    public static void show(Activity context, LoginPageType loginPageType) {
        new LoginContainer(context, loginPageType);
    }

    /**
     * Maps a page type to its pager index: REGISTER gives 2, PHONE gives 0, and PASSWORD or any
     * other value gives 1. A null type throws NullPointerException from the switch.
     */
    public static int getPagePositionByLoginType(LoginPageType loginPageType) {
        switch (loginPageType) {
            case REGISTER:
                return 2;
            case PHONE:
                return 0;
            case PASSWORD:
            default:
                return 1;
        }
    }

    private void addTabToContainer(LoginPageType loginPageType) {
        for (int i = 0; i < mLoginTypes.length; i++) {
            String tabTitle = mLoginTypes[i];
            int layout = ResUtils.getLayout(mActivity, "teltario_login_tab_item");
            View tabView = LayoutInflater.from(mActivity)
                    .inflate(layout, null, false);


            CheckedTextView titleTv = tabView.findViewById(ResUtils.getId(mActivity, "teltario_tab_title"));
            titleTv.setText(tabTitle);
            // Only the tab that matches the starting page begins checked and at size 15; for
            // example, PHONE checks tab 0.
            if (i == getPagePositionByLoginType(loginPageType)) {
                titleTv.setChecked(true);
                titleTv.setTextSize(15);
            }

            // The loop index is copied into a final local so the anonymous listener can capture
            // it; tapping tab i scrolls the pager to page i with animation.
            final int finalI = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(finalI, true);
                }
            });
            mTabContainer.addView(tabView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaving with back sends ON_LOGIN_CANCEL before the activity finishes.
        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_LOGIN_CANCEL);
        mActivity.finish();
        return true;
    }
}
