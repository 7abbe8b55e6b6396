/*
 * Dispatches an event number to methods of a receiver marked with TeltarioSubscribe, using
 * reflection and positional arguments.
 */
package com.teltario.sdk.common.utils;

import com.teltario.sdk.event.TeltarioSubscribe;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 调用receiver中所有标注了@TeltarioSubscribe且事件值等于event的方法（包括私有方法）。
     * 事件未携带的参数以null传入。
     */
    public static void invokeMethod(Object receiver, int event, Object... params) {
        if (receiver == null) {
            return;
        }
        // getDeclaredMethods covers only the receiver's own class, so annotated methods in
        // superclasses are not invoked.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            TeltarioSubscribe subscribe = method.getAnnotation(TeltarioSubscribe.class);
            if (subscribe == null || subscribe.event().value() != event) {
                continue;
            }
            Object[] args = new Object[method.getParameterTypes().length];
            // Example: a method with 3 parameters and params of length 1 gets [p0, null, null];
            // params beyond the method's parameter count are ignored.
            for (int i = 0; i < args.length && params != null && i < params.length; i++) {
                args[i] = params[i];
            }
            try {
                // Needed so private handlers can be invoked.
                method.setAccessible(true);
                method.invoke(receiver, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
