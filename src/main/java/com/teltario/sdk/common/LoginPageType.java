/*
 * Login screens the SDK can show.
 */
package com.teltario.sdk.common;

public enum LoginPageType {

    PHONE,

    PASSWORD,

    REGISTER,

    AUTO,

    AUTH
}
