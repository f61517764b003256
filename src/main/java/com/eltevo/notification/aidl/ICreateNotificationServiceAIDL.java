/*
 * Defines the binder contract for a single factory call, getINotificationServiceAIDL. On the
 * client side, Proxy writes the interface token, appCode and the callback's binder, sends
 * transaction 1, then reads back a strong binder and wraps it as INotificationServiceAIDL. On the
 * server side, Stub reads the same fields in the same order, calls the implementation and writes
 * back the binder of the returned interface. Both sides must agree on the descriptor string, the
 * transaction code and the order of the fields.
 */
package com.eltevo.notification.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICreateNotificationServiceAIDL
  extends IInterface
{
  public abstract INotificationServiceAIDL getINotificationServiceAIDL(String appCode, INotificationServiceCheckBinderCallBack checkCallback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ICreateNotificationServiceAIDL
  {
    /**
     * The descriptor literal is repeated in attachInterface, queryLocalInterface, the token checks
     * and the interface query reply, so changing it means changing every copy.
     */
    private static final String DESCRIPTOR = "com.eltevo.notification.aidl.ICreateNotificationServiceAIDL";
    /**
     * Code 1 also appears as a literal in onTransact and in Proxy, and all of them must match.
     */
    static final int TRANSACTION_getINotificationServiceAIDL = 1;
    
    public Stub()
    {
      // attachInterface lets queryLocalInterface on this binder return the Stub itself, so callers
      // in the same process skip parceling.
      attachInterface(this, "com.eltevo.notification.aidl.ICreateNotificationServiceAIDL");
    }
    
    public static ICreateNotificationServiceAIDL asInterface(IBinder binder)
    {
      ICreateNotificationServiceAIDL service;
      if (binder == null) {
        service = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.eltevo.notification.aidl.ICreateNotificationServiceAIDL");
        // A binder from another process has no local interface, so it gets wrapped in a Proxy.
        if ((localInterface != null) && ((localInterface instanceof ICreateNotificationServiceAIDL))) {
          service = (ICreateNotificationServiceAIDL)localInterface;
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
        reply.writeString("com.eltevo.notification.aidl.ICreateNotificationServiceAIDL");
        break;
      case 1: 
        // enforceInterface checks the token written by writeInterfaceToken and throws
        // SecurityException when it does not match.
        data.enforceInterface("com.eltevo.notification.aidl.ICreateNotificationServiceAIDL");
        String appCode = data.readString();
        INotificationServiceCheckBinderCallBack checkCallback = INotificationServiceCheckBinderCallBack.Stub.asInterface(data.readStrongBinder());
        INotificationServiceAIDL service = getINotificationServiceAIDL(appCode, checkCallback);
        // The no-exception header goes first, because Proxy calls readException before it reads
        // the binder.
        reply.writeNoException();
        IBinder serviceBinder;
        // A null result is written as a null binder. Proxy's asInterface turns that back into
        // null, which the client treats as not connected.
        if (service != null) {
          serviceBinder = service.asBinder();
        } else {
          serviceBinder = null;
        }
        reply.writeStrongBinder(serviceBinder);
      }
      return handled;
    }
    
    private static class Proxy
      implements ICreateNotificationServiceAIDL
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
        return "com.eltevo.notification.aidl.ICreateNotificationServiceAIDL";
      }
      
      public INotificationServiceAIDL getINotificationServiceAIDL(String appCode, INotificationServiceCheckBinderCallBack checkCallback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          IBinder callbackBinder = null;
          data.writeInterfaceToken("com.eltevo.notification.aidl.ICreateNotificationServiceAIDL");
          data.writeString(appCode);
          if (checkCallback != null) {
            callbackBinder = checkCallback.asBinder();
          }
          data.writeStrongBinder(callbackBinder);
          // Flags 0 make this a blocking call that waits for the reply.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return INotificationServiceAIDL.Stub.asInterface(reply.readStrongBinder());
        }
        finally
        {
          // The finally block recycles both parcels even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
