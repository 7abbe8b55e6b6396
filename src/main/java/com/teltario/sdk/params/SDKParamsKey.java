/*
 * Names the keys that SDKParams stores. toString returns the lower-case wire name, and SDKParams
 * uses that name as its map key; for example, CP_ORDER gives "cp_order".
 */
package com.teltario.sdk.params;

public enum SDKParamsKey {
    FRONT("front"),
    CP_ORDER("cp_order"),
    CP_AMOUNT("cp_amount"),
    SERVER_ID("server_id"),
    SERVER_NAME("server_name"),

    ROLE_ID("role_id"),
    ROLE_NAME("role_name"),
    ROLE_LEVEL("role_level"),
    ROLE_TYPE("role_type"),

    PRODUCT_INFO("product_info"),
    PRODUCT_ID("product_id"),
    PRODUCT_NAME("product_name"),
    PRODUCT_AMOUNT("product_amount"),

    CALLBACK_INFO("callback_info"),
    CP_CALLBACK("cp_callback"),

    SIGNATURE("signature");

    private final String value;

    SDKParamsKey(String value) {
        this.value = value;
    }

    /**
     * Because of this override, name() gives "CP_ORDER" while toString() gives "cp_order", so code
     * that switches between the two sees different text.
     */
    @Override
    public String toString() {
        return value;
    }
}
