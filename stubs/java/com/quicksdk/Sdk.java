// Stand-in for the QuickSDK framework (the host): its game-facing part. It loads the channel's
// AdapterFactory, hands the application to the channel once, and makes the channel-order JSON that
// QuickSDK's server would make for a pay call.
package com.quicksdk;

import android.app.Application;

import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.utility.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class Sdk {
    private IAdapterFactory mFactory;

    private Sdk() {
    }

    public static Sdk getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final Sdk INSTANCE = new Sdk();
    }

    /**
     * 加载渠道的 AdapterFactory；第一次加载时把 Application 交给渠道的 onApplicationInit。
     */
    public synchronized IAdapterFactory getAdapterFactory(Application application) {
        if (mFactory == null) {
            String channel = AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
            try {
                mFactory = (IAdapterFactory) Class.forName("com.quicksdk.apiadapter." + channel + ".AdapterFactory").newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("channel adapter not found: " + channel, e);
            }
            mFactory.adtActivity().onApplicationInit(application);
        }
        return mFactory;
    }

    /**
     * 渠道订单：QuickSDK 服务端为一次支付生成的参数，签名为各字段的 SHA-256。
     */
    public String makeChannelOrder(OrderInfo orderInfo, String userId, double amount) {
        try {
            JSONObject order = new JSONObject();
            order.put("cp_order", orderInfo.getCpOrderID());
            order.put("cp_amount", amount);
            order.put("user_id", userId);
            order.put("callback_info", orderInfo.getExtrasParams());
            order.put("cp_callback", "https://www.gamesdk.example/pay/callback");
            String text = orderInfo.getCpOrderID() + "&" + amount + "&" + userId + "&" + orderInfo.getExtrasParams();
            StringBuilder signature = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                signature.append(String.format("%02x", b));
            }
            order.put("signature", signature.toString());
            return order.toString();
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
