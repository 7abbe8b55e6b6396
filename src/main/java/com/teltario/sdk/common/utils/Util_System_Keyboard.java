/*
 * Shows and hides the soft keyboard through the system InputMethodManager, given an EditText, a
 * window token or an activity's focused view. Every call passes flag 0. The methods return early
 * when the view or token they act on is null.
 */
package com.teltario.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Util_System_Keyboard {

	/**
	 * 弹出软键盘
	 *
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void showSoftKeyboard(Context mContext, EditText mEditText) {
		if (mContext == null || mEditText == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Showing takes the view itself, while the hide methods work through a window token.
		im.showSoftInput(mEditText, 0);
	}

	public static void showSoftKeyboard(Activity activity){
		View v = activity.getCurrentFocus();
		if (v == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * 隐藏软键盘
	 *
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void hideSoftKeyboard(Context mContext, EditText mEditText) {
		if (mContext == null || mEditText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
	
	public static void hideSoftKeyboardByIBinder(Context mContext, IBinder token) {
		if (mContext == null || token == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	public static void hideSoftKeyboard(Activity activity){
		if (activity == null){
			return;
		}
		// Acts on whichever view currently has focus; with no focused view, or one not yet
		// attached to a window and so holding a null token, nothing is hidden.
		View v = activity.getCurrentFocus();
		if (v == null){
			return;
		}
		IBinder token = v.getWindowToken();
		if (token == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}
}
