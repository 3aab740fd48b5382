/*
 * Binder interface with the single call beginDownload(url, savePath, showName). Stub is the
 * service side: onTransact checks the interface token, reads the three strings and calls
 * beginDownload. Proxy is the client side and writes the token and the strings in that same order,
 * so both sides must change together. asInterface returns the object itself when caller and
 * service share a process, and otherwise wraps the binder in a Proxy.
 */
package com.syvolin.moutianshuiyinwang.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface  DownloaderInterface extends IInterface{

	public static abstract class Stub extends Binder implements DownloaderInterface{

		private static final String DESCRIPTOR= "com.syvolin.moutianshuiyinwang.download.DownloaderInterface";
		/**
		 * Transaction codes start at FIRST_CALL_TRANSACTION; this interface uses only the first.
		 */
		static final int TRANSACTION_beginDownload = (IBinder.FIRST_CALL_TRANSACTION +0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		public static DownloaderInterface asInterface(IBinder obj){
			if ((obj==null)) {
				return null;
			}
			IInterface iin=obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof DownloaderInterface))) {
				return ((DownloaderInterface)iin);
			}
			return new Proxy(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's query for the interface descriptor.
				case INTERFACE_TRANSACTION:{
					reply.writeString(DESCRIPTOR);
					return (true);
				}
				case TRANSACTION_beginDownload:{
					data.enforceInterface (DESCRIPTOR);
					String _arg0;
					 _arg0=data.readString();
					String _arg1;
					 _arg1=data.readString();
					String _arg2;
					 _arg2=data.readString();
					this.beginDownload(_arg0, _arg1, _arg2);
					// Marks a normal return, which Proxy's readException then reads without
					// throwing.
					reply.writeNoException();
					return (true);
				}

			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements DownloaderInterface{
			private IBinder mRemote;
			Proxy (IBinder remote){
				mRemote=remote;
			}
			@Override
			public IBinder asBinder() {
				return (mRemote);
			}
			public String getInterfaceDescriptor (){
				return (DESCRIPTOR);
			}

			@Override
			public void beginDownload(String file_url, String savePath, String showName) throws RemoteException {
				Parcel _data = (Parcel.obtain());
				Parcel _reply = (Parcel.obtain());
				try {
					_data.writeInterfaceToken (DESCRIPTOR);
					_data.writeString (file_url);
					_data.writeString(savePath);
					_data.writeString(showName);
					// Flags 0 make the call synchronous: the caller waits until the service's
					// beginDownload returns, which happens once the work is queued.
					boolean _status = mRemote.transact( Stub.TRANSACTION_beginDownload,_data, _reply, 0);
					// When the remote side does not handle the code and a default implementation
					// is set, the call goes to it instead.
					if (!_status && Stub.getDefaultImpl() != null) {
						getDefaultImpl().beginDownload(file_url, savePath, showName);

						return;
					}
					 _reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			public static DownloaderInterface sDefaultImpl;

		}
		/**
		 * Allows a single non-null default; null returns false and leaves none set.
		 */
		public static boolean setDefaultImpl(DownloaderInterface impl) {
			if (Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}
		public static DownloaderInterface getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

	}



	public void beginDownload(String file_url, String savePath, String showname) throws RemoteException;



		/**
		 * No-op implementation whose asBinder is null, fit for use as the default.
		 */
		class Default implements DownloaderInterface {
			@Override
			public IBinder asBinder() {
				return null;
			}


			@Override
			public void beginDownload(String file_url, String savePath, String showName) throws RemoteException {

			}
		}


}
