/*
 * Defines a binder interface with no methods of its own. The client hands an instance to
 * getINotificationServiceAIDL alongside appCode, so the server receives a binder object from the
 * client. Stub answers only the interface descriptor query and passes every other code to
 * Binder.onTransact. Proxy offers nothing beyond asBinder and the descriptor.
 */
package com.eltevo.notification.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface INotificationServiceCheckBinderCallBack
  extends IInterface
{
  public static abstract class Stub
    extends Binder
    implements INotificationServiceCheckBinderCallBack
  {
    private static final String DESCRIPTOR = "com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack";
    
    public Stub()
    {
      attachInterface(this, "com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack");
    }
    
    /**
     * As with the other interfaces, an object from the same process is returned as itself, and a
     * binder from another process is wrapped in a Proxy.
     */
    public static INotificationServiceCheckBinderCallBack asInterface(IBinder binder)
    {
      INotificationServiceCheckBinderCallBack callback;
      if (binder == null) {
        callback = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack");
        if ((localInterface != null) && ((localInterface instanceof INotificationServiceCheckBinderCallBack))) {
          callback = (INotificationServiceCheckBinderCallBack)localInterface;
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
     * There are no transaction codes to dispatch, so only the descriptor query gets a custom
     * answer.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      // INTERFACE_TRANSACTION
      if (code == 1598968902)
      {
        reply.writeString("com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack");
      }
      else
      {
        // Binder.onTransact handles the standard system codes and returns false for any other
        // code.
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }
    
    /**
     * The Proxy holds the remote binder only so it can be returned from asBinder or passed on,
     * because there are no methods to forward.
     */
    private static class Proxy
      implements INotificationServiceCheckBinderCallBack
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
        return "com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack";
      }
    }
  }
}
