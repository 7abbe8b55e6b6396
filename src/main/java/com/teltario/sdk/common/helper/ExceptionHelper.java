/*
 * Reports problems without ever throwing, despite the method names. The String overloads wrap the
 * message in a RuntimeException and capture it with Sentry only when the condition is true. The
 * Throwable overload captures directly. The debug variants either print a stack trace or do
 * nothing.
 */
package com.teltario.sdk.common.helper;

import io.sentry.Sentry;

public class ExceptionHelper {

    @Deprecated
    public static void throwExceptionInDebug(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void throwExceptionInDebug(String msg) {
        throwExceptionInDebug(msg, true);
    }

    //不做任何处理
    public static void throwExceptionInDebug(String msg, boolean condition) {
    }

    public static void throwExceptionInDebugOrPostSentry(String msg) {
        throwExceptionInDebugOrPostSentry(msg, true);
    }

    /**
     * condition为true时上报到Sentry
     *
     * @param msg
     * @param condition
     */
    public static void throwExceptionInDebugOrPostSentry(String msg, boolean condition) {
        if (condition) {
            Sentry.capture(new RuntimeException(msg));
        }
    }

    /**
     * 上报到Sentry
     */
    public static void throwExceptionInDebugOrPostSentry(Throwable throwable) {
        Sentry.capture(throwable);
    }

}
