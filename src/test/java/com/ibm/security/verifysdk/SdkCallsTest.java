/*
 * Calls the SDK's public classes the way an app would, under Robolectric, and checks the values
 * they give back. OTP codes are compared with fixed test vectors, and the JSON readers for
 * authenticators, tokens, error bodies, cloud metadata, enrolment results and pending transactions
 * are fed literal replies and checked field by field, often with a serialize-and-read-back round
 * trip. Each test builds its own objects, except the device attribute test. That test changes
 * camera, fingerprint and permission settings on the shared Robolectric application step by step
 * and reads each attribute after the step it needs.
 */
package com.ibm.security.verifysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The SDK's public entry points as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    // RFC 4226 / RFC 6238 keys ("1234567890..." of 20, 32 and 64 bytes) in Base32
    private static final String KEY20 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * Base32 puts 5 bytes into 8 characters: 20 bytes fill 32 characters exactly, 32 bytes leave 2
     * over that take 4 characters plus ==== (56 in all), and 64 bytes leave 4 that take 7
     * characters plus one = (104 in all).
     */
    private static final String KEY32 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA====";
    private static final String KEY64 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
            + "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA=";

    // K2: HOTP codes (RFC 4226, 6 and 8 digits) and TOTP codes at the RFC 6238 times (8 digits, SHA1/256/512).
    @Test
    public void otpCodesMatchTheRfcVectors() {
        // The empty anonymous subclass is how the test gets an instance; its secret, counter,
        // digits and algorithm fields are then set directly.
        OtpGeneratorContext hotp = new OtpGeneratorContext() { };
        hotp.secret = KEY20;
        for (String code : new String[] {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583",
                "399871", "520489"}) {
            // Ten calls in a row yield the codes for counts 0 to 9, so create() without arguments
            // uses the counter, starting at 0, and advances it, with 6 digits and SHA1 as its
            // defaults.
            assertEquals(code, hotp.create());
        }
        // After the loop the counter stands at 10; once it is reset to 0 the three-argument create
        // produces count 0's 8-digit code 84755224, whose last six digits are the first code
        // above.
        hotp.counter = 0;
        assertEquals("84755224", hotp.create(KEY20, 8, HmacAlgorithm.SHA1));

        String[][] rfc6238 = {
                {KEY20, "SHA1", "94287082", "07081804", "89005924"},
                {KEY32, "SHA256", "46119246", "68084774", "91819424"},
                {KEY64, "SHA512", "90693936", "25091201", "93441116"}};
        long[] times = {59, 1111111109, 1234567890};
        for (String[] row : rfc6238) {
            OtpGeneratorContext totp = new OtpGeneratorContext() { };
            totp.secret = row[0];
            totp.digits = 8;
            totp.algorithm = HmacAlgorithm.fromName(row[1]);
            for (int i = 0; i < times.length; i++) {
                // The argument is a time step, not seconds: times[i] / 30 turns 59 into 1,
                // 1111111109 into 37037036 and 1234567890 into 41152263.
                assertEquals(row[1] + " at " + times[i], row[2 + i], totp.create(times[i] / 30));
            }
        }
        // Seven digits throws, although 6 and 8 work above.
        assertThrows(IllegalArgumentException.class, () -> hotp.create(KEY20, 7, HmacAlgorithm.SHA1));
    }

    // K3: an OTP authenticator read from its JSON keeps its settings and reads back what it writes; incomplete JSON is refused.
    // (Built from a scan it cannot be: OtpQRScan's otpauth pattern is an emptied literal.)
    @Test
    public void otpAuthenticatorReadsItsJson() throws Exception {
        OtpAuthenticator otp = new OtpAuthenticator("{\"secret\":\"" + KEY20 + "\",\"algorithm\":\"SHA256\",\"period\":60,"
                + "\"digits\":8,\"otpType\":\"totp\",\"counter\":3,\"name\":\"ACME\",\"accountName\":\"jdoe\",\"identifier\":\"otp-1\"}");
        assertEquals(OtpAuthenticator.OtpType.totp, otp.getOtpType());
        assertEquals("ACME", otp.getName());
        assertEquals("jdoe", otp.getAccountName());
        assertEquals("otp-1", otp.getIdentifier());
        assertEquals("SHA256", otp.getAlgorithm());
        assertEquals(8, otp.getDigits());
        assertEquals(60, otp.getPeriod());
        assertEquals(3, otp.getCounter());

        // serializeToJson(false) keeps the secret, since the copy read back from it has KEY20
        // again, while the no-argument form checked below gives JSON without the Base32 secret in
        // it.
        OtpAuthenticator again = new OtpAuthenticator(otp.serializeToJson(false));
        assertEquals(KEY20, again.getSecret());
        assertEquals(otp.getOtpType(), again.getOtpType());
        assertEquals("otp-1", again.getIdentifier());
        assertEquals(60, again.getPeriod());
        assertFalse(otp.serializeToJson().contains(KEY20));
        assertFalse(new Intent().putExtra("otp", otp).putExtra("again", again).hasFileDescriptors());

        // A missing secret and a period of 0 are refused with IllegalArgumentException, whereas
        // text that is not JSON at all surfaces as VerifySdkException.
        assertThrows(IllegalArgumentException.class, () -> new OtpAuthenticator(
                "{\"algorithm\":\"SHA1\",\"period\":30,\"digits\":6,\"otpType\":\"hotp\"}"));
        assertThrows(IllegalArgumentException.class, () -> new OtpAuthenticator(
                "{\"secret\":\"" + KEY20 + "\",\"algorithm\":\"SHA1\",\"period\":0,\"digits\":6,\"otpType\":\"totp\"}"));
        assertThrows(VerifySdkException.class, () -> new OtpAuthenticator("not json"));
    }

    // K4: an on-premise authenticator (token, TOTP and signature methods), cloud metadata, enrolment results and
    // pending transactions read from the server's JSON.
    @Test
    public void serverRepliesAreRead() throws Exception {
        long before = System.currentTimeMillis();
        OAuthToken token = new OAuthToken("{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":3600,"
                + "\"token_type\":\"Bearer\",\"authenticator_id\":\"auth-7\",\"scope\":\"mmfa openid\"}");
        assertEquals("a1", token.accessToken);
        assertEquals("r1", token.refreshToken);
        // before is read ahead of construction, so an expiresOn at or after before + 3,600,000 ms
        // shows the expires_in seconds being added to the creation time.
        assertTrue(token.expiresOn.getTime() >= before + 3600_000L);
        assertTrue(token.createdOn.getTime() >= before);
        // The space-separated scope string is split into its words.
        assertArrayEquals(new String[] {"mmfa", "openid"}, token.scope);
        // The authenticator_id key of the reply stays reachable through responseMap.
        assertEquals("auth-7", token.responseMap.get("authenticator_id"));
        // The reply must use the snake_case access_token: camelCase accessToken is refused here,
        // even though the token nested in the authenticator JSON below is written in camelCase.
        assertThrows(VerifySdkException.class, () -> new OAuthToken("{\"accessToken\":\"a1\"}"));
        VerifySdkException refused = new VerifySdkException(new HttpException(Response.error(400, ResponseBody.create(
                "{\"messageId\":\"CSIAH0617E\",\"messageDescription\":\"The code has expired.\"}", MediaType.get("application/json")))),
                ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
        // The exception's message is the messageDescription taken from the JSON body of the 400
        // response.
        assertEquals("The code has expired.", refused.getMessage());

        String totp = "{\"type\":\"totp\",\"id\":\"m1\",\"enabled\":true,\"enrollmentUri\":\"https://localhost/totp\","
                + "\"attributes\":{\"secret\":\"" + KEY20 + "\",\"digits\":8,\"period\":60,\"algorithm\":\"HmacSHA256\"}}";
        String signature = "{\"type\":\"signature\",\"id\":\"m2\",\"enabled\":true,\"enrollmentUri\":\"https://localhost/sig\","
                + "\"subType\":\"fingerprint\",\"owner\":\"jdoe\",\"attributes\":{\"algorithm\":\"SHA256withRSA\","
                + "\"supportedAlgorithms\":[\"SHA256withRSA\",\"SHA512withRSA\"],\"authenticatorUri\":\"https://localhost/auth/7\","
                + "\"additionalData\":{\"deviceModel\":\"Pixel\",\"osVersion\":\"15\"}}}";
        // The token nests in camelCase, and the totp method appears in both availableMethods and
        // enrolledMethods, which are read into separate lists.
        OnPremiseAuthenticator authenticator = new OnPremiseAuthenticator("{\"identifier\":\"auth-7\",\"name\":\"Identity\","
                + "\"accountName\":\"jdoe\",\"transactionUri\":\"https://localhost/tx\",\"registrationUri\":\"https://localhost/reg\","
                + "\"clientId\":\"Client\",\"ignoreSSL\":false,\"token\":{\"accessToken\":\"a1\",\"refreshToken\":\"r5+Tq8+Vx3Kd\",\"expiresIn\":3600,"
                + "\"authenticator_id\":\"auth-7\"},\"availableMethods\":[" + totp + "," + signature + "],\"enrolledMethods\":[" + totp + "]}");
        assertEquals("auth-7", authenticator.getIdentifier());
        assertEquals("https://localhost/tx", authenticator.getTransactionUri());
        assertEquals("a1", authenticator.getOauthToken().accessToken);
        // The serialized JSON does not contain the start of the refresh token.
        assertFalse(authenticator.serializeToJson().contains("r5+Tq8+V"));
        assertEquals(2, authenticator.getAvailableMethods().size());
        assertEquals(1, authenticator.getEnrolledMethods().size());
        // List order follows the JSON and each entry's type picks its class: index 0 is the totp
        // method, index 1 the signature method.
        TotpAuthenticationMethod totpMethod = (TotpAuthenticationMethod) authenticator.getAvailableMethods().get(0);
        assertEquals(8, totpMethod.digits);
        assertEquals(60, totpMethod.period);
        // The algorithm name HmacSHA256 is kept as given.
        assertEquals("HmacSHA256", totpMethod.getAlgorithm());
        SignatureAuthenticationMethod signatureMethod = (SignatureAuthenticationMethod) authenticator.getAvailableMethods().get(1);
        assertEquals(SubType.fingerprint, signatureMethod.getSubType());
        assertEquals(List.of("SHA256withRSA", "SHA512withRSA"), signatureMethod.getSupportedAlgorithms());
        assertEquals("jdoe", signatureMethod.owner);
        assertEquals("https://localhost/auth/7", signatureMethod.authenticatorUri);
        assertEquals(Map.of("deviceModel", "Pixel", "osVersion", "15"), signatureMethod.getAdditionalData());
        // An empty supportedAlgorithms list falls back to a one-element list holding the method's
        // algorithm.
        assertEquals(List.of("SHA256withRSA"), new SignatureAuthenticationMethod("{\"id\":\"m3\",\"enabled\":true,"
                + "\"attributes\":{\"algorithm\":\"SHA256withRSA\",\"supportedAlgorithms\":[]}}").getSupportedAlgorithms());
        assertFalse(new Intent().putExtra("authenticator", authenticator).putExtra("totp", totpMethod)
                .putExtra("signature", signatureMethod).hasFileDescriptors());
        // Neither a method without an id (with 7 digits besides) nor one with only an id can be
        // read as a TOTP method.
        assertThrows(VerifySdkException.class, () -> new TotpAuthenticationMethod(
                "{\"enrollmentUri\":\"https://localhost/totp\",\"attributes\":{\"digits\":7}}"));
        assertThrows(VerifySdkException.class, () -> new TotpAuthenticationMethod("{\"id\":\"m1\"}"));

        ObjectMapper mapper = new ObjectMapper();
        // ANY visibility lets Jackson fill the parser classes' fields directly, whatever their
        // access, so they need no setters or public fields.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // Without this the reads below would throw on any key a parser class has no field for.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The JVM, unlike Android, keeps Throwable's fields closed: the getter of exceptions is no property here.
        mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);
        CloudMetadata.CloudMetadataParser metadata = mapper.readValue("{\"version\":{\"platform\":\"p\",\"number\":\"1.0\"},"
                + "\"id\":\"r1\",\"metadata\":{\"serviceName\":\"Identity\",\"registrationUri\":\"https://localhost/reg\","
                + "\"authenticationMethods\":{\"totp\":{\"enabled\":true}},\"customAttributes\":{\"theme\":{\"color\":\"blue\"}}}}",
                CloudMetadata.CloudMetadataParser.class);
        // The version object's number key lands in a field named version.
        assertEquals("1.0", metadata.version.version);
        assertEquals("Identity", metadata.metadata.serviceName);
        // totp is read as a JSON tree, so its enabled value is fetched by key;
        // signature_fingerprint, absent from the JSON, stays null.
        assertTrue(metadata.metadata.authenticationMethods.totp.get("enabled").asBoolean());
        assertNull(metadata.metadata.authenticationMethods.signature_fingerprint);

        // The successes reuse the signature method JSON from above, and each failure's
        // requestObject ends up in a properties map.
        AuthenticatorContext.CloudSignatureResultParser enrolment = mapper.readValue("{\"successes\":[" + signature + "],"
                + "\"failures\":[{\"messageId\":\"E1\",\"messageDescription\":\"No key\",\"requestObject\":{\"subType\":\"userPresence\"}}]}",
                AuthenticatorContext.CloudSignatureResultParser.class);
        assertEquals("m2", enrolment.getSuccessfulEnrolledMethods().get(0).id);
        assertEquals("userPresence", enrolment.getMethodEnrollmentFailures().get(0).properties.get("subType"));
        AuthenticatorContext.OnPremiseSignatureResultParser onPremiseEnrolment = mapper.readValue("{\"totalResults\":1,\"Resources\":"
                + "[{\"id\":\"r1\",\"urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Authenticator\":{\"userPresenceMethods\":"
                + "[{\"enabled\":true,\"authenticator\":\"auth-7\",\"algorithm\":\"SHA256withRSA\",\"id\":\"up1\"}]}}]}",
                AuthenticatorContext.OnPremiseSignatureResultParser.class);
        // The auth-7 entry sits under userPresenceMethods, hence userPresence; an id with no entry
        // gives null.
        assertEquals(SubType.userPresence, onPremiseEnrolment.getSubType("auth-7"));
        assertNull(onPremiseEnrolment.getSubType("another"));

        OnPremiseTransactionResult transactions = new OnPremiseTransactionResult("{\"urn:ietf:params:scim:schemas:extension:isam:1.0:"
                + "MMFA:Transaction\":{\"attributesPending\":[{\"uri\":\"mmfa:request:authenticator:id\",\"values\":[\"auth-7\"],"
                + "\"transactionId\":\"tx1\"},{\"uri\":\"mmfa:request:authenticator:id\",\"values\":[\"auth-8\"],\"transactionId\":\"tx2\"}],"
                + "\"transactionsPending\":[{\"transactionId\":\"tx1\",\"requestUrl\":\"https://localhost/tx/1\"}]}}");
        // Of the two pending attributes one names auth-7 and the other auth-8, so the count for
        // the authenticator whose identifier is auth-7 is 1; the tx1 info comes from
        // transactionsPending.
        assertEquals(1, transactions.getTransactionCount(authenticator));
        assertEquals("tx1", transactions.getTransactionInfoArray()[0].transactionId);
    }

    // K5: the device attributes a registration sends: application, versions, platform, camera and fingerprint.
    @Test
    public void registrationAttributesDescribeTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), RegistrationAttributes.getValue(app, RegistrationAttributes.APPLICATION_IDENTIFIER));
        assertEquals("1.0", RegistrationAttributes.getValue(app, RegistrationAttributes.APPLICATION_VERSION));
        assertEquals("2.1.9", RegistrationAttributes.getValue(app, RegistrationAttributes.VERIFY_SDK_VERSION));
        assertEquals("Android", RegistrationAttributes.getValue(app, RegistrationAttributes.PLATFORM_TYPE));
        assertEquals(Build.VERSION.RELEASE, RegistrationAttributes.getValue(app, RegistrationAttributes.OS_VERSION));

        // Front camera support reads false until the feature is declared and true after, so each
        // call asks PackageManager afresh instead of keeping the first answer.
        assertEquals(false, RegistrationAttributes.getValue(app, RegistrationAttributes.FRONTCAMERA_SUPPORT));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        assertEquals(true, RegistrationAttributes.getValue(app, RegistrationAttributes.FRONTCAMERA_SUPPORT));
        assertEquals(true, RegistrationAttributes.getValue(app, RegistrationAttributes.FINGERPRINT_SUPPORT));

        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setHasEnrolledFingerprints(true);
        // Enrolled fingerprints alone still give false, and only after USE_FINGERPRINT is granted
        // does the attribute turn true, so both conditions are checked.
        assertEquals(false, RegistrationAttributes.getValue(app, RegistrationAttributes.FINGERPRINT_ENROLLED));
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals(true, RegistrationAttributes.getValue(app, RegistrationAttributes.FINGERPRINT_ENROLLED));

        // Without a context the attributes that need one fall back.
        assertEquals("Can not retrieve applicationId", RegistrationAttributes.getValue(null, RegistrationAttributes.APPLICATION_IDENTIFIER));
        assertEquals(false, RegistrationAttributes.getValue(null, RegistrationAttributes.FINGERPRINT_SUPPORT));
    }
}
