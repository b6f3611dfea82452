package com.ibm.security.verifysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanParseTest {

    // K1: a registration QR becomes a CloudQRScan with its fields; text that is no QR of any kind gives null.
    @Test
    public void parseScanTellsTheKindOfQr() {
        SdkParcelable scan = UIQRScanView.parseScan(null, "{\"code\":\"ABCD1234\",\"accountName\":\"jdoe\","
                + "\"registrationUri\":\"https://localhost:8443/device/register\",\"version\":{\"number\":\"1.0\",\"platform\":\"p\"}}");
        assertTrue(scan instanceof CloudQRScan);
        assertEquals("ABCD1234", ((CloudQRScan) scan).code);
        assertEquals("https://localhost:8443/device/register", ((CloudQRScan) scan).registerUri);
        assertNull(UIQRScanView.parseScan(null, "hello world"));
    }
}
