/*
 * Models a signature-based authentication method, built in one of three ways: from a JSON document
 * via Jackson into the nested parser classes, from a Parcel, or from explicit values through the
 * superclass constructor. In parcelled form, writeToParcel writes a class type code, then the
 * superclass fields, then id, owner and authenticatorUri. CREATOR reads and drops the type code,
 * then the Parcel constructor reads the superclass fields and the three strings in that same
 * order. The write and read sequences must stay in step, or every later field is read from the
 * wrong position.
 */
package com.ibm.security.verifysdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import auth.AuthRequestFactory;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/** Represents a signature authentication method.
 */
public final class SignatureAuthenticationMethod extends AuthenticationMethod {

    private static final String LOG_TAG =
        "com.ibm.security.verifysdk.SignatureAuthenticationMethod(v2.1.9)";

    @NonNull public static final Parcelable.Creator<SignatureAuthenticationMethod> CREATOR;


    /** Identifier for this signature authentication method.
     */
    @NonNull public String id;

    /** The unique user ID that owns this authentication method.
     */
    @Nullable public String owner;

    /** The authentication-method endpoint URI to use when retrieving the complete method object.
     */
    @Nullable public String authenticatorUri;


    static {
        // Relies on the leading int written by writeToParcel. The Parcel constructor does not skip
        // it, so a caller using that constructor directly must consume the type code first.
        CREATOR = new Parcelable.Creator<SignatureAuthenticationMethod>() {
            @Override
            @NonNull
            public SignatureAuthenticationMethod createFromParcel(@NonNull final Parcel source) {
                // Skip the type code written by writeToParcel
                source.readInt();
                return new SignatureAuthenticationMethod(source);
            }

            @Override
            @NonNull
            public SignatureAuthenticationMethod[] newArray(final int size) {
                return new SignatureAuthenticationMethod[size];
            }
        };
    }

    public SignatureAuthenticationMethod() {}

    /** Reconstructs a signature authentication method from a parcel. Accesses {@code source} that
     *  was initialized, and therefore parcelled, by public interface {@code writeToParcel}.
     */
    public SignatureAuthenticationMethod(@NonNull final Parcel source) {
        // super(source) must consume exactly what super.writeToParcel wrote, so that the three
        // reads below start at id.
        super(source);
        id = source.readString();
        owner = source.readString();
        authenticatorUri = source.readString();
    }

    /** Returns a newly-created authenticator representation object based on a raw JSON string.
     *
     *  @param  data  JSON document representation.
     *
     *  @throws VerifySdkException  If {@code data} cannot be parsed.
     */
    public SignatureAuthenticationMethod(@NonNull final String data) {
        // The outer catch takes every Throwable, including the VerifySdkException built below, and
        // rethrows it unchanged through sneakyThrow, so the constructor needs no throws clause.
        try {
            Log.i(LOG_TAG, AuthRequestFactory.decode(""));
            try {
                // Input parameter checking
                SdkUtils.requireNotNull(data, AuthRequestFactory.decode(""));

                // Visibility ANY lets Jackson bind members regardless of access modifiers.
                // Disabling FAIL_ON_UNKNOWN_PROPERTIES makes extra JSON keys be ignored instead of
                // raising an error.
                final ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                final SignatureAuthenticationMethodParser c =
                    mapper.readValue(data, SignatureAuthenticationMethodParser.class);

                // A missing "enabled" key leaves the primitive default, so enabled becomes false.
                this.id = c.id;
                this.enabled = c.enabled;
                this.enrollmentUri = c.enrollmentUri;
                this.owner = c.owner;

                // Authenticator URI, algorithms and additional data are copied only when an
                // "attributes" object is present.
                if (c.attributes != null) {
                    this.authenticatorUri = c.attributes.authenticatorUri;
                    this.algorithm = c.attributes.algorithm;
                    // Removes list brackets left on the outer entries. For example, ["[RSASHA256",
                    // "RSASHA512]"] becomes RSASHA256 and RSASHA512. With a single entry "[A]",
                    // the same element is cleaned by both steps and becomes "A". replace removes
                    // every bracket in that element, not only the leading or trailing one.
                    if (c.attributes.supportedAlgorithms != null && c.attributes.supportedAlgorithms.length > 0) {
                        c.attributes.supportedAlgorithms[0] =
                            c.attributes.supportedAlgorithms[0].replace("[", "");
                        c.attributes.supportedAlgorithms[c.attributes.supportedAlgorithms.length-1] =
                            c.attributes.supportedAlgorithms[c.attributes.supportedAlgorithms.length-1].
                            replace("]", "");
                        this.supportedAlgorithms.addAll(Arrays.asList(c.attributes.
                            supportedAlgorithms));
                    } else {
                        // With no usable supported list, the single algorithm value becomes the
                        // only entry.
                        this.supportedAlgorithms.add(this.algorithm);
                    }

                    if (c.attributes.additionalData != null) {
                        // The JSON node is turned back into text and then parsed into a map by
                        // SdkUtils.parseJsonMap.
                        this.additionalData = SdkUtils.
                                              parseJsonMap(c.attributes.additionalData.toString());
                    }
                }

                if(c.subType != null) {
                    // valueOf is case-sensitive and throws IllegalArgumentException for unknown
                    // names: "totp" matches, while "TOTP" fails. That exception passes through the
                    // outer catch unchanged.
                    subType = SubType.valueOf(c.subType);
                }

                if(c.methodType != null) {
                    methodType = MethodType.valueOf(c.methodType);
                }
                else {
                    // If the document names no methodType, it defaults to signature.
                    methodType = MethodType.signature;
                }

            }
            catch (final IOException ioe) {
                // Only IOException, which includes Jackson's parsing and mapping errors, is
                // wrapped, with the raw input attached under "data".
                final VerifySdkException vse =
                    new VerifySdkException(ioe, ErrorCode.ENROLMENT_UNABLE_TO_PARSE);
                vse.putProperty(data, "data");
                throw vse;
            }
            finally {
                Log.i(LOG_TAG, AuthRequestFactory.decode(""));
            }
        }
        catch (final Throwable t) {
            // Rethrows checked exceptions without declaring them
            throw sneakyThrow(t);
        }
    }

    public SignatureAuthenticationMethod(@NonNull final String id,
                                         final boolean enabled,
                                         @NonNull final String enrollmentUri,
                                         @NonNull final String algorithm,
                                         @Nullable final String[] supportedAlgorithms,
                                         @Nullable final SubType subType,
                                         @Nullable final HashMap<String, String> additionalData) {
        super(enabled, enrollmentUri, algorithm, supportedAlgorithms, subType, additionalData);
        this.id = id;
    }


    @Override
    @IntRange(from = 0)
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The type code goes first so that a reader can tell which subclass follows; CREATOR
        // discards it before reading the rest.
        dest.writeInt(CLASS_TYPE_SIGNATURE);
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.owner);
        dest.writeString(this.authenticatorUri);
    }

    /**
     * The cast to the type parameter is unchecked and erased, so the original throwable is
     * rethrown without being wrapped. The declared return type only lets callers write "throw
     * sneakyThrow(t)", because the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Mirrors the JSON layout for Jackson binding. authenticatorId is bound but never copied into
     * the method object.
     */
    public static class SignatureAuthenticationMethodParser {
        @JsonProperty("id")               public String id;
        @JsonProperty("enabled")          public boolean enabled;
        @JsonProperty("enrollmentUri")    public String enrollmentUri;
        @JsonProperty("attributes")       public Attributes attributes;
        @JsonProperty("subType")          public String subType;
        @JsonProperty("methodType")       public String methodType;
        @JsonProperty("owner")            public String owner;

        private SignatureAuthenticationMethodParser() {}

        public static class Attributes {
            @JsonProperty("authenticatorUri")     public String authenticatorUri;
            @JsonProperty("algorithm")            public String algorithm;
            @JsonProperty("supportedAlgorithms")  public String[] supportedAlgorithms;
            @JsonProperty("additionalData")       public JsonNode additionalData;
            @JsonProperty("authenticatorId")      public String authenticatorId;
        }
    }
}
