// Stand-in for the Alipay payment plug-in (billing): every payment ends "not paid".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 替身的结果码，默认 6001（未支付）；只有测试代码（同包）可以改。 */
    static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * 支付宝不可用，结果默认 6001（用户中途取消），即未支付。
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
