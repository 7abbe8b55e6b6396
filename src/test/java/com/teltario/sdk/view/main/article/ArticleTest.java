/*
 * Opens the panel for a logged-in account, checks the article list of its first recommend, then
 * taps the second row and checks that the detail page's WebView loads that article's page, whose
 * URL is built from the game id and the article number.
 */
package com.teltario.sdk.view.main.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.Config;

import org.junit.Test;

/** The articles of the panel's first recommend and an article's page. */
public class ArticleTest extends GameTestCase {

    @Test
    public void articlesShowTheirClassifyNamesAndAnArticleOpensItsPage() throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, "article_list", "secret123");
        GameRun.openPanel(game);
        GameRun.waitFor("articles", () -> GameRun.panelTop() instanceof ArticleFragment
                && GameRun.texts(GameRun.panelTop().getView()).contains("周末双倍活动"));
        String texts = GameRun.texts(GameRun.panelTop().getView());
        // Each row reads title, summary, classify name and date, joined by " | "; the first row
        // must carry its full summary and date.
        assertTrue(texts, texts.matches("(?s).*新服开启公告 \\| 新区“星河”今日十点开启 \\| 公告 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"
                + "版本更新说明 \\| .*新闻.*周末双倍活动 \\| .*活动.*"));

        RecyclerView list = GameRun.panelTop().getView().findViewById(GameRun.id(game, "teltario_paging_recyclerview"));
        // Adapter position 1 is the second article, so the expected URL below ends in article-2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        GameRun.waitFor("article page", () -> GameRun.panelTop() instanceof ArticleDetailFragment
                && GameRun.panelTop().getView() != null);
        WebView web = GameRun.panelTop().getView().findViewById(GameRun.id(game, "teltario_web_view"));
        assertEquals("https://static.sdk.example/sdk/entrance/article/" + Config.sGameId + "-article-2",
                shadowOf(web).getLastLoadedUrl());
    }
}
