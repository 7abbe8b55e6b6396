/*
 * Returns the result of requestGenerateGid: either a non-empty gid or a failure.
 */
package com.gh.gid.network;

public interface GidGenerateCallback {
    void onSuccess(String gid);

    void onFailure();
}
