/*
 * Parses JSON text from a cloud QR login code into a session id, service name, expiry and
 * location, and carries those four strings through a Parcel. The constructor's ObjectMapper sees
 * members of any visibility and ignores unknown keys. All four keys must be present before any
 * field is assigned. A parse error or missing key becomes a VerifySdkException with code
 * AUTHENTICATION_UNABLE_TO_PARSE and the input text attached.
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

import common.AuthRequestFactory;

public final class CloudQRLoginScan implements SdkParcelable {
    private static final String TAG = "com.ibm.security.verifysdk.CloudQRLoginScan(v2.1.9)";

    /**
     * Empty strings until parsed; expiry and location stay null on the no-argument path.
     */
    public String sessionId = "";
    public String serviceName = "";
    public String expiry;
    public String location;

    public CloudQRLoginScan() {
    }

    public CloudQRLoginScan(String data) throws VerifySdkException {
        Log.i(TAG, AuthRequestFactory.getString(""));
        data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");
        final ObjectMapper objectMapper;
        try {
            objectMapper = new ObjectMapper();
            // ANY visibility lets Jackson use the private parser constructor and fields of any
            // access level.
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            // Extra keys in the QR payload are skipped instead of failing the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            CloudQRLoginScanParser parser = objectMapper.readValue(data, CloudQRLoginScanParser.class);
            // The payload's lsi key becomes sessionId.
            String lsi = parser.lsi;
            if (lsi == null) {
                throw new IllegalArgumentException(AuthRequestFactory.getString(""));
            }
            String parsedServiceName = parser.serviceName;
            if (parsedServiceName == null) {
                throw new IllegalArgumentException(AuthRequestFactory.getString(""));
            }
            String parsedExpiry = parser.expiry;
            if (parsedExpiry == null) {
                throw new IllegalArgumentException(AuthRequestFactory.getString(""));
            }
            String parsedLocation = parser.location;
            if (parsedLocation == null) {
                throw new IllegalArgumentException(AuthRequestFactory.getString(""));
            }
            // Fields are set only after every required key has been checked.
            sessionId = lsi;
            serviceName = parsedServiceName;
            expiry = parsedExpiry;
            location = parsedLocation;

        } catch (IOException | IllegalArgumentException e) {
            final VerifySdkException exception = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
            exception.putProperty(data, "data");
            throw exception;
        } finally {
            // Runs on both success and failure.
            Log.i(TAG, AuthRequestFactory.getString(""));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel.
        dest.writeString(this.sessionId);
        dest.writeString(this.serviceName);
        dest.writeString(this.expiry);
        dest.writeString(this.location);
    }

    public static final Parcelable.Creator<CloudQRLoginScan> CREATOR = new Parcelable.Creator<CloudQRLoginScan>() {
        @Override
        public CloudQRLoginScan createFromParcel(Parcel source) {
            // Builds the object through the no-argument constructor, so parcelled values skip the
            // JSON checks.
            CloudQRLoginScan scan = new CloudQRLoginScan();
            scan.sessionId = source.readString();
            scan.serviceName = source.readString();
            scan.expiry = source.readString();
            scan.location = source.readString();
            return scan;
        }

        @Override
        public CloudQRLoginScan[] newArray(int size) {
            return new CloudQRLoginScan[size];
        }
    };

    public static class CloudQRLoginScanParser {
        @JsonProperty("lsi")
        public String lsi;
        @JsonProperty("serviceName")
        public String serviceName;
        @JsonProperty("expiry")
        public String expiry;
        @JsonProperty("location")
        public String location;

        /**
         * Jackson reaches this private constructor because of the ANY visibility setting.
         */
        private CloudQRLoginScanParser() {
        }
    }

}
