/*
 * Sends APDU commands between the app and a secure element through the Open Mobile API.
 * openChannel takes an AID, or a full SELECT command from which it extracts the AID. It gets the
 * connected SEService from SeServiceHelper, opens a session on the first reader and a logical
 * channel for the AID, and returns the select response as hex. transmit then sends hex commands
 * over that channel and returns hex responses, so openChannel must succeed first. The channel and
 * session live in fields, so one instance holds one channel at a time.
 */
package com.renlelio.base.se.channel;

import android.util.Log;

import com.renlelio.base.secure.HexUtils;
import com.renlelio.base.secure.LogHelper;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * Apdu pass-through class
 * 
 * 
 */
public class ApduChannel {
	private static final String TAG = "SEChannel-TAG";

	private SeServiceHelper seHelper  = null;
	private byte[] aid = null;
	Channel channel = null;
	Session session = null;
	
    public ApduChannel(SeServiceHelper seh){
    	seHelper = seh;
    }
    
	public String openChannel(String parameter) throws SeException {
		// parameter----aid
		String aidTemp  = null;
		try {
		    if (parameter == null){
		    	Log.i(TAG, "ChannelOpen exception occured, param is null!");
				throw new SeException("Invalid param!");
		    }
		    // A parameter whose second byte is A4 (the ISO 7816 SELECT instruction) is treated as
		    // a whole SELECT APDU. Hex digits 8-9 give Lc, and the AID is the next Lc bytes.
		    // Example: 00A40400050102030405 gives Lc 05 and AID substring(10, 20) = 0102030405.
		    // Any other string is used as the AID itself, and a string shorter than four digits
		    // throws.
		    if (parameter.substring(2, 4).equalsIgnoreCase("A4")){
		    	int data_len = Integer.parseInt(parameter.substring(8, 10), 16);
				aidTemp = parameter.substring(10, data_len * 2 + 10);
		    }else{
		    	aidTemp = parameter;			
		    }
		    Log.d(TAG,"AID:" + aidTemp);
		    aid = HexUtils.hexToBytes(aidTemp);

		    if (aid == null){
		    	Log.i(TAG, "Have not set AID value error...");
				throw new SeException("SEservice AID value is null!");
		    }

			// getService returns null unless the service already reports connected, so opening
			// also fails while the bind is still pending.
			SEService service = seHelper.getService();
			if(service == null) {
		    	Log.i(TAG, "New SEservice error...");
				throw new SeException("SEservice is null,you need restart application!");
			}
			
			if(!service.isConnected()){
				Log.i(TAG, "SEservice is not connected error...");
				throw new SeException("SEservice is not connected!");
		    }

			// Closing first means a repeated open replaces the channel and session instead of
			// leaving the old ones held.
			if(channel != null && !channel.isClosed()){
				channel.close();
		    }
			if(session != null && !session.isClosed()){
				session.close();
		    }

			// Get all available readers 
			Log.i(TAG, "Retrieve available readers...");
			Reader[] readers = service.getReaders();
			if(readers.length < 1) {
				Log.i(TAG, "Retrieve available readers failed!");
				throw new SeException("SEservice Retrieve available readers failed!");
		    }
				
			// Create session from first reader 
			Log.i(TAG, "Create session from the first reader...");
			// Only readers[0] is used; any further readers are ignored.
			session = readers[0].openSession();
			if(session == null) {
				Log.i(TAG, "Create session from the first reader failed!");
				throw new SeException("SEservice create session failed!");
		    }

			// Create logical channel using AID 
			Log.i(TAG, "Create logical channel within the session...");
			Log.i(TAG, "Create logical channel AID:" + HexUtils.bytesToHex(aid,0));

			channel = session.openLogicalChannel(aid);
			if(channel == null) {
				Log.i(TAG, "Create logical channel within the session failed!");
				throw new SeException("SEservice Create logical channel within the session failed!");
		    }
			// Get the select response  
			return getSelectResponse();

		} catch (Exception e) {
			Log.i(TAG, "ChannelOpen exception occured!"+ e.getMessage());
			// Each failure above, including the SeExceptions thrown inside the try, is rethrown as
			// a new SeException carrying only the message.
			throw new SeException(e.getMessage());
		} 
	}
	
	public void closeChannel() throws SeException{
		try {
			// Only the channel and AID are cleared here; the session stays open until the next
			// openChannel closes it.
			if (channel != null && !channel.isClosed()) {
				channel.close();
				channel = null;
			}
			aid = null;
		} catch (Exception e) {
			Log.i(TAG, "channelClose exception occured!" + e.getMessage());
			throw new SeException(e.getMessage());
		}
	}
	
	public String transmit(String sendCommand) throws SeException{
		String respResult = null;
		try {
			// A null channel means openChannel has not succeeded yet, or closeChannel has run.
			if (channel == null)
			{
				Log.i(TAG, "logical channel is null!");
				throw new SeException("logical channel is null!");
			}
			
			// Transmit apdu
			byte[] resp = channel.transmit(HexUtils.hexToBytes(sendCommand));
			// Commands and responses are hex strings converted by HexUtils, with bytes read from
			// offset 0.
			respResult = HexUtils.bytesToHex(resp, 0);
		} catch (IOException e) {
			Log.i(TAG, "transmitAPUD IOException occured!"+ e.getMessage());
			throw new SeException(e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "transmitAPUD exception occured!"+ e.getMessage());
			throw new SeException(e.getMessage());
		} 
		
		// Logging runs only after a successful exchange, since every failure leaves through the
		// throws above.
		LogHelper.d(TAG, channel.toString());
		LogHelper.d(TAG, String.valueOf(channel.hashCode()));
        LogHelper.recordLog(TAG, null, "transmitAPUD send apdu:"+sendCommand, false);
        LogHelper.recordLog(TAG, null, "transmitAPUD resp:"+respResult, false);
        Log.i(TAG, "transmitAPUD send apdu:"+sendCommand);
        Log.i(TAG, "transmitAPUD resp:"+respResult);
		return respResult;
	}
	
	/**
	 * Return the response of select command
	 * 
	 * @return response
	 */
	private String getSelectResponse() {
		if (channel == null){
			return null;
		}else {
			// Get the select response 
		    if (channel.getSelectResponse() == null){
			   // A select with no response data is reported as 9000, the ISO 7816 success status
			   // word, so callers get a hex status either way.
			   return "9000";
		    }
		    else{
			   return HexUtils.bytesToHex(channel.getSelectResponse(), 0);
		    }
		}
	}
}
