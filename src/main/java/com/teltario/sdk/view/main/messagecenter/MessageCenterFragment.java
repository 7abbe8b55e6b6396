/*
 * Message centre with a message tab and a notification tab, each a child fragment created in
 * initFragmentList. initView sets up the toolbar, wires the mark-all-read menu to both children,
 * and loads the tab red points once. Children report reads back through postMessageRead and
 * postNotificationRead, which reload the tab dots and, for single reads, ask the main navigation
 * fragment to refresh its own red point. Tab dots come from the home top-menu red point request
 * and show when a count is above zero.
 */
package com.teltario.sdk.view.main.messagecenter;

import android.app.Fragment;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.view.main.messagecenter.message.MessageFragment;
import com.teltario.sdk.view.main.messagecenter.notification.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 消息中心：消息、通知两个Tab，Tab红点取自首页顶部菜单红点数据
 */
@NavigationCheck(tag = "message_menu_tag")
public class MessageCenterFragment extends ToolBarFragment_TabLayout {

    /**
     * These titles also serve as keys: setTabRedPoint finds a tab's dot by this same text, so the
     * tab list and the lookups must use identical strings.
     */
    private static final String MESSAGE_TAB_TITLE = "消息";
    private static final String NOTIFICATION_TAB_TITLE = "通知";

    private MessageFragment mMessageFragment;
    private NotificationFragment mNotificationFragment;

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("消息中心");
        setToolbarMenu("全部已读");
        // Both child fields must already be set when the menu is tapped, and they are assigned
        // only in initFragmentList.
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求成功后由presenter通知首页刷新红点
                mMessageFragment.postAllMessageRead(true);
                mNotificationFragment.postAllNotificationRead(true);
            }
        });
        loadTabRedPoints();
    }

    @NonNull
    @Override
    protected List<Fragment> initFragmentList() {
        List<Fragment> list = new ArrayList<>();
        mMessageFragment = new MessageFragment();
        mNotificationFragment = new NotificationFragment();
        list.add(mMessageFragment);
        list.add(mNotificationFragment);
        return list;
    }

    @NonNull
    @Override
    protected List<String> initTabTitleList() {
        List<String> list = new ArrayList<>();
        list.add(MESSAGE_TAB_TITLE);
        list.add(NOTIFICATION_TAB_TITLE);
        return list;
    }

    /**
     * Behaves the same as postNotificationRead; both just call onItemsRead.
     */
    public void postMessageRead(boolean postAll) {
        onItemsRead(postAll);
    }

    public void postNotificationRead(boolean postAll) {
        onItemsRead(postAll);
    }

    /**
     * 刷新Tab红点；全部已读时首页红点已由presenter通知刷新
     */
    private void onItemsRead(boolean postAll) {
        loadTabRedPoints();
        // For a single read, such as postMessageRead(false), this sends
        // RELOAD_MESSAGE_RED_POINT_RESULT to MainNavigationFragment with no payload; postAll true
        // skips it.
        if (!postAll) {
            MainFragmentHelper.getInstance().sendEventToFragment(MainNavigationFragment.class,
                    MainNavigationFragment.RELOAD_MESSAGE_RED_POINT_RESULT, null);
        }
    }

    private void loadTabRedPoints() {
        // Only success is handled in this override, so the dots change only when a response
        // arrives.
        RetrofitUtils.getApi().getTopMenuRedPoints(UserManager.getSingleton().getAccessToken())
                .enqueue(new MainThreadCallBack<HomeTopMenuRedPoint>() {
                    @Override
                    public void onMainThreadSuccess(Call<HomeTopMenuRedPoint> call, HomeTopMenuRedPoint response) {
                        super.onMainThreadSuccess(call, response);
                        // The response can arrive after the fragment is detached or before its
                        // tabs exist, so it is ignored unless the fragment is added and
                        // mTabContainer is set.
                        if (response != null && isAdded() && mTabContainer != null) {
                            // For example, a message count of 2 shows the message dot, and a
                            // notification count of 0 hides the notification dot.
                            setTabRedPoint(MESSAGE_TAB_TITLE, response.getMessage() > 0);
                            setTabRedPoint(NOTIFICATION_TAB_TITLE, response.getNotifications() > 0);
                        }
                    }
                });
    }

    private void setTabRedPoint(String title, boolean show) {
        View redPoint = findRedPointByTabTitle(title);
        // A title with no matching tab gives null and is skipped.
        if (redPoint != null) {
            redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
