/*
 * Declares an AIDL-style binder interface that reads an advertising id and a limit-tracking flag
 * from another process. IdServiceStub.asInterface returns the local object when the binder lives
 * in the same process, and otherwise wraps it in IdServiceProxy. The proxy puts each call into a
 * Parcel, sends it with a fixed transaction code, and reads any remote exception before it reads
 * the result.
 */
package com.tornerel.tax.adid.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tornerel.tax.StringCipher;

public interface AdIdService extends IInterface {
    String getAdId() throws RemoteException;
    boolean isAdTrackingLimited() throws RemoteException;

    abstract class IdServiceStub extends Binder implements AdIdService {
        /**
         * asInterface looks up an in-process implementation by this value; the proxy methods write
         * their own interface tokens instead of this constant.
         */
        public static final String DESCRIPTOR = StringCipher.decrypt(new byte[]{}, new byte[]{-57, 27});

        public static AdIdService asInterface(IBinder obj) {
           IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
           // A local object that does not implement AdIdService falls through to the proxy path.
           if (iInterface != null && iInterface instanceof AdIdService) {
               return (AdIdService) iInterface;
           }
           return new IdServiceProxy(obj);
        }

        public static class IdServiceProxy implements AdIdService {
            public IBinder remote;

            public IdServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getAdId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(StringCipher.decrypt(new byte[]{}, new byte[]{13, 116}));
                    // Transaction code 1: ad id
                    remote.transact(1, data, reply, 0);

                    // readException rethrows an exception written by the remote side, so
                    // readString runs only on a successful reply.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isAdTrackingLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(StringCipher.decrypt(new byte[]{0, -115, 14, -52, 22, -115, 7, -117, 16, -52, 12, -110, 6, -116, 7, -121, 21, -117, 0, -121, 77, -125, 10, -122, 15, -52, 44, -110, 6, -116, 39, -121, 21, -117, 0, -121, 42, -122, 6, -116, 23, -117, 5, -117, 6, -112, 48, -121, 17, -108, 10, -127, 6},
                            new byte[]{99, -30}));
                    // Transaction code 2: limit-ad-tracking flag
                    remote.transact(2, data, reply, 0);

                    reply.readException();
                    // The flag arrives as an int, and any non-zero value means tracking is
                    // limited.
                    return 0 != reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
