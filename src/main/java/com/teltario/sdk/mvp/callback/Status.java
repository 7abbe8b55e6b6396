/*
 * Three states for a callback result: success, error, or still loading.
 */
package com.teltario.sdk.mvp.callback;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
