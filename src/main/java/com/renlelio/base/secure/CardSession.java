/*
 * Wraps an ApduChannel taken from the application context and runs each card operation the same
 * way: open the channel with the stored password, transmit one hex command string, close the
 * channel, and turn the response into 0 or -1 with HexUtils.checkStatusWord. A private
 * SharedPreferences file maps each application aid to a two-hex-digit business id, plus a
 * "busiQuantity" counter. Methods whose commands start with a business id call loadBusiness first,
 * because it refreshes the businessId and businessCount fields from that file. Every public
 * operation first calls ensureCapOpened.
 */
package com.renlelio.base.secure;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlelio.SecureCredential.CoreComponent.SimCoreComponent;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.base.se.channel.ApduChannel;
import com.renlelio.base.se.channel.SeException;
import com.renlelio.base.se.channel.SeServiceHelper;

/**
 * Sends APDU commands to the CAP applet and keeps track of the businesses stored on it.
 */
public class CardSession {

    /**
     * Static, so each new instance overwrites the password that all instances then use.
     */
    private static String capPassword = "";
    private Context context;
    /**
     * Static: once any instance has probed the channel successfully, later instances skip the
     * probe even with a different password.
     */
    private static boolean capOpened = false;
    /**
     * Static and only current right after loadBusiness; saveBusiness and removeBusiness then
     * change it by one and write it back.
     */
    private static int businessCount;
    private ApduChannel cap = null;
    /**
     * Two hex digits used as the leading byte of business commands; "00" is what loadBusiness
     * yields for an aid with no stored business.
     */
    private String businessId = "";
    private String logTag = "Tool";
    // maps an application aid to its business id on the card
    private SharedPreferences prefs;

    /**
     * The application context must be a SeServiceHelper, otherwise the cast below throws
     * ClassCastException.
     */
    public CardSession(Context context, String pcapPassword) throws SecurityException {
        this.context = context;
        cap = new ApduChannel((SeServiceHelper) this.context.getApplicationContext());
        prefs = this.context.getSharedPreferences("RelatedID", Context.MODE_PRIVATE);
        capPassword = pcapPassword;
    }

    /**
     * Stores the current businessId under the aid and writes the incremented counter, so
     * loadBusiness must have run first or the stale static count is used.
     */
    private void saveBusiness(String aid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(aid, businessId);
        editor.putInt("busiQuantity", ++businessCount);
        editor.commit();
    }

    /**
     * A missing aid gives "00" and a missing counter gives 0.
     */
    private void loadBusiness(String aid) {
        businessId = prefs.getString(aid, "00");
        businessCount = prefs.getInt("busiQuantity", 0);
    }

    /**
     * The counter is decremented whether or not the aid was mapped.
     */
    private void removeBusiness(String aid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(aid);
        editor.putInt("busiQuantity", --businessCount);
        editor.commit();
    }

    /**
     * Removes every mapping and the counter, so the next loadBusiness sees a count of 0.
     */
    private void clearBusiness() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Sends an APDU command to the CAP as it is.
     *
     * @param commandApdu APDU command
     * @return 0 on success, -1 otherwise
     */
    public int sendPlain(String commandApdu) throws SeException {

        ensureCapOpened();
        try {
            cap.openChannel(capPassword);
            String buf = "" + commandApdu;
            String response = cap.transmit(buf);
            cap.closeChannel();
            // Returns 0 when the second-to-last response byte is 0x90, otherwise -1.
            return HexUtils.checkStatusWord(response);

        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * Sends both parts prefixed with their joint length in bytes.
     */
    public int sendDefaultData(String head, String body) throws SeException {
        ensureCapOpened();
        try {
            cap.openChannel(capPassword);
            // The length byte covers both parts: head "8010" (2 bytes) and body "AABBCC" (3 bytes)
            // give (4 + 6) / 2 = 5, so "05" + head + body is sent; lengths above 255 produce more
            // than two digits.
            String buf = "" + HexUtils.intToHex((head.length() + body.length()) / 2) + head + body;
            String response = cap.transmit(buf);
            cap.closeChannel();
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            LogHelper.d(logTag, e.getMessage());
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int sendEmpty() throws SeException {

        ensureCapOpened();
        // Opened outside the try, so an exception from openChannel propagates as is instead of
        // being wrapped.
        cap.openChannel(capPassword);
        try {
            // An empty command is transmitted, so only the card's status word decides the result.
            String response = cap.transmit("");
            cap.closeChannel();
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int sendDefaultDataAlt(String stringBuffer) throws SeException {

        ensureCapOpened();
        // The payload comes from the static SimCoreComponent.dataHex and is prefixed with its byte
        // length.
        String destStr = SimCoreComponent.dataHex;
        cap.openChannel(capPassword);
        try {
            StringBuffer commandBuf = new StringBuffer();
            commandBuf.append(HexUtils.intToHex(destStr.length() / 2)).append(destStr);
            String result = cap.transmit(commandBuf.toString());
            cap.closeChannel();
            return HexUtils.checkStatusWord(result);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int resendDefaultData(String value) throws SeException {

        ensureCapOpened();
        // Builds the same length-prefixed command from SimCoreComponent.dataHex as
        // sendDefaultDataAlt.
        String destStr = SimCoreComponent.dataHex;
        cap.openChannel(capPassword);
        try {
            StringBuffer commandBuf = new StringBuffer();
            commandBuf.append(HexUtils.intToHex(destStr.length() / 2)).append(destStr);
            String result = cap.transmit(commandBuf.toString());
            cap.closeChannel();
            return HexUtils.checkStatusWord(result);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * Creates a business for the given application, or reuses the existing one.
     *
     * @param ApplicationAid application aid
     * @return 0 on success, -1 otherwise
     */
    public int createBusiness(String ApplicationAid) throws SeException {

        ensureCapOpened();
        loadBusiness(ApplicationAid);
        // An aid that already has a business keeps its id; only a new aid needs a free slot.
        if (!businessId.equalsIgnoreCase("00")) {
            businessId = "" + businessId;
        } else {
            // at most five businesses fit on the card
            if (businessCount >= 5)
            {
                throw new SeException("business is full");
            } else {
                // Picks the lowest id not stored as any value: with "01" and "02" already mapped,
                // the loop tries "01", then "02", then settles on "03".
                businessId = "01";
                for (int i = 2; prefs.getAll().containsValue(businessId); i++)
                    businessId = "0" + i;
            }
        }

        // The command is the business id followed by "00", e.g. "0300".
        StringBuffer buf = new StringBuffer(businessId).append("00");
        cap.openChannel(capPassword);
        try {

            String response = cap.transmit(buf.toString());
            cap.closeChannel();

            // Saving only when the aid is unmapped keeps a reused id from incrementing the counter
            // a second time.
            if (HexUtils.checkStatusWord(response) == 0 && !prefs.contains(ApplicationAid))
                saveBusiness(ApplicationAid);
            return HexUtils.checkStatusWord(response);

        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }

    }


    /**
     * Exports a public key.
     *
     * @param pubKeyType key type, 2 or 4
     * @param aidStr     application aid
     * @return the card's response
     */
    public String exportPublicKey(int pubKeyType, String aidStr) throws SeException {

        ensureCapOpened();
        try {
            // The SeException thrown here is caught below and rethrown with the same message after
            // closing the channel.
            if (pubKeyType != 2 && pubKeyType != 4)
                throw new SeException("invalid pubKeyType");
            // An unmapped aid leaves businessId at "00", and the command is still sent.
            loadBusiness(aidStr);

            StringBuffer buf = new StringBuffer(businessId);
            // Gives "02" or "04" after the business id.
            buf.append("0" + String.valueOf(pubKeyType));
            buf.append("");

            cap.openChannel(capPassword);
            String response = cap.transmit(buf.toString());
            cap.closeChannel();
            // The raw response, status word included, is returned without checking it.
            return response;
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * Imports a key; the business is deleted again if this fails (on the card, and here if the card agrees).
     *
     * @param pubKeyType   key type, only 2 is accepted
     * @param aidStr       application aid
     * @param encPriKeyHex encrypted key as hex
     */
    public int importKey(int pubKeyType, String aidStr, String encPriKeyHex) throws SeException {

        ensureCapOpened();
        try {
            if (pubKeyType != 2)
                throw new SeException("invalid pubKeyType");
            loadBusiness(aidStr);

            StringBuffer buf = new StringBuffer(businessId);
            buf.append("0" + String.valueOf(pubKeyType));
            // A 128-byte key (256 hex chars) is prefixed with "80".
            buf.append(HexUtils.intToHex(encPriKeyHex.length() / 2) + encPriKeyHex);

            cap.openChannel(capPassword);
            String response = cap.transmit(buf.toString());
            cap.closeChannel();
            // On a rejected import, deleteBusiness sends its own command and drops the local
            // mapping only if the card accepts the deletion.
            if (HexUtils.checkStatusWord(response) != 0)
                deleteBusiness(aidStr);
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            // deleteBusiness opens and closes the channel itself; if it throws, its SeException
            // replaces the original one.
            deleteBusiness(aidStr);
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int resetAll() throws SeException {

        ensureCapOpened();
        try {
            cap.openChannel(capPassword);
            String response = cap.transmit("");
            cap.closeChannel();
            // Only a successful reset clears all stored mappings and the counter.
            if (HexUtils.checkStatusWord(response) == 0)
                clearBusiness();
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int writeSessionKey(String aid, String sessionKeyStr) throws SeException {

        ensureCapOpened();
        try {
            loadBusiness(aid);
            StringBuffer commandBuf = new StringBuffer(businessId);
            // A 16-byte key (32 hex chars) appends "10" and the key; a key shorter than two hex
            // chars yields "00" and nothing after the business id.
            GetLog.ShowLog(logTag, "writeSessionKey p2:" + businessId + HexUtils.intToHex(sessionKeyStr.length() / 2), "");
            // length and key are only sent for a non-empty key
            if (!"00".equals(HexUtils.intToHex(sessionKeyStr.length() / 2)))
                commandBuf.append(HexUtils.intToHex(sessionKeyStr.length() / 2)).append(sessionKeyStr);

            cap.openChannel(capPassword);
            String response = cap.transmit(commandBuf.toString());
            cap.closeChannel();
            if (HexUtils.checkStatusWord(response) != 0)
                deleteBusiness(aid);
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            deleteBusiness(aid);
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * Sends the business id followed by "00", the same shape as createBusiness; for an unmapped
     * aid that is "0000", and on success the counter still drops by one.
     */
    public int deleteBusiness(String aid) throws SeException {

        ensureCapOpened();
        try {
            loadBusiness(aid);

            StringBuffer buf = new StringBuffer(businessId);
            buf.append("00");
            cap.openChannel(capPassword);
            String response = cap.transmit(buf.toString());
            cap.closeChannel();
            if (HexUtils.checkStatusWord(response) == 0)
                removeBusiness(aid);
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    public int importPrivateKey(String aidStr, String encPriKeyHex) throws SeException {
        ensureCapOpened();

        loadBusiness(aidStr);
        String command = businessId;
        // The channel stays open across all segments and is closed once after the loop or on
        // failure.
        cap.openChannel(capPassword);
        try {
            // the key goes out in segments of 254 bytes, tagged 00 (first), 01 (middle) or 02 (last)
            int keyLength = encPriKeyHex.length() / 2;
            // Segment count is the byte length rounded up by 254: a 600-byte key (1200 hex chars)
            // gives 2 plus 1 for the remainder, so 3 segments covering hex chars 0–508, 508–1016
            // and 1016–1200. With a single segment the last-segment test wins, so it is tagged 02.
            int Times = keyLength / 254;
            if (keyLength % 254 != 0) {
                Times = Times + 1;
            }
            String sendData = "";
            String response = "";
            for (int i = 0; i < Times; i++) {
                String keyLenType;
                String sendPRData;
                if (i == Times - 1) {
                    keyLenType = "02";
                    sendPRData = encPriKeyHex.substring(i * 508, encPriKeyHex.length());
                } else if (i == 0) {
                    keyLenType = "00";
                    sendPRData = encPriKeyHex.substring(0, 508);
                } else {
                    keyLenType = "01";
                    sendPRData = encPriKeyHex.substring(i * 508, (i + 1) * 508);
                }

                // each transmission carries the business id and its own segment only
                sendData = command + HexUtils.intToHex(sendPRData.length() / 2 + 1) + keyLenType + sendPRData;
                // The length byte counts the tag plus the segment: a full 254-byte segment gives
                // 255, "ff".
                response = cap.transmit(sendData);
                byte[] code = HexUtils.hexToBytes(response);
                byte statusFirst = (byte) 0x90;
                // Each segment must be answered with a first status byte of 0x90; any other aborts
                // the transfer.
                if (code[code.length - 2] != statusFirst) {
                    cap.closeChannel();
                    throw new SeException("improt privatekey err");

                }
            }
            cap.closeChannel();
            if (HexUtils.checkStatusWord(response) != 0)
                ;
            // The result reflects only the last segment's response.
            return HexUtils.checkStatusWord(response);

        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * Sends no business id; the command is a total length, the aid length, the aid and the data.
     */
    public int updateData(String aidStr, String data) throws SeException {

        ensureCapOpened();
        try {
            cap.openChannel(capPassword);
            StringBuffer buf = new StringBuffer();
            String aidLength = HexUtils.intToHex(aidStr.length() / 2);
            buf.append(data);
            // For aid "A000000001" (5 bytes) and data "0102": aidLength is "05", the total is (2 +
            // 10 + 4) / 2 = 8, so "08" "05" "A000000001" "0102" is sent.
            buf.insert(0, HexUtils.intToHex((aidLength + aidStr + data).length() / 2) + aidLength + aidStr);
            String response = cap.transmit(buf.toString());
            cap.closeChannel();
            return HexUtils.checkStatusWord(response);
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }
    }

    /**
     * Sends the business id, the data length and the data, and returns the raw response with its
     * status word.
     */
    public String readData(String aid, String data) throws SeException {

        ensureCapOpened();
        loadBusiness(aid);
        StringBuffer buf = new StringBuffer(businessId);
        buf.append(HexUtils.intToHex(data.length() / 2));
        buf.append(data);
        cap.openChannel(capPassword);
        try {
            String returnResult = cap.transmit(buf.toString());
            cap.closeChannel();
            return returnResult;
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * Builds and sends the same command as readData.
     */
    public String readDataAlt(String aid, String data) throws SeException {

        ensureCapOpened();
        loadBusiness(aid);
        StringBuffer buf = new StringBuffer(businessId);
        buf.append(HexUtils.intToHex(data.length() / 2));
        buf.append(data);
        cap.openChannel(capPassword);
        try {

            String returnResult = cap.transmit(buf.toString());
            cap.closeChannel();
            return returnResult;
        } catch (Exception e) {
            cap.closeChannel();
            throw new SeException(e.getMessage());
        }

    }

    /**
     * Checks once that the CAP can be opened with the password.
     */
    public void ensureCapOpened() throws SeException {
        if (capOpened)
            return;

        // The probe only opens and closes the channel; the close in finally runs even when opening
        // fails, and an error thrown there replaces the opening error.
        try {
            cap.openChannel(capPassword);
            capOpened = true;
        } catch (Exception e) {
            throw new SeException("cap could not be used: " + e.getMessage());
        } finally {
            try {
                cap.closeChannel();
            } catch (SeException e) {
                throw new SeException("cap could not be used: " + e.getMessage());
            }

        }
    }

}
