/*
 * Base bridge for page scripts: getters for the token, client key, game id and metadata, a token
 * refresh, a package check and a pay entry point. pay parses a JSON payload with pay_type and
 * pay_info. On a new thread it then either drives PayTask directly or hands the order to
 * IpaynowPlugin on the UI thread, and turns each provider's status into one of four result
 * strings. Every method shares the context given to the constructor, and the PayTask path casts it
 * to Activity.
 */
package com.teltario.sdk.base.djs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.MetaHelper;
import com.teltario.sdk.common.manager.TokenManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.LogUtils;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.widget.webview.CompletionHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript对外的交互接口
 */
class CommonDjsApi {
	/**
	 * Result strings that pay sends back to script; DefaultDjsApi declares the same values again.
	 */
	public static final String PAY_SUCCESS = "SUCCESS";
	public static final String PAY_FAILURE = "FAILURE";
	public static final String NOT_PAY = "NOT_PAY";
	public static final String NOT_FOUND = "NOT_FOUND";
	protected final Context mContext;

	public CommonDjsApi(Context context) {
		mContext = context;
	}

	/**
	 * @return 当前账号的 access token
	 */
	@JavascriptInterface
	public String getAccessToken() {
		return UserManager.getSingleton().getAccessToken();
	}

	/**
	 * 刷新 access token，并返回最新的 access token，失败时返回 null
	 */
	@JavascriptInterface
	public void refreshToken(final CompletionHandler<String> handler) {
		// The handler gets the new token on success or null on failure, so script must treat null
		// as a failed refresh.
		TokenManager.getSingleton().refreshToken(null,
				new TokenManager.IRefreshTokenCallBack() {
					@Override
					public void onSuccess(String accessToken) {
						handler.complete(accessToken);
					}

					@Override
					public void onFailure(String errorMsg) {
						handler.complete(null);
					}
				});
	}

	/**
	 * @return 当前游戏的 client key
	 */
	@JavascriptInterface
	public String getClientKey() {
		return Config.sClientKey;
	}

	/**
	 * @return 当前游戏的 game id
	 */
	@JavascriptInterface
	public String getGameId() {
		return Config.sGameId;
	}

	/**
	 * @see MetaHelper#getMetaData(Context)
	 */
	@JavascriptInterface
	public String getMetaData() {
		return MetaHelper.getMetaData(mContext);
	}

	/**
	 * 游戏内充值
	 */
	@JavascriptInterface
	public void pay(final Object data, final CompletionHandler<String> handler) {
		// A null payload only shows a toast, and the handler is not completed in this branch.
		if (data == null) {
			RuntimeUtils.getInstance().toast(mContext, "支付数据异常");
		} else {
			// These stay empty if parsing fails. For example, a payload without pay_info makes
			// getString throw, infoString stays empty, and the check below shows a toast instead
			// of paying.
			String payType = "", infoString = "";
			try {
				String jsonString = data.toString();
				JSONObject jsonObject = new JSONObject(jsonString);
				payType = jsonObject.getString("pay_type");
				infoString = jsonObject.getString("pay_info");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (TextUtils.isEmpty(infoString)) {
				RuntimeUtils.getInstance().toast(mContext, "支付数据异常 Info");
			} else {
				LogUtils.log("pay param payType => " + payType);
				final String finalPayType = payType;
				final String finalInfoString = infoString;
				// Payment runs on a fresh thread so the bridge call returns at once; the PayTask
				// branch completes the handler from this thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Any pay_type other than "alipay", including an empty one, goes to the
						// IpaynowPlugin branch.
						if ("alipay".equals(finalPayType)) {
							PayTask alipay = new PayTask((Activity) mContext);
							Map<String, String> result = alipay.payV2(finalInfoString, true);
							String resultStatus = result.get("resultStatus");
							/**
							 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
							 */
							switch (resultStatus == null ? "" : resultStatus) {
								case "9000": // 订单支付成功
									handler.complete(PAY_SUCCESS);
									break;
								case "8000": // 正在处理中
									handler.complete(PAY_FAILURE);
									break;
								case "4000": // 订单支付失败
									// A failed order is reported as NOT_FOUND when the payment app
									// is not installed, so script can tell that case apart.
									if (PackageUtils.isAliPayInstalled(mContext)) {
										handler.complete(PAY_FAILURE);
									} else {
										handler.complete(NOT_FOUND);
									}
									break;
								case "6004":
									handler.complete(PAY_FAILURE);
									break;
								case "5000": // 重复请求
								case "6001": // 用户中途取消
								case "6002": // 网络连接出错
								default:
									handler.complete(NOT_PAY);
									break;
							}
							LogUtils.log("alipay result => " + result);
						} else {
							// The plugin is configured and started on the UI thread, and its
							// result arrives through the receiver set here.
							RuntimeUtils.getInstance().runInUiThread(new Runnable() {
								@Override
								public void run() {
									// The loading implementation below displays nothing and only
									// logs messages.
									IpaynowPlugin.getInstance().setCustomLoading(new
											IpaynowLoadingImpl())
											.setCallResultReceiver(new ReceivePayResult() {
												@Override
												public void onIpaynowTransResult(ResponseParams
																						 responseParams) {
													String errorCode = responseParams.errorCode;
													String respCode = responseParams.respCode;
													String respMsg = responseParams.respMsg;

													// Mapping: "00" gives PAY_SUCCESS, "01" gives
													// NOT_FOUND plus a toast of respMsg, "02" gives
													// NOT_PAY, and anything else, including null, gives
													// PAY_FAILURE.
													switch (respCode == null ? "" : respCode) {
														case "00":
															handler.complete(PAY_SUCCESS);
															break;
														case "01":
															handler.complete(NOT_FOUND);
															RuntimeUtils.getInstance().toast(mContext,
																	"" + respMsg);
															break;
														case "02":
															handler.complete(NOT_PAY);
															break;
														case "03":
														case "04":
														default:
															handler.complete(PAY_FAILURE);
															break;
													}

													LogUtils.log("now pay result errorCode => " +
															errorCode);
													LogUtils.log("now pay result respCode => " +
															respCode);
													LogUtils.log("now pay result respMsg => " +
															respMsg);
												}

												@Override
												public void onPluginError(Throwable error) {
													// Plugin errors are only logged; the handler is not
													// completed on this path.
													LogUtils.log("now pay onPluginError => " + (error
															== null ? "" : error.toString()));
												}
											});
									IpaynowPlugin.getInstance().pay(finalInfoString);
								}
							});
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 判断某个App是否安装
	 */
	@JavascriptInterface
	public boolean isPackageInstalled(Object msg) {
		// msg must be non-null, because its toString is the package name that is checked.
		return PackageUtils.isPackageInstalled(mContext, msg.toString());
	}

	/**
	 * Loading UI that does nothing: show returns null, isShowing always returns false, and loading
	 * messages are only logged.
	 */
	static class IpaynowLoadingImpl implements IpaynowLoading {
		@Override
		public Object show() {
			return null;
		}

		@Override
		public void setLoadingMsg(String loadingMsg) {
			LogUtils.log("now pay loadingMsg=>" + loadingMsg);
		}

		@Override
		public boolean isShowing() {
			return false;
		}

		@Override
		public void dismiss() {
		}
	}
}
