/*
 * INITIAL and REFRESH reset the page and list; LOAD_MORE continues from the next page.
 */
package com.teltario.sdk.common.paging;

/**
 * loadType
 */
public enum LoadType {
    INITIAL,
    LOAD_MORE,
    REFRESH
}
