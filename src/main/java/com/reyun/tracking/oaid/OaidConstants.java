package com.reyun.tracking.oaid;

/**
 * Vendor OAID services, indexed as OaidTask passes them to OaidFetcher.
 */
final class OaidConstants {
    /** package, action, service package, service class, interface descriptor */
    static final String[] ASUS = {"com.asus.msa.SupplementaryDID", "com.asus.msa.action.ACCESS_DID",
            "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService",
            "com.asus.msa.SupplementaryDID.IDidAidlInterface"};
    /** package, action, interface descriptor */
    static final String[] HUAWEI = {"com.huawei.hwid", "com.uodis.opendevice.OPENIDS_SERVICE",
            "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"};
    /** package, content uri, selection argument */
    static final String[] MEIZU = {"com.meizu.flyme.openidsdk", "content://com.meizu.flyme.openidsdk/", "oaid"};
    /** content uri, call method, result key */
    static final String[] NUBIA = {"content://cn.nubia.identity/identity", "getOAID", "id"};
    /** package, service class, interface descriptor */
    static final String[] SAMSUNG = {"com.samsung.android.deviceidservice",
            "com.samsung.android.deviceidservice.DeviceIdService",
            "com.samsung.android.deviceidservice.IDeviceIdService"};
    /** content uri */
    static final String[] VIVO = {"content://com.vivo.vms.IdProvider/IdentifierId/OAID"};
    /** package, action, service class, interface descriptor, id type */
    static final String[] OPPO = {"com.heytap.openid", "action.com.heytap.openid.OPEN_ID_SERVICE",
            "com.heytap.openid.IdentifyService", "com.heytap.openid.IOpenID", "OUID"};
    /** class, method */
    static final String[] XIAOMI = {"com.android.id.impl.IdProviderImpl", "getOAID"};
    /** package, signature, package, signature; an empty signature accepts any signed install */
    static final String[] SIGNATURE_CHECK = {"com.mdid.msa", "", "com.android.creator", ""};
    /** package, action, service package, interface descriptor */
    static final String[] GOOGLE = {"com.android.vending", "com.google.android.gms.ads.identifier.service.START",
            "com.google.android.gms", "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"};
    /** package, service class, action, extra key, interface descriptor */
    static final String[] ZTE = {"com.mdid.msa", "com.mdid.msa.service.MsaIdService",
            "com.bun.msa.action.bindto.service", "com.bun.msa.param.pkgname", "com.bun.lib.MsaIdInterface"};
    /** package, service class, interface descriptor */
    static final String[] LENOVO = {"com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService",
            "com.zui.deviceidservice.IDeviceidInterface"};

    private OaidConstants() {
    }
}
