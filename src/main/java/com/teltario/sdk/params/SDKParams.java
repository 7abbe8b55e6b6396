/*
 * Holds request parameters as strings in a map keyed by each SDKParamsKey's text.
 */
package com.teltario.sdk.params;

import java.util.HashMap;

public class SDKParams {
    private final HashMap<String, String> params = new HashMap<>();

    public void addParam(SDKParamsKey key, Object value) {
        // Concatenating with "" stores a null value as the text "null" rather than removing the
        // key.
        params.put(key.toString(), value + "");
    }

    public void removeParam(SDKParamsKey key) {
        params.remove(key.toString());
    }

    public String getString(SDKParamsKey key) {
        return params.get(key.toString());
    }

    public boolean getBoolean(SDKParamsKey key) {
        // True only for the text "true" in any case; a missing key gives false.
        return Boolean.valueOf(params.get(key.toString()));
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
