/*
 * Turns a failed request into an ErrorEntity and decides how the user hears about it. For an HTTP
 * error the response body is read and parsed as JSON with Gson, and the HTTP code is added; any
 * other throwable adds its message. handleError then shows a toast, stays silent for codes listed
 * for dialogs, or returns false to leave the case to the caller, which handleErrorAuto then covers
 * with a generic toast.
 */
package com.teltario.sdk.common.helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.ErrorEntity;

import io.sentry.Sentry;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ErrorHelper {

    public static final int CODE_VOUCHER_OVER = 4000478;
    public static final int CODE_VOUCHER_SUPPER_LIMIT = 4000541; //超出数量上限

    //需要错误弹窗显示的code,可以加入此数组中,其余自动toast提示
    private static final int[] mOfflineDialogCodes = new int[]{
            4000488,
            4010004,
            4000072,
            4000262,
            4000336,
            4000009,
            4000056,
            4000434,
            4000443,
            4000445,
            4010001,
            4000447,
            4000081,
            4000446,
            4000448,
            4000449,
            4000554
    };

    /**
     * Never passes null on, since getErrorEntity(Throwable) always builds an entity.
     */
    public static ErrorEntity handleErrorAuto(Context context, @Nullable Throwable e) {
        ErrorEntity errorEntity = getErrorEntity(e);
        handleErrorAuto(context, errorEntity);
        return errorEntity;
    }

    public static void handleErrorAuto(Context context, @Nullable ErrorEntity errorEntity) {
        if (errorEntity == null) {
            RuntimeUtils.getInstance().toast(context, "网络异常:ErrorEntity");
            return;
        }
        // Falls back to a generic toast only when handleError declined. A positive business code
        // is shown with its message; otherwise the HTTP code and raw body are shown.
        if (handleError(context, errorEntity)) return;
        if (errorEntity.getCode() > 0) {
            RuntimeUtils.getInstance().toast(context, "网络异常, code:" + errorEntity.getCode() + ", msg:" + errorEntity.getMessage());
        } else {
            RuntimeUtils.getInstance().toast(context, "网络异常, HttpCode:" + errorEntity.getHttpCode() + ", ErrorBody:" + errorEntity.getErrorBody());
        }
    }

    public static boolean handleError(Context context, @Nullable Throwable e) {
        return handleError(context, getErrorEntity(e));
    }

    /**
     * The checks run in a fixed order: a null entity, then an exception message, then dialog
     * codes, then the desc toast. So a network exception is toasted even if a code was also
     * parsed, and a dialog code never reaches the toast or checkErrorCode. A true result means the
     * error was dealt with; false means nothing was shown.
     */
    public static boolean handleError(Context context, @Nullable ErrorEntity errorEntity) {

        if (errorEntity == null) {
            RuntimeUtils.getInstance().toast(context, "网络异常-ErrorEntity");
            return true;
        }
        if (!TextUtils.isEmpty(errorEntity.getExceptionMsg())) {
            RuntimeUtils.getInstance().toast(context, "网络异常ExMsg-" + errorEntity.getExceptionMsg());
            return true;
        }
        int code = errorEntity.getCode();
        // Codes found in the dialog list are reported as handled but get no toast here.
        if (filterDialogError(code)) {
            return true;
        }
        checkErrorCode(context, code);
        String desc = errorEntity.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            RuntimeUtils.getInstance().toast(context, desc + "（" + code + "）");
            return true;
        }
        return false;
    }

    private static void checkErrorCode(Context context, int code) {
        //该错误码时重新初始化时间
        if (code == 4000074) {
            TimeUtils.init(context);
        }
    }

    private static boolean filterDialogError(int code) {
        boolean offlineDialogError = false;
        for (int dialogCode : mOfflineDialogCodes) {
            if (dialogCode == code) {
                offlineDialogError = true;
                break;
            }
        }
        return offlineDialogError;
    }

    private static String getErrorString(@Nullable Throwable throwable) {
        String errorString = null;
        try {
            if (throwable instanceof HttpException) {
                // Reading string() uses up the response body, so it is read only here. A non-HTTP
                // throwable, or one with no error body, gives an empty string.
                ResponseBody errorBody = ((HttpException) throwable).response().errorBody();
                if (errorBody != null) {
                    errorString = errorBody.string();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (errorString == null) errorString = "";
        return errorString;
    }

    public static ErrorEntity getErrorEntity(@Nullable Throwable e) {
        ErrorEntity errorEntity;
        String errorStr = ErrorHelper.getErrorString(e);
        try {
            errorEntity = getErrorEntity(errorStr);
            if (e != null) {
                if (e instanceof HttpException) {
                    errorEntity.setHttpCode(((HttpException) e).code());
                } else {
                    // getMessage() may be null. The exception-message check in handleError then
                    // fails, and the entity falls through to the code checks.
                    errorEntity.setExceptionMsg(e.getMessage());
                }
            }
        } catch (Exception e1) {
            Sentry.capture(e1);
            e1.printStackTrace();
            // If anything above throws, the error goes to Sentry and a blank entity is returned,
            // with no error body or codes set.
            errorEntity = new ErrorEntity();
        }
        return errorEntity;
    }

    public static ErrorEntity getErrorEntity(String errorStr) {
        ErrorEntity errorEntity = null;
        try {
            errorEntity = new Gson().fromJson(errorStr, ErrorEntity.class);
        } catch (Exception e) {
            //解析失败时使用空实体
        }
        // Unparseable or empty input still gives a usable entity, and the raw text is always kept
        // as its error body.
        if (errorEntity == null) errorEntity = new ErrorEntity();
        errorEntity.setErrorBody(errorStr);
        return errorEntity;
    }
}
