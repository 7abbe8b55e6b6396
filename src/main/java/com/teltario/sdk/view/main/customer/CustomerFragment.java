/*
 * Shows one tab's customer entries: getInstance packs the list into the fragment's argument
 * Bundle, and initView reads it back and wires a RecyclerView to a CustomerAdapter over it.
 * Passing the list as arguments rather than as a field lets it come back when Android recreates
 * the fragment.
 */
package com.teltario.sdk.view.main.customer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.widget.FixLinearLayoutManager;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.ArrayList;

public class CustomerFragment extends BaseFragment {

    private static final String CUSTOMER_LIST_KEY = "CUSTOMER_LIST_KEY";

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_customer");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View rootView) {
        ArrayList<Customer> customerList = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            customerList = bundle.getParcelableArrayList(CUSTOMER_LIST_KEY);
        }

        // A missing list, whether from no arguments or no entry under the key, is reported through
        // ExceptionHelper, and the list view is left without an adapter.
        if (customerList == null) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(new NullPointerException("customerList is null"));
        } else {
            View contentContainer = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_customer_content_container"));
            RecyclerView recyclerView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_customer_recyclerview"));

            ShadowDrawable.setDefaultShadowDrawable(contentContainer);

            recyclerView.setLayoutManager(new FixLinearLayoutManager(rootView.getContext()));
            recyclerView.setAdapter(new CustomerAdapter(rootView.getContext(), customerList));
        }
    }

    public static CustomerFragment getInstance(ArrayList<Customer> customerList) {
        CustomerFragment customerFragment = new CustomerFragment();

        Bundle bundle = new Bundle();
        // putParcelableArrayList requires Customer to be Parcelable; initView reads the list back
        // under the same key.
        bundle.putParcelableArrayList(CUSTOMER_LIST_KEY, customerList);

        customerFragment.setArguments(bundle);
        return customerFragment;
    }
}
