/*
 * Callback with a single goBack action for whoever handles a back request.
 */
package com.teltario.sdk.base;

public interface OnGoBackListener {
    void goBack();
}
