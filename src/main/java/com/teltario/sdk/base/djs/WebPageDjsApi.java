/*
 * Bridge for pages with a host toolbar: script sends menu content, which is passed as text to the
 * host callback on the UI thread.
 */
package com.teltario.sdk.base.djs;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.common.utils.RuntimeUtils;

/**
 * toolbar js api
 */
public class WebPageDjsApi extends DefaultDjsApi {
	private final OnWebPageDjsApiCallBack mPageDjsApiCallBack;

	public WebPageDjsApi(Context context, OnDefaultDjsApiCallBack onDefaultDjsApiCallBack,
						 OnWebPageDjsApiCallBack onWebPageDjsApiCallBack) {
		super(context, onDefaultDjsApiCallBack);
		this.mPageDjsApiCallBack = onWebPageDjsApiCallBack;
	}

	/**
	 * set toolbar menu.
	 */
	@JavascriptInterface
	public void setToolbarMenu(final Object menuContent) {
		// Null content is ignored; otherwise it goes through toString first, so the callback's
		// Object parameter receives a String.
		if (menuContent != null) {
			RuntimeUtils.getInstance().runInUiThread(new Runnable() {
				@Override
				public void run() {
					WebPageDjsApi.this.mPageDjsApiCallBack.setToolbarMenu(menuContent.toString());
				}
			});
		}
	}

	/**
	 * 页面toolbar回调
	 */
	public interface OnWebPageDjsApiCallBack {
		void setToolbarMenu(Object menuContent);
	}
}
