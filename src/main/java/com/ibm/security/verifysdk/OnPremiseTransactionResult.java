/*
 * Wraps a SCIM response that lists pending MMFA transactions and counts how many of them belong to
 * a given authenticator. The string constructor parses the JSON into a nested parser whose only
 * mapped key is the MMFA transaction extension, which holds arrays of pending attributes and
 * pending transactions. The getters hand those arrays out and return null when the section is
 * absent. writeToParcel writes nothing, so an instance rebuilt by CREATOR has a null parser: both
 * getters return null and getTransactionCount returns 0.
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

import util.AuthRequestFactory;

class OnPremiseTransactionResult implements Parcelable {
    private static final String TAG = "com.ibm.security.verifysdk.OnPremiseTransactionResult(v2.1.9)";
    /**
     * Null for parcel-built instances, so every reader checks it before use.
     */
    private OnPremiseTransactionResultParser onPremiseTransactionResultParser;

    public OnPremiseTransactionResult(String serializedAttributesJson) throws VerifySdkException {
        Log.i(TAG, AuthRequestFactory.lookupString(""));
        try
        {
            SdkUtils.requireNotNull(serializedAttributesJson, AuthRequestFactory.lookupString(""));
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // If the extension key is absent, transaction stays null and the getters return null.
            this.onPremiseTransactionResultParser = mapper.readValue(serializedAttributesJson, OnPremiseTransactionResultParser.class);
        }
        catch(IOException ex)
        {
            // Parse failures are reported as TRANSACTION_UNABLE_TO_PARSE.
            throw new VerifySdkException(ex, ErrorCode.TRANSACTION_UNABLE_TO_PARSE);
        }
        finally
        {
            Log.i(TAG, AuthRequestFactory.lookupString(""));
        }
    }

    // Nothing is read back from the parcel.
    public OnPremiseTransactionResult(Parcel parcel) {
    }

    /**
     * Reads the authenticator id from the authenticator_id entry of the OAuth token's response
     * map; with no token or no such entry the id stays empty and the method returns 0. For
     * example, pending attributes with the authenticator-id URI and values [A1] and [b2] give 1
     * for id a1.
     */
    public int getTransactionCount(IMfaAuthenticator authenticator) {
        String authenticatorId = "";
        if (authenticator.getOauthToken() != null)
        {
            if(authenticator.getOauthToken().responseMap.containsKey("authenticator_id"))
            {
                authenticatorId = authenticator.getOauthToken().responseMap.get("authenticator_id").toString();
            }
        }
        int transactionCount = 0;
        if (!authenticatorId.isEmpty() && this.onPremiseTransactionResultParser != null)
        {
            if (this.onPremiseTransactionResultParser.transaction != null
                    && this.onPremiseTransactionResultParser.transaction.attributesPending != null)
            {
                for(AttributeInfo attribute : this.onPremiseTransactionResultParser.transaction.attributesPending)
                {
                    // The URI and the first value are both compared ignoring case; attributes with
                    // an empty values array are skipped, and each matching attribute counts once.
                    if (attribute.uri.equalsIgnoreCase("mmfa:request:authenticator:id") &&
                            attribute.values.length != 0 &&
                            attribute.values[0].equalsIgnoreCase(authenticatorId))
                    {
                        ++transactionCount;
                    }
                }
            }
        }
        return transactionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<OnPremiseTransactionResult> CREATOR = new Creator<OnPremiseTransactionResult>() {
        @Override
        public OnPremiseTransactionResult[] newArray(int size) {
            return new OnPremiseTransactionResult[size];
        }

        @Override
        public OnPremiseTransactionResult createFromParcel(Parcel parcel) {
            return new OnPremiseTransactionResult(parcel);
        }
    };

    /**
     * Returns the parsed array itself, not a copy, so any change a caller makes to it changes this
     * object's state.
     */
    public AttributeInfo[] getAttributeInfoArray() {
        if (this.onPremiseTransactionResultParser != null)
        {
            if (this.onPremiseTransactionResultParser.transaction != null)
            {
                return this.onPremiseTransactionResultParser.transaction.attributesPending;
            }
        }
        return null;
    }

    /**
     * Like getAttributeInfoArray, this returns the parsed array directly, or null when nothing was
     * parsed.
     */
    public TransactionInfo[] getTransactionInfoArray() {
        if (this.onPremiseTransactionResultParser != null) {
            if (this.onPremiseTransactionResultParser.transaction != null) {
                return this.onPremiseTransactionResultParser.transaction.transactionsPending;
            }
        }
        return null;
    }

    /**
     * Only the MMFA transaction extension is mapped; the ignore-unknown setting drops every other
     * top-level SCIM key.
     */
    public static class OnPremiseTransactionResultParser {
        @JsonProperty("urn:ietf:params:scim:schemas:extension:isam:1.0:MMFA:Transaction")
        public Transaction transaction;

        public static class Transaction {
            @JsonProperty("attributesPending")
            public AttributeInfo[] attributesPending;
            @JsonProperty("transactionsPending")
            public TransactionInfo[] transactionsPending;

            private Transaction() {}
        }
    }
}
