package com.ipaynow.plugin.api;

/** Test code only: sets the Ipaynow stand-in's respCode (default "02", not paid). */
public final class IpaynowResult {

    private IpaynowResult() {
    }

    public static void set(String respCode) {
        IpaynowPlugin.sRespCode = respCode;
    }

    public static void notPaid() {
        IpaynowPlugin.sRespCode = "02";
    }
}
