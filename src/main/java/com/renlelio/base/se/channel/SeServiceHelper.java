/*
 * Binds the Open Mobile API SEService when the app process starts and hands it to ApduChannel.
 * service and connected are static, so all instances and callers share one binding. connectService
 * reuses a connected service, or shuts down a stale one and creates a new SEService with this
 * object as both context and callback. serviceConnected sets connected once the bind completes.
 * getService returns the service only while it reports connected.
 */
package com.renlelio.base.se.channel;

import android.app.Application;
import android.util.Log;

import org.simalliance.openmobileapi.SEService;

/**
  * 	Application to start, initialize SE service and connect
  */
public class  SeServiceHelper extends Application implements SEService.CallBack{
	private final static String TAG = "SEHelper-TAG";
	
	private static SEService service = null; // SE service
	private static boolean connected = false; // service connection status
    public final static int STATE_1 = 1;
    public final static int STATE_2 = 2;
    public final static int STATE_3 = 3;	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Failures are only logged, so app start-up continues. Callers meet the problem later,
		// when getService returns null or openChannel finds no readers.
		try {
			connectService();
		} catch (SeException e) {
			Log.e(TAG, e.getMessage());
		}
	}

    /*
     * (non-Javadoc)
     * @see org.simalliance.openmobileapi.SEService.CallBack#serviceConnected(org.simalliance.openmobileapi.SEService) 	
     * Connection status callback
     */
	public void serviceConnected(SEService service) {
		 Log.i(TAG, "seviceConnected()");
		 // connected stays true until disconnectService clears it.
		 connected = true;
	}

	/**
	 * SE service connection status
	 * @return connected
	 */
	public boolean isConnected() {
		return connected;
	}

	public void connectService() throws SeException {
	    try {
		     if (service != null && service.isConnected()){
		    	 Log.i(TAG, "SEService object is exist");
		     } 
		     else {
		    	 Log.i(TAG, "creating SEService object");
		    	 if (service != null) {
		    		 service.shutdown();
		    	 }
			     service = new SEService(this, this);    
		    	 Log.i(TAG, "SEService object is connecting...");  
				 // The SEService constructor binds asynchronously, so this readers check runs only
				 // if the service already reports connected right after construction.
				 if (service.isConnected() && service.getReaders().length < 1){
					 throw new Exception("SEservice Retrieve available readers failed!");
				 }
		     }
	    }catch (SecurityException e) {
	      // A SecurityException here means the bind was refused, which the log links to the
	      // SMARTCARD permission.
	      Log.e(TAG, "Binding not allowed, uses-permission org.simalliance.openmobileapi.SMARTCARD?");
	      throw new SeException("SecurityException occured and connectService failed:" + e.getMessage());
	    } catch (Exception e) {
	      Log.e(TAG, "Exception: " + e.getMessage());
	      throw new SeException("Exception occured and connectService failed:" + e.getMessage());
	    }
    }
	
	public void disconnectService() {
	    // Does nothing while the service is absent or not yet connected, so a pending bind is left
	    // running.
	    if(service != null && service.isConnected()){
	    	service.shutdown();
	    	service = null;
	    	connected = false;
	    }
	}
	
	public SEService getService(){
		if(service != null && service.isConnected())
			return service;
		else
			return null;
	}	
}
