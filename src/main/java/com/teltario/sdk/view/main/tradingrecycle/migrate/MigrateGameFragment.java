/*
 * Shows a static page with a single button that opens the migrate-game flow through
 * BoxIntentHelper, using the clicked view's context. It keeps no state and has no presenter. It is
 * the optional third tab of the trading-and-recycle page.
 */
package com.teltario.sdk.view.main.tradingrecycle.migrate;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.utils.ResUtils;

/**
 * Migrate Game Fragment
 */
public class MigrateGameFragment extends BaseFragment {
    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(),
                "teltario_fragment_migrate_game");
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    protected void initView(@NonNull View view) {
        // The button id is looked up by name at runtime, so the layout must define a view with
        // this id name.
        view.findViewById(ResUtils.getId(view.getContext(), "teltario_migrate_game_button"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BoxIntentHelper.startMigrateGame(v.getContext());
                    }
                });
    }
}
