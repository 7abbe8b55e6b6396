/*
 * Starts and stops TeltarioGameSDK for QuickSDK and relays the results to QuickSDK's init and exit
 * notifiers. init binds a new event receiver to the activity and registers it before starting the
 * SDK. Exceptions thrown synchronously by init or exit are sent to ExCollector and turned into
 * failure notifications. The static printThrowableInfo is also used by the pay and user adapters
 * to log stack traces.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.event.SDKEventReceiver;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends init and exit to TeltarioGameSDK. Their results come back through TeltaRioSDKEventReceiver,
 * which calls the success and failure methods below.
 */
public class SdkAdapter implements ISdkAdapter {
	private static String tag = ActivityAdapter.tag;
	/**
	 * Never changed in this class, so isShowExitDialog always returns true.
	 */
	private boolean channelHasExitDialog = true;
	/**
	 * Replaced on every init call; the new receiver holds that call's activity.
	 */
	public SDKEventReceiver mEventReceiver = null;


	@Override
	public void init(Activity activity) throws IllegalArgumentException {
		Log.d(tag, "init");
		try {
			mEventReceiver = new TeltaRioSDKEventReceiver(activity);
			// Registration comes before init because init's result is delivered as an event to
			// this receiver.
			TeltarioGameSDK.registerSDKEventReceiver(mEventReceiver); //注册应用内部的事件订阅者
			TeltarioGameSDK.init(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.INIT);
			initFailed(e);
		}
	}

	@Override
	public void exit(Activity activity) throws IllegalArgumentException {
		Log.d(tag, "exit");
		try {
			TeltarioGameSDK.exit(activity);
		} catch (Exception e) {
			ExCollector.reportError(e, ExNode.EXIT);
			exitFailed(e);
		}
	}

	@Override
	public void checkUpdate(Activity activity) {
		//没有实现
	}

	@Override
	public boolean isShowExitDialog() {
		return this.channelHasExitDialog;
	}

	@Override
	public String getSdkSubVersion() {
		// Fixed version strings reported to QuickSDK.
		return "18";
	}

	@Override
	public String getChannelSdkVersion() {
		return "4.5.3";
	}

	public void initSuccessed() {
		Log.d(tag, "init successed");
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			QuickSDK.getInstance().getInitNotifier().onSuccess();
		}
	}

	public void initFailed(Throwable e) {
		Log.e(tag, "init failed");
		printThrowableInfo(e);
		if (QuickSDK.getInstance().getInitNotifier() != null) {
			// The exception message is the failure message, and the second argument is left empty.
			QuickSDK.getInstance().getInitNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void initFailed(String msg) {
		Log.e(tag, "init failed:" + msg);

		if (QuickSDK.getInstance().getInitNotifier() != null) {
			// A null message is sent as an empty string.
			QuickSDK.getInstance().getInitNotifier().onFailed(msg == null ? "" : msg, "");
		}
	}

	public void exitSuccessed() {
		Log.d(tag, "exit successed");
		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onSuccess();
		}
	}

	public void exitFailed(Throwable e) {
		Log.e(tag, "exit failed");
		printThrowableInfo(e);

		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(e.getMessage(), "");
		}
	}

	public void exitFailed(String msg) {
		Log.e(tag, "exit failed :" + msg);

		if (QuickSDK.getInstance().getExitNotifier() != null) {
			QuickSDK.getInstance().getExitNotifier().onFailed(msg == null ? ""
					: msg, "");
		}
	}

	/**
	 * Writes the full stack trace into a string so that Log.e can print it between begin and end
	 * markers.
	 */
	public static void printThrowableInfo(Throwable e) {
		Log.e(tag, "====printThrowableInfo begin====");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Log.e(tag, sw.toString());
		Log.e(tag, "====printThrowableInfo end====");
	}

	/**
	 * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class AdapterHolder {
		private static SdkAdapter adapter = new SdkAdapter();
	}

	public static SdkAdapter getInstance() {
		return AdapterHolder.adapter;
	}
}
