/*
 * Holds objects in one process-wide in-memory map keyed by string, so one side can put data and
 * another fetch it by the same key without passing it in a Bundle. An entry stays until removeData
 * is called.
 */
package com.teltario.sdk.common.helper;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BundleLargeDataHelper {

    /**
     * Plain HashMap with no synchronization; putting an existing key replaces the earlier object.
     */
    private final Map<String, Object> mBundleDataTempMap = new HashMap<>();

    public static BundleLargeDataHelper getInstance() {
        return BundleLargeDataHolder.INSTANCE;
    }

    public void putData(String key, Object data) {
        mBundleDataTempMap.put(key, data);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getData(String key) {
        Object data = mBundleDataTempMap.get(key);
        if (data != null) {
            // The cast is unchecked, so a wrong T fails at the caller's assignment, not here.
            return (T) data;
        }
        return null;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getListData(String key) {
        Object data = mBundleDataTempMap.get(key);
        if (data != null) {
            try {
                // Only the ArrayList part is checked at runtime: another class is caught and gives
                // null, while element types go unchecked.
                return (ArrayList<T>) data;
            } catch (ClassCastException ignored) {
            }
        }
        return null;
    }

    public void removeData(String key) {
        mBundleDataTempMap.remove(key);
    }

    private static class BundleLargeDataHolder {
        private static final BundleLargeDataHelper INSTANCE = new BundleLargeDataHelper();
    }

}
