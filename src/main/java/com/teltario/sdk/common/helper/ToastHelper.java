/*
 * Shows one short toast at a time. Each call runs on the UI thread, cancels the toast kept from
 * the previous call and replaces it, so rapid messages do not queue up. mToast is only read and
 * written inside that UI-thread runnable.
 */
package com.teltario.sdk.common.helper;

import android.content.Context;
import android.widget.Toast;

import com.teltario.sdk.common.utils.RuntimeUtils;

public class ToastHelper {

    private static class ToastHolder {
        private static final ToastHelper INSTANCE = new ToastHelper();
    }

    public static ToastHelper getInstance() {
        return ToastHelper.ToastHolder.INSTANCE;
    }


    private Toast mToast;

    public void showSingleToast(final Context context, final String msg) {
        RuntimeUtils.getInstance().runInUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });

    }
}
