/*
 * WebView that exposes itself to page script under one bridge name and routes each call, by
 * reflection, to a same-named @JavascriptInterface method of one registered object. call parses
 * the JSON argument, picks the method, invokes it and returns a JSON result at once; a
 * JsCompletionHandler can later push results to a named page callback on the UI thread.
 */
package com.teltario.sdk.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * JS桥WebView：页面脚本通过 _dsbridge.call(方法名, {"data":参数,"_dscbstub":回调名}) 调用
 * addJavascriptObject注册的对象中带@JavascriptInterface的方法
 */
public class DWebView extends WebView {
    private static final String BRIDGE_NAME = "_dsbridge";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Single target object; each addJavascriptObject call replaces the previous one.
     */
    private Object mJavascriptObject;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * @param namespace 命名空间，调用方都传null，未使用
     */
    public void addJavascriptObject(Object object, String namespace) {
        mJavascriptObject = object;
    }

    /**
     * 页面脚本的调用入口
     *
     * @return {"code":0,"data":返回值}，找不到方法时code为-1
     */
    @JavascriptInterface
    public String call(String methodName, String argStr) {
        JSONObject ret = new JSONObject();
        try {
            // Preset to -1 so that bad JSON, a missing method or a failed invocation all still
            // return code -1.
            ret.put("code", -1);
            JSONObject args = new JSONObject(argStr);
            // opt returns JSONObject.NULL for an explicit JSON null, so that value is mapped to
            // Java null; a missing key already gives null.
            Object arg = args.opt("data");
            if (arg == JSONObject.NULL) {
                arg = null;
            }
            // A missing _dscbstub gives a null id, and the handler's callbacks then do nothing.
            CompletionHandler<Object> handler = new JsCompletionHandler(args.optString("_dscbstub", null));
            Method method = findMethod(methodName);
            if (method != null) {
                method.setAccessible(true);
                Class<?>[] types = method.getParameterTypes();
                Object result;
                // Dispatch follows the shapes findMethod accepts: no parameters, one Object or
                // CompletionHandler, or an Object followed by a CompletionHandler.
                if (types.length == 0) {
                    result = method.invoke(mJavascriptObject);
                } else if (types.length == 1) {
                    result = method.invoke(mJavascriptObject,
                            types[0] == CompletionHandler.class ? handler : arg);
                } else {
                    result = method.invoke(mJavascriptObject, arg, handler);
                }
                ret.put("code", 0);
                // A void method yields null, and put with null removes the key, so the reply is
                // just {"code":0}.
                ret.put("data", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private Method findMethod(String name) {
        if (mJavascriptObject == null) {
            return null;
        }
        // getMethods lists only public methods, inherited ones included, and the first match in
        // that order wins.
        for (Method method : mJavascriptObject.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = method.getParameterTypes();
                // A same-named method with any other parameter shape is skipped, so the call
                // behaves as if no method was found.
                if (types.length == 0
                        || (types.length == 1 && (types[0] == Object.class || types[0] == CompletionHandler.class))
                        || (types.length == 2 && types[0] == Object.class && types[1] == CompletionHandler.class)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * 在UI线程执行页面的回调；complete后删除回调，setProgressData保留
     */
    private class JsCompletionHandler implements CompletionHandler<Object> {
        private final String mCallbackId;

        JsCompletionHandler(String callbackId) {
            mCallbackId = callbackId;
        }

        @Override
        public void complete(Object data) {
            callback(data, true);
        }

        @Override
        public void complete() {
            callback(null, true);
        }

        @Override
        public void setProgressData(Object data) {
            callback(data, false);
        }

        private void callback(Object data, boolean complete) {
            if (mCallbackId == null) {
                return;
            }
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", 0);
                ret.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For id cb1 and data "ok" this builds cb1({"code":0,"data":"ok"}.data);delete
            // window.cb1; progress calls leave out the delete so the callback can fire again.
            final String script = mCallbackId + "(" + ret + ".data);"
                    + (complete ? "delete window." + mCallbackId + ";" : "");
            // Posted to the main looper because bridge calls arrive off the UI thread, and WebView
            // methods must run on it.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript exists from KitKat on; older versions run the script as a
                    // javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(script, null);
                    } else {
                        loadUrl("javascript:" + script);
                    }
                }
            });
        }
    }
}
