/*
 * Payment-page bridge that gives the page a prepared order as a JSON string and forwards a
 * payment-success event to the host. The order and both callbacks are fixed when the object is
 * built, and a missing order closes the page.
 */
package com.teltario.sdk.base.djs;

import android.content.Context;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.teltario.sdk.common.helper.ExceptionHelper;
import com.teltario.sdk.common.utils.RuntimeUtils;

import org.json.JSONObject;

@Keep
public class PayDjsApi extends DefaultDjsApi {
	private final OnPayDjsApiCallBack mPayDjsApiCallBack;
	private final JSONObject mPayOrder;

	public PayDjsApi(
			Context context,
			JSONObject payOrder,
			OnPayDjsApiCallBack onPayDjsApiCallBack,
			OnDefaultDjsApiCallBack onDefaultDjsApiCallBack) {
		super(context, onDefaultDjsApiCallBack);
		this.mPayDjsApiCallBack = onPayDjsApiCallBack;
		this.mPayOrder = payOrder;
	}

	/**
	 * 支付订单
	 */
	@JavascriptInterface
	public String getPayOrder() {
		// A null order is reported through ExceptionHelper, shown as a toast, and closes the page.
		// The method then returns an empty string, so script gets no JSON.
		if (mPayOrder == null) {//防止为null
			String msg = "pay order is null";//错误消息
			ExceptionHelper.throwExceptionInDebugOrPostSentry(new IllegalStateException(msg));
			RuntimeUtils.getInstance().toast(mContext, "支付订单信息异常,请重新尝试");
			mDefaultApiCallBack.onClosePage();
			return "";
		} else {
			return mPayOrder.toString();
		}
	}

	/**
	 * 充值成功
	 */
	@JavascriptInterface
	public void postPaySuccessEvent() {
		mPayDjsApiCallBack.onPaySuccess();
	}

	/**
	 * 充值成功回调
	 */
	public interface OnPayDjsApiCallBack {
		void onPaySuccess();
	}
}
