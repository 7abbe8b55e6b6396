/*
 * Converts a QuickSDK pay request into a TeltarioGameSDK.pay call and reports the outcome to
 * QuickSDK's pay notifier. pay stores the order ID and OrderInfo on the shared instance. It then
 * reads the order, amount, callback and signature fields from the JSON string passed as
 * channelOrderID, takes server and role names from CheckGameRoleInfo and product fields from
 * OrderInfo, and hands all of them to the SDK. The result arrives later through
 * TeltaRioSDKEventReceiver, which calls paySuccessed or payCanceled on getInstance(). Both read
 * the stored order, so they depend on pay having run first.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.params.SDKParams;
import com.teltario.sdk.params.SDKParamsKey;

import org.json.JSONObject;

/**
 * Bridges a QuickSDK pay request to TeltarioGameSDK.pay and reports results through QuickSDK's pay
 * notifier. The single shared instance comes from getInstance.
 */
public class PayAdapter implements IPayAdapter {
	private String tag = ActivityAdapter.tag;
	private String orderID;
	private OrderInfo orderInfo;
	/**
	 * Set just before the JSON is parsed. In this class it is cleared only in pay's catch block or
	 * through setAtPay.
	 */
	private boolean atPay;

	public boolean isAtPay() {
		return atPay;
	}

	public void setAtPay(boolean atPay) {
		this.atPay = atPay;
	}

	// channelOrderID 为 JSON 字符串，包含渠道支付所需的订单与签名参数
	@Override
	public void pay(Activity activity, String orderID, String channelOrderID, OrderInfo orderInfo, GameRoleInfo roleInfo) throws IllegalArgumentException {
		Log.d(tag, "pay");

		// A null order is rejected before the stored fields are overwritten, and payFailed(String)
		// copes with orderInfo still being null.
		if (orderInfo == null) {
			Log.e(tag, "pay orderInfo is null error, return");
			payFailed("没有订单信息");
			return;
		}

		// Stored before the try so that the asynchronous success or cancel callbacks and the catch
		// block all report this order.
		this.orderID = orderID;
		this.orderInfo = orderInfo;

		try {
			// Stored first so that the CheckGameRoleInfo getters below return this role's server
			// and role names.
			CheckGameRoleInfo.setGameRoleInfo(roleInfo);

			Log.d(tag, "channelOrderID===" + channelOrderID);
			atPay = true;
			// Text that is not a JSON object makes the constructor throw JSONException, which the
			// catch block reports as a pay failure.
			JSONObject object = new JSONObject(channelOrderID);
			Log.d(tag, "object= " + object);
			SDKParams params = new SDKParams();
			// opt returns null for an absent key, so a missing field becomes a null parameter
			// rather than an exception.
			params.addParam(SDKParamsKey.CP_ORDER, object.opt("cp_order"));
			params.addParam(SDKParamsKey.CP_AMOUNT, object.opt("cp_amount"));
			params.addParam(SDKParamsKey.SERVER_ID, CheckGameRoleInfo.getServerID());
			params.addParam(SDKParamsKey.SERVER_NAME, CheckGameRoleInfo.getServerName());
			// The role ID comes from the JSON user_id field, not from roleInfo.
			params.addParam(SDKParamsKey.ROLE_ID, object.opt("user_id"));
			params.addParam(SDKParamsKey.ROLE_NAME, CheckGameRoleInfo.getGameRoleName());
			// A null roleInfo throws here, and the catch block turns that into a failure report.
			params.addParam(SDKParamsKey.ROLE_LEVEL, roleInfo.getGameRoleLevel());
			params.addParam(SDKParamsKey.PRODUCT_ID, orderInfo.getGoodsID());
			// getGoodsDes reads this.orderInfo, which was assigned above.
			params.addParam(SDKParamsKey.PRODUCT_INFO, getGoodsDes());
			params.addParam(SDKParamsKey.PRODUCT_AMOUNT, orderInfo.getCount());
			params.addParam(SDKParamsKey.PRODUCT_NAME, orderInfo.getGoodsName());
			params.addParam(SDKParamsKey.CALLBACK_INFO, object.opt("callback_info"));
			params.addParam(SDKParamsKey.CP_CALLBACK, object.opt("cp_callback"));
			params.addParam(SDKParamsKey.SIGNATURE, object.opt("signature"));
			Log.d(tag, "sign=" + object.opt("signature"));
			// Returns without a result; success or user exit comes back later as an SDK event.
			TeltarioGameSDK.pay(activity,params);
		} catch (Exception e) {
			atPay = false;
			ExCollector.reportError(e, ExNode.PAY);
			payFailed(e);
		}
	}

	@Override
	public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {

	}

	@Override
	public String getPayParams() {
		return null;
	}

	/**
	 * A count of 1 drops the number. For example, count 1 and name "Gem" give "Gem", while count
	 * 60 gives "60Gem".
	 */
	public String getGoodsDes() {
		return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
	}

	public String getOrderId() {
		// Falls back to the CP order ID when the stored QuickSDK order ID is null or empty.
		return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
	}

	/**
	 * Joins the base callback path, the channel type and the product code with slashes.
	 */
	public String getCallbackURL() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("http://callback.sdk.quicksdk.net/callback")
				.append("/").append(AppConfig.getInstance().getChannelType())
				.append("/").append(AppConfig.getInstance().getProductCode());
		return buffer.toString();
	}

	/**
	 * Reports the QuickSDK order ID and the CP order ID saved by the most recent pay call.
	 */
	public void paySuccessed() {
		Log.d(tag, "pay success");

		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
		}
	}

	/**
	 * Used for exceptions thrown synchronously; the exception's message becomes the failure
	 * message.
	 */
	public void payFailed(Throwable e) {
		Log.e(tag, "pay failed");
		SdkAdapter.printThrowableInfo(e);

		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
		}
	}

	public void payFailed(String msg) {
		Log.e(tag, "pay failed: " + msg);

		if (QuickSDK.getInstance().getPayNotifier() != null) {
			// orderInfo 可能尚未设置（如首次支付即未传入订单信息）
			String cpOrderID = orderInfo == null ? "" : orderInfo.getCpOrderID();
			// A null message is sent as an empty string.
			QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, msg == null ? "" : msg, "");
		}
	}

	public void payCanceled() {
		Log.d(tag, "pay canceled");

		if (QuickSDK.getInstance().getPayNotifier() != null) {
			QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
		}
	}

	/**
	 * Holder idiom: the JVM creates the instance once, thread-safely, on the first getInstance
	 * call.
	 */
	private static class AdapterHolder {
		private static PayAdapter adapter = new PayAdapter();
	}

	public static PayAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
