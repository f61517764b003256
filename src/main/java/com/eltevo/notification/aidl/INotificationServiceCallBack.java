/*
 * Binder contract for calls in the reverse direction: the client implements Stub, and the server
 * holds a Proxy obtained through registerCallback. Its single method, setNotifyMessage, sends one
 * payload string under transaction 1. Proxy writes the token and the string, and Stub.onTransact
 * checks the token, reads the string and passes it to the implementation.
 */
package com.eltevo.notification.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationServiceCallBack
  extends IInterface
{
  public abstract void setNotifyMessage(String payload)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements INotificationServiceCallBack
  {
    private static final String DESCRIPTOR = "com.eltevo.notification.aidl.INotificationServiceCallBack";
    /**
     * Code 1 is shared with the literal in onTransact and Proxy. It is independent of the codes of
     * the other interfaces, because each descriptor has its own code space.
     */
    static final int TRANSACTION_setNotifyMessage = 1;
    
    public Stub()
    {
      attachInterface(this, "com.eltevo.notification.aidl.INotificationServiceCallBack");
    }
    
    public static INotificationServiceCallBack asInterface(IBinder binder)
    {
      INotificationServiceCallBack callback;
      if (binder == null) {
        callback = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.eltevo.notification.aidl.INotificationServiceCallBack");
        if ((localInterface != null) && ((localInterface instanceof INotificationServiceCallBack))) {
          callback = (INotificationServiceCallBack)localInterface;
        } else {
          callback = new Proxy(binder);
        }
      }
      return callback;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Stub answers the interface query and code 1. Every other code is left to Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      default: 
        handled = super.onTransact(code, data, reply, flags);
        break;
      // INTERFACE_TRANSACTION
      case 1598968902: 
        reply.writeString("com.eltevo.notification.aidl.INotificationServiceCallBack");
        break;
      case 1: 
        data.enforceInterface("com.eltevo.notification.aidl.INotificationServiceCallBack");
        // A null payload written by Proxy comes back here as null and is passed on unchanged.
        String payload = data.readString();
        setNotifyMessage(payload);
        // The empty no-exception header is the whole reply, because setNotifyMessage returns
        // nothing.
        reply.writeNoException();
      }
      return handled;
    }
    
    private static class Proxy
      implements INotificationServiceCallBack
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
      
      public String getInterfaceDescriptor()
      {
        return "com.eltevo.notification.aidl.INotificationServiceCallBack";
      }
      
      public void setNotifyMessage(String payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.eltevo.notification.aidl.INotificationServiceCallBack");
          data.writeString(payload);
          // Flags 0 make the server's thread wait until the client's setNotifyMessage returns, so
          // a slow listener holds up the server's call.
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
    }
  }
}
