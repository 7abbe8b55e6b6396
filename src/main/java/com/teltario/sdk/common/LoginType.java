/*
 * Ways a user can sign in.
 */
package com.teltario.sdk.common;

public enum LoginType {

    PHONE,

    USERNAME,

    TOKEN
}
