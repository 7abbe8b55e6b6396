/*
 * Runs one identifier lookup chosen from the uppercased device manufacturer, then normalises,
 * caches and reports the result. Each branch calls at most one OaidFetcher method with a row of
 * OaidConstants. Afterwards a missing result becomes "unknown" and is saved to OaidCache under the
 * key loadOaid reads. OaidCallback then receives the value with a flag that is false when the
 * lookup left no value.
 */
package com.reyun.tracking.oaid;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

class OaidTask implements Runnable {
    final OaidFetcher fetcher;


    OaidTask(OaidFetcher fetcher) {
        this.fetcher = fetcher;
    }


    @Override
    public void run() {
        String mfr = Build.MANUFACTURER.toUpperCase();
        Log.e("tete", mfr);
        if ("ASUS".equals(mfr)) {
            this.fetcher.oaidFromComponent(OaidConstants.ASUS[0], OaidConstants.ASUS[1], OaidConstants.ASUS[2], OaidConstants.ASUS[3], OaidConstants.ASUS[4], 3);
        } else if ("HUAWEI".equals(mfr)) {
            this.fetcher.oaidFromPackageAction(OaidConstants.HUAWEI[0], OaidConstants.HUAWEI[1], OaidConstants.HUAWEI[0], OaidConstants.HUAWEI[2], 1);
        } else if (!"LENOVO".equals(mfr) && !"MOTOLORA".equals(mfr)) {
            if ("MEIZU".equals(mfr)) {
                this.fetcher.oaidFromResolver(OaidConstants.MEIZU[0], OaidConstants.MEIZU[1], OaidConstants.MEIZU[2]);
            } else if ("NUBIA".equals(mfr)) {
                this.fetcher.oaidFromCall(OaidConstants.NUBIA[0], OaidConstants.NUBIA[1], OaidConstants.NUBIA[2]);
            } else if (!"OPPO".equals(mfr) && !"ONEPLUS".equals(mfr) && !"REALME".equals(mfr)) {
                if ("SAMSUNG".equals(mfr)) {
                    this.fetcher.oaidFromClass(OaidConstants.SAMSUNG[0], OaidConstants.SAMSUNG[1], OaidConstants.SAMSUNG[2], 1);
                } else if ("VIVO".equals(mfr)) {
                    this.fetcher.oaidFromResolver("", OaidConstants.VIVO[0], "");
                } else if (!"XIAOMI".equals(mfr) && !"BLACKSHARK".equals(mfr)) {
                    // The signature check runs only for manufacturers not matched above. When it
                    // returns true, the device takes the same class-and-action route as the two
                    // names excluded here. When it returns false, only one further name gets a
                    // lookup and all others get none.
                    if (!"ZTE".equals(mfr) && !"FERRMEOS".equals(mfr) && !this.fetcher.isOaidStale(OaidConstants.SIGNATURE_CHECK[0], OaidConstants.SIGNATURE_CHECK[1], OaidConstants.SIGNATURE_CHECK[2], OaidConstants.SIGNATURE_CHECK[3])) {
                        if ("GOOGLE".equals(mfr)) {
                            this.fetcher.oaidFromPackageAction(OaidConstants.GOOGLE[0], OaidConstants.GOOGLE[1], OaidConstants.GOOGLE[2], OaidConstants.GOOGLE[3], 1);
                        }
                    } else {
                        this.fetcher.oaidFromClassAction(OaidConstants.ZTE[0], OaidConstants.ZTE[1], OaidConstants.ZTE[2], OaidConstants.ZTE[3], this.fetcher.context.getPackageName(), OaidConstants.ZTE[4], 3);
                    }
                } else {
                    this.fetcher.oaidFromInvoke(OaidConstants.XIAOMI[0], OaidConstants.XIAOMI[1], this.fetcher.context);
                }
            } else {
                // The app signature from OaidUtils becomes the caller-package argument of the
                // component-extra lookup.
                String thirdPkgAppId = OaidUtils.getAppSignature(this.fetcher.context);
                this.fetcher.oaidFromComponentExtra(OaidConstants.OPPO[0], OaidConstants.OPPO[1], OaidConstants.OPPO[0], OaidConstants.OPPO[2], thirdPkgAppId, OaidConstants.OPPO[3], OaidConstants.OPPO[4], 1);
            }
        } else {
            this.fetcher.oaidFromClass(OaidConstants.LENOVO[0], OaidConstants.LENOVO[1], OaidConstants.LENOVO[2], 1);
        }

        // nx stays true unless the fetcher still holds the "null" sentinel or a real null.
        boolean nx = true;
        if (TextUtils.equals(this.fetcher.oaid, "null") || this.fetcher.oaid == null) {
            this.fetcher.oaid = "unknown";
            nx = false;
        }
        // "unknown" is saved as well, so later loadOaid calls find a non-empty cache and skip the
        // lookup entirely.
        OaidCache.save(this.fetcher.context, this.fetcher.context.getPackageName() + "oaid", "devid", this.fetcher.oaid);
        this.fetcher.callback.onResult(this.fetcher.oaid, nx);
    }
}
