/*
 * Wipes every stored gid by writing an empty string to the preferences, the provider and the
 * files, removing the stored device id, then deleting any existing gid file.
 */
package com.gh.gid;

import android.content.Context;

import java.io.File;

class GidClearRunnable implements Runnable {
    final GidManager manager;
    final Context context;

    GidClearRunnable(GidManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.saveGidToSP(context, "");
        manager.saveGidToShare(context, "");
        manager.saveGidToLocalStorageInIoThread(context, "");
        DeviceInfo.removeSpDeviceId(context);

        for (String path : GidManager.GID_FILE_ARRAY) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
