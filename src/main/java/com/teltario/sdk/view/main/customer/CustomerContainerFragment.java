/*
 * Hosts the customer service page: a tabbed layout whose tabs and pages come from customer data
 * grouped by a CustomerContainerPresenter, plus two toolbar buttons that open contact dialogs.
 * initView binds the views and starts the presenter, which then calls back into the show*View
 * methods and the three callbacks here as its requests finish. Each state method sets all four of
 * the loading, error, empty and content views, so exactly one is visible. Tabs are built only
 * after the data callback, because the tab builders read the presenter's grouped map.
 */
package com.teltario.sdk.view.main.customer;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.base.ToolBarFragment_TabLayout;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * 客服页面
 */
@NavigationCheck(tag = "customer_menu_tag")
public class CustomerContainerFragment extends ToolBarFragment_TabLayout implements CustomerContainerPresenter.CustomerContainerView {

    private CustomerContainerPresenter mPresenter;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private TextView mEmptyHint;
    private View mPageContainer;
    private View mCustomerContactsBtn;
    private View mCustomerZhiyueContactsBtn;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_customer_container");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        setToolbarTitle("客服中心");

        mPageContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_customer_container_content"));

        mLoadingView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_loading"));
        mErrorView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_error"));

        mEmptyView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_empty"));
        mEmptyHint = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_piece_empty_hint"));

        mCustomerContactsBtn = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_customer_contacts_menu"));
        mCustomerZhiyueContactsBtn = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_customer_zhiyue_contacts_menu"));

        // The views above must be found before this point, since onViewPrepared starts
        // loadCustomerData, which may call showLoadingView right away and touch them.
        mPresenter = new CustomerContainerPresenter(this);
        mPresenter.onAttachContext(rootView.getContext());
        mPresenter.onViewPrepared();

        mEmptyHint.setText("系统维护中");

        // Tapping the error view retries only the customer data request, which shows the loading
        // view again; the contacts and user info requests are not repeated.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadCustomerData();
            }
        });
    }

    /**
     * Called only with a non-empty list, since the presenter returns early on an empty one; the
     * click handler keeps this exact list for the dialog.
     */
    private void showToolbarMenu(final List<CustomerContact> contacts) {
        mCustomerContactsBtn.setVisibility(View.VISIBLE);
        mCustomerContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogGhostHelper.showCustomerServiceDialog(CustomerContainerFragment.this, contacts);
            }
        });
    }

    /**
     * Returns false; the tab-list builders below read the presenter's map, which is filled just
     * before customerDataSuccessCallBack, where initTabContainer is called.
     */
    @Override
    protected boolean autoInitView() {
        return false;
    }

    @NonNull
    @Override
    protected List<Fragment> initFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Both this and initTabTitleList walk the same LinkedHashMap in insertion order, so
        // fragment i lines up with title i. The cast holds because transformData fills the map
        // with ArrayList values.
        LinkedHashMap<String, List<Customer>> customerMap = mPresenter.getCustomerMap();

        for (List<Customer> customerList : customerMap.values()) {
            fragmentList.add(CustomerFragment.getInstance(((ArrayList<Customer>) customerList)));
        }

        return fragmentList;
    }

    @NonNull
    @Override
    protected List<String> initTabTitleList() {
        LinkedHashMap<String, List<Customer>> customerMap = mPresenter.getCustomerMap();
        return new ArrayList<>(customerMap.keySet());
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter before the base teardown; it pairs with onAttachContext in
        // initView, and a later initView creates a new presenter.
        mPresenter.onDetach();
        super.onDestroyView();
    }

    @Override
    public void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void customerDataSuccessCallBack() {
        initTabContainer();

        Resources resources = mRootView.getContext().getResources();
        int orientation = resources.getConfiguration().orientation;
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Tab width is based on the portrait width: in landscape the height, the shorter side, is
        // used instead. Example: 1080 px across and dip2px(16f) giving 48 yields (1080 - 96) / 4 =
        // 246 px per tab, so four tabs fill the width less two margins.
        int widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthPixels = displayMetrics.widthPixels;
        } else {
            // Landscape configuration
            widthPixels = displayMetrics.heightPixels;
        }

        int width = (widthPixels - DisplayUtils.dip2px(mRootView.getContext(), 16f) * 2) / 4;

        // Children without layout params keep their own width.
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            View child = mTabContainer.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
            }
        }

        mLoadingView.setVisibility(View.GONE);
        mPageContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void customerContactsCallBack(List<CustomerContact> response) {
        showToolbarMenu(response);
    }

    /**
     * The dialog reads the presenter's contact list on click, not when this callback runs, so it
     * gets whatever loadCustomerContacts has stored by then; that is null until that request
     * succeeds.
     */
    @Override
    public void customerZhiyueContactsCallBack(final String qrCode) {
        mCustomerZhiyueContactsBtn.setVisibility(View.VISIBLE);
        mCustomerZhiyueContactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentDialogGhostHelper.showZhiyueCustomerServiceDialog(CustomerContainerFragment.this, mPresenter.getContactList(), qrCode);
            }
        });
    }
}
