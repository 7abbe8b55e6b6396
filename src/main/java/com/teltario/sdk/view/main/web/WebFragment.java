/*
 * Hosts a web page in a DWebView whose URL and optional toolbar title arrive through fragment
 * arguments built by the getInstance factories. initView reads those arguments, loads the page
 * with JavaScript on and a WebPageDjsApi object attached, and installs two clients: a
 * WebViewClient that hands non-http(s) links to other screens, and a WebChromeClient that hides
 * the loading view once progress reaches 100. When a page finishes, its document title fills in an
 * empty toolbar title and is matched against the main navigation's recommend entries, which can
 * reset the main fragment stack while this fragment is on top. The fragment also serves as the
 * bridge object's callback, closing itself or setting a toolbar menu on request.
 */
package com.teltario.sdk.view.main.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.ToolBarFragment;
import com.teltario.sdk.base.djs.DefaultDjsApi;
import com.teltario.sdk.base.djs.WebPageDjsApi;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.MainNavigationFragment;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.List;

public class WebFragment extends ToolBarFragment implements DefaultDjsApi.OnDefaultDjsApiCallBack, WebPageDjsApi.OnWebPageDjsApiCallBack {

    public static final String WEB_URL_KEY = "url";

    public static final String TOOLBAR_TITLE_KEY = "title";

    private String mUrl;

    protected String mToolbarTitle;

    protected DWebView mWebView;

    private View mLoadingView;

    /**
     * Passes no title, so the toolbar title later comes from the loaded page's own title in
     * onPageFinished.
     */
    public static WebFragment getTeltarioCoinInstance() {
        return getInstance("https://static.sdk.example/sdk/entrance/zq-coin", null);
    }

    public static WebFragment getInstance(String url, @Nullable String toolbarTitle) {
        return getInstance(url, toolbarTitle, false);
    }

    /**
     * Arguments are the only way the URL and title reach the fragment; initView reads them back by
     * the same keys, so a fragment built with the plain constructor has no URL and hits the
     * ExceptionHelper check there.
     */
    public static WebFragment getInstance(String url, @Nullable String toolbarTitle, boolean toolbarSingleBack) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL_KEY, url);
        bundle.putString(TOOLBAR_TITLE_KEY, toolbarTitle);
        bundle.putBoolean("TOOLBAR_SINGLE_BACK_KEY", toolbarSingleBack);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    @NonNull
    protected View provideContentView(LayoutInflater inflater) {
        int layout = ResUtils.getLayout(inflater.getContext(), "teltario_fragment_web");
        // Inflated without a parent, so the root's layout params are not resolved against any
        // container here.
        return inflater.inflate(layout, null, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(@NonNull View rootView) {
        super.initView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(WEB_URL_KEY);
            mToolbarTitle = bundle.getString(TOOLBAR_TITLE_KEY);
        }
        // An empty or missing URL is only reported through ExceptionHelper; execution goes on and
        // the same value still reaches loadUrl below.
        if (TextUtils.isEmpty(mUrl)) {
            ExceptionHelper.throwExceptionInDebug("url is null");
        }
        // A non-empty argument title takes priority; onPageFinished sets a page title only while
        // mToolbarTitle is still empty.
        if (!TextUtils.isEmpty(mToolbarTitle)) {
            setToolbarTitle(mToolbarTitle);
        }
        mLoadingView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_web_loading"));
        mWebView = rootView.findViewById(ResUtils.getId(rootView.getContext(), "teltario_web_view"));
        mWebView.loadUrl(mUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Exposes WebPageDjsApi to page scripts, passing null as the second argument and this
        // fragment as both of its callbacks.
        mWebView.addJavascriptObject(new WebPageDjsApi(rootView.getContext(), this, this), null);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Non-web schemes are handled outside the WebView
                    if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                        if ("teltario".equals(scheme)) {
                            BoxIntentHelper.startBoxPage(mWebView.getContext(), url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            // NEW_TASK lets the receiving app open in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String webTitle = view.getTitle();
                if (TextUtils.isEmpty(mToolbarTitle) && !TextUtils.isEmpty(webTitle)) {
                    mToolbarTitle = webTitle;
                    setToolbarTitle(webTitle);
                }
                matchNavigationRecommend(webTitle);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a value of exactly 100 hides the loading view, and nothing here shows it
                // again for later loads.
                if (newProgress == 100) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void handleMainPage() {
        // mToolbarContainer comes from the base class and can be null, so it is checked before the
        // whole toolbar is hidden.
        if (mToolbarContainer != null) {
            mToolbarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the title is non-empty, the main stack is non-empty, this fragment is its
     * last entry and the navigation fragment exists; if selecting a recommend entry by that title
     * (with false) succeeds, the stack is reset and the toolbar rebuilt. The identity check keeps
     * a WebFragment lower in the stack from resetting it after a late page load.
     */
    private void matchNavigationRecommend(@Nullable String webTitle) {
        if (TextUtils.isEmpty(webTitle)) {
            return;
        }
        List<BaseFragment> fragmentStacks = MainFragmentHelper.getInstance().getStackFragments();
        if (fragmentStacks.isEmpty()) {
            return;
        }
        BaseFragment topFragment = fragmentStacks.get(fragmentStacks.size() - 1);
        if (topFragment != this) {
            return;
        }
        MainNavigationFragment mainNavigationFragment = MainFragmentHelper.getInstance().getMainNavigationFragment();
        if (mainNavigationFragment == null) {
            return;
        }
        if (mainNavigationFragment.selectedRecommendByTitle(webTitle, false)) {
            resetFragmentStackAndRebuildToolbar();
        }
    }

    @Override
    public void onClosePage() {
        onBackPressed();
    }

    /**
     * Bridge calls may pass any object; its toString() result goes to the String overload, and
     * null leaves the menu unchanged.
     */
    @Override
    public void setToolbarMenu(Object menu) {
        if (menu != null) {
            setToolbarMenu(menu.toString());
        }
    }
}
