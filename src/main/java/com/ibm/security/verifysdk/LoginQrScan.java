/*
 * Parses the JSON from a login QR code into a details URL, an lsi value, a numeric version and an
 * ignoreSslCerts flag, and passes the result between components as a Parcelable. Jackson fills
 * LoginQrScanParser. After the required values are checked, the comma-separated options string is
 * scanned for the one key it recognises. Missing values and unreadable JSON both become a
 * VerifySdkException with AUTHENTICATION_UNABLE_TO_PARSE. Parcel writes and reads must keep the
 * same field order.
 */
package com.ibm.security.verifysdk;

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
 * Login QR Scan request
 */
@Deprecated
public final class LoginQrScan implements SdkParcelable {
    /**
     * Details URL
     */
    public String detailsUrl;
    /**
     * LSI
     */
    public String lsi;
    /**
     * version
     */
    public int version;
    /**
     * ignore ssl
     */
    public boolean ignoreSslCerts;

    /**
     * default constructor
     */
    public LoginQrScan() {
        // version keeps the int default 0 here, a value the data constructor would reject.
        lsi = "";
        detailsUrl = "";
        ignoreSslCerts = false;
    }

    /**
     * Constructor
     *
     * @param data
     *            data
     * @throws VerifySdkException
     *             VerifySdkException
     */
    public LoginQrScan(final String data) throws VerifySdkException {
        lsi = "";
        detailsUrl = "";
        ignoreSslCerts = false;
        Log.i("com.ibm.security.verifysdk.LoginQrScan(v2.1.9)", SdkUtils.decode(""));
        data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");
        try {
            try {
                final ObjectMapper objMapper = new ObjectMapper();
                objMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Unknown keys are ignored, and the private parser constructor is reachable
                // because visibility is set to ANY.
                final LoginQrScanParser loginQrScanParser = objMapper.readValue(data, LoginQrScanParser.class);

                if (loginQrScanParser.lsi == null) {
                    throw new IllegalArgumentException(SdkUtils.decode(""));
                }
                if (loginQrScanParser.details_url == null) {
                    throw new IllegalArgumentException(SdkUtils.decode(""));
                }
                // The field is an int, so a missing "version" key reads as 0. A missing version
                // and an explicit 0 are therefore both rejected.
                if (loginQrScanParser.version == 0) {
                    throw new IllegalArgumentException(SdkUtils.decode(""));
                }

                // Assign to member variables
                lsi = loginQrScanParser.lsi;
                detailsUrl = loginQrScanParser.details_url;
                version = loginQrScanParser.version;
                // Options take the form "key=value,key=value". For example, "ignoreSslCerts=true,
                // x=y" splits into "ignoreSslCerts=true" and " x=y", and only the first entry sets
                // the flag.
                if (loginQrScanParser.options != null && !loginQrScanParser.options.isEmpty()) {
                    final String[] options = loginQrScanParser.options.split(",");
                    for (final String option : options) {
                        final String[] keyval = option.split("=");
                        // An entry without "=" is skipped. For "a=b=c", only the part after the
                        // first "=" is used.
                        if ((keyval.length > 1)) {
                            // Only the key is trimmed. "ignoreSslCerts = true" matches the key,
                            // but the value " true" gives false, because Boolean.valueOf accepts
                            // only "true" in any letter case.
                            if (keyval[0].trim().equals("ignoreSslCerts")) {
                                ignoreSslCerts = Boolean.valueOf(keyval[1]);
                            }
                        }
                    }
                }

            } catch (final IOException|IllegalArgumentException e) {
                // Missing values and malformed JSON share one error code, and the input is
                // attached under "data".
                final VerifySdkException ex = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
                ex.putProperty(data, "data");
                throw ex;
            }
        } finally {
            Log.i("com.ibm.security.verifysdk.LoginQrScan(v2.1.9)", SdkUtils.decode(""));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order is detailsUrl, lsi, version, then the boolean as one byte (1 or 0).
        // createFromParcel must read in this same order.
        dest.writeString(this.detailsUrl);
        dest.writeString(this.lsi);
        dest.writeInt(this.version);
        dest.writeByte((byte)(ignoreSslCerts ? 1 : 0));
    }

    public static final Parcelable.Creator<LoginQrScan> CREATOR = new Parcelable.Creator<LoginQrScan>() {
        @Override
        public LoginQrScan createFromParcel(final Parcel source) {
            final LoginQrScan loginQrScan = new LoginQrScan();
            // The order must be the same as in writeToPacel
            loginQrScan.detailsUrl = source.readString();
            loginQrScan.lsi = source.readString();
            loginQrScan.version = source.readInt();
            // Any nonzero byte restores the flag as true.
            loginQrScan.ignoreSslCerts = source.readByte() != 0;
            return loginQrScan;
        }

        @Override
        public LoginQrScan[] newArray(final int size) {
            return new LoginQrScan[size];
        }
    };

    /**
     * LoginQrScan parser
     */
    public static class LoginQrScanParser {
        @JsonProperty("lsi")
        public String lsi;
        @JsonProperty("details_url")
        public String details_url;
        /**
         * A primitive int, so an absent key leaves it at 0, which the constructor checks for.
         */
        @JsonProperty("version")
        public int version;
        @JsonProperty("options")
        public String options;

        private LoginQrScanParser() {
        }
    }
}
