/*
 * Builds a TOTP authentication method either from an enrollment JSON document or from a Parcel,
 * and writes it back to a Parcel. The JSON constructor reads the document into the nested parser
 * classes with Jackson and copies the values onto this object and its inherited fields. Defaults
 * fill in missing attributes, and then digits and period are range-checked. Jackson read errors
 * and IllegalArgumentException are wrapped as VerifySdkException with ENROLMENT_UNABLE_TO_PARSE.
 * The Parcel constructor and writeToParcel must keep the same field order: id, secret, digits,
 * period.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import common.AuthRequestFactory;

public final class TotpAuthenticationMethod extends AuthenticationMethod {
    /**
     * This is the standard JCA name for HMAC with SHA-1. It applies when the JSON has no
     * attributes object, or when the attributes omit algorithm.
     */
    public static final String ALGORITHM_NAME = "HmacSHA1";
    @SuppressWarnings("FieldCanBeLocal")
    public String id;
    public String secret = "";
    /**
     * Instances made with the no-arg constructor, or from JSON without attributes, keep 6 digits
     * and a 30-second period.
     */
    public int digits = 6;
    public int period = 30;

    public TotpAuthenticationMethod() {
    }

    /**
     * The superclass reads its own fields first. The class tag written at the start of
     * writeToParcel is not read here, so whoever reads the parcel must consume that tag before
     * calling this constructor.
     */
    public TotpAuthenticationMethod(@NonNull final Parcel in) {
        super(in);
        id = in.readString();
        secret = in.readString();
        digits = in.readInt();
        period = in.readInt();
    }

    public TotpAuthenticationMethod(@NonNull final String totpAuthenticationMethod) throws VerifySdkException {

        Log.i("com.ibm.security.verifysdk.TotpAuthenticationMethod(v2.1.9)", AuthRequestFactory.getMethod(""));

        try {
            SdkUtils.requireNotNull(totpAuthenticationMethod, AuthRequestFactory.getMethod(""));
            final ObjectMapper objectMapper = new ObjectMapper();
            // Visibility ANY lets Jackson bind the parser's fields and private constructor
            // directly. Turning off FAIL_ON_UNKNOWN_PROPERTIES lets extra JSON keys pass without
            // an error.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            final TotpAuthenticationMethodParser totpAuthenticationMethodParser = objectMapper.readValue(totpAuthenticationMethod, TotpAuthenticationMethodParser.class);
            this.id = totpAuthenticationMethodParser.id;
            final String enrollmentUri = totpAuthenticationMethodParser.enrollmentUri;
            // The document must carry enrollmentUri; id and enabled may be absent.
            SdkUtils.requireNotNull(enrollmentUri, AuthRequestFactory.getMethod(""));
            this.enrollmentUri = enrollmentUri;
            this.algorithm = ALGORITHM_NAME;

            // Without an attributes object the field defaults stand: digits 6, period 30, secret
            // "", algorithm HmacSHA1.
            if(totpAuthenticationMethodParser.attributes != null) {

                // Missing int properties bind as 0, so 0 is read as absent. For example,
                // {"digits":8,"period":0} gives digits 8 and period 30.
                this.digits = totpAuthenticationMethodParser.attributes.digits == 0 ? 6 : totpAuthenticationMethodParser.attributes.digits;
                this.period = totpAuthenticationMethodParser.attributes.period == 0 ? 30 : totpAuthenticationMethodParser.attributes.period;
                this.secret = totpAuthenticationMethodParser.attributes.secret == null ? "" : totpAuthenticationMethodParser.attributes.secret;
                this.algorithm = totpAuthenticationMethodParser.attributes.algorithm == null ? ALGORITHM_NAME : totpAuthenticationMethodParser.attributes.algorithm;
            }
            this.enabled = totpAuthenticationMethodParser.enabled;
            this.methodType = MethodType.totp;
            this.subType = SubType.totp;

            // Only 6 or 8 digits and a period of 1 to 300 seconds are accepted. For example,
            // digits 7 or period 301 fails this check.
            SdkUtils.requireTrue(AuthRequestFactory.getMethod(""), this.digits == 6 || this.digits == 8);
            SdkUtils.requireTrue(AuthRequestFactory.getMethod(""), this.period >= 1 && this.period <= 300);
            // The resolved algorithm, whether the default or the one from the JSON, is added to
            // the inherited supportedAlgorithms.
            this.supportedAlgorithms.add(this.algorithm);

        } catch (IOException e) {
            // Jackson's parse and mapping exceptions are IOExceptions, so malformed JSON ends up
            // here with the raw input attached under "data".
            final VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifySdkException.putProperty(totpAuthenticationMethod, "data");
            throw verifySdkException;
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised anywhere in the try block ends up here, with its
            // message attached as well as the input.
            final VerifySdkException verifySdkException = new VerifySdkException(e, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
            verifySdkException.putProperty(e.getMessage(), "messageDescription");
            verifySdkException.putProperty(totpAuthenticationMethod, "data");
            throw verifySdkException;
        } finally {
            Log.i("com.ibm.security.verifysdk.TotpAuthenticationMethod(v2.1.9)", AuthRequestFactory.getMethod(""));
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The type tag goes first, ahead of the superclass fields, so a reader can pick the
        // subclass before constructing it.
        dest.writeInt(CLASS_TYPE_TOTP);
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(secret);
        dest.writeInt(digits);
        dest.writeInt(period);
    }

    /**
     * Holds the raw shape of the enrollment JSON. The private constructor keeps other code from
     * making instances; the mapper in the outer constructor creates them reflectively.
     */
    public static class TotpAuthenticationMethodParser {
        @JsonProperty("id")
        public String id;
        @JsonProperty("enrollmentUri")
        public String enrollmentUri;
        @JsonProperty("enabled")
        public boolean enabled;

        @JsonProperty("attributes")
        public Attributes attributes;

        private TotpAuthenticationMethodParser() {
        }

        public static class Attributes {
            @JsonProperty("secret")
            public String secret;
            @JsonProperty("algorithm")
            public String algorithm;
            /**
             * Ints default to 0 when the key is missing, which is why the outer constructor treats
             * 0 as "use the default".
             */
            @JsonProperty("digits")
            public int digits;
            @JsonProperty("period")
            public int period;
        }
    }
}
