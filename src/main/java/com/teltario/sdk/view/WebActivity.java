/*
 * Shows a web page in a DWebView inside a portrait activity with a toolbar title and a back
 * button. The URL comes from the WEB_URL intent extra, which the static start helpers fill. A
 * DefaultDjsApi JavaScript object lets the page ask to close, and that request goes through
 * onClosePage to goBack and finish. A chrome client shows or hides a loading view as the page
 * progresses. A web client keeps http and https links in the view, hands teltario links to
 * BoxIntentHelper and sends other schemes out through an ACTION_VIEW intent. Opening and finishing
 * both apply the same pair of transition animations.
 */
package com.teltario.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseActivity;
import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.djs.DefaultDjsApi;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.utils.IntentUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.widget.LoadingView;
import com.teltario.sdk.widget.webview.DWebView;

@Keep
public class WebActivity extends BaseActivity implements OnGoBackListener, DefaultDjsApi.OnDefaultDjsApiCallBack {

    protected LoadingView mLoading;

    protected DWebView mWebView;

    private ImageView mToolbarBack;

    private TextView mToolbarTitle;

    public static final String WEB_URL = "web_url";

    /**
     * These three URLs are public, static and not final, so other code can replace them before the
     * start helpers read them.
     */
    public static String REGISTER_PROTOCOL_URL = "http://static-cdn.example/sdk/agreement.html";
    public static String PRIVACY_URL = "https://app-static.example/web/sdk_privacy.html";
    public static String FIND_ACCOUNT_URL = "https://app-static.example/web/entrance/findAccount";

    @Override
    public void onPreCreate() {
        // Orientation is set only when it is not already portrait.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().overridePendingTransition(ResUtils.getAnim(getActivity(), "teltario_web_activity_open")
                , ResUtils.getAnim(getActivity(), "teltario_web_activity_close"));
        setContentView(ResUtils.getLayout(getActivity(), "teltario_activity_web"));
        // Registers this page's goBack, which finishes it, with the host activity.
        getActivity().setOnGoBackListener(this);
        mWebView = (DWebView) findViewById(ResUtils.getId(getActivity(), "teltario_activity_web_view"));
        mLoading = (LoadingView) findViewById(ResUtils.getId(getActivity(), "teltario_activity_web_loading"));
        mToolbarBack = (ImageView) findViewById(ResUtils.getId(getActivity(), "teltario_toolbar_back"));
        mToolbarTitle = (TextView) findViewById(ResUtils.getId(getActivity(), "teltario_toolbar_title"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // With no extras or an empty URL, nothing is loaded and the view stays blank.
        if (getIntent().getExtras() != null) {
            String urlFromIntent = getIntent().getExtras().getString(WEB_URL);
            if (!TextUtils.isEmpty(urlFromIntent)) {
                mWebView.loadUrl(urlFromIntent);
            }
        }
        // The bridge object gets this activity as its callback, so a close request from the page
        // reaches onClosePage.
        mWebView.addJavascriptObject(new DefaultDjsApi(mWebView.getContext(), this), null);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loader is hidden only at 100. Any lower value shows it again; for example, a
                // redirect reporting 10 brings it back.
                if (newProgress == 100) {
                    mLoading.setVisibility(View.GONE);
                } else {
                    mLoading.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Any scheme other than http or https is handled here and returns true, so the
                    // WebView never tries to load it.
                    if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                        if ("teltario".equals(scheme)) {
                            BoxIntentHelper.startBoxPage(mWebView.getContext(), url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            // NEW_TASK lets the outside app start in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or launch failure, such as no app for the scheme, is logged and the
                    // load is still blocked.
                    return true;
                }
                // http and https fall through to default handling, so the WebView loads them
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // The title is skipped when it is empty or the activity is already finishing.
                if (!TextUtils.isEmpty(title) && !getActivity().isFinishing()) {
                    mToolbarTitle.setText(title);
                }
            }
        });

        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The same animation pair is applied again after super.finish so that closing is animated
        // too.
        getActivity().overridePendingTransition(ResUtils.getAnim(getActivity(), "teltario_web_activity_open")
                , ResUtils.getAnim(getActivity(), "teltario_web_activity_close"));
    }

    @Override
    public void goBack() {
        finish();
    }

    /**
     * Each start helper puts its URL in a Bundle under WEB_URL, and IntentUtils launches this
     * class with it.
     */
    public static void startUserProtocolActivity(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL, REGISTER_PROTOCOL_URL);
        IntentUtils.startWebActivity(context, WebActivity.class, bundle);
    }

    public static void startPrivacyActivity(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL, PRIVACY_URL);
        IntentUtils.startWebActivity(context, WebActivity.class, bundle);
    }

    public static void startFindAccountActivity(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL, FIND_ACCOUNT_URL);
        IntentUtils.startWebActivity(context, WebActivity.class, bundle);
    }

    public static void startActivityByUrl(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WEB_URL, url);
        IntentUtils.startWebActivity(context, WebActivity.class, bundle);
    }

    /**
     * A close request from page JavaScript takes the same path as the toolbar back button.
     */
    @Override
    public void onClosePage() {
        goBack();
    }
}
