/*
 * Callback a login-queue dialog invokes to hand control to the next dialog.
 */
package com.teltario.sdk.dialog.loginqueue;

public interface OnLoginQueueListener {
    void onNext();
}
