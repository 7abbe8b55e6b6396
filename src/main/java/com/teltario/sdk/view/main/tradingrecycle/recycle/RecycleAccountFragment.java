/*
 * Shows a static page with a single button that opens the box's recycle-account page through
 * BoxIntentHelper, using the clicked view's context. It keeps no state and has no presenter, and
 * it is always the second tab of the trading-and-recycle page.
 */
package com.teltario.sdk.view.main.tradingrecycle.recycle;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.utils.ResUtils;

/**
 * Recycle Account Fragment
 */
public class RecycleAccountFragment extends BaseFragment {
    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(),
                "teltario_fragment_recycle_account");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        // The button id is looked up by name at runtime, so the inflated layout must contain a
        // view with this id name.
        view.findViewById(ResUtils.getId(view.getContext(), "teltario_recycle_account_button"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BoxIntentHelper.startBoxRecycleAccountPage(v.getContext());
                    }
                });
    }
}
