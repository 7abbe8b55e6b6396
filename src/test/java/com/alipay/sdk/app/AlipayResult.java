package com.alipay.sdk.app;

/** Test code only: sets the Alipay stand-in's result code (default 6001, not paid). */
public final class AlipayResult {

    private AlipayResult() {
    }

    public static void set(String resultStatus) {
        PayTask.sResultStatus = resultStatus;
    }

    public static void notPaid() {
        PayTask.sResultStatus = "6001";
    }
}
