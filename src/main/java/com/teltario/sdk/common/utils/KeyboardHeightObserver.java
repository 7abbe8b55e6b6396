/*
 * Callback for keyboard height changes, reported together with the current orientation.
 */
package com.teltario.sdk.common.utils;

public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int keyboardHeight, int orientation);

}
