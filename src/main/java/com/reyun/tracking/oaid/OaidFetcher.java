/*
 * Resolves a device advertising identifier through one of several vendor channels and reports it
 * to an OaidCallback. loadOaid first consults OaidCache and schedules an OaidTask on the Tracking
 * TaskScheduler only when nothing is cached. The task picks one oaidFrom* method, which writes the
 * shared oaid field on success and otherwise leaves it at its starting text "null". The
 * service-binding methods share one ServiceConnectionHolder: they bind, read its binder once,
 * query through OaidServiceClient and unbind in finally. Errors are logged under the tag and
 * swallowed.
 */
package com.reyun.tracking.oaid;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class OaidFetcher {
    private String tag = "OAIDInfo";
    /**
     * The literal text "null" is the not-found sentinel that OaidTask checks after a lookup; a
     * lookup can also store a real null here.
     */
    String oaid = "null";
    OaidCallback callback;
    /**
     * One connection object is reused by every binding method, each of which binds and unbinds it
     * within the same call.
     */
    private ServiceConnectionHolder connection;
    Context context;


    public OaidFetcher(OaidCallback callback, Context context) {
        connection = new ServiceConnectionHolder();
        this.callback = callback;
        this.context = context;
    }

    /**
     * The cache key is the package name plus "oaid", entry "devid". A hit is reported at once with
     * flag false and no lookup runs. Because OaidTask also saves "unknown" on failure, that value
     * counts as a hit too.
     */
    public void loadOaid() {
        String savedOaid = OaidCache.read(this.context, this.context.getPackageName() + "oaid", "devid");
        if (TextUtils.isEmpty(savedOaid)) {
            this.scheduleRequest();
        } else {
            this.callback.onResult(savedOaid, false);
        }

    }

    /**
     * Loads the class by name, creates it with its no-argument constructor and invokes the named
     * method that takes a Context. The result is cast to String, so a non-String return throws and
     * is only logged.
     */
    public void oaidFromInvoke(String className, String methodName, Object context) {
        try {
            Class<?> cls = Class.forName(className);
            Object instance = cls.newInstance();
            Method method = cls.getMethod(methodName, Context.class);
            if (instance != null) {
                if (method != null) {
                    this.oaid = (String) method.invoke(instance, new Object[]{context});
                }

            }
        } catch (Throwable e) {
            Log.d(this.tag, "getOaidFormInvoke error: " + e.toString());
        }

    }

    /**
     * An empty package name skips the installed-package check. Otherwise a missing package returns
     * before any query, leaving oaid unchanged.
     */
    public void oaidFromResolver(String pkgName, String uriStr, String provider) {
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                this.context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (Throwable e) {
                Log.d(this.tag, "check package error: " + e.toString());
                return;
            }
        }

        Uri uri = Uri.parse(uriStr);
        ContentResolver cr = this.context.getContentResolver();
        String[] params = null;
        if (!TextUtils.isEmpty(provider)) {
            // The provider text is sent as the selection-arguments array, with no selection
            // string.
            params = new String[]{provider};
        }

        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, null, params, null);
            // readOaid gets the cursor as returned, possibly null; the finally block closes a
            // non-null cursor whether or not reading succeeded.
            this.oaid = OaidUtils.readOaid(cursor);
        } catch (Throwable e) {
            Log.d(this.tag, "getOaidFormResolver error: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Binds to an explicit class; pkgName serves both as the installed-package check and as the
     * component's package.
     */
    public void oaidFromClass(String pkgName, String fullClassName, String aidl, int method) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check getOaidFormClass package error: " + e.toString());
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(pkgName, fullClassName);
        // If binding fails or no binder is held yet, oaid stays as it was.
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.connection.getBinder();
                if (binder != null) {
                    // The aidl text and method number go to OaidServiceClient, which performs the
                    // call on the bound binder.
                    OaidServiceClient client = new OaidServiceClient(binder, aidl, method);
                    this.oaid = client.getOaid();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            } finally {
                // Unbinding in finally releases the connection even when the query throws, so the
                // next binding method can reuse it.
                this.context.unbindService(this.connection);
            }
        }

    }

    /**
     * Binds by action restricted to childPkgName, while the presence check uses pkgName; OaidTask
     * passes the same package for both.
     */
    public void oaidFromPackageAction(String pkgName, String action, String childPkgName, String aidl, int method) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check package error: " + e.toString());
            return;
        }

        Intent intent = new Intent(action);
        intent.setPackage(childPkgName);
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.connection.getBinder();
                if (binder != null) {
                    OaidServiceClient client = new OaidServiceClient(binder, aidl, method);
                    this.oaid = client.getOaid();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            } finally {
                this.context.unbindService(this.connection);
            }
        }

    }

    /**
     * Combines an action with an explicit component, whose package may differ from the one checked
     * for installation.
     */
    public void oaidFromComponent(String pkgName, String action, String childPkgName, String fullClassName, String aidl, int method) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check component package error: " + e.toString());
            return;
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setComponent(new ComponentName(childPkgName, fullClassName));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.connection.getBinder();
                if (binder != null) {
                    OaidServiceClient client = new OaidServiceClient(binder, aidl, method);
                    this.oaid = client.getOaid();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            } finally {
                this.context.unbindService(this.connection);
            }
        }

    }

    /**
     * Adds one string extra to the explicit-class intent; OaidTask passes the app's own package
     * name as its value.
     */
    public void oaidFromClassAction(String pkgName, String fullClassName, String action, String extraKey, String extraValue, String aidl, int method) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check getOaidFormClass package error: " + e.toString());
            return;
        }

        Intent intent = new Intent();
        intent.setClassName(pkgName, fullClassName);
        intent.setAction(action);
        intent.putExtra(extraKey, extraValue);
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.connection.getBinder();
                if (binder != null) {
                    OaidServiceClient client = new OaidServiceClient(binder, aidl, method);
                    this.oaid = client.getOaid();
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent2 error: " + e.toString());
            } finally {
                this.context.unbindService(this.connection);
            }
        }

    }

    /**
     * Unlike the other binding methods, this one queries through getOaidForCaller. It passes this
     * app's package name, the given packageName (OaidTask supplies the app signature) and a method
     * text. The int type is what OaidServiceClient receives.
     */
    public void oaidFromComponentExtra(String pkgName, String action, String pkgNameC, String nameC, String packageName, String aidl, String method, int type) {
        try {
            this.context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Throwable e) {
            Log.d(this.tag, "check component2 package error: " + e.toString());
            return;
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setComponent(new ComponentName(pkgNameC, nameC));
        if (this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.connection.getBinder();
                if (binder != null) {
                    OaidServiceClient client = new OaidServiceClient(binder, aidl, type);
                    this.oaid = client.getOaidForCaller(this.context.getPackageName(), packageName, method);
                }
            } catch (Throwable e) {
                Log.d(this.tag, "getOaidFormComponent error: " + e.toString());
            } finally {
                this.context.unbindService(this.connection);
            }
        }

    }

    /**
     * Returns true when the first package's signature equals signature1, ignoring case. Otherwise
     * false when the second signature is empty or differs from signature2. Both reads pass
     * OaidConstants.ASUS[4] as second argument.
     */
    public boolean isOaidStale(String pkgName1, String signature1, String pkgName2, String signature2) {
        String NX = OaidConstants.ASUS[4];
        String sg1 = OaidUtils.getPackageSignature(pkgName1, NX);
        boolean isValid = true;
        if (TextUtils.isEmpty(sg1) || !sg1.equalsIgnoreCase(signature1)) {
            String sg2 = OaidUtils.getPackageSignature(pkgName2, NX);
            if (TextUtils.isEmpty(sg2) || !sg2.equalsIgnoreCase(signature2)) {
                isValid = false;
            }
        }

        return isValid;
    }

    public void scheduleRequest() {
        // Hands the lookup to the Tracking scheduler, so loadOaid returns at once and the callback
        // comes later from OaidTask.
        com.reyun.tracking.sdk.TaskScheduler scheduler = com.reyun.tracking.sdk.TaskScheduler.getInstance(com.reyun.tracking.battery.TaskType.Tracking);
        scheduler.execute(new OaidTask(this));
    }

    /**
     * Calls a provider method by name and accepts the result only when the bundle holds code 0,
     * reading the identifier under the key given by arg.
     */
    public void oaidFromCall(String url, String method, String arg) {
        Uri uri = Uri.parse(url);
        Bundle bundle = null;

        try {
            // Above API 17 a ContentProviderClient is acquired and freed explicitly; close()
            // exists from API 24, so older releases call release().
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient mContentProviderClient = this.context.getContentResolver().acquireContentProviderClient(uri);
                if (mContentProviderClient != null) {
                    try {
                        bundle = mContentProviderClient.call(method, null, null);
                    } finally {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mContentProviderClient.close();
                        } else {
                            mContentProviderClient.release();
                        }
                    }
                }
            } else {
                bundle = this.context.getContentResolver().call(uri, method, null, null);
            }

            // A missing code defaults to -1, which is never accepted. If no provider was found,
            // bundle is null here and the call ends in the catch, with oaid unchanged.
            int code = bundle.getInt("code", -1);
            if (code == 0) {
                this.oaid = bundle.getString(arg);
            }
        } catch (Exception e) {
            Log.d(this.tag, "getOaidFormCall error: " + e.toString());
        }

    }

}
