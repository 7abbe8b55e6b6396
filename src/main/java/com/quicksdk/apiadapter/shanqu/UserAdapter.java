/*
 * Handles login, logout and account switching for QuickSDK on top of TeltarioGameSDK. login and
 * logout only start the SDK flow, and TeltaRioSDKEventReceiver later calls the matching success,
 * failure or cancel method here. A channel login is not final by itself. loginSuccessed and
 * switchAccountSuccessed send the channel token to the QuickSDK server through Connect, and only
 * the server's answer reaches the game's login or switch-account notifier. On server success, the
 * real-name flag and age are derived from the returned user, stored in the cached UserInfo, and
 * pushed to ExtendAdapter; logoutSuccessed clears that cache.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;
import com.teltario.sdk.TeltarioGameSDK;

public class UserAdapter implements IUserAdapter {
	/**
	 * Stays null until a server login or account switch succeeds, and becomes null again after
	 * logout succeeds.
	 */
	private UserInfo userInfo = null;
	private String tag = ActivityAdapter.tag;

	@Override
	public void login(Activity activity) throws IllegalArgumentException {
		Log.d(tag, "login");

		try {
			/**登录的时候调用**/
			TeltarioGameSDK.login(activity);
		} catch (Exception e) {
			// Only exceptions thrown synchronously by the SDK call arrive here. Later failures
			// come as events through loginFailed(String).
			ExCollector.reportError(e, ExNode.LOGIN);
			loginFailed(e);
		}
	}

	@Override
	public void logout(Activity activity) throws IllegalArgumentException {
		Log.d(tag, "logout");

		try {
			TeltarioGameSDK.logout(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.LOGOUT);
			logoutFailed(e);
		}
	}

	@Override
	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
		Log.d(tag, "setGameRoleInfo");

		// Saved so that PayAdapter.pay can read the server and role names from CheckGameRoleInfo.
		CheckGameRoleInfo.setGameRoleInfo(roleInfo);
	}

	 @Override
	 public UserInfo getUserInfo(Activity activity) {
		 return userInfo;
	 }


	/**
	 * The receiver calls this with empty user ID and username and only the token. info is final
	 * because the anonymous notifier fills it in after the server answers.
	 */
	public void loginSuccessed(final Activity activity, String userID, String username, String token) {
		Log.d(tag, "login successed");

		/**创建userInfo的方式**/
		final UserInfo info = new UserInfo();
		info.setUID(userID);
		info.setUserName(username);
		info.setToken(token);

		/**连接QUICKSDK服务器的方式**/
		Connect.getInstance().login(activity, info, new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo arg0) {

				// Tokens are logged only by length.
				Log.d(tag, "arg0.getUID()=======" + arg0.getUID());
				Log.d(tag, "arg0.getUserName()=======" + arg0.getUserName());
				Log.d(tag, "arg0.getToken() length=======" + (arg0.getToken() == null ? 0 : arg0.getToken().length()));
				Log.d(tag, "arg0.getChannelToken() length=======" + (arg0.getChannelToken() == null ? 0 : arg0.getChannelToken().length()));
				Log.d(tag, "arg0.getRealName()=======" + arg0.getRealName());
				Log.d(tag, "arg0.getAge()=======" + arg0.getAge());
				Log.d(tag, "arg0.getExtra()=======" + arg0.getExtra());

				/**将渠道返回的实名信息保存到userinfo中**/
				boolean adultChannel = false;
				int ageChannel = 0;
				// Only the exact real-name value "1" counts as verified; any other non-empty
				// value, or an empty one, leaves it false.
				if (!TextUtils.isEmpty(arg0.getRealName())) {
					adultChannel = arg0.getRealName().equals("1") ? true : false;
				}
				// The age is parsed from the extra field only for verified users, and a
				// non-numeric value leaves it at 0.
				if (adultChannel && !TextUtils.isEmpty(arg0.getExtra())) {
					try {
						ageChannel = Integer.parseInt(arg0.getExtra());
					} catch (Exception e) {
					}
				}
				// The age is reduced to "18" or "0". For example, real name "1" with extra "20"
				// gives "18", extra "16" gives "0", and real name "0" gives age 0 and so "0".
				info.setAge(ageChannel >= 18 ? "18" : "0");         //是否成年
				info.setRealName(arg0.getRealName());				//是否实名认证
				// The cache is the local info object with the derived fields, not the server's
				// arg0.
				userInfo = info;

				// ExtendAdapter gets the raw flag and the numeric age, not the "18"/"0" string.
				ExtendAdapter.getInstance().setAdultChannel(adultChannel);  //SDK防沉迷--是否实名认证
				ExtendAdapter.getInstance().setAgeChannel(ageChannel);		//SDK防沉迷--是否成年

				// The game receives arg0 exactly as the server returned it.
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					//登录回调
					QuickSDK.getInstance().getLoginNotifier().onSuccess(arg0);
				}
			}

			@Override
			public void onFailed(String arg0, String arg1) {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					// The server's message and code are not passed on; the game always gets the
					// same fixed text.
					QuickSDK.getInstance().getLoginNotifier().onFailed("登录失败:", "");
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getLoginNotifier() != null) {
					QuickSDK.getInstance().getLoginNotifier().onCancel();
				}
			}
		});

	}

	/**
	 * Called for synchronous exceptions from login. The string overload serves SDK failure events.
	 */
	public void loginFailed(Throwable e) {
		Log.e(tag, "login failed");
		SdkAdapter.printThrowableInfo(e);

		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void loginFailed(String msg) {
		Log.e(tag, "login failed content：" + msg);

		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}

	public void loginCanceled() {
		Log.d(tag, "login canceled");

		if (QuickSDK.getInstance().getLoginNotifier() != null) {
			QuickSDK.getInstance().getLoginNotifier().onCancel();
		}
	}

	/**
	 * Mirrors loginSuccessed step for step, including the age derivation and the cache update, but
	 * sends every result to the switch-account notifier.
	 */
	public void switchAccountSuccessed(final Activity activity, String userID, String username, String token) {
		Log.d(tag, "switchAccount successed");

		final UserInfo info = new UserInfo();
		info.setUID(userID);
		info.setUserName(username);
		info.setToken(token);
		/**连接QUICKSDK服务器的方式**/
		Connect.getInstance().login(activity, info, new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo arg0) {

				Log.d(tag, "arg0.getUID()=======" + arg0.getUID());
				Log.d(tag, "arg0.getUserName()=======" + arg0.getUserName());
				Log.d(tag, "arg0.getToken() length=======" + (arg0.getToken() == null ? 0 : arg0.getToken().length()));
				Log.d(tag, "arg0.getChannelToken() length=======" + (arg0.getChannelToken() == null ? 0 : arg0.getChannelToken().length()));
				Log.d(tag, "arg0.getRealName()=======" + arg0.getRealName());
				Log.d(tag, "arg0.getAge()=======" + arg0.getAge());
				Log.d(tag, "arg0.getExtra()=======" + arg0.getExtra());

				boolean adultChannel = false;
				int ageChannel = 0;
				if (!TextUtils.isEmpty(arg0.getRealName())) {
					adultChannel = arg0.getRealName().equals("1") ? true : false;
				}
				if (adultChannel && !TextUtils.isEmpty(arg0.getExtra())) {
					try {
						ageChannel = Integer.parseInt(arg0.getExtra());
					} catch (Exception e) {
					}
				}
				info.setAge(ageChannel >= 18 ? "18" : "0");             //是否成年
				info.setRealName(arg0.getRealName());					//是否实名认证
				// A successful switch replaces the cached user, just as a login does.
				userInfo = info;

				ExtendAdapter.getInstance().setAdultChannel(adultChannel);  //SDK防沉迷--是否实名认证
				ExtendAdapter.getInstance().setAgeChannel(ageChannel);		//SDK防沉迷--是否成年

				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(arg0);
				}
			}

			@Override
			public void onFailed(String arg0, String arg1) {
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					// As in login, the server's error details are replaced by a fixed message.
					QuickSDK.getInstance().getSwitchAccountNotifier().onFailed("登录失败:", "");
				}
			}

			@Override
			public void onCancel() {
				if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
					QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
				}
			}
		});

	}

	public void switchAccountFailed(String msg) {
		Log.e(tag, "switchAccount failed content：" + msg);

		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}

	public void switchAccountCanceled() {
		Log.d(tag, "switchAccount canceled");

		if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
			QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
		}
	}

	public void logoutSuccessed() {
		Log.d(tag, "logout successed");
		// Cleared before notifying, so a game that calls getUserInfo from the callback sees null.
		userInfo = null;
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onSuccess();
		}
	}

	/**
	 * Called for synchronous exceptions from logout. The string overload serves the SDK's failure
	 * event.
	 */
	public void logoutFailed(Throwable e) {
		Log.e(tag, "logout failed");
		SdkAdapter.printThrowableInfo(e);
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void logoutFailed(String msg) {
		Log.e(tag, "logout failed content：" + msg);

		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}

	/**
	 * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class AdapterHolder {
		private static UserAdapter adapter = new UserAdapter();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
