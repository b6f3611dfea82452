/*
 * Feeds JSON texts of the four QR kinds through UIQRScanView.parseScan and checks which class
 * comes back and what lands in its fields. It then puts three of the results into an Intent and
 * feeds three texts that must parse to nothing. Every call passes null as the first argument, so
 * none of these results depends on it.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanParseTest {

    // K1: each QR kind (cloud and on-premise registration, cloud and on-premise login) parses to its class; anything else is null.
    @Test
    public void parseScanTellsTheKindOfQr() {
        SdkParcelable scan = UIQRScanView.parseScan(null, "{\"code\":\"ABCD1234\",\"accountName\":\"jdoe\","
                + "\"registrationUri\":\"https://localhost:8443/device/register\",\"version\":{\"number\":\"1.0\",\"platform\":\"p\"}}");
        // A code together with a registrationUri makes a cloud registration, and its nested
        // version object is split into the version and platform fields.
        assertTrue(scan instanceof CloudQRScan);
        assertEquals("ABCD1234", ((CloudQRScan) scan).code);
        assertEquals("https://localhost:8443/device/register", ((CloudQRScan) scan).registerUri);
        assertEquals("1.0", ((CloudQRScan) scan).version);
        assertEquals("p", ((CloudQRScan) scan).platform);

        OnPremiseQRScan onPremise = (OnPremiseQRScan) UIQRScanView.parseScan(null, "{\"code\":\"XYZ789\","
                + "\"details_url\":\"https://localhost:8443/mga/sps/mmfa/user/mgmt/details\",\"client_id\":\"Client\","
                + "\"version\":1,\"options\":\"ignoreSslCerts=true\"}");
        assertEquals("XYZ789", onPremise.code);
        // The client_id is appended to the details URL as a query, so the details URL plus Client
        // becomes ...details?client_id=Client.
        assertEquals("https://localhost:8443/mga/sps/mmfa/user/mgmt/details?client_id=Client", onPremise.detailsUrl);
        // The options text ignoreSslCerts=true is turned into a boolean.
        assertTrue(onPremise.ignoreSslCerts);

        // For the cloud login the lsi value is stored as sessionId, while the on-premise login
        // below keeps it under lsi.
        CloudQRLoginScan cloudLogin = (CloudQRLoginScan) UIQRScanView.parseScan(null, "{\"lsi\":\"7c1e\","
                + "\"serviceName\":\"Portal\",\"expiry\":\"2030-05-01T10:00:00Z\",\"location\":\"https://localhost:8443/qr/7c1e\"}");
        assertEquals("7c1e", cloudLogin.sessionId);
        assertEquals("Portal", cloudLogin.serviceName);
        assertEquals("https://localhost:8443/qr/7c1e", cloudLogin.location);

        OnPremiseQRLoginScan onPremiseLogin = (OnPremiseQRLoginScan) UIQRScanView.parseScan(null, "{\"lsi\":\"abc123\","
                + "\"details_url\":\"https://localhost:8443/mga/qrlogin/details\",\"version\":1,\"options\":\"ignoreSslCerts=false\"}");
        assertEquals("abc123", onPremiseLogin.lsi);
        assertEquals("https://localhost:8443/mga/qrlogin/details", onPremiseLogin.detailsUrl);
        assertEquals(1, onPremiseLogin.version);
        // Intent.hasFileDescriptors asks each Parcelable extra's describeContents for the
        // file-descriptor flag, so false means none of the three parsed objects reports one.
        assertFalse(new Intent().putExtra("onPremise", onPremise).putExtra("cloudLogin", cloudLogin)
                .putExtra("onPremiseLogin", onPremiseLogin).hasFileDescriptors());

        // No QR of any kind: plain text, a registration without its URI, a login QR with version 0.
        assertNull(UIQRScanView.parseScan(null, "hello world"));
        assertNull(UIQRScanView.parseScan(null, "{\"code\":\"ABCD1234\",\"version\":{\"number\":\"1.0\",\"platform\":\"p\"}}"));
        assertNull(UIQRScanView.parseScan(null, "{\"lsi\":\"abc123\",\"details_url\":\"https://localhost:8443/d\",\"version\":0}"));
    }
}
