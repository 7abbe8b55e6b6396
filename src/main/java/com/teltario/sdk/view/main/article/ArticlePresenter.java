/*
 * Gives ListPresenter the request for one page of articles for the configured game and the current
 * user. The base class handles page numbers.
 */
package com.teltario.sdk.view.main.article;

import android.support.annotation.NonNull;

import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.paging.ListPresenter;
import com.teltario.sdk.data.Article;

import java.util.List;

import retrofit2.Call;

public class ArticlePresenter extends ListPresenter<ArticlePresenter.ArticleView, Article> {

    public ArticlePresenter(ArticleView mvpView) {
        super(mvpView);
    }

    @NonNull
    @Override
    protected Call<List<Article>> provideData(int page, int pageSize) {
        // The page and pageSize values come from the base class and are passed through unchanged.
        return RetrofitUtils.getApi().getArticles(UserManager.getSingleton().getAccessToken(),
                Config.sGameId, page, pageSize);
    }

    public interface ArticleView extends ListView<Article> {
        void itemClickCallBack(Article article);
    }
}
