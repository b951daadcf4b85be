/*
 * Defines a one-method binder interface that sends a string and gets back a double across
 * processes. Stub is the receiving side: a subclass supplies getValueFromAfaria, and onTransact
 * unpacks each incoming call and invokes it. Proxy is the calling side: it writes the interface
 * token and the argument into a parcel, transacts, then reads the result. asInterface picks
 * between them, returning the object itself inside its own process and a Proxy elsewhere. The
 * write order in Proxy and the read order in onTransact must stay in step.
 */
package com.Android.Afaria.RPCTest;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRPCTest extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IRPCTest {
		/**
		 * Proxy writes this as the interface token and enforceInterface checks it, so both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "com.Android.Afaria.RPCTest.IRPCTest";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRPCTest interface, generating a proxy
		 * if needed.
		 */
		public static IRPCTest asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			// queryLocalInterface finds an object only when the binder was attached in this
			// process; calls then go straight to it without parceling.
			if (((iin != null) && (iin instanceof IRPCTest))) {
				return ((IRPCTest) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getValueFromAfaria: {
				// Throws if the token written by the caller does not match DESCRIPTOR, before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				double _result = this.getValueFromAfaria(_arg0);
				// The exception header must come before the result because Proxy calls
				// readException before readDouble.
				reply.writeNoException();
				reply.writeDouble(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRPCTest {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public double getValueFromAfaria(String val)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				double _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(val);
					// Flag 0 makes a two-way call that blocks until the reply parcel is filled.
					mRemote.transact(Stub.TRANSACTION_getValueFromAfaria, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readDouble();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		static final int TRANSACTION_getValueFromAfaria = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public double getValueFromAfaria(String val) throws RemoteException;
}
