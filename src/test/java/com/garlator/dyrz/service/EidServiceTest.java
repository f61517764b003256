/*
 * Verifies EidService.authEid with a signature made by a simulated eID card. The card's
 * certificate is registered on a local DyrzServer for the test ID, and the card is reached through
 * a mock NFC IsoDep tag. The card's certificate identifiers and its signature over a fixed string
 * fill an EidInfoBean. The bean passes for the registered holder and fails once the user name is
 * changed.
 */
package com.garlator.dyrz.service;

import static com.garlator.dyrz.DyrzTestServer.ID;
import static com.garlator.dyrz.DyrzTestServer.NAME;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.util.Base64;

import com.cyletra.eid.sdk.SimulatedCard;
import com.garlator.dyrz.DyrzTestServer;
import com.garlator.dyrz.bean.EidInfoBean;
import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EidServiceTest {

    @Test
    public void cardSignatureOfTheHolderPassesAndAnotherNameFails() throws Exception {
        DyrzTestServer t = new DyrzTestServer(1, false, 9);
        try {
            SimulatedCard sim = SimulatedCard.inField();
            // Registers the card under its certificate serial in base 16, tied to ID and the
            // certificate's public key.
            t.server.addEidCard(SimulatedCard.ISSUER, sim.cert.getSerialNumber().toString(16), ID,
                    sim.cert.getPublicKey());
            Tag tag = Tag.createMockTag(new byte[] {5, 6, 7, 8}, new int[] {TagTechnology.ISO_DEP},
                    new Bundle[] {new Bundle()}, 0L);
            EidCard card = EidCardFactory.getEidCardInstanceForNfc(IsoDep.get(tag));
            JSONObject certId = new JSONObject(card.getEidCertId());
            // Both the signed data and the signature go into the bean as Base64 without line
            // breaks.
            byte[] data = "20261217120000:1234567890123456:tx".getBytes("UTF-8");
            EidInfoBean bean = new EidInfoBean();
            bean.setUserName(NAME);
            bean.setIdNo(ID);
            bean.setEidIssuer(certId.getString("eid_issuer"));
            bean.setEidIssuerSn(certId.getString("eid_issuer_sn"));
            bean.setEidSn(certId.getString("eid_sn"));
            bean.setDataToSign(Base64.encodeToString(data, Base64.NO_WRAP));
            bean.setEidSign(Base64.encodeToString(card.sign(SimulatedCard.PIN, data, 20), Base64.NO_WRAP));
            assertTrue(EidService.authEid(bean));
            bean.setUserName("王五");
            // Only the name changes, so the refusal rests on the name not matching the holder.
            assertFalse(EidService.authEid(bean));
        } finally {
            t.server.stop();
        }
    }
}
