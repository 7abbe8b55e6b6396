/*
 * Confirmation-style dialog with a cancel icon and a confirm text, each forwarding its click to an
 * optional DialogListener. Neither click dismisses the dialog here, so the listener decides what
 * follows.
 */
package com.teltario.sdk.dialog.legacy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.dialog.BaseDialog;

public class HideDialog extends BaseDialog {

    public static HideDialog newInstance(Context context) {
        return new HideDialog(context);
    }

    /**
     * May be null or set after construction; the clicks read it at click time, so a later
     * setDialogListener still takes effect.
     */
    private DialogListener mDialogListener;

    public HideDialog(@NonNull Context context) {
        super(context);

        setContentView(ResUtils.getLayout(context, "beier_dialog_hide"));

        // Views are looked up by resource name through ResUtils, so the layout must contain these
        // ids.
        findViewById(ResUtils.getId(context, "beier_dialog_hide_iv_cancel")).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialogListener != null) {
                            mDialogListener.onCancel();
                        }
                    }
                });

        findViewById(ResUtils.getId(context, "beier_dialog_hide_tv_confirm")).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialogListener != null) {
                            mDialogListener.onConfirm();
                        }
                    }
                });

    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }
}
