package com.reyun.tracking.oaid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a vendor OAID service through its binder: one transaction with the interface token, whose
 * reply holds the id as a string.
 */
class OaidServiceClient {
    private final IBinder binder;
    private final String descriptor;
    private final int code;

    OaidServiceClient(IBinder binder, String descriptor, int code) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.code = code;
    }

    String getOaid() throws RemoteException {
        return transact();
    }

    /**
     * For services that take the caller's package, its signature and the id type.
     */
    String getOaidForCaller(String pkgName, String signature, String type) throws RemoteException {
        return transact(pkgName, signature, type);
    }

    private String transact(String... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
