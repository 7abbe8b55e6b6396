/*
 * Lists the SDK's lifecycle events (init, login, logout, exit, order and payment outcomes). Each
 * carries a fixed integer code that the event manager passes on when it dispatches.
 */
package com.teltario.sdk.event;

public enum SDKEventKey {
    ON_INIT_SUCCESS(0),
    ON_INIT_FAILURE(1),

    ON_LOGIN_SUCCESS(2),
    ON_LOGIN_FAILURE(3),

    ON_LOGOUT_SUCCESS(4),
    ON_LOGOUT_FAILURE(5),

    ON_EXIT_SUCCESS(6),
    ON_EXIT_CANCELED(7),

    ON_CREATE_ORDER_SUCCESS(8),
    ON_PAY_USER_EXIT(9),
    ON_PAY_SUCCESS(10),

    ON_LOGIN_CANCEL(11);

    private final int value;

    SDKEventKey(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
