/*
 * Article list screen built on ListFragment with ArticlePresenter. It sets the toolbar title and
 * the empty-state image and text, and it supplies ArticleAdapter. When a row is clicked, the
 * callback pushes an ArticleDetailFragment for that article onto the main fragment stack.
 */
package com.teltario.sdk.view.main.article;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltario.sdk.annotation.NavigationCheck;
import com.teltario.sdk.common.paging.ListAdapter;
import com.teltario.sdk.common.paging.ListFragment;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.Article;
import com.teltario.sdk.view.main.MainFragmentHelper;

@NavigationCheck(link = "article_page")
public class ArticleFragment extends ListFragment<ArticlePresenter.ArticleView, Article, ArticlePresenter>
        implements ArticlePresenter.ArticleView {

    @NonNull
    @Override
    protected ArticlePresenter initPresenter() {
        return new ArticlePresenter(this);
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        setToolbarTitle("游戏动态");
        mEmptyIv.setImageResource(ResUtils.getDrawable(view.getContext(), "teltario_server_empty"));
        mEmptyHint.setText("当前游戏未发布游戏动态~");
    }

    @Override
    @NonNull
    protected ListAdapter<Article> provideAdapter(Context context) {
        return new ArticleAdapter(context, mPresenter);
    }

    @Override
    public void itemClickCallBack(Article article) {
        // If the root view is already gone, the click does nothing, since a context is needed to
        // open the detail page.
        if (mRootView != null) {
            MainFragmentHelper.getInstance()
                    .addFragmentToMainStack(mRootView.getContext(), getFragmentManager(),
                            ArticleDetailFragment.getArticleDetailInstance(article.getId(), article.getTitle()));
        }
    }

    @Override
    protected void handleMainPage() {
        // In main-page mode this fragment hides its own toolbar. The null check covers a toolbar
        // that was never created.
        if (mToolbarContainer != null) mToolbarContainer.setVisibility(View.GONE);
    }
}
