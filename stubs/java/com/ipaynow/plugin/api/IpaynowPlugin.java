// Stand-in for the Ipaynow payment plug-in (billing): every payment ends "not paid".
package com.ipaynow.plugin.api;

import android.app.Activity;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    /** 替身的 respCode，默认 "02"（未支付）；只有测试代码（同包）可以改。 */
    static String sRespCode = "02";
    private ReceivePayResult mReceiver;

    private IpaynowPlugin() {
    }

    public static IpaynowPlugin getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    }

    public void init(Activity activity) {
    }

    /**
     * 替身不显示加载框。
     */
    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        mReceiver = receiver;
        return this;
    }

    /**
     * 不发起支付，直接回调 respCode，默认 "02"（未支付）。
     */
    public void pay(String payInfo) {
        // The receiver hears back before pay returns and no payment screen opens, while the real
        // plug-in answers only after its payment screen closes.
        if (mReceiver != null) {
            ResponseParams params = new ResponseParams();
            params.respCode = sRespCode;
            params.respMsg = "02".equals(sRespCode) ? "未支付" : "替身结果 " + sRespCode;
            mReceiver.onIpaynowTransResult(params);
        }
    }
}
