/*
 * Builds each dialog as a plain Dialog themed by getDialogStyle, whose default looks up a named
 * style resource; subclasses override it to change the look.
 */
package com.teltario.sdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.teltario.sdk.common.utils.ResUtils;

public class BaseDialogFragment extends DialogFragment {

    /**
     * 创建dialog时使用的样式，默认无标题的透明样式
     */
    protected int getDialogStyle() {
        return ResUtils.getStyle(getActivity(), "teltario_main_dialog_transparent");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getDialogStyle());
    }
}
