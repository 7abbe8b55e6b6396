/*
 * Load states; LOADING, DONE and EMPTY stop the presenters from issuing another request.
 */
package com.teltario.sdk.common.paging;

/**
 * Loading Status
 */
public enum LoadStatus {
    ERROR,
    SUCCESS,
    LOADING,
    DONE,
    EMPTY
}
