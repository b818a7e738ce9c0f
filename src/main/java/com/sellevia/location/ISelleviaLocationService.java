/*
 * Defines a four-method Binder interface that sends location requests keyed by an int id to
 * another process, and registers or removes an ISelleviaLocationCallback under that id. For each
 * call, Proxy writes the interface token, the arguments and a transaction code, transacts
 * synchronously, then reads an exception marker and a boolean encoded as an int. Stub.onTransact
 * mirrors that order on the receiving side. Every method returns only that boolean.
 */
package com.sellevia.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISelleviaLocationService extends IInterface {
   boolean getLocation(double longitude, double latitude, int id) throws RemoteException;

   boolean getLongitudeAndLatitude(int id) throws RemoteException;

   boolean registerCallback(ISelleviaLocationCallback callback, int id) throws RemoteException;

   boolean unregisterCallback(int id) throws RemoteException;

   abstract class Stub extends Binder implements ISelleviaLocationService {
      private static final String DESCRIPTOR = "com.sellevia.location.ISelleviaLocationService";
      /**
       * These codes are the wire contract: Proxy and Stub must use the same number for each
       * method, and changing one on only one side routes calls to the wrong method.
       */
      static final int TRANSACTION_getLocation = 2;
      static final int TRANSACTION_getLongitudeAndLatitude = 1;
      static final int TRANSACTION_registerCallback = 3;
      static final int TRANSACTION_unregisterCallback = 4;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ISelleviaLocationService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISelleviaLocationService ? (ISelleviaLocationService) iin : new Proxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean result;
         switch(code) {
         case TRANSACTION_getLongitudeAndLatitude:
            data.enforceInterface(DESCRIPTOR);
            result = this.getLongitudeAndLatitude(data.readInt());
            reply.writeNoException();
            // The result is sent as the int 1 or 0 after the no-exception marker, and Proxy reads
            // them in that same order and treats any nonzero int as true.
            reply.writeInt(result ? 1 : 0);
            return true;
         case TRANSACTION_getLocation:
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read left to right, matching the Proxy's write order of longitude,
            // latitude, then id.
            result = this.getLocation(data.readDouble(), data.readDouble(), data.readInt());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         case TRANSACTION_registerCallback:
            data.enforceInterface(DESCRIPTOR);
            // The callback arrives as a raw binder and is turned back into an interface. A null
            // callback from Proxy arrives here as null, because asInterface returns null for a
            // null binder. A caller in another process is reached through a Proxy that transacts
            // back to it.
            result = this.registerCallback(ISelleviaLocationCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         case TRANSACTION_unregisterCallback:
            data.enforceInterface(DESCRIPTOR);
            result = this.unregisterCallback(data.readInt());
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            // Any other code, including an unknown one, is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      static class Proxy implements ISelleviaLocationService {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public boolean getLocation(double longitude, double latitude, int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeDouble(longitude);
               data.writeDouble(latitude);
               data.writeInt(id);
               this.mRemote.transact(TRANSACTION_getLocation, data, reply, 0);
               reply.readException();
               // readException must come before readInt because the receiver writes the exception
               // marker first; if that marker reports an exception, readException throws and no
               // result is read.
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean getLongitudeAndLatitude(int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(id);
               this.mRemote.transact(TRANSACTION_getLongitudeAndLatitude, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public boolean registerCallback(ISelleviaLocationCallback callback, int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               // The callback travels as its binder so the receiver can invoke it across
               // processes, and a null callback is sent as a null binder instead of failing here.
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               data.writeInt(id);
               this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean unregisterCallback(int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(id);
               this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
