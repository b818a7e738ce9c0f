package com.sellevia.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for location requests keyed by an int id. Every call returns a boolean that
 * travels as an int in the reply.
 */
public interface ISelleviaLocationService extends IInterface {
   boolean getLocation(double longitude, double latitude, int id) throws RemoteException;

   boolean getLongitudeAndLatitude(int id) throws RemoteException;

   boolean registerCallback(ISelleviaLocationCallback callback, int id) throws RemoteException;

   boolean unregisterCallback(int id) throws RemoteException;

   abstract class Stub extends Binder implements ISelleviaLocationService {
      private static final String DESCRIPTOR = "com.sellevia.location.ISelleviaLocationService";
      /**
       * Stub and Proxy share these codes, so they must stay identical on both sides.
       */
      static final int TRANSACTION_getLocation = 2;
      static final int TRANSACTION_getLongitudeAndLatitude = 1;
      static final int TRANSACTION_registerCallback = 3;
      static final int TRANSACTION_unregisterCallback = 4;

      public Stub() {
         this.attachInterface(this, "com.sellevia.location.ISelleviaLocationService");
      }

      public static ISelleviaLocationService asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            IInterface iin = binder.queryLocalInterface("com.sellevia.location.ISelleviaLocationService");
            return (ISelleviaLocationService)(iin != null && iin instanceof ISelleviaLocationService?(ISelleviaLocationService)iin:new Proxy(binder));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case checks the interface token first. A parcel written for another interface throws
       * SecurityException before any argument is read.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean result;
         int resultValue;
         switch(code) {
         case 1:
            data.enforceInterface("com.sellevia.location.ISelleviaLocationService");
            result = this.getLongitudeAndLatitude(data.readInt());
            reply.writeNoException();
            // Booleans travel as 1 or 0. The Proxy treats any nonzero value as true.
            resultValue = 0;
            if(result) {
               resultValue = 1;
            }

            reply.writeInt(resultValue);
            return true;
         case 2:
            data.enforceInterface("com.sellevia.location.ISelleviaLocationService");
            // Arguments are read in the order the Proxy writes them: longitude, then latitude,
            // then id.
            result = this.getLocation(data.readDouble(), data.readDouble(), data.readInt());
            reply.writeNoException();
            resultValue = 0;
            if(result) {
               resultValue = 1;
            }

            reply.writeInt(resultValue);
            return true;
         case 3:
            data.enforceInterface("com.sellevia.location.ISelleviaLocationService");
            // asInterface returns null for a null binder, so a null callback reaches the
            // implementation as null.
            result = this.registerCallback(ISelleviaLocationCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
            reply.writeNoException();
            resultValue = 0;
            if(result) {
               resultValue = 1;
            }

            reply.writeInt(resultValue);
            return true;
         case 4:
            data.enforceInterface("com.sellevia.location.ISelleviaLocationService");
            result = this.unregisterCallback(data.readInt());
            reply.writeNoException();
            resultValue = 0;
            if(result) {
               resultValue = 1;
            }

            reply.writeInt(resultValue);
            return true;
         // Binder's descriptor query, answered without a token check.
         case 1598968902:
            reply.writeString("com.sellevia.location.ISelleviaLocationService");
            return true;
         default:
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

         /**
          * A RemoteException, or any exception the service reported, is rethrown before the reply
          * int is read.
          */
         public boolean getLocation(double longitude, double latitude, int id) throws RemoteException {
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.sellevia.location.ISelleviaLocationService");
               data.writeDouble(longitude);
               data.writeDouble(latitude);
               data.writeInt(id);
               this.mRemote.transact(2, data, reply, 0);
               reply.readException();
               // The id parameter is reused to hold the reply int. Nonzero means true.
               id = reply.readInt();
               if(id != 0) {
                  success = true;
               }

               result = success;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean getLongitudeAndLatitude(int id) throws RemoteException {
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.sellevia.location.ISelleviaLocationService");
               data.writeInt(id);
               this.mRemote.transact(1, data, reply, 0);
               reply.readException();
               id = reply.readInt();
               if(id != 0) {
                  success = true;
               }

               result = success;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String getInterfaceDescriptor() {
            return "com.sellevia.location.ISelleviaLocationService";
         }

         public boolean registerCallback(ISelleviaLocationCallback callback, int id) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.sellevia.location.ISelleviaLocationService");
               // A null callback is sent as a null binder rather than failing here.
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               data.writeInt(id);
               this.mRemote.transact(3, data, reply, 0);
               reply.readException();
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public boolean unregisterCallback(int id) throws RemoteException {
            boolean success = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.sellevia.location.ISelleviaLocationService");
               data.writeInt(id);
               this.mRemote.transact(4, data, reply, 0);
               reply.readException();
               id = reply.readInt();
               if(id != 0) {
                  success = true;
               }

               result = success;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }
}
