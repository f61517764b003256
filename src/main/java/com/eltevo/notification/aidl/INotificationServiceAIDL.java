/*
 * Binder contract for the per-app notification service: seven calls covering a token, a callback
 * registration, two boolean flags and an array of Condition filters. Each Proxy method writes the
 * interface token and its arguments, sends a fixed transaction code synchronously, rethrows any
 * remote exception through readException and then reads the result. Stub.onTransact switches on
 * the same codes, reads the arguments in the same order, calls the implementation and writes a
 * no-exception header followed by the result. Booleans travel as ints, Condition arrays as typed
 * arrays, and the callback as a strong binder.
 */
package com.eltevo.notification.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationServiceAIDL
  extends IInterface
{
  public abstract Condition[] getFilterCondition()
    throws RemoteException;
  
  public abstract boolean getNotificationserviceStatus()
    throws RemoteException;
  
  public abstract String getToken()
    throws RemoteException;
  
  public abstract void registerCallback(INotificationServiceCallBack callback)
    throws RemoteException;
  
  public abstract void setFilterCondition(Condition[] conditions)
    throws RemoteException;
  
  public abstract void setNotificationStatus(boolean isShow)
    throws RemoteException;
  
  public abstract void setNotificationserviceStatus(boolean isBlock)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements INotificationServiceAIDL
  {
    private static final String DESCRIPTOR = "com.eltevo.notification.aidl.INotificationServiceAIDL";
    /**
     * Each code must match the literal in onTransact and in the matching Proxy method. For
     * example, getFilterCondition is 5 on both sides.
     */
    static final int TRANSACTION_getFilterCondition = 5;
    static final int TRANSACTION_getNotificationserviceStatus = 7;
    static final int TRANSACTION_getToken = 2;
    static final int TRANSACTION_registerCallback = 1;
    static final int TRANSACTION_setFilterCondition = 4;
    static final int TRANSACTION_setNotificationStatus = 3;
    static final int TRANSACTION_setNotificationserviceStatus = 6;
    
    public Stub()
    {
      attachInterface(this, "com.eltevo.notification.aidl.INotificationServiceAIDL");
    }
    
    public static INotificationServiceAIDL asInterface(IBinder binder)
    {
      INotificationServiceAIDL service;
      if (binder == null) {
        service = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        if ((localInterface != null) && ((localInterface instanceof INotificationServiceAIDL))) {
          service = (INotificationServiceAIDL)localInterface;
        } else {
          service = new Proxy(binder);
        }
      }
      return service;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * A code that no case handles goes to Binder.onTransact, which returns false for codes it does
     * not know.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      // flag is shared by several cases and starts as false, so case 6 relies on that default when
      // the int it reads is 0.
      boolean flag = false;
      switch (code)
      {
      default: 
        handled = super.onTransact(code, data, reply, flags);
        break;
      // INTERFACE_TRANSACTION
      case 1598968902: 
        reply.writeString("com.eltevo.notification.aidl.INotificationServiceAIDL");
        break;
      case 7: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        flag = getNotificationserviceStatus();
        reply.writeNoException();
        // A true status is written as 1, and Proxy turns any nonzero value back into true.
        reply.writeInt(flag ? 1 : 0);
        break;
      case 6: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        // Any nonzero int counts as true, so both 1 and -1 become true.
        if (data.readInt() != 0) {
          flag = true;
        }
        setNotificationserviceStatus(flag);
        reply.writeNoException();
        break;
      case 5: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        Condition[] conditions = getFilterCondition();
        reply.writeNoException();
        // Flag 1 marks the array as a return value. A null array is written with length -1.
        reply.writeTypedArray(conditions, 1);
        break;
      case 4: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        // createTypedArray returns null for length -1, so a null array sent by the caller reaches
        // setFilterCondition as null.
        setFilterCondition(data.createTypedArray(Condition.CREATOR));
        reply.writeNoException();
        break;
      case 3: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        setNotificationStatus(flag);
        reply.writeNoException();
        break;
      case 2: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        String token = getToken();
        reply.writeNoException();
        // A null token is written as a null string, and Proxy reads it back as null.
        reply.writeString(token);
        break;
      case 1: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceAIDL");
        // The callback arrives as a binder. asInterface wraps it in a Proxy, and calls the server
        // makes on it go back to the client's Stub.
        INotificationServiceCallBack callback = INotificationServiceCallBack.Stub.asInterface(data.readStrongBinder());
        registerCallback(callback);
        reply.writeNoException();
      }
      return handled;
    }
    
    private static class Proxy
      implements INotificationServiceAIDL
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public Condition[] getFilterCondition()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          // Flags 0 make the call block until the reply arrives. The reply carries the exception
          // header first, then the array.
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          Condition[] conditions = reply.createTypedArray(Condition.CREATOR);
          return conditions;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.eltevo.notification.aidl.INotificationServiceAIDL";
      }
      
      public boolean getNotificationserviceStatus()
        throws RemoteException
      {
        boolean status = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          // Any nonzero int becomes true, matching the 1/0 encoding used in onTransact case 7.
          int value = reply.readInt();
          if (value != 0) {
            status = true;
          }
          return status;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getToken()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          // Reads the string written after the no-exception header. A null token stays null.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerCallback(INotificationServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          IBinder callbackBinder;
          if (callback != null) {
            callbackBinder = callback.asBinder();
          } else {
            callbackBinder = null;
          }
          // A null callback is written as a null binder, and the server side receives it as null.
          data.writeStrongBinder(callbackBinder);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setFilterCondition(Condition[] conditions)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          // Flag 0 is used for arguments, in contrast to the 1 that onTransact uses for the
          // returned array.
          data.writeTypedArray(conditions, 0);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setNotificationStatus(boolean isShow)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          // Encodes true as 1 and false as 0. onTransact case 3 reads any nonzero value back as
          // true.
          data.writeInt(isShow ? 1 : 0);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setNotificationserviceStatus(boolean isBlock)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceAIDL");
          // Same 1/0 encoding as setNotificationStatus, sent under code 6 rather than 3.
          data.writeInt(isBlock ? 1 : 0);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
