/*
 * Defines a two-method Binder interface that sends either a location string or a
 * longitude/latitude pair to another process. Proxy is the sending side: it writes the interface
 * token and the arguments into a Parcel and transacts with a method code. Stub is the receiving
 * side: its onTransact checks the token, reads the arguments back in the same order and calls the
 * local implementation. Both sides must agree on the codes and the argument order.
 */
package com.sellevia.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISelleviaLocationCallback extends IInterface {
   void commitLocation(String location) throws RemoteException;

   void commitLongitudeAndLatitude(double longitude, double latitude) throws RemoteException;

   abstract class Stub extends Binder implements ISelleviaLocationCallback {
      private static final String DESCRIPTOR = "com.sellevia.location.ISelleviaLocationCallback";
      static final int TRANSACTION_commitLocation = 2;
      static final int TRANSACTION_commitLongitudeAndLatitude = 1;

      /**
       * Attaching the descriptor lets queryLocalInterface in asInterface find this object when the
       * caller and the implementation share a process.
       */
      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ISelleviaLocationCallback asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // An implementation in the same process is returned directly with no marshalling, and
            // any other binder is wrapped in a Proxy.
            return iin instanceof ISelleviaLocationCallback ? (ISelleviaLocationCallback) iin : new Proxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_commitLongitudeAndLatitude:
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the first double read is the longitude
            // the Proxy wrote first; for example, 116.4 then 39.9 arrive as longitude 116.4 and
            // latitude 39.9.
            this.commitLongitudeAndLatitude(data.readDouble(), data.readDouble());
            reply.writeNoException();
            return true;
         case TRANSACTION_commitLocation:
            data.enforceInterface(DESCRIPTOR);
            this.commitLocation(data.readString());
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      static class Proxy implements ISelleviaLocationCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public void commitLocation(String location) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeString(location);
               // Flags 0 make the call synchronous, so transact blocks until the receiver has
               // written the reply, and readException then rethrows any exception the receiver
               // reported.
               this.mRemote.transact(TRANSACTION_commitLocation, data, reply, 0);
               reply.readException();
            } finally {
               // Recycling in finally returns both parcels to the pool even when transact or
               // readException throws.
               reply.recycle();
               data.recycle();
            }
         }

         public void commitLongitudeAndLatitude(double longitude, double latitude) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeDouble(longitude);
               data.writeDouble(latitude);
               this.mRemote.transact(TRANSACTION_commitLongitudeAndLatitude, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }
      }
   }
}
