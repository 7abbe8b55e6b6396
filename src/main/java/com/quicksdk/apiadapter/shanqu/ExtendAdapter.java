/*
 * Handles the host's extra-function calls, and only function type 105 does anything, reporting the
 * user's verification status. That status comes from adultChannel and ageChannel, which are set
 * through the setters. All three call entry points send 105 to getVerifiedInfo. It builds a JSON
 * result, passes it to the callback when one is given, writes flags onto the user info and sends
 * that info to Extend.callPlugin with code 10086.
 */
package com.quicksdk.apiadapter.shanqu;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
    private static final boolean REAL_NAME_REGISTER = true;
    /**
     * This is copied once when the instance is created, so it holds the channel tag only if
     * ActivityAdapter.onApplicationInit ran before the first getInstance call; otherwise it stays
     * empty.
     */
    private String tag = ActivityAdapter.tag;

    public ExtendAdapter() {

    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static ExtendAdapter adapter = new ExtendAdapter();
    }

    /**
     * Until the setters run, the user reads as not verified and aged 0.
     */
    private boolean adultChannel = false;
    private int ageChannel = 0;

    public void setAdultChannel(boolean adultStatus) {
        this.adultChannel = adultStatus;
        Log.d(tag, "adultChannel=======" + adultStatus);
    }

    public void setAgeChannel(int age) {
        this.ageChannel = age;
        Log.d(tag, "ageChannel=======" + age);
    }



    /**
     * 游戏调用quick额外函数通用接口，funcType为105时查询实名认证信息
     *
     * @param activity
     * @param funcType
     */


    @Override
    public String callFunction(Activity activity, int funcType) {
        Log.d(tag, "callFunction&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        if (funcType == 105) {
            // With no callback, the result is only logged and written to the user info and plugin,
            // and callFunction returns an empty string for every funcType.
            getVerifiedInfo(activity, null);
        }
        return "";
    }

    private void getVerifiedInfo(Activity activity, BaseCallBack callBackInfo) {
        JSONObject resultJson = new JSONObject();
        boolean realName = adultChannel;
        int age = ageChannel;
        try {
            // A JSONException from any put here is ignored, keeping the keys added before it, and
            // the result string is built either way.
            resultJson.put("uid", UserAdapter.getInstance().getUserInfo(activity).getUID());
            resultJson.put("age", age);
            resultJson.put("realName", realName);
            resultJson.put("resumeGame", true);
            resultJson.put("other", "");
        } catch (JSONException e) {

        }
        String result = resultJson.toString();
        Log.d(tag, result);
        if (callBackInfo != null){
            callBackInfo.onSuccess(resultJson);
        }

        // The values become string flags: realName gives 1 or 0, and any age of 18 or more gives
        // 18, otherwise 0. For example, 25 gives 18 and 17 gives 0.
        UserAdapter.getInstance().getUserInfo(activity).setRealName(realName ? "1" : "0");
        UserAdapter.getInstance().getUserInfo(activity).setAge(age>=18 ? "18" : "0");
        // The user info is updated first, so the plugin receives the new flags.
        Extend.getInstance().callPlugin(activity, 10086, UserAdapter.getInstance().getUserInfo(activity));

    }

    @Override
    public boolean isFunctionSupported(int funcType) {
        // This must agree with the dispatch in the call methods, where 105 is the only type
        // handled.
        boolean result = false;
        if (funcType == 105) {
            result = true;
        }

        return result;
    }

    /**
     * 游戏调用quick额外函数通用接口
     *
     * @param activity
     * @param funcType
     * @param params
     */

    @Override
    public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
        Log.d(tag, "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        // params is not read, so 105 works exactly as in callFunction.
        if (funcType == 105) {
            getVerifiedInfo(activity, null);
        }
    }

    /**
     * 带回调的调用
     *
     * @param activity
     * @param funcType
     * @param callBackInfo
     * @param params
     */
    @Override
    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBackInfo, Object... params) {
        Log.d(tag, "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType===" + funcType);
        if (funcType == 105) {
            // This is the only entry point that passes a callback, and onSuccess receives the
            // JSONObject itself, not its string form.
            getVerifiedInfo(activity, callBackInfo);
        }
    }

}
