/*
 * Adds app-level bridge calls for page scripts on top of CommonDjsApi: a login query, opening more
 * web pages in the main fragment stack, saving a base64 image to the media store, launching an
 * external app, and closing the page through the injected callback. Both page-opening methods pick
 * an Activity from the held context and fall back to Config.activity when it is not one. They
 * build the WebFragment through getWebPageInstance, which reads the first fragment in the stack
 * list. Results go back to script through CompletionHandler.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.DirectHelper;
import com.teltario.sdk.common.helper.ImageHelper;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.NavigationOrigin;
import com.teltario.sdk.view.main.web.WebFragment;
import com.teltario.sdk.widget.webview.CompletionHandler;

import java.util.List;

public class AppDjsApi extends CommonDjsApi {
	public static final String SAVE_IMAGE_SUCCESS = "success";
	public static final String SAVE_IMAGE_FAILURE = "failure";
	/**
	 * Receives close requests from script; it is protected so subclasses such as PayDjsApi and
	 * DefaultDjsApi can close the page too.
	 */
	protected final DefaultDjsApi.OnDefaultDjsApiCallBack mDefaultApiCallBack;

	public AppDjsApi(Context context, DefaultDjsApi.OnDefaultDjsApiCallBack
			defaultApiCallBack) {
		super(context);
		mDefaultApiCallBack = defaultApiCallBack;
	}

	@JavascriptInterface
	public void isLogged(Object data, CompletionHandler<Boolean>
			handler) {
		// Answers at once through the handler with the login state from UserManager.
		handler.complete(UserManager.getSingleton().isLoggedIn());
	}

	@JavascriptInterface
	@Deprecated
	public void startWebPage(Object url) {
		// With a non-Activity context, the globally stored Config.activity supplies the fragment
		// manager instead.
		Activity mainActivity = mContext instanceof Activity ? (Activity) mContext :
				Config.activity;
		// url is joined to a fixed entrance base with string concatenation, so script passes a
		// relative path here, while startWebPageByUrl takes a full URL.
		MainFragmentHelper.getInstance().addFragmentToMainStack(mContext,
				DirectHelper.getMainDialogFragmentManager(mainActivity),
				getWebPageInstance("https://app-static.example/web/entrance/" + url));
	}

	@JavascriptInterface
	public void startWebPageByUrl(Object url) {
		Activity mainActivity = mContext instanceof Activity ? (Activity) mContext :
				Config.activity;
		// url must be a String for the cast to succeed; a null value passes the cast unchanged.
		MainFragmentHelper.getInstance().addFragmentToMainStack(mContext,
				DirectHelper.getMainDialogFragmentManager(mainActivity),
				getWebPageInstance((String) url));
	}

	/**
	 * Single-back mode is true only when the first fragment in the stack list has
	 * NAVIGATION_ORIGIN_KEY equal to RECOMMEND. An empty stack, missing arguments or any other
	 * origin leave it false.
	 */
	private BaseFragment getWebPageInstance(String url) {
		boolean singleBack = false;
		List<BaseFragment> fragments = MainFragmentHelper.getInstance().getStackFragments();
		if (!fragments.isEmpty()) {
			BaseFragment baseFragment = fragments.get(0);
			Bundle arguments = baseFragment.getArguments();
			if (arguments != null) {
				String origin = arguments.getString("NAVIGATION_ORIGIN_KEY");
				if (NavigationOrigin.RECOMMEND.name().equals(origin)) {
					singleBack = true;
				}
			}
		}
		return WebFragment.getInstance(url, "", singleBack);
	}

	@JavascriptInterface
	public void saveImage(final Object base64, final CompletionHandler<String> handler) {
		// Decoding and saving run on the app executor so the script thread returns at once, and
		// the handler completes later from that worker.
		RuntimeUtils.getInstance().getAppExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A non-string value or malformed base64 throws into the catch, which reports
					// failure to script and shows a toast.
					byte[] bytes = Base64.decode((String) base64, Base64.DEFAULT);
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					ImageHelper.saveBitmapToMediaStore(mContext, bitmap, new ImageHelper
							.OnSaveImageListener() {
						@Override
						public void onSuccess() {
							// Success is reported to script before the toast is shown.
							handler.complete(SAVE_IMAGE_SUCCESS);
							RuntimeUtils.getInstance().toast(mContext, "保存成功");
						}
					});
				} catch (Exception e) {
					handler.complete(SAVE_IMAGE_FAILURE);
					e.printStackTrace();
					RuntimeUtils.getInstance().toast(mContext, "图片保存失败");
				}
			}
		});
	}

	@JavascriptInterface
	public void openWeChat(Object msg) {
		DirectHelper.startWechatApp(mContext);
	}

	/**
	 * 关闭WebView
	 */
	@JavascriptInterface
	@Deprecated
	public void close() {
		mDefaultApiCallBack.onClosePage();
	}
}
