package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import auth.AuthRequestFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A representation of QR code scan data.
 */
public final class OtpQRScan implements SdkParcelable {

    private static final String LOG_TAG = "com.ibm.security.verifysdk.OtpQRScan(v2.1.9)";

    @NonNull public static final Parcelable.Creator<OtpQRScan> CREATOR;


    /** The type of OTP, such as "totp" or "hotp".
     */
    @NonNull public String type;

    /** A friendly name for the party issuing the OTP.
     */
    @NonNull public String issuer;

    /** The secret key used to generate OTPs.
     */
    @NonNull public String secret;

    /** Friendly, textual information about the OTP, such as the username to associate with the
     *  OTP, or the email address of the OTP owner.
     */
    @NonNull public String label;

    /** The HMAC algorithm to be used to generate the OTP.
     */
    @NonNull public HmacAlgorithm algorithm;

    /** The number of digits of the OTP to be displayed. Supported values are 6 and 8 digits.
     *  Default is 6.
     */
    public int digits;

    /** The counter value. Required for type hotp.
     */
    public int counter;

    /** The time-step value. Default is 30.
     */
    public int period;

    @NonNull public final HashMap<String, String> parameters;


    static {
        CREATOR = new Parcelable.Creator<OtpQRScan>() {
            @Override
            @NonNull
            public OtpQRScan createFromParcel(@NonNull final Parcel source) {
                Log.i(LOG_TAG, AuthRequestFactory.decode(""));

                OtpQRScan r = null;

                try {
                    r = new OtpQRScan();

                    // All required parameters
                    r.type = source.readString();
                    r.issuer = source.readString();
                    r.secret = source.readString();
                    r.label = source.readString();
                    r.algorithm = HmacAlgorithm.fromName(source.readString());
                    // No need to parcel the parameters HashMap
                    r.digits = source.readInt();
                    r.counter = source.readInt();
                    r.period = source.readInt();
                }
                finally {
                    Log.i(LOG_TAG, AuthRequestFactory.decode(""));
                }
                return r;
            }

            @Override
            @NonNull
            public OtpQRScan[] newArray(int size) {
                return new OtpQRScan[size];
            }
        };
    }


    public OtpQRScan() {
        type = "";  // null not allowed
        issuer = "";
        secret = "";
        label = "";
        algorithm = HmacAlgorithm.SHA1;  // Default
        digits = 6;  // Default
        counter = -1;
        period = 30;
        parameters = new HashMap<>();
    }

    /** Returns a newly-created {@code OtpQrScan} based on the contents of {@code rawQrString}.
     *  Parsing the QR string completes a code scan.
     *
     *  @param  rawQrString  The raw string scanned as the QR code data.
     *
     *  @throws IllegalArgumentException If the scan raw data was not valid.
     */
    public OtpQRScan(@NonNull final String rawQrString) {
        this();
        Log.i(LOG_TAG, AuthRequestFactory.decode(""));

        try {
            // Input parameter checking
            SdkUtils.requireNotNull(rawQrString, AuthRequestFactory.decode(""));

            // First check if qrRawData is of expected format
            final Pattern p = Pattern.compile("");
            final Matcher m = p.matcher(rawQrString);
            if (!m.find()) throw new IllegalArgumentException(AuthRequestFactory.decode(""));

            this.type = m.group(1);

            String label = m.group(2);
            try {
                label = URLDecoder.decode(label, "UTF-8");
            }
            catch (final UnsupportedEncodingException ignored) {}
            final String[] labels = label.split(":");
            if (labels.length > 1) {
                this.issuer = labels[0];
                this.label = labels[1].trim();
            }
            else {
                this.label = labels[0].trim();
            }

            final String[] params = m.group(3).split("&");
            for (final String param : params) {
                final String[] pair = param.split("=", 2);
                if (pair.length >= 2) {
                    try {
                        pair[1] = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    catch (final UnsupportedEncodingException ignored) {}
                    switch (pair[0].toLowerCase(Locale.ENGLISH)) {
                        case "algorithm":
                            algorithm = HmacAlgorithm.fromName(pair[1]);
                            if (algorithm == null) {
                                throw new IllegalArgumentException(AuthRequestFactory.decode(""));
                            }
                            break;
                        case "issuer":
                            this.issuer = pair[1];
                            break;
                        case "secret":
                            this.secret = pair[1];
                            break;
                        case "counter":
                            int i;
                            try { i = Integer.parseInt(pair[1]); }
                            catch (final NumberFormatException nfe) { i = 1; }
                            this.counter = i;
                            break;
                        case "period":
                            try { i = Integer.parseInt(pair[1]); }
                            catch (final NumberFormatException nfe) {
                                i = 30;
                            }
                            this.period = i;
                            break;
                        case "digits":
                            i = 6;
                            try { i = Integer.parseInt(pair[1]); }
                            catch (final NumberFormatException ignored) {}
                            this.digits = i;
                            if ((i != 6) && (i != 8)) {
                                throw new IllegalArgumentException(AuthRequestFactory.decode(""));
                            }
                            break;
                        default:
                            this.parameters.put(pair[0].toLowerCase(Locale.ENGLISH), pair[1]);
                            break;
                    }
                }
            }
            if (type.equalsIgnoreCase("hotp") && (counter == -1)) {
                throw new IllegalArgumentException(AuthRequestFactory.decode(""));
            }

            if (secret.isEmpty()) throw new IllegalArgumentException(AuthRequestFactory.decode(""));

        }
        catch (final IllegalArgumentException iae) {
            VerifySdkException vse = new VerifySdkException(iae, ErrorCode.GENERAL_PARAMETER_IS_NULL);
            if (iae.getLocalizedMessage() != null) {
                if (iae.getLocalizedMessage().equalsIgnoreCase(AuthRequestFactory.decode(""))) {
                    vse = new VerifySdkException("digits");
                }
                if (iae.getLocalizedMessage().equalsIgnoreCase(AuthRequestFactory.decode(""))) {
                    vse = new VerifySdkException("algorithm");
                }
            }
            vse.putProperty(rawQrString, "data");
            throw iae;
        }
        finally {
            Log.i(LOG_TAG, AuthRequestFactory.decode(""));
        }
    }


    @Override
    @IntRange(from = 0)
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, int flags) {
        Log.i(LOG_TAG, AuthRequestFactory.decode(""));
        try {
            // Write all parameters that need to persisted
            // All required parameters
            dest.writeString(this.type);
            dest.writeString(this.issuer);
            dest.writeString(this.secret);
            dest.writeString(this.label);
            dest.writeString(this.algorithm.algorithmName);
            // No need to parcel the parameters HashMap
            dest.writeInt(this.digits);
            dest.writeInt(this.counter);
            dest.writeInt(this.period);
        }
        finally {
            Log.i(LOG_TAG, AuthRequestFactory.decode(""));
        }
    }
}
