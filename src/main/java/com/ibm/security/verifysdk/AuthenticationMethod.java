/*
 * Holds the shared state of an enrollable authentication method: enabled flag, enrollment URI,
 * chosen and supported algorithms, subtype and a string map of extra data. The field constructor
 * checks the required values with SdkUtils.requireNotNull. The Parcel constructor reads the fields
 * in the exact order writeToParcel writes them. Both constructors set methodType from the runtime
 * subclass. CREATOR reads a leading int to choose SignatureAuthenticationMethod or
 * TotpAuthenticationMethod, and that subclass then reads the rest of the parcel.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;

import common.AuthRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of the signature and TOTP authentication methods.
 */
public abstract class AuthenticationMethod implements Parcelable {
    /**
     * Tags that getConcreteClass reads at the start of a parcel to choose which subclass to build.
     */
    public static final int CLASS_TYPE_SIGNATURE = 1;
    public static final int CLASS_TYPE_TOTP = 2;

    /**
     * Starts as signature; the constructors change it only for TotpAuthenticationMethod, so any
     * other subclass keeps signature.
     */
    public MethodType methodType = MethodType.signature;
    public boolean enabled;
    public String enrollmentUri;
    public String algorithm;
    /**
     * Final, so it is filled in place; the Parcel constructor relies on this by reading straight
     * into it.
     */
    public final List<String> supportedAlgorithms = new ArrayList<>();       // list of supported algorithms
    public SubType subType;
    public Map<String, String> additionalData = new HashMap<>();

    public AuthenticationMethod() {
    }

    public AuthenticationMethod(boolean isEnabled, String enrollmentUri, String algorithm,
                         String[] supportedAlgorithms, SubType subType, Map<String, String> additionalData) {
        this.enabled = isEnabled;
        SdkUtils.requireNotNull(algorithm, AuthRequestFactory.getString(""));
        this.algorithm = algorithm;
        SdkUtils.requireNotNull(subType, AuthRequestFactory.getString(""));
        this.subType = subType;
        SdkUtils.requireNotNull(supportedAlgorithms, AuthRequestFactory.getString(""));
        // Copies the array elements into the list, so later changes to the caller's array do not
        // affect it.
        this.supportedAlgorithms.addAll(Arrays.asList(supportedAlgorithms));
        SdkUtils.requireNotNull(enrollmentUri, AuthRequestFactory.getString(""));
        this.enrollmentUri = enrollmentUri;
        // A null argument keeps the empty HashMap from the field initialiser, so the map starts
        // non-null.
        if (null != additionalData)
            this.additionalData = additionalData;
        if (this instanceof SignatureAuthenticationMethod) {
            methodType = MethodType.signature;
        } else if (this instanceof TotpAuthenticationMethod) {
            methodType = MethodType.totp;
        }

    }

    public AuthenticationMethod(Parcel in) {
        this.enabled = in.readByte() != 0;
        this.enrollmentUri = in.readString();
        this.algorithm = in.readString();
        // Appends to the existing final list instead of replacing it.
        in.readStringList(this.supportedAlgorithms);
        // Expects the string that writeToParcel stores for subType; a string that is not a
        // constant name makes valueOf throw IllegalArgumentException.
        this.subType = SubType.valueOf(in.readString());
        // The count is followed by that many key and value string pairs; a count of zero or less
        // reads no entries.
        int dataSize = in.readInt();
        if (dataSize > 0) {
            for (int i = 0; i < dataSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.additionalData.put(key, value);
            }
        }
        if (this instanceof SignatureAuthenticationMethod) {
            this.methodType = MethodType.signature;
        } else if (this instanceof TotpAuthenticationMethod) {
            this.methodType = MethodType.totp;
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getEnrollmentUri() {
        return enrollmentUri;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public List<String> getSupportedAlgorithms() {
        return supportedAlgorithms;
    }

    public SubType getSubType() {
        return subType;
    }

    public MethodType getMethodType() {
        return methodType;
    }

    public Map<String, String> getAdditionalData() {
        return additionalData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, which the Parcel constructor compares against
        // 0. The write order here must match that constructor's read order exactly.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(enrollmentUri);
        dest.writeString(algorithm);
        dest.writeStringList(supportedAlgorithms);
        dest.writeString(subType.toString());
        // A null map and an empty map are both written as count 0, so either one reads back as an
        // empty map.
        if (null == additionalData || additionalData.isEmpty()) {
            dest.writeInt(0);
        } else {
            dest.writeInt(additionalData.size());
            for (Map.Entry<String, String> entry : additionalData.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

    }

    public static final Parcelable.Creator<AuthenticationMethod> CREATOR = new Parcelable.Creator<AuthenticationMethod>() {
        public AuthenticationMethod createFromParcel(Parcel in) {
            // Delegates to getConcreteClass, which consumes the leading type tag before the
            // subclass reads the fields.
            return getConcreteClass(in);
        }

        public AuthenticationMethod[] newArray(int size) {
            return new AuthenticationMethod[size];
        }
    };

    // The leading int of the parcel selects the concrete subclass
    private static AuthenticationMethod getConcreteClass(Parcel in) {
        switch (in.readInt()) {
            case CLASS_TYPE_SIGNATURE:
                return new SignatureAuthenticationMethod(in);

            case CLASS_TYPE_TOTP:
                return new TotpAuthenticationMethod(in);

            // Any tag other than the two constants makes createFromParcel return null.
            default:
                return null;
        }
    }


}
