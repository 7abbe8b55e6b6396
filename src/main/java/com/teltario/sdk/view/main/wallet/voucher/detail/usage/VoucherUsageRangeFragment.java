/*
 * Shows a paged, searchable list of the games a voucher applies to, built on the ListFragment base
 * with VoucherUsageRangePresenter and VoucherUsageRangeAdapter. Each edit in the search box
 * replaces any search message still pending on mBaseHandler. handleMessage then stores the key in
 * the presenter and refreshes the list. loadDataCallBack adjusts the search box and the hint
 * before the base class shows the data. The voucher must be in the arguments, so create the
 * fragment through getInstance.
 */
package com.teltario.sdk.view.main.wallet.voucher.detail.usage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.SdkTextWatcher;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.widget.ShadowDrawable;

import java.util.List;

public class VoucherUsageRangeFragment extends ListFragment<ListPresenter.ListView<VoucherPlayedGame>,
        VoucherPlayedGame,
        VoucherUsageRangePresenter>
        implements ListPresenter.ListView<VoucherPlayedGame> {

    private static final int SEARCH_WHAT = 1;

    private View mListContainer;

    private View mSearchContainer;
    private EditText mSearchInput;
    private View mSearchDelete;

    private TextView mHintView;

    /**
     * Queue for search messages; anything still pending is cleared in onDestroyView.
     */
    protected final Handler mBaseHandler = new BaseFragment.BaseHandler(this);

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only SEARCH_WHAT is acted on, and a message whose obj is not a String is ignored.
        if (msg.what == SEARCH_WHAT) {
            if (msg.obj instanceof String) {
                // The key is set before load so that the request built in provideData uses it.
                mPresenter.setSearchKey((String) msg.obj);
                mPresenter.load(LoadType.REFRESH);
            }
        }
    }

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int id = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_voucher_usage_range");
        return inflater.inflate(id, null, false);
    }

    @NonNull
    @Override
    protected VoucherUsageRangePresenter initPresenter() {
        Bundle args = getArguments();
        // getArguments() is null unless getInstance set it, so this presenter depends on that
        // factory.
        Voucher voucher = args.getParcelable(Voucher.class.getName());
        return new VoucherUsageRangePresenter(this, voucher);
    }

    @NonNull
    @Override
    protected ListAdapter<VoucherPlayedGame> provideAdapter(Context context) {
        return new VoucherUsageRangeAdapter(context, mPresenter);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("代金券适用范围");
        mEmptyHint.setText("找不到相关的游戏");
        mListContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_usage_range_list_container"));
        mSearchContainer = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_usage_range_search_container"));
        mSearchInput = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_usage_range_search_input"));
        mSearchDelete = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_usage_range_search_delete"));
        mHintView = view.findViewById(ResUtils.getId(view.getContext(), "teltario_voucher_usage_range_hint"));

        ShadowDrawable.setDefaultShadowDrawable(mListContainer);

        mSearchInput.addTextChangedListener(new SdkTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // Removing before sending means keystrokes that arrive before the handler runs
                // collapse into one search with the latest text.
                mBaseHandler.removeMessages(SEARCH_WHAT);
                Message message = new Message();
                message.what = SEARCH_WHAT;
                // The text is copied into a String because the editable CharSequence keeps
                // changing after this callback.
                message.obj = s.toString();
                mBaseHandler.sendMessage(message);
            }
        });
        mSearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this button and queues a
                // search with an empty key.
                mSearchInput.setText("");
            }
        });
    }

    @Override
    public void loadDataCallBack(List<VoucherPlayedGame> listData) {
        // The search box appears once a page of at least 10 games arrives, and nothing here hides
        // it again.
        if (listData.size() >= 10 && mSearchContainer.getVisibility() == View.GONE) {
            mSearchContainer.setVisibility(View.VISIBLE);
        }
        // No search text and a can-use count of 0 give the all-platform hint; any search text or a
        // nonzero count gives the list hint.
        if (TextUtils.isEmpty(mSearchInput.getText().toString())
                && mPresenter.mVoucher.getCanUseCount() == 0) {
            mHintView.setText("全平台通用（部分游戏除外）");
        } else {
            mHintView.setText("代金券适用于以下游戏");
        }
        super.loadDataCallBack(listData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears queued searches so none of them runs after the view is destroyed.
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    public static VoucherUsageRangeFragment getInstance(Voucher voucher) {
        VoucherUsageRangeFragment fragment = new VoucherUsageRangeFragment();
        Bundle args = new Bundle();
        args.putParcelable(Voucher.class.getName(), voucher);
        fragment.setArguments(args);
        return fragment;
    }
}
