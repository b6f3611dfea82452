/*
 * Turns the JSON text read from a registration QR code into five string fields, then carries them
 * between Android components as a Parcelable. The data constructor has Jackson fill the nested
 * CloudQrScanParser. It checks each required value and copies the values into the public fields.
 * Any failure is rethrown as a VerifySdkException that carries the raw input. writeToParcel and
 * CREATOR must handle the fields in the same fixed order, or the values arrive in the wrong
 * fields.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Cloud QR Scan
 */
@SuppressLint("LongLogTag")
public final class CloudQRScan implements SdkParcelable {
    /**
     * code
     */
    public String code;
    /**
     * version
     */
    public String version;
    /**
     * accountName
     */
    public String accountName;
    /**
     * platform
     */
    public String platform;
    /**
     * Registration Request URL
     */
    public String registerUri;

    /**
     * default constructor
     */
    public CloudQRScan() {
        // Every field starts as an empty string rather than null. CREATOR relies on this
        // constructor and then overwrites each field from the parcel.
        this.code = "";
        this.version = "";
        this.accountName = "";
        this.platform = "";
        this.registerUri = "";
    }

    /**
     * Constructor
     *
     * @param data
     *            data from QR code scan
     * @throws VerifySdkException
     *             VerifySdkException
     */
    public CloudQRScan(String data) throws VerifySdkException {
    	Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
        // The fields stay empty until every required value has passed its check, so they are all
        // assigned at once or not at all.
        this.code = "";
        this.version = "";
        this.accountName = "";
        this.platform = "";
        this.registerUri = "";

        try {

            final ObjectMapper objMapper = new ObjectMapper();
            // ANY visibility lets Jackson use the parser's fields and its private no-arg
            // constructor, whatever their access level.
            objMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Extra keys in the QR payload are ignored instead of failing the parse.
            objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Malformed JSON makes readValue throw an IOException, which is reported below as
            // REGISTRATION_UNABLE_TO_PARSE.
            final CloudQrScanParser cloudQrScanParser = objMapper.readValue(data, CloudQrScanParser.class);

            // Only accountName is optional. For example,
            // {"code":"c","version":{"number":"1","platform":"p"},"registrationUri":"u"} passes,
            // and accountName becomes "".
            if (cloudQrScanParser.code == null) {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }
            if (cloudQrScanParser.version == null) {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }
            // This check must come after the null check on the version object, or reading its
            // fields would throw a NullPointerException.
            if (cloudQrScanParser.version.version == null) {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }
            if (cloudQrScanParser.version.platform == null) {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }
            if (cloudQrScanParser.registerUri == null) {
                throw new IllegalArgumentException(SdkUtils.decode(""));
            }

            // Assign to member variables
            this.code = cloudQrScanParser.code;
            // A missing accountName is stored as an empty string, so the field is never null after
            // a successful parse.
            this.accountName = cloudQrScanParser.accountName == null ? "" : cloudQrScanParser.accountName;
            this.version = cloudQrScanParser.version.version;
            this.platform = cloudQrScanParser.version.platform;
            this.registerUri = cloudQrScanParser.registerUri;

        } catch (final IllegalArgumentException  e) {
            // A missing required value is reported as GENERAL_PARAMETER_IS_NULL, and the whole
            // input is attached under the property "data".
            final VerifySdkException ex = new VerifySdkException(e, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            ex.putProperty(data, "data");
            throw ex;

        } catch (final IOException e) {
            final VerifySdkException ex = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
            ex.putProperty(data, "data");
            throw ex;

        } finally {
            // Runs whether parsing succeeded or threw.
            Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
        // The order is code, accountName, version, platform, registerUri, and createFromParcel
        // reads them back in exactly this order.
        dest.writeString(this.code);
        dest.writeString(this.accountName);
        dest.writeString(this.version);
        dest.writeString(this.platform);
        dest.writeString(this.registerUri);
        Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
    }

    public static final Parcelable.Creator<CloudQRScan> CREATOR = new Parcelable.Creator<CloudQRScan>() {
        @Override
        public CloudQRScan createFromParcel(Parcel source) {
            // This try has no catch, so a failed read still logs in the finally block before the
            // exception propagates.
            CloudQRScan cloudQRScan = null;
            Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
            try {
                cloudQRScan = new CloudQRScan();
                // The order must be the same as in writeToPacel
                cloudQRScan.code = source.readString();
                cloudQRScan.accountName = source.readString();
                cloudQRScan.version = source.readString();
                cloudQRScan.platform = source.readString();
                cloudQRScan.registerUri = source.readString();
            } finally {
               	Log.i("com.ibm.security.verifysdk.CloudQRScan(v2.1.9)", SdkUtils.decode(""));
            }
            // Returns a fully populated instance; the null above is only its starting value.
            return cloudQRScan;
        }

        @Override
        public CloudQRScan[] newArray(int size) {
            return new CloudQRScan[size];
        }
    };

    /**
     * The JSON key "registrationUri" fills registerUri, and the key "number" inside the nested
     * "version" object fills Version.version.
     */
    public static class CloudQrScanParser {
        @JsonProperty("code")
        public String code;

        @JsonProperty("accountName")
        public String accountName;

        @JsonProperty("version")
        public Version version;

        @JsonProperty("registrationUri")
        public String registerUri;

        /**
         * Jackson creates instances reflectively, while code outside this class cannot construct
         * one.
         */
        private CloudQrScanParser() {
        }

        public static class Version {
            @JsonProperty("number")
            public String version;

            @JsonProperty("platform")
            public String platform;
        }
    }
}
