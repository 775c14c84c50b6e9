package com.tornerel.tax.j.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tornerel.tax.StringCipher;

/**
 * Remote service proxy
 */
public final class RemoteServiceProxy implements IInterface {

	public IBinder remote;

	public RemoteServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public String getToken() throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try {
			_data.writeInterfaceToken(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{63, 50}));
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	public boolean sendFlag(boolean flag) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(StringCipher.Decryptor.decrypt(new byte[]{-118, -58, -124, -121, -114, -58, -122, -50, -123, -52, -57, -56, -121, -51, -101, -58, -128, -51, -57, -50, -124, -38, -57, -56, -115, -38, -57, -64, -115, -52, -121, -35, -128, -49, -128, -52, -101, -121, -128, -57, -99, -52, -101, -57, -120, -59, -57, -32, -88, -51, -97, -52, -101, -35, -128, -38, -128, -57, -114, -32, -115, -6, -116, -37, -97, -64, -118, -52}, new byte[]{-23, -87}));
			int flagValue = flag ? 1 : 0;
			_data.writeInt(flagValue);
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			_result = 0 != _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
