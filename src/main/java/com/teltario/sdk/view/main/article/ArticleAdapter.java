/*
 * Paged list adapter for article rows. It inflates one row layout per item and binds it through
 * ArticleViewHolder. The classify-name map is read once from ApiCacheHelper at construction and
 * handed to every holder. The presenter is passed on as well, so row clicks and footer retries
 * reach it.
 */
package com.teltario.sdk.view.main.article;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.common.helper.ApiCacheHelper;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.LoadType;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Article;

import java.util.Map;

public class ArticleAdapter extends ListAdapter<Article> {

    private final ArticlePresenter mPresenter;
    private final Map<String,String> mArticleClassifyMap;

    public ArticleAdapter(Context context, ArticlePresenter presenter) {
        super(context);
        this.mPresenter = presenter;
        mArticleClassifyMap = ApiCacheHelper.getInstance().getArticleClassify();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateListViewHolder(ViewGroup parent, int viewType) {
        // The layout is found by its resource name at run time through ResUtils.
        int layoutId = ResUtils.getLayout(mContext, "teltario_article_item");
        View view = mLayoutInflater.inflate(layoutId, parent, false);
        return new ArticleViewHolder(view, mPresenter, mArticleClassifyMap);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        // Only article rows are bound here. Holders of any other type created by the base class
        // are left to it.
        if (viewHolder instanceof ArticleViewHolder) {

            ((ArticleViewHolder) viewHolder).bindView(mListData.get(position));

            // Padding is set again on every bind because holders are recycled. Left and right are
            // 14dp and bottom is 0. The top is 14dp for position 0 and 11dp for every later row,
            // for example position 3.
            viewHolder.itemView.setPadding(
                    DisplayUtils.dip2px(mContext, 14),
                    DisplayUtils.dip2px(mContext, (position == 0) ? 14 : 11),
                    DisplayUtils.dip2px(mContext, 14),
                    0
            );
        }
    }

    @Override
    protected void footerErrorRetryListener() {
        // After a failed page load, a retry from the footer asks the presenter for the next page
        // again.
        mPresenter.load(LoadType.LOAD_MORE);
    }
}
