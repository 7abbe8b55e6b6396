/*
 * Web page for a single article. The toolbar shows a default title until the web view scrolls past
 * half its own height; after that it shows mToolbarTitle. An empty override swallows title updates
 * from the base class, so the title changes only through setArticleTitle. The scroll listener is
 * added in initView and removed in onDestroyView.
 */
package com.teltario.sdk.view.main.article;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.web.WebFragment;

public class ArticleDetailFragment extends WebFragment {

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        mWebView.getViewTreeObserver().addOnScrollChangedListener(listener);
    }


    ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {

            int scrollY = mWebView.getScrollY();

            // Runs on every scroll event. For example, with a height of 1000px, scrollY 600 shows
            // the article title and scrollY 400 shows the default one.
            if (scrollY > (mWebView.getHeight() / 2)) {
                setArticleTitle(mToolbarTitle);
            } else {
                setArticleTitle(getString(ResUtils.getString(mRootView.getContext(), "teltario_article_default_title")));
            }
        }
    };

    @Override
    protected void setToolbarTitle(String title) { }

    private void setArticleTitle(String title) {
        // Calling super skips the empty override and sets the real toolbar title.
        super.setToolbarTitle(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed here so it does not stay on the web view's observer after the
        // view is destroyed.
        mWebView.getViewTreeObserver().removeOnScrollChangedListener(listener);
    }

    public static ArticleDetailFragment getArticleDetailInstance(String articleId, @Nullable String title) {
        ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
        Bundle bundle = new Bundle();
        // The article id is appended to a fixed page path. The title argument may be null.
        bundle.putString("url", "https://static.sdk.example/sdk/entrance/article/" + articleId);
        bundle.putString("title", title);
        articleDetailFragment.setArguments(bundle);

        return articleDetailFragment;
    }
}
