/*
 * Hosts the upcoming and past server lists as two tabs under one toolbar. The fragment list and
 * the title list are built in the same order, so index 0 pairs the upcoming fragment with its
 * title and index 1 pairs the past one. provideTabView inflates a custom tab view for each title
 * and adds a clickable hint icon to the upcoming tab only. The icon opens a dialog saying that the
 * listed times are for reference and that the in-game opening is what counts. handleMainPage hides
 * the toolbar container when it exists.
 */
package com.teltario.sdk.view.main.servers;

import android.app.Fragment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;
import com.teltario.sdk.view.main.servers.future.ServersFutureFragment;
import com.teltario.sdk.view.main.servers.past.ServersPastFragment;

import java.util.ArrayList;
import java.util.List;

@NavigationCheck(tag = "servers_menu_tag")
public class ServersContainerFragment extends ToolBarFragment_TabLayout {

    /**
     * Also used as the key that decides which tab gets the hint icon, so changing it changes both
     * the label and that check.
     */
    private static final String SERVERS_FUTURE_TAB_TITLE = "即将开服";
    private static final String SERVERS_PAST_TAB_TITLE = "历史开服";

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);

        setToolbarTitle("开服");
    }

    @NonNull
    @Override
    protected List<Fragment> initFragmentList() {
        List<Fragment> list = new ArrayList<>();

        // The order here must match initTabTitleList.
        list.add(new ServersFutureFragment());
        list.add(new ServersPastFragment());

        return list;
    }

    @NonNull
    @Override
    protected List<String> initTabTitleList() {
        List<String> list = new ArrayList<>();

        list.add(SERVERS_FUTURE_TAB_TITLE);
        list.add(SERVERS_PAST_TAB_TITLE);

        return list;
    }

    @Nullable
    @Override
    protected View provideTabView(int index, String title) {
        int viewId = ResUtils.getLayout(mRootView.getContext(), "teltario_servers_tab_item");
        // Inflated without a parent, so no container layout params are applied here.
        View tabView = LayoutInflater.from(mRootView.getContext()).inflate(viewId, null, false);

        TextView tabTitle = tabView.findViewById(ResUtils.getId(mRootView.getContext(), "teltario_tab_title"));
        tabTitle.setText(title);

        // The tab is recognised by its title text, not by its index.
        if (SERVERS_FUTURE_TAB_TITLE.equals(title)) {
            View imageView = tabView.findViewById(ResUtils.getId(mRootView.getContext(), "teltario_tab_hint"));
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog has only a confirm button; the other options are passed as null.
                    FragmentDialogGhostHelper.showCommonDialog(ServersContainerFragment.this,
                            "开服信息仅供参考，实际开服以游戏内为准。",
                            null,
                            "确定", null,
                            null);
                }
            });
        }

        return tabView;
    }

    @Override
    protected void handleMainPage() {
        // Guarded because the container may be absent; when it is present, it is hidden.
        if (null != mToolbarContainer) {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }
}
