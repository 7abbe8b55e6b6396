package com.reyun.tracking.oaid;

public interface OaidCallback {
    /**
     * @param oaid  the OAID, or "unknown" / "null" when none was read
     * @param found true only when a lookup produced a value
     */
    void onResult(String oaid, boolean found);
}
