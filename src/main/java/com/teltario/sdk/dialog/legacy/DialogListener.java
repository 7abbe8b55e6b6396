/*
 * Click callbacks for HideDialog's cancel and confirm controls.
 */
package com.teltario.sdk.dialog.legacy;

public interface DialogListener {

    void onCancel();

    void onConfirm();
}
