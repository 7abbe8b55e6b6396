/*
 * Screen that lists the user's order records by wiring OrdersRecordPresenter and
 * OrdersRecordAdapter into the shared list fragment. It also shows an optional hint icon in the
 * toolbar. The icon opens a dialog explaining that only this game's records appear here and
 * offering to open the full recharge history elsewhere.
 */
package com.teltario.sdk.view.main.personal.orders.record;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.OrdersRecord;
import com.teltario.sdk.dialog.DialogHelper;
import com.teltario.sdk.dialog.FragmentDialogGhostHelper;

public class OrdersRecordFragment extends ListFragment<OrdersRecordPresenter.OrdersRecordView, OrdersRecord, OrdersRecordPresenter> implements OrdersRecordPresenter.OrdersRecordView {
    @Override
    protected OrdersRecordPresenter initPresenter() {
        return new OrdersRecordPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<OrdersRecord> provideAdapter(Context context) {
        // The adapter receives the presenter so its footer retry can request more pages.
        return new OrdersRecordAdapter(context, mPresenter);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("消费记录");

        final ImageView titleHintIv = view.findViewById(ResUtils.getId(view.getContext(), "teltario_toolbar_title_hint"));
        // The icon is set up only when the layout contains it, and otherwise the toolbar shows
        // just the title.
        if (titleHintIv != null) {
            titleHintIv.setVisibility(View.VISIBLE);
            titleHintIv.setImageResource(ResUtils.getDrawable(view.getContext(), "teltario_server_hint"));
            titleHintIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The negative button has no listener and simply closes the dialog. The
                    // positive button opens the recharge history through BoxIntentHelper.
                    FragmentDialogGhostHelper.showCommonDialog(OrdersRecordFragment.this, "只展示当前游戏的消费记录，如需查看更多，请前往示例游戏盒内查询", "关闭", "前往APP", null, new DialogHelper.OnPositiveListener() {
                        @Override
                        public void onPositive() {
                            // Uses the icon's context through the final local, since this listener
                            // runs long after initView returns.
                            BoxIntentHelper.startRechargeHistory(titleHintIv.getContext());
                        }
                    });
                }
            });
        }
    }
}
