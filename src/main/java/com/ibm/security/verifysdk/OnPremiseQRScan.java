/*
 * Turns the JSON read from an on-premise registration QR code into a flat value object that can
 * also travel in Android parcels. The string constructor lets Jackson fill the nested
 * OnPremiseQrScanParser, copies and null-checks the required fields, makes sure the details URL
 * carries a client_id query parameter, and reads the ignoreSslCerts flag from a comma-separated
 * options string. writeToParcel and CREATOR must agree on one field order: code, detailsUrl,
 * clientId, version, and then one byte for the flag.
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

import util.AuthRequestFactory;

@SuppressLint("LongLogTag")
public final class OnPremiseQRScan implements SdkParcelable {
    public String code;
    public String detailsUrl;
    public String clientId;
    public int version;
    /**
     * Starts false and becomes true only when the options string sets ignoreSslCerts to the text
     * true.
     */
    public boolean ignoreSslCerts;

    /**
     * Leaves every field empty, zero or false; CREATOR starts from this state and then overwrites
     * each field from the parcel.
     */
    public OnPremiseQRScan() {
        this.code = "";
        this.detailsUrl = "";
        this.clientId = "";
        this.version = 0;
        this.ignoreSslCerts = false;
    }

    public OnPremiseQRScan(String onPremiseQrScanJson) throws VerifySdkException {
        String TAG = "com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)";
        Log.i(TAG, AuthRequestFactory.lookupString(""));
        try {
            // Defaults are set before parsing, so optional values such as ignoreSslCerts keep them
            // when the JSON omits them.
            this.code = "";
            this.detailsUrl = "";
            this.clientId = "";
            this.version = 0;
            this.ignoreSslCerts = false;
            SdkUtils.requireNotNull(onPremiseQrScanJson, AuthRequestFactory.lookupString(""));
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Jackson may use members of any visibility, and unknown keys are ignored, so
                // extra properties in the QR payload don't stop parsing.
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                OnPremiseQrScanParser onPremiseQrScanParser = mapper.readValue(onPremiseQrScanJson, OnPremiseQrScanParser.class);
                this.code = onPremiseQrScanParser.code;
                this.clientId = onPremiseQrScanParser.client_id;
                // The version is a primitive int, so a payload without it leaves 0 here.
                this.version = onPremiseQrScanParser.version;
                // A missing code, client_id or details_url fails here, after copying, so the
                // constructor never finishes with a partial object.
                SdkUtils.requireNotNull(this.code, AuthRequestFactory.lookupString(""));
                SdkUtils.requireNotNull(this.clientId, AuthRequestFactory.lookupString(""));
                SdkUtils.requireNotNull(onPremiseQrScanParser.details_url, AuthRequestFactory.lookupString(""));

                // The text client_id anywhere in the URL, not only as a parameter name, leaves the
                // URL unchanged.
                if (onPremiseQrScanParser.details_url.contains("client_id"))
                {
                    this.detailsUrl = onPremiseQrScanParser.details_url;
                }
                else
                {
                    this.detailsUrl = onPremiseQrScanParser.details_url + (onPremiseQrScanParser.details_url.contains("?") ? "&" : "?") + "client_id=" + this.clientId;
                }

                String scanOptions = onPremiseQrScanParser.options;
                if (scanOptions != null)
                {
                    // Options look like ignoreSslCerts=true,other=x; each entry is then split into
                    // key and value.
                    String[] scanOptionSplit = scanOptions.split(",");
                    for(String scanOption : scanOptionSplit)
                    {
                        String[] scanOptionKeyvalue = scanOption.split("=");
                        // Entries with no value, such as a bare ignoreSslCerts, are skipped, and
                        // if the key appears twice the later entry wins.
                        if (scanOptionKeyvalue.length > 1)
                        {
                            if (scanOptionKeyvalue[0].trim().equals("ignoreSslCerts"))
                            {
                                // Only the key is trimmed; Boolean.valueOf is true only for the
                                // text true in any case, so a value of ' true' leaves the flag
                                // false.
                                this.ignoreSslCerts = Boolean.valueOf(scanOptionKeyvalue[1]);
                            }
                        }
                    }
                }
            }
            catch(IOException ex)
            {
                // A Jackson parse failure becomes a registration parse error that carries the raw
                // JSON under the data property.
                VerifySdkException exception = new VerifySdkException(ex, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
                exception.putProperty(onPremiseQrScanJson, "data");
                throw exception;
            }
            finally
            {
                Log.i(TAG, AuthRequestFactory.lookupString(""));
            }
        }
        catch(Throwable throwable)
        {
            // Any throwable, including the checked VerifySdkException, leaves with its own type;
            // sneakyThrow itself throws, so this outer throw is never reached.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)", AuthRequestFactory.lookupString(""));
        // The write order here must match the read order in createFromParcel.
        parcel.writeString(this.code);
        parcel.writeString(this.detailsUrl);
        parcel.writeString(this.clientId);
        parcel.writeInt(this.version);
        // The flag travels as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte)(this.ignoreSslCerts ? 1 : 0));
        Log.i("com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)", AuthRequestFactory.lookupString(""));
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast does no checking and the original throwable is
        // thrown as it is.
        throw (T) thrown;
    }

    public static final Parcelable.Creator<OnPremiseQRScan> CREATOR = new Parcelable.Creator<OnPremiseQRScan>() {
        @Override
        public final OnPremiseQRScan[] newArray(int size) {
            return new OnPremiseQRScan[size];
        }

        @Override
        public final OnPremiseQRScan createFromParcel(Parcel parcel) {
            String TAG = "com.ibm.security.verifysdk.OnPremiseQRScan(v2.1.9)";
            Log.i(TAG, AuthRequestFactory.lookupString(""));
            try
            {
                OnPremiseQRScan onPremiseQRScan = new OnPremiseQRScan();
                onPremiseQRScan.code = parcel.readString();
                onPremiseQRScan.detailsUrl = parcel.readString();
                onPremiseQRScan.clientId = parcel.readString();
                onPremiseQRScan.version = parcel.readInt();
                // Any non-zero byte reads back as true.
                onPremiseQRScan.ignoreSslCerts = parcel.readByte() != 0;
                return onPremiseQRScan;
            }
            finally
            {
                Log.i(TAG, AuthRequestFactory.lookupString(""));
            }
        }
    };

    /**
     * Holds the raw JSON under its snake_case keys, including the unparsed options string; the
     * constructor copies what it needs and then drops this object.
     */
    public static class OnPremiseQrScanParser {
        @JsonProperty("code")
        public String code;
        @JsonProperty("details_url")
        public String details_url;
        @JsonProperty("client_id")
        public String client_id;
        @JsonProperty("version")
        public int version;
        @JsonProperty("options")
        public String options;

        /**
         * Jackson creates instances through reflection, so this constructor doesn't need to be
         * public.
         */
        private OnPremiseQrScanParser() {}
    }
}
