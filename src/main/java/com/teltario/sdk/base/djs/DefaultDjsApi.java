/*
 * Adds the general page bridge that the concrete APIs share: navigation from a JSON link, an
 * external launch chosen by type, the real-name dialog, toasts and page closing. Work that touches
 * views or dialogs is posted to the UI thread through RuntimeUtils, and outcomes go back to script
 * as CompletionHandler strings. Closing is handed to the OnDefaultDjsApiCallBack held by
 * AppDjsApi, whose only method is declared here.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ToastHelper;
import com.teltario.sdk.common.utils.IntentUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.dialog.OfflineDialogHelper;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.sdk.widget.webview.CompletionHandler;

import org.json.JSONObject;

/**
 * JavaScript对外的交互接口
 */
@Keep
public class DefaultDjsApi extends AppDjsApi {
	public static final String PAY_SUCCESS = "SUCCESS";
	public static final String PAY_FAILURE = "FAILURE";
	public static final String NOT_PAY = "NOT_PAY";
	public static final String NOT_FOUND = "NOT_FOUND";
	/**
	 * Generic outcome strings for the handlers in this class that are not about payment.
	 */
	private static final String HANDLE_COMPLETION_SUCCESS = "SUCCESS";
	private static final String HANDLE_COMPLETION_FAILURE = "FAILURE";
	protected final Context mContext;

	public DefaultDjsApi(Context context, OnDefaultDjsApiCallBack defaultApiCallBack) {
		super(context, defaultApiCallBack);
		mContext = context;
	}

	/**
	 * 页面跳转
	 *
	 * @param object 需要处理的参数
	 */
	@JavascriptInterface
	@Deprecated
	public void directToSpecificPage(final Object object) {
		// A null link only shows a toast; otherwise Gson parsing and navigation happen on the UI
		// thread.
		if (object == null) {
			RuntimeUtils.getInstance().toast(mContext, "链接为空无法跳转");
		} else {
			RuntimeUtils.getInstance().runInUiThread(new Runnable() {
				@Override
				public void run() {
					Link link = new Gson().fromJson(object.toString(), Link.class);
					DirectHelper.directToSpecificPage(mContext, link);
				}
			});
		}
	}

	/**
	 * 跳转
	 *
	 * @param object  data json object as {"type":"xxx"}
	 * @param handler 处理回调监听
	 */
	@JavascriptInterface
	@Deprecated
	public void startActivityForType(Object object, CompletionHandler<String> handler) {
		try {
			// The object is cast straight to JSONObject. Any other type, or a missing type or uri
			// key, lands in the catch and completes with FAILURE.
			JSONObject json = (JSONObject) object;
			String type = json.getString("type");
			// "qq" is the only handled type: it launches the given uri and completes "done", or
			// completes "qq_not_install" when the client is absent.
			switch (type) {
				case "qq":
					if (DirectHelper.isQQClientAvailable(mContext)) {
						String inAppStore = ((JSONObject) object).getString("uri");
						IntentUtils.startActivityByUri(mContext, inAppStore, 0);
						handler.complete("done");
					} else {
						handler.complete("qq_not_install");
					}
					break;
				// Unknown types show a toast and leave the handler uncompleted.
				default:
					RuntimeUtils.getInstance().toast(mContext, "未能识别的跳转类型" +
							"startActivityForType=>" + type);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.complete(HANDLE_COMPLETION_FAILURE);
		}
	}

	/**
	 * 弹出实名认证对话框
	 *
	 * @param handler 回调处理
	 */
	@JavascriptInterface
	public void showRealNameDialog(final CompletionHandler<String> handler) {
		// The dialog is shown on the UI thread with the context cast to Activity. Success
		// completes SUCCESS, while cancel and account switch both complete FAILURE; the isMinor
		// flag is not passed to script.
		RuntimeUtils.getInstance().runInUiThread(new Runnable() {
			@Override
			public void run() {
				OfflineDialogHelper.showRealNameDialog((Activity) mContext, new
								RealNameDialog.OnRealNameListener() {
							@Override
							public void onSuccess(boolean isMinor) {
								handler.complete(HANDLE_COMPLETION_SUCCESS);
							}

							@Override
							public void onCancel() {
								handler.complete(HANDLE_COMPLETION_FAILURE);
							}

							@Override
							public void onSwitchAccount() {
								handler.complete(HANDLE_COMPLETION_FAILURE);
							}
						},
						false, "web");
			}
		});
	}

	/**
	 * 关闭WebView
	 */
	@JavascriptInterface
	public void closePage() {
		// Posted to the UI thread, whereas the close method in AppDjsApi calls the callback on the
		// calling thread.
		RuntimeUtils.getInstance().runInUiThread(new Runnable() {
			@Override
			public void run() {
				mDefaultApiCallBack.onClosePage();
			}
		});
	}

	/**
	 * 网页上弹toast
	 *
	 * @param msg 消息内容
	 */
	@JavascriptInterface
	public void toast(Object msg) {
		// msg must be non-null, since toString is called on it.
		RuntimeUtils.getInstance().toast(mContext, msg.toString());
	}

	/**
	 * 网页上弹单例toast
	 *
	 * @param msg 消息内容
	 */
	@JavascriptInterface
	public void singleToast(Object msg) {
		// Same contract as toast, but goes through ToastHelper's single-toast helper.
		ToastHelper.getInstance().showSingleToast(mContext, msg.toString());
	}

	/**
	 * 关闭页面回调
	 */
	public interface OnDefaultDjsApiCallBack {
		void onClosePage();
	}
}
