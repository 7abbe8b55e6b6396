/*
 * Drives the SDK's main navigation panel: a user header, four menu entries and a recommend list
 * whose chosen entry is highlighted and remembered. Clicks on the header or a menu push a fragment
 * onto the main stack through MainFragmentHelper, while recommend items open through DirectHelper.
 * Both paths end in updateSelectedSection, which repaints every tagged view and stores the chosen
 * tag in MainFragmentHelper. The presenter loads data and answers through the view callbacks,
 * which fill the header, the red-point hints and the list. A stored selection is restored in two
 * places: header and menus in initView, and recommend items once recommendCallBack receives the
 * list. Other screens can select entries by tag, link or title, and the list scrolls first when
 * the wanted row is off screen.
 */
package com.teltario.sdk.view.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.OnFragmentEventListener;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.MvpFragment;
import com.teltario.sdk.view.main.customer.CustomerContainerFragment;
import com.teltario.sdk.view.main.home.HomeLoadStatusFragment;
import com.teltario.sdk.view.main.home.HomeRecommendAdapter;
import com.teltario.sdk.view.main.messagecenter.MessageCenterFragment;
import com.teltario.sdk.view.main.personal.PersonalFragment;
import com.teltario.sdk.view.main.servers.ServersContainerFragment;
import com.teltario.sdk.view.main.wallet.WalletFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;
import com.teltario.sdk.widget.HorizontalItemDecoration;
import com.teltario.sdk.widget.SpeedLinearLayoutManager;
import com.teltario.sdk.widget.VerticalItemDecoration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 导航页面
 *
 */
public class MainNavigationFragment extends MvpFragment<MainNavigationPresenter> implements MainNavigationPresenter.MainNavigationView, View.OnClickListener, OnFragmentEventListener {

    /**
     * Shared-preferences key for the splash scroll; startSplashAction reads it with a default of
     * true and writes false once the scroll has come back to rest.
     */
    public static final String SP_KEY_SPLASH_ACTION = "SP_KEY_SPLASH_ACTION";

    /**
     * Value passed to setMillisecondsPerInch for the splash scroll; the selection scrolls use 25
     * instead.
     */
    public static final float SPLASH_RECOMMEND_MILLISECONDS_PER_INCH = 400F;

    private ImageView mUserIconIv;
    private TextView mUserNameTv;
    private TextView mZhiyueLevel;
    private View mZhiyueContainer;

    private View mHomeUserContainer;
    private View mMenuServersContainer;
    private View mMenuMessageCenterContainer;
    private View mMenuCustomerContainer;
    private View mMenuWalletContainer;
    private View mRealNameHint;
    private View mMessageCenterHint;
    private View mRebateRecordHint;

    private RecyclerView mRecommendRecyclerView;
    private HomeRecommendAdapter mRecommendAdapter;
    private SpeedLinearLayoutManager mRecyclerViewLayoutManager;

    public static final String MAIN_NAVIGATION_TAG = "MAIN_NAVIGATION_TAG";
    /**
     * Result codes read by onFragmentEventResult, each asking the presenter to reload one thing:
     * 111 the recommend list, 112 the top-menu red points, 113 the user info fields, 114 the
     * rebate red point.
     */
    public static final int RELOAD_MENU_RED_POINT_RESULT = 111;
    public static final int RELOAD_MESSAGE_RED_POINT_RESULT = 112;
    public static final int RELOAD_PERSONAL_RED_POINT_RESULT = 113;
    public static final int RELOAD_REBATE_RECORD_RED_POINT_RESULT = 114;

    @Override
    protected MainNavigationPresenter initPresenter() {
        return new MainNavigationPresenter(this);
    }

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        // Resources are looked up by name through ResUtils rather than R constants; the view is
        // inflated without a parent and returned unattached.
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_main_navigation_layout");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {

        Context context = view.getContext();

        //初始化页面
        mUserIconIv = view.findViewById(ResUtils.getId(context, "teltario_home_user_icon"));
        mUserNameTv = view.findViewById(ResUtils.getId(context, "teltario_home_username"));
        mZhiyueLevel = view.findViewById(ResUtils.getId(context, "teltario_home_zhiyue_level"));
        mZhiyueContainer = view.findViewById(ResUtils.getId(context, "teltario_home_zhiyue_container"));
        mHomeUserContainer = view.findViewById(ResUtils.getId(context, "teltario_home_user_container"));
        mRealNameHint = view.findViewById(ResUtils.getId(context, "teltario_home_real_name_hint"));
        mMenuServersContainer = view.findViewById(ResUtils.getId(context, "teltario_home_servers_container"));
        mMenuMessageCenterContainer = view.findViewById(ResUtils.getId(context, "teltario_home_message_center_container"));
        mMenuCustomerContainer = view.findViewById(ResUtils.getId(context, "teltario_home_customer_container"));
        mMenuWalletContainer = view.findViewById(ResUtils.getId(context, "teltario_home_wallet_container"));
        mMessageCenterHint = view.findViewById(ResUtils.getId(context, "teltario_home_message_center_hint"));
        mRebateRecordHint = view.findViewById(ResUtils.getId(context, "teltario_home_rebate_record_hint"));

        //设置选中状态标识
        mHomeUserContainer.setTag("user_tag");
        mMenuServersContainer.setTag("servers_menu_tag");
        mMenuMessageCenterContainer.setTag("message_menu_tag");
        mMenuCustomerContainer.setTag("customer_menu_tag");
        mMenuWalletContainer.setTag("wallet_menu_tag");

        //初始化推荐信息列表
        RecyclerView.ItemDecoration itemDecoration;
        int orientation;
        // Portrait lays the recommend list out as a horizontal strip and landscape as a vertical
        // column; startSplashAction repeats the same orientation check to pick its scroll
        // direction.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = RecyclerView.HORIZONTAL;
            itemDecoration = new HorizontalItemDecoration(context, 3, 15);
        } else {
            orientation = RecyclerView.VERTICAL;
            itemDecoration = new VerticalItemDecoration(context, 6F, 5);
        }
        mRecommendRecyclerView = view.findViewById(ResUtils.getId(context, "teltario_recommend_list"));
        mRecyclerViewLayoutManager = new SpeedLinearLayoutManager(context, orientation, false);
        mRecommendRecyclerView.setLayoutManager(mRecyclerViewLayoutManager);
        // The adapter is handed the presenter; its rows are filled later by recommendCallBack
        // through submitList.
        mRecommendAdapter = new HomeRecommendAdapter(context, mPresenter);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);
        mRecommendRecyclerView.addItemDecoration(itemDecoration);

        //设置各个item点击事件
        mMenuServersContainer.setOnClickListener(this);
        mMenuMessageCenterContainer.setOnClickListener(this);
        mMenuCustomerContainer.setOnClickListener(this);
        mMenuWalletContainer.setOnClickListener(this);
        mHomeUserContainer.setOnClickListener(this);

        //初始化用户信息
        Login loginData = UserManager.getSingleton().getLoginData();
        if (loginData != null) {
            Login.User userInfo = loginData.getUser();
            ImageHelper.loadCircleImage(mUserIconIv, userInfo.getIcon(), ResUtils.getDrawable(view.getContext(), "teltario_default_user_icon"));
            mUserNameTv.setText(userInfo.getNickname());
        }

        // Restores a header or menu selection kept in MainFragmentHelper, for example after the
        // view is rebuilt. A stored recommend tag is skipped here because the list is still empty;
        // recommendCallBack restores it instead.
        String mainSelectedViewTag = MainFragmentHelper.getInstance().getMainSelectedViewTag();
        String menuTag = getResources().getString(ResUtils.getString(context, "teltario_home_select_menu_tag"));
        String userTag = getResources().getString(ResUtils.getString(context, "teltario_home_select_user_tag"));
        if (mainSelectedViewTag != null && (mainSelectedViewTag.contains(menuTag) || mainSelectedViewTag.contains(userTag))) {
            updateSelectedSection(view.findViewWithTag(mainSelectedViewTag));
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view to a fragment and an origin value: the header sends USERINFO and
        // the four menus send MENU under NAVIGATION_ORIGIN_KEY.
        Context context = v.getContext();
        BaseFragment fragment = null;
        Bundle bundle = new Bundle();
        if (v == mMenuServersContainer) {
            fragment = new ServersContainerFragment();
            bundle.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == mMenuMessageCenterContainer) {
            //消息中心
            fragment = new MessageCenterFragment();
            bundle.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == mMenuCustomerContainer) {
            fragment = new CustomerContainerFragment();
            bundle.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == mMenuWalletContainer) {
            //我的钱包
            fragment = new WalletFragment();
            bundle.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.MENU.name());
        } else if (v == mHomeUserContainer) {
            //用户信息
            fragment = new PersonalFragment();
            bundle.putString("NAVIGATION_ORIGIN_KEY", NavigationOrigin.USERINFO.name());
        }

        // A view that matches none of the five branches pushes nothing but is still passed to
        // updateSelectedSection below.
        if (fragment != null) {
            fragment.setArguments(bundle);
            MainFragmentHelper.getInstance().addFragmentToMainStack(context, getFragmentManager(), fragment, true);

        }

        //更新状态
        updateSelectedSection(v);
    }

    /**
     * 更新选中状态栏背景
     *
     * @param view 选中状态View
     */
    private void updateSelectedSection(View view) {
        // Passes no recommend entry, so for a recommend row this form changes its background
        // without storing a selected tag.
        updateSelectedSection(view, null);
    }

    /**
     * 更新选中状态栏背景
     *
     * @param view      选中状态View
     * @param menuEntry 选中的推荐项数据
     */
    public void updateSelectedSection(@Nullable View view, @Nullable HomeRecommend menuEntry) {
        // Repaints all tagged views in one pass: the passed view gets its selected drawable and
        // every other tagged view gets its idle look. A null view leaves everything unchanged.
        if (view != null) {
            Context context = view.getContext();
            String menuTag = getResources().getString(ResUtils.getString(context, "teltario_home_select_menu_tag"));
            String recommendTag = getResources().getString(ResUtils.getString(context, "teltario_home_select_recommend_tag"));
            String userTag = getResources().getString(ResUtils.getString(context, "teltario_home_select_user_tag"));
            // mRootView is cast to ViewGroup; the search collects every descendant whose String
            // tag contains "tag".
            ArrayList<View> views = findViewByFuzzyTag((ViewGroup) mRootView, "tag");
            for (View target : views) {
                int leftPadding = target.getPaddingLeft();
                int rightPadding = target.getPaddingRight();
                int topPadding = target.getPaddingTop();
                int bottomPadding = target.getPaddingBottom();
                String targetTag = "";
                if (target.getTag() instanceof String) {
                    targetTag = (String) target.getTag();
                }
                // Checks run user, then menu, then recommend, and the first match decides; user
                // and menu tags match by contains, the recommend tag only by equals. A tagged view
                // matching none keeps its background and only has its padding reset.
                if (targetTag.contains(userTag)) {
                    if (target == view) {
                        target.setBackgroundResource(ResUtils.getDrawable(context, "teltario_home_user_selected"));
                        // The stored value is the view's own tag, which initView later finds again
                        // with findViewWithTag.
                        MainFragmentHelper.getInstance().setMainSelectedViewTag(targetTag);
                    } else {
                        target.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                } else if (targetTag.contains(menuTag)) {
                    int currentLeftPadding = target.getPaddingLeft();
                    int currentRightPadding = target.getPaddingRight();
                    int currentTopPadding = target.getPaddingTop();
                    int currentBottomPadding = target.getPaddingBottom();
                    if (target == view) {
                        target.setBackgroundResource(ResUtils.getDrawable(context, "teltario_home_menu_selected"));
                        MainFragmentHelper.getInstance().setMainSelectedViewTag(targetTag);
                    } else {
                        target.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                    target.setPadding(currentLeftPadding, currentTopPadding, currentRightPadding, currentBottomPadding);
                } else if (recommendTag.equals(target.getTag())) {
                    if (target == view) {
                        target.setBackgroundResource(ResUtils.getDrawable(context, "teltario_main_recommend_selected"));
                        if (menuEntry != null) {
                            // Stored as the recommend tag followed by the entry title; for a title
                            // "Gift" the stored value is recommendTag + "Gift".
                            // isCheckRecommendItem looks for both parts when the list is reloaded.
                            MainFragmentHelper.getInstance().setMainSelectedViewTag(recommendTag + menuEntry.getTitle());
                        }
                    } else {
                        // Unselected recommend rows get the shadow drawable rather than a
                        // transparent background.
                        target.setBackgroundResource(ResUtils.getDrawable(context, "teltario_home_recommend_shadow_background"));
                    }
                }
                //将padding属性赋值会原先的值，防止切换背景对padding属性产生影响
                target.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }
    }

    /**
     * 通过标签模糊查找view
     *
     * @param root ViewGroup
     * @param tag  标签
     * @return 标签view集合
     */
    private ArrayList<View> findViewByFuzzyTag(ViewGroup root, String tag) {
        // Recurses into each child ViewGroup before testing the child itself, so a matching
        // container is listed after its matching descendants; tags that are not Strings are
        // ignored.
        ArrayList<View> views = new ArrayList<>();
        int childCount = root.getChildCount();
        String key = tag;
        int i = 0;
        while (i < childCount) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewByFuzzyTag((ViewGroup) child, key));
            }
            final Object tag1 = child.getTag();
            if (tag1 instanceof String && ((String) tag1).contains(key)) {
                views.add(child);
            }
            i++;
        }
        return views;
    }

    /**
     * 用户信息回调
     *
     * @param userInfo 用户信息实体
     */
    @Override
    public void userInfoCallback(UserInfo userInfo) {
        // A null member record hides the whole level container; otherwise the level number is
        // appended to the fixed label text.
        UserInfo.ZhiyueMember memberInfo = userInfo.getZhiyueMember();
        if (memberInfo != null) {
            //指悦VIP
            mZhiyueLevel.setText("指悦会员V" + memberInfo.getLevel());
            mZhiyueContainer.setVisibility(View.VISIBLE);
        } else {
            //不是指悦会员
            mZhiyueContainer.setVisibility(View.GONE);
        }

        String idStatus = userInfo.getIdStatus();
        // Both "success" and "processing" count as verified and hide the real-name hint; a null or
        // any other status shows it.
        if ("success".equals(idStatus) || "processing".equals(idStatus)) {
            //认证成功
            mRealNameHint.setVisibility(View.GONE);
        } else {
            //未认证
            mRealNameHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 推荐内容回调
     *
     * @param menuList 推荐列表数据
     */
    @Override
    public void recommendCallBack(List<HomeRecommend> menuList) {
        // The bottom of the main stack shows whether the home loading placeholder is still there;
        // that decides between opening the first item and restoring a previous selection.
        BaseFragment stackFirstFragments = MainFragmentHelper.getInstance().getStackBottomFragments();
        // A null list marks a failed load: the adapter and, when present, the placeholder switch
        // to the failure state, and no splash runs.
        if (menuList != null) {
            mRecommendAdapter.submitList(menuList);
            if (stackFirstFragments instanceof HomeLoadStatusFragment) {
                // 列表第一项作为默认推荐
                if (!menuList.isEmpty()) {
                    // Position 0 is selected and opened the same way a user click would be,
                    // through recommendClickCallBack.
                    int defaultPosition = 0;
                    // Right after submitList the first item may not be laid out yet, so the lookup
                    // waits for the next layout pass. A null view still makes recommendClickCallBack
                    // fall back to retryLoadMenu.
                    mRecommendRecyclerView.post(() -> {
                        View firstItem = mRecommendRecyclerView.getLayoutManager().findViewByPosition(defaultPosition);
                        recommendClickCallBack(firstItem, menuList.get(defaultPosition), defaultPosition);
                    });
                } else {
                    ((HomeLoadStatusFragment) stackFirstFragments).updateStatusToEmpty();
                }
            } else {
                // With real content already on the stack, each item whose title appears in the
                // stored selection tag is highlighted again. A row that is not laid out yields a
                // null view, and updateSelectedSection then does nothing.
                String mainSelectedViewTag = MainFragmentHelper.getInstance().getMainSelectedViewTag();
                String recommendTag = getResources().getString(ResUtils.getString(mRootView.getContext(), "teltario_home_select_recommend_tag"));
                for (int i = 0; i < menuList.size(); i++) {
                    HomeRecommend homeRecommend = menuList.get(i);
                    String title = homeRecommend.getTitle();
                    if (isCheckRecommendItem(mainSelectedViewTag, recommendTag, title, stackFirstFragments)) {
                        View item = mRecommendRecyclerView.getLayoutManager().findViewByPosition(i);
                        updateSelectedSection(item, homeRecommend);
                    }
                }
            }
            // Runs for both empty and non-empty lists once the load has succeeded.
            startSplashAction();
        } else {
            mRecommendAdapter.updateStatusToFailure();
            if (stackFirstFragments instanceof HomeLoadStatusFragment) {
                ((HomeLoadStatusFragment) stackFirstFragments).updateStatusToFailure();
            }
        }

        // 通知栈顶页面匹配导航选中状态
        List<BaseFragment> fragments = MainFragmentHelper.getInstance().getStackFragments();
        // Runs whether or not the load succeeded, so the top fragment can re-sync the navigation
        // highlight with itself.
        if (!fragments.isEmpty()) {
            BaseFragment baseFragment = fragments.get(fragments.size() - 1);
            baseFragment.matchNavigationAndChecked();
        }
    }

    private boolean isCheckRecommendItem(String mainSelectedViewTag, String recommendTag, String title, BaseFragment stackFirstFragments) {
        // True when the title is non-null and either the stored tag contains both the recommend
        // tag and this title, or the title equals the fixed literal while the stack bottom is a
        // WelfareContainerFragment. Matching is by contains, so with a stored tag of recommendTag
        // + "AB", a title "A" also matches.
        return title != null && ((mainSelectedViewTag != null && mainSelectedViewTag.contains(recommendTag) && mainSelectedViewTag.contains(title)) || ("礼券中心".equals(title) && stackFirstFragments instanceof WelfareContainerFragment));
    }

    /**
     * 点击item时的回调
     *
     * @param target  点击的view
     * @param menu    item对应的menu数据
     * @param clickId recycleView中点击item的position
     */
    @Override
    public void recommendClickCallBack(@Nullable View target, HomeRecommend menu, int clickId) {
        // A missing view or entry triggers a full reload instead of navigation; this is how a
        // first item that was not laid out in recommendCallBack leads to a retry.
        if (menu != null && target != null) {
            updateSelectedSection(target, menu);
            DirectHelper.directToSpecificPage(target.getContext(), menu, true, true);
            // Rebinds all rows after the selection changed, then scrolls the chosen row fully into
            // view.
            mRecommendAdapter.notifyDataSetChanged();
            completelyVisibleSelectedItem(clickId);
        } else {
            retryLoadMenu();
        }
    }

    /**
     * 使选中项完全可见
     * @param clickId recycleView中点击item的position
     */
    private void completelyVisibleSelectedItem(int clickId) {
        // The first and last visible positions include partly shown rows, so a click on either
        // edge row also scrolls. With positions 2 to 6 visible, clicks on 2 or 6 scroll, and a
        // click on 4 does not.
        int firstVisibleItemPosition = mRecyclerViewLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mRecyclerViewLayoutManager.findLastVisibleItemPosition();
        if (clickId <= firstVisibleItemPosition || clickId >= lastVisibleItemPosition) {
            // Speed is set on each call because the splash scroll leaves the manager at its slower
            // value.
            mRecyclerViewLayoutManager.setMillisecondsPerInch(25F);
            mRecyclerViewLayoutManager.smoothScrollToPosition(mRecommendRecyclerView, null, clickId);
        }
    }

    private void startSplashAction() {
        int maxSplashCount;
        int smoothRecyclerViewByX;
        int smoothRecyclerViewByY;
        // Portrait needs more than 2 items and scrolls 100dp sideways. Landscape scrolls 100dp
        // down and needs more items than child views: 8 items with 5 children gives min(8,5)=5 and
        // 8 > 5, so it runs, while 4 items with 5 children gives 4 and 4 > 4 fails.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            maxSplashCount = 2;
            smoothRecyclerViewByX = DisplayUtils.dip2px(mRecommendRecyclerView.getContext(), 100);
            smoothRecyclerViewByY = 0;
        } else {
            //横屏
            maxSplashCount = Math.min(mRecommendAdapter.getItemCount(), mRecommendRecyclerView.getChildCount());
            smoothRecyclerViewByX = 0;
            smoothRecyclerViewByY = DisplayUtils.dip2px(mRecommendRecyclerView.getContext(), 100);
        }
        // The preference defaults to true, so the splash repeats on later loads until one scroll
        // has finished and the flag is written false.
        if (SPUtils.getBoolean(SP_KEY_SPLASH_ACTION, true) && mRecommendAdapter.getItemCount() > maxSplashCount) {
            // The originals are assigned in branches and are not effectively final, so these
            // copies are what the lambda captures.
            int scrollX = smoothRecyclerViewByX;
            int scrollY = smoothRecyclerViewByY;
            RuntimeUtils.getInstance().runInUiThread(() -> {
                // Scrolls out by the offset with a fixed duration; once the list goes idle, the
                // listener removes itself, scrolls back to position 0 and clears the flag.
                // setOnScrollListener holds a single listener, so this one and the one in
                // smoothToTargetPositionAndClickItem replace each other.
                mRecyclerViewLayoutManager.setMillisecondsPerInch(SPLASH_RECOMMEND_MILLISECONDS_PER_INCH);
                smoothScrollRecommendRecyclerViewBy(scrollX, scrollY);
                mRecommendRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            mRecommendRecyclerView.setOnScrollListener(null);
                            mRecommendRecyclerView.smoothScrollToPosition(0);
                            SPUtils.setBoolean(SP_KEY_SPLASH_ACTION, false);
                        }
                    }
                });
            }, 1000L);
        }
    }

    /**
     * RecyclerView未提供可指定持续时间的smoothScrollBy方法，因此通过反射调用
     * @param dx x轴的移动距离
     * @param dy y轴的移动距离
     */
    private void smoothScrollRecommendRecyclerViewBy(int dx, int dy) {
        // Reads RecyclerView's private mViewFlinger field and calls its smoothScrollBy(dx, dy,
        // duration) with a duration of 1200. If the field or method cannot be found or invoked,
        // the stack trace is printed and the list does not move.
        int duration = 1200;
        try {
            Field mViewFlinger = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlinger.setAccessible(true);
            Object viewFlingerObj = mViewFlinger.get(mRecommendRecyclerView);
            Method smoothScrollBy = viewFlingerObj.getClass().getDeclaredMethod("smoothScrollBy", int.class, int.class, int.class);
            smoothScrollBy.invoke(viewFlingerObj, dx, dy, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void topMenuRedPointsCallBack(HomeTopMenuRedPoint homeTopMenuRedPoint) {
        // The message-center hint shows when either count is above zero; 0 messages and 2
        // notifications still shows it.
        if (homeTopMenuRedPoint.getMessage() > 0 || homeTopMenuRedPoint.getNotifications() > 0) {
            mMessageCenterHint.setVisibility(View.VISIBLE);
        } else {
            mMessageCenterHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void rebateRedPointCallBack(boolean showRedPoint) {
        mRebateRecordHint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
    }

    public void retryLoadMenu() {
        // Both fields must be set, and the adapter is only created in initView, so a call before
        // the view exists does nothing.
        if (mPresenter != null && mRecommendAdapter != null) {
            BaseFragment fragmentLoadStatusChange = MainFragmentHelper.getInstance().getStackBottomFragments();
            if (fragmentLoadStatusChange instanceof HomeLoadStatusFragment) {
                ((HomeLoadStatusFragment) fragmentLoadStatusChange).updateStatusToLoading();
            }
            // Puts the placeholder and the list into their loading state before asking the
            // presenter for the list again.
            mRecommendAdapter.updateStatusToLoading();
            mPresenter.loadRecommend();
            // 用户信息提示也需要刷新
            mPresenter.loadUserInfoFields();
        }

    }

    @Override
    public void onFragmentEventResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only resultCode is examined; requestCode and data are not read, and codes other than 111
        // to 114 are ignored.
        if (resultCode == RELOAD_MENU_RED_POINT_RESULT) {
            if (mPresenter != null) {
                mPresenter.loadRecommend();
            }
        }else if (resultCode == RELOAD_MESSAGE_RED_POINT_RESULT) {
            if (mPresenter != null) {
                mPresenter.loadTopMenuRedPoints();
            }
        }
        else if (resultCode == RELOAD_PERSONAL_RED_POINT_RESULT) {
            if (mPresenter != null) {
                mPresenter.loadUserInfoFields();
            }
        }else if(resultCode == RELOAD_REBATE_RECORD_RED_POINT_RESULT){
            if (mPresenter != null) {
                mPresenter.loadRebateRedPoint();
            }
        }
    }

    public boolean selectedSectionMenuByTag(String tag, boolean isClick) {
        boolean isSuccess = false;
        // findViewWithTag compares tags with equals, so unlike the contains matching in
        // updateSelectedSection this needs the exact tag set in initView. With isClick the view
        // goes through onClick and opens its fragment; otherwise only the highlight moves.
        View sectionViewByTag = mRootView.findViewWithTag(tag);
        if (sectionViewByTag != null) {
            isSuccess = true;
            if (isClick) {
                onClick(sectionViewByTag);
            } else {
                updateSelectedSection(sectionViewByTag);
            }
        }
        return isSuccess;
    }

    /**
     * 选中推荐模块
     * @param link 相关链接
     * @param isClick 选中后是否需要执行点击函数
     * @return 当前view是否找到
     */
    public boolean selectedRecommendByLink(String link, boolean isClick) {
        boolean isSuccess = false;
        // Empty or null links return false. Otherwise the first entry whose hrefType or hrefLink
        // equals the link is selected, and true means an entry matched even if its row still has
        // to be scrolled into view.
        if (TextUtils.isEmpty(link)) {
            return isSuccess;
        }
        if (mPresenter != null && mPresenter.getRecommendList() != null) {
            List<HomeRecommend> recommendList = mPresenter.getRecommendList();
            for (int i = 0; i < recommendList.size(); i++) {
                HomeRecommend homeRecommend = recommendList.get(i);
                if (link.equals(homeRecommend.getHrefType()) || link.equals(homeRecommend.getHrefLink())) {
                    isSuccess = true;
                    selectedRecommendByEntity(homeRecommend, i, isClick);
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * 选中推荐模块
     * @param _title 相关标题数据
     * @param isClick 选中后是否需要执行点击函数
     * @return 当前view是否找到
     */
    public boolean selectedRecommendByTitle(String _title, boolean isClick) {
        boolean isSuccess = false;
        // Matching runs the other way round from isCheckRecommendItem: the given text must contain
        // the entry's title, so "Open Gifts" matches an entry titled "Gifts"; the first such entry
        // in list order wins.
        if (TextUtils.isEmpty(_title)) {
            return isSuccess;
        }
        if (mPresenter != null && mPresenter.getRecommendList() != null) {
            List<HomeRecommend> recommendList = mPresenter.getRecommendList();
            for (int i = 0; i < recommendList.size(); i++) {
                HomeRecommend homeRecommend = recommendList.get(i);
                if (homeRecommend.getTitle() != null && _title.contains(homeRecommend.getTitle())) {
                    isSuccess = true;
                    selectedRecommendByEntity(homeRecommend, i, isClick);
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * 选中推荐模块
     * @param homeRecommend 推荐模块数据
     * @param position 当前recycleview中的位置
     * @param isClick 选中后是否需要执行点击函数
     */
    private void selectedRecommendByEntity(HomeRecommend homeRecommend, int position, boolean isClick) {
        // findViewByPosition returns only laid-out rows. An off-screen row is reached by scrolling
        // first, so its selection or click happens later, not during this call.
        View itemView = mRecommendRecyclerView.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            if (isClick) {
                recommendClickCallBack(itemView, homeRecommend, position);
            } else {
                updateSelectedSection(itemView, homeRecommend);
            }
        } else {
            smoothToTargetPositionAndClickItem(homeRecommend, position, isClick);
        }
    }

    /**
     * 滑动列表到指定位置，获取该item后选择推荐模块
     * @param homeRecommend 推荐模块数据
     * @param position 当前recycleview中的位置
     * @param isClick 选中后是否需要执行点击函数
     */
    private void smoothToTargetPositionAndClickItem(HomeRecommend homeRecommend, int position, boolean isClick) {
        // Uses the fast selection speed; position and isClick are captured so the row can be
        // handled once the scroll stops.
        mRecyclerViewLayoutManager.setMillisecondsPerInch(25F);
        mRecommendRecyclerView.smoothScrollToPosition(position);
        mRecommendRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The listener removes itself on the first idle state. If the row is still not
                // laid out, the failure goes to ExceptionHelper and nothing is selected.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mRecommendRecyclerView.setOnScrollListener(null);
                    View itemView = mRecommendRecyclerView.getLayoutManager().findViewByPosition(position);
                    if (itemView != null) {
                        if (isClick) {
                            recommendClickCallBack(itemView, homeRecommend, position);
                        } else {
                            updateSelectedSection(itemView, homeRecommend);
                        }
                    } else {
                        ExceptionHelper.throwExceptionInDebugOrPostSentry("smoothToTargetPositionAndClickItem item view not found");
                    }
                }
            }
        });
    }
}
