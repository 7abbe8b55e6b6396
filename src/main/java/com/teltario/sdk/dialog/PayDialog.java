/*
 * Payment dialog that creates an order on the server and then loads the pay page in a DWebView,
 * with a PayDjsApi bridge built from the order response. The constructor builds the views, starts
 * the order request and shows itself. showPayDialog keeps a single showing instance in a static
 * field, which the dismiss listener clears. When the dialog closes after an order was created and
 * before the bridge reported success, ON_PAY_USER_EXIT is emitted and the server is told the order
 * was closed. The WebView hands payment app links, apk links and non-web schemes to other
 * activities instead of loading them.
 */
package com.teltario.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.teltario.sdk.base.djs.DefaultDjsApi;
import com.teltario.sdk.base.djs.PayDjsApi;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.BoxIntentHelper;
import com.teltario.sdk.common.helper.ErrorHelper;
import com.teltario.sdk.common.manager.SentryManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.network.RetrofitCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;
import com.teltario.sdk.common.utils.DisplayUtils;
import com.teltario.sdk.common.utils.LogPostUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.data.OrderInfo;
import com.teltario.sdk.event.SDKEventKey;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.sdk.params.SDKParamsKey;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class PayDialog extends BaseDialog implements DefaultDjsApi.OnDefaultDjsApiCallBack, PayDjsApi.OnPayDjsApiCallBack {

    public View mDismissView;
    public View mContentContainer;
    public DWebView mWebView;
    public View mErrorContainer;

    /**
     * The instance showPayDialog checks to avoid opening a second dialog; it is cleared when the
     * dialog is dismissed.
     */
    @SuppressLint("StaticFieldLeak")
    private static PayDialog mPayDialog;
    /**
     * Set only after order creation succeeds. Non-null means there is an order the dismiss
     * listener must report and close.
     */
    private OrderInfo mOrderInfo;
    /**
     * Order id from the "order" field of the create response. It stays null when that field is
     * missing, and postOrderCloseEvent then sends no usable id.
     */
    private String mOrderId;
    /**
     * Set by onPaySuccess so that a dismiss after payment does not report a user exit.
     */
    private boolean paySuccess = false;

    /**
     * setContentView runs before createOrder because the order callback uses mWebView and
     * mContentContainer.
     */
    public PayDialog(@NonNull Context context, JSONObject orderRequestParams) {
        super(context, ResUtils.getStyle(context, "teltario_main_dialog_transparent"));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createDialogView(context));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        createOrder(context, orderRequestParams);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPayDialog = null;
                if (mOrderInfo != null && !paySuccess) {
                    TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, mOrderInfo);
                    postOrderCloseEvent();
                }
            }
        });
        show();
    }

    /**
     * A call while a dialog is showing is ignored, including its params. Otherwise a new dialog is
     * built, and it creates its own order and shows itself.
     */
    public static void showPayDialog(Context context, JSONObject params) {
        if (mPayDialog == null || !mPayDialog.isShowing()) {
            mPayDialog = new PayDialog(context, params);
        }
    }

    private View createDialogView(Context context) {
        @SuppressLint({"InflateParams"}) View parent = View.inflate(context, ResUtils.getLayout(context, "teltario_dialog_pay"), null);
        View loadingView = parent.findViewById(ResUtils.getId(context, "teltario_pay_dialog_loading"));
        mErrorContainer = parent.findViewById(ResUtils.getId(context, "teltario_piece_error"));
        mDismissView = parent.findViewById(ResUtils.getId(context, "teltario_pay_dialog_dismiss"));
        mContentContainer = parent.findViewById(ResUtils.getId(context, "teltario_pay_dialog_container"));
        mWebView = parent.findViewById(ResUtils.getId(context, "teltario_pay_dialog_web"));
        // Fully transparent background, so the dialog's own background shows until the page draws.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
                mErrorContainer.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean retValue = true;
                if (url.startsWith("alipays://") || url.endsWith("apk")) {
                    if (url.endsWith("apk") || PackageUtils.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(i);
                    }
                } else {
                    try {
                        Uri payUri = Uri.parse(url);
                        String scheme = payUri.getScheme();
                        if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                            retValue = super.shouldOverrideUrlLoading(view, url);
                        } else if ("teltario".equals(scheme)) {
                            BoxIntentHelper.startBoxPage(mWebView.getContext(), url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(payUri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return retValue;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure swaps the WebView for the error view; failed
                // sub-resources leave the page visible. isForMainFrame needs API 21, hence the
                // version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null && request.isForMainFrame()) {
                    mErrorContainer.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading view stays visible until progress reaches 100, and reappears if a
                // later load reports progress below that.
                if (newProgress == 100) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        mDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return parent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Caps the content width so at least 20dp of screen remains. Example: a 480px-wide screen
        // at density 1.5 gives space 30 and maxWidth 486; since 486 > 450, the width becomes 450.
        // Wider screens keep the layout's own size.
        int screenWidthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        int space = DisplayUtils.dip2px(getContext(), 20);
        int maxWidth = DisplayUtils.dip2px(getContext(), 324);
        if (maxWidth > screenWidthPixels - space) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidthPixels - space, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContentContainer.setLayoutParams(layoutParams);
        }

    }

    /**
     * 关闭订单，通知服务端——"某个订单，用户已经关闭了"
     */
    private void postOrderCloseEvent() {
        // The body is the JSON {"order_id": mOrderId} sent with the current access token. The
        // reply goes to a plain RetrofitCallBack and is not used here.
        Map<String, String> param = new HashMap<>();
        param.put("order_id", mOrderId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(param).toString());
        RetrofitUtils.getApi().postOrderCloseEvent(UserManager.getSingleton().getAccessToken(), requestBody).enqueue(new RetrofitCallBack<>());
    }

    /**
     * 创建订单
     */
    private void createOrder(final Context context, final JSONObject orderRequestParams) {
        // The caller's JSONObject is modified in place, gaining access_token, game_id and
        // FRONT="1" before it is sent as the request body.
        String accessToken = UserManager.getSingleton().getAccessToken();
        try {
            orderRequestParams.put("access_token", accessToken);
            orderRequestParams.put("game_id", Config.sGameId);
            orderRequestParams.put(SDKParamsKey.FRONT.toString(), "1");
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), orderRequestParams.toString());
            RetrofitUtils.getApi().order(accessToken, requestBody).enqueue(new MainThreadJsonCallBack() {

                @Override
                public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                    super.onMainThreadSuccess(call, response);
                    // mOrderInfo is built from the caller's cp_order and cp_amount. If either key
                    // is missing, getString throws, mOrderInfo stays null, and the catch dismisses
                    // without reporting an exit.
                    try {
                        //上传埋点
                        LogPostUtils.postPayStart();
                        mOrderInfo = new OrderInfo(orderRequestParams.getString("cp_order"), orderRequestParams.getString("cp_amount"));
                        TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_CREATE_ORDER_SUCCESS, mOrderInfo);
                        // If the dialog was already closed, its dismiss listener ran while
                        // mOrderInfo was still null and reported nothing, so the exit report and
                        // order close are done here instead.
                        if (!isShowing()) {
                            // Dialog was dismissed while the order was pending; report the exit
                            // and close the order.
                            mOrderId = response.has("order") ? response.getString("order") : null;
                            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_USER_EXIT, mOrderInfo);
                            postOrderCloseEvent();
                            return;
                        }

                        // The bridge gets the raw order response before the pay page loads, so the
                        // page can reach the order data through it.
                        mWebView.addJavascriptObject(new PayDjsApi(context, response, PayDialog.this, PayDialog.this), null);
                        mWebView.loadUrl("https://sdk-static.pay-sdk.example/sdk/entrance/pay");
                        if (response.has("order")) {
                            mOrderId = response.getString("order");
                        } else {
                            // With no order id, the page still loads, but mOrderId stays null for
                            // a later close request.
                            SentryManager.getInstance().onEvent("预下单order_id为空", "game.id", Config.sGameId);
                        }
                    } catch (JSONException e) {
                        SentryManager.getInstance().onJsonExceptionEvent(e, "/orders", response);
                        e.printStackTrace();
                        ErrorHelper.handleErrorAuto(context, e);
                        // Dismissing here runs the dismiss listener. Since mOrderInfo may already
                        // be set, that can report the exit and close the order.
                        dismiss();
                    }
                }

                @Override
                public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                    super.onMainThreadFailure(call, t);
                    // A failed request leaves mOrderInfo null, so this dismiss reports no exit and
                    // closes no order.
                    ErrorHelper.handleErrorAuto(context, t);
                    dismiss();
                }
            });
        } catch (JSONException e) {
            SentryManager.getInstance().onJsonExceptionEvent(e, "doPay", orderRequestParams);
            e.printStackTrace();
        }
    }

    @Override
    public void onClosePage() {
        this.dismiss();
    }

    @Override
    public void onPaySuccess() {
        //上报支付成功事件
        if (mOrderInfo != null) {
            paySuccess = true;
            TeltarioEventManager.getInstance().onSDKEvent(SDKEventKey.ON_PAY_SUCCESS, mOrderInfo);
        }
    }
}
