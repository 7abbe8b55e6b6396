/*
 * Gets the OAID asynchronously through OaidFetcher and hands the result to an AppIdsUpdater. A
 * non-empty result is saved to the GidProviderHelper share. Otherwise the value last saved there
 * is used, and a null from the share reaches the updater as "".
 */
package com.gh.gid;

import android.content.Context;
import android.text.TextUtils;

import com.gh.gid.provider.GidProviderHelper;
import com.reyun.tracking.oaid.OaidCallback;
import com.reyun.tracking.oaid.OaidFetcher;

/**
 * 读取设备 OAID，获取不到时回调 ""
 */
public class OaidHelper {
    private final AppIdsUpdater mUpdater;
    private final Context mContext;

    public OaidHelper(AppIdsUpdater updater, Context context) {
        mUpdater = updater;
        mContext = context.getApplicationContext();
    }

    public void getDeviceIds() {
        new OaidFetcher(new OaidCallback() {
            @Override
            public void onResult(String oaid, boolean found) {
                // Only a found, non-empty OAID replaces the shared copy; an empty result never
                // overwrites a good stored one.
                if (found && !TextUtils.isEmpty(oaid)) {
                    // 保存到共享中，之后命中 OaidFetcher 的缓存时从共享中读取
                    GidProviderHelper.getInstance().saveOaidToShare(mContext, oaid);
                } else {
                    oaid = GidProviderHelper.getInstance().loadShareOaid(mContext);
                }
                LogUtils.log("oaid found=>" + found + ", oaid=>" + oaid);
                if (mUpdater != null) {
                    mUpdater.onOaid(oaid == null ? "" : oaid);
                }
            }
        }, mContext).loadOaid();
    }

    public interface AppIdsUpdater {
        void onOaid(String oaid);
    }
}
