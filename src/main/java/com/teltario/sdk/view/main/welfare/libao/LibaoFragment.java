/*
 * Screen that shows the Libao list under the title "游戏礼包", with an exchange-method banner above
 * it. The ListFragment base calls the provide and init hooks to get the layout, presenter and
 * adapter. The presenter is created first, because provideAdapter hands mPresenter to the adapter.
 * Once the presenter has loaded a template, it calls back getLibaoTemplate, which shows the banner
 * with a leading icon.
 */
package com.teltario.sdk.view.main.welfare.libao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;
import com.teltario.sdk.widget.CenterImageSpan;

public class LibaoFragment extends ListFragment<LibaoPresenter.LibaoView, Libao, LibaoPresenter>
        implements LibaoPresenter.LibaoView {

    /**
     * Banner for the exchange method, looked up by resource name in initView. It is filled only
     * when a template arrives.
     */
    private TextView mLibaoTemplate;

    @NonNull
    @Override
    protected View provideContentView(LayoutInflater inflater) {
        int layoutId = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_libao");
        return inflater.inflate(layoutId, null, false);
    }

    @NonNull
    @Override
    protected LibaoPresenter initPresenter() {
        return new LibaoPresenter(this);
    }

    @NonNull
    @Override
    protected ListAdapter<Libao> provideAdapter(Context context) {
        // Relies on initPresenter having run first, so that mPresenter is already set here.
        return new LibaoAdapter(context, mPresenter);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);

        setToolbarTitle("游戏礼包");
        mLibaoTemplate = view.findViewById(
                ResUtils.getId(view.getContext(), "teltario_libao_template"));
        // Removes any scroll listener the RecyclerView holds, so scrolling triggers nothing
        // through it.
        mRecyclerView.setOnScrollListener(null);
    }

    @Override
    public void getLibaoTemplate(LibaoTemplate template) {
        int drawable = ResUtils.getDrawable(mLibaoTemplate.getContext(), "teltario_libao_template_icon");
        // Java string concatenation turns a null content into the text "null" after the prefix.
        SpannableString contentSpannable = new SpannableString("兑换方式：" + template.getContent());
        // Two spaces: the image span covers the first one and the second is left as a gap before
        // the text.
        SpannableString imageSpanContainer = new SpannableString("  ");
        CenterImageSpan imageSpan = new CenterImageSpan(mLibaoTemplate.getContext(),
                drawable);
        // The span runs from 0 to 1, so it covers exactly one character of the container.
        imageSpanContainer.setSpan(imageSpan, 0, " ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(imageSpanContainer);
        stringBuilder.append(contentSpannable);
        mLibaoTemplate.setText(stringBuilder);
        // The banner becomes visible only after a template has been delivered.
        mLibaoTemplate.setVisibility(View.VISIBLE);
    }
}
