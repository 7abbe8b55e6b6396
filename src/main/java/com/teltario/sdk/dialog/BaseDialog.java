/*
 * Base class for the SDK's dialogs. The one-argument constructor looks up the transparent style by
 * name through ResUtils at runtime, while a subclass that needs another theme passes its resource
 * id directly.
 */
package com.teltario.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.teltario.sdk.common.utils.ResUtils;

/**
 * SDK中dialog的基类，默认使用无标题的透明样式
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        this(context, ResUtils.getStyle(context, "teltario_main_dialog_transparent"));
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
