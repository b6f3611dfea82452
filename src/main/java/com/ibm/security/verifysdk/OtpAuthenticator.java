/*
 * Holds one OTP account, time-based or counter-based, with its secret, algorithm name, digit
 * count, counter and period, and converts it to and from JSON and Android parcels. There are four
 * constructors: one for stored JSON (through the nested parser), one for a scanned OtpQRScan, one
 * for a parcel, and one for explicit values. The QR and explicit paths give the account a new
 * random UUID as its identifier. serializeToJson writes the public state through Jackson and by
 * default hides most of the secret. The parcel layout puts the type in a Bundle first, then the
 * strings and ints in a fixed order that the private parcel constructor reads back.
 */
package com.ibm.security.verifysdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import util.AuthRequestFactory;

public class OtpAuthenticator implements Parcelable {
  public static final String TAG = "com.ibm.security.verifysdk.CloudMetadata(v2.1.9)";

  public OtpType type;

  public String name;

  public String accountName;

  public String identifier;

  public String algorithm;

  public String secret;

  public int digits;

  public int counter;

  public int period;

  /**
   * Masks the secret by default; serializeToJson(false) keeps the full secret, which the JSON
   * constructor needs to rebuild a working authenticator.
   */
  public String serializeToJson() throws VerifySdkException{
    return serializeToJson(true);
  }

  public String serializeToJson(boolean mask) throws VerifySdkException{
    try {
      ObjectMapper mapper = new ObjectMapper();
      // Any dates are written as ISO 8601 text instead of numeric timestamps.
      mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
      ISO8601DateFormat dateFormat = new ISO8601DateFormat();
      mapper.setDateFormat(dateFormat);
      // Jackson's default detection picks up the public fields and the no-argument getters, so the
      // type appears both as type and as otpType; the parsing constructor reads otpType.
      // getKeyName takes an argument, so it is not a property.
      String json = mapper.writer().writeValueAsString(this);
      if (mask) {
        char[] asterisks = new char[12];
        Arrays.fill(asterisks, '*');

        // Everything except the last four characters is replaced by exactly twelve asterisks,
        // whatever its length: secret JBSWY3DPEHPK3PXP becomes ************3PXP. A secret of four
        // characters or fewer is left as it is.
        String secret = getSecret();
        if (secret != null && secret.length() > 4)
          json = json.replaceAll(secret.substring(0, secret.length() - 4), new String(asterisks));
      }
      return json;

    }catch(JsonProcessingException ex){
      // Serialisation failures are wrapped together with Jackson's message.
      throw new VerifySdkException(ex, ex.getMessage());
    }
  }

  /**
   * Expects JSON written by serializeToJson(false): if the output was masked, the asterisk text
   * would be stored as the secret. secret, algorithm and otpType must be present, and period and
   * digits must be non-zero. A missing counter stays 0.
   */
  public OtpAuthenticator(String serializedJson){
    try {
      AuthRequestFactory.lookupString("");
      try {
        SdkUtils.requireNotNull(serializedJson, AuthRequestFactory.lookupString(""));

        ObjectMapper mapper = new ObjectMapper();
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        OtpAuthenticatorParser otpAuthenticatorParser = mapper.readValue(serializedJson, OtpAuthenticatorParser.class);
        SdkUtils.requireNotNull(otpAuthenticatorParser.secret, "Secret is null");
        SdkUtils.requireNotNull(otpAuthenticatorParser.algorithm, "Algorithm is null");
        SdkUtils.requireNotNull(otpAuthenticatorParser.otpType, "OtpType is null");
        SdkUtils.requireTrue("Period is 0",otpAuthenticatorParser.period!= 0);
        SdkUtils.requireTrue("Digits is 0",otpAuthenticatorParser.digits!= 0);

        this.secret = otpAuthenticatorParser.secret;
        this.digits = otpAuthenticatorParser.digits;
        this.period = otpAuthenticatorParser.period;
        this.algorithm = otpAuthenticatorParser.algorithm;
        this.counter = otpAuthenticatorParser.counter;
        // valueOf is case-sensitive and accepts only totp or hotp; any other text throws
        // IllegalArgumentException.
        this.type =  OtpType.valueOf(otpAuthenticatorParser.otpType);
        // These setters turn a missing name, accountName or identifier into an empty string.
        this.setAccountName(otpAuthenticatorParser.accountName);
        this.setIdentifier(otpAuthenticatorParser.identifier);
        this.setName(otpAuthenticatorParser.name);
      }
      catch(IOException ex){
        // Parse failures carry the raw JSON under the data property.
        VerifySdkException verifyException = new VerifySdkException(ex,ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
        verifyException.putProperty(serializedJson,"data");
        throw verifyException;
      }
      finally{
        AuthRequestFactory.lookupString("");
      }
    }
    catch(Throwable throwable){
      // Rethrows checked and unchecked failures alike with their original type.
      throw sneakyThrow(throwable);
    }

  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased at run time, so nothing is checked and the throwable leaves unchanged.
    throw (T) thrown;
  }

  public static class OtpAuthenticatorParser{

    @JsonProperty("secret")
    public String secret;

    @JsonProperty("algorithm")
    public String algorithm;

    @JsonProperty("period")
    public int period;

    @JsonProperty("digits")
    public int digits;

    /**
     * The otpType key matches the name that getOtpType produces in the serialised output.
     */
    @JsonProperty("otpType")
    public String otpType;

    @JsonProperty("counter")
    public int counter;

    @JsonProperty("name")
    public String name;

    @JsonProperty("accountName")
    public String accountName;

    @JsonProperty("identifier")
    public String identifier;

    private OtpAuthenticatorParser() {}
  }

  /**
   * The issuer becomes name and the label becomes accountName; each call assigns a new random
   * identifier, so the same QR code scanned twice gives two accounts with different identifiers.
   */
  public OtpAuthenticator(OtpQRScan qrScan){

    SdkUtils.requireNotNull(qrScan, "OtpQRScan is null");

    this.secret = qrScan.secret;
    this.name = qrScan.issuer;
    this.accountName = qrScan.label;
    this.digits = qrScan.digits;
    this.identifier = UUID.randomUUID().toString();
    this.period = qrScan.period;
    // The algorithm enum is stored by its constant name.
    this.algorithm = qrScan.algorithm.name();
    this.counter = qrScan.counter;
    this.type = OtpType.valueOf(qrScan.type);
  }

  private OtpAuthenticator(Parcel parcel) {
    SdkUtils.requireNotNull(parcel, "Parcel is null");
    // The type is read first, from the Bundle under the same key that writeToParcel uses, with
    // OtpType's class loader so the enum can be resolved.
    this.type = (OtpType)parcel.readBundle(OtpType.class.getClassLoader()).getSerializable("");
    this.name = parcel.readString();
    this.accountName = parcel.readString();
    this.identifier = parcel.readString();
    this.algorithm = parcel.readString();
    this.secret = parcel.readString();
    this.digits = parcel.readInt();
    this.counter = parcel.readInt();
    this.period = parcel.readInt();
  }

  /**
   * Each reference argument is checked before it is assigned, and the identifier is always a new
   * random UUID rather than a value from the caller.
   */
  public OtpAuthenticator(String secret, String name, String accountName, int digits, int period, String algorithm, int counter, OtpType type){
    SdkUtils.requireNotNull(secret, AuthRequestFactory.lookupString(""));
    this.secret = secret;

    SdkUtils.requireNotNull(name, AuthRequestFactory.lookupString(""));
    this.name = name;

    SdkUtils.requireNotNull(accountName, AuthRequestFactory.lookupString(""));
    this.accountName = accountName;

    SdkUtils.requireNotNull(digits, AuthRequestFactory.lookupString(""));
    this.digits = digits;

    this.identifier = UUID.randomUUID().toString();

    SdkUtils.requireNotNull(period, AuthRequestFactory.lookupString(""));
    this.period = period;

    SdkUtils.requireNotNull(algorithm, AuthRequestFactory.lookupString(""));
    this.algorithm = algorithm;

    SdkUtils.requireNotNull(counter, AuthRequestFactory.lookupString(""));
    this.counter = counter;

    SdkUtils.requireNotNull(type, AuthRequestFactory.lookupString(""));
    this.type = type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public int getCounter() {
    return counter;
  }

  public int getDigits() {
    return digits;
  }

  public String getIdentifier() {
    return identifier;
  }

  /**
   * Joins the identifier and the sub-type text with a dot: identifier abc and a sub-type whose
   * text is t give abc.t. A null sub-type gives an empty string.
   */
  public String getKeyName(SubType subType) {
    if (subType == null) {
      return "";
    }
    return getIdentifier() + "." + subType.toString();
  }

  public String getName() {
    return name;
  }

  public OtpType getOtpType() {
    return type;
  }

  public int getPeriod() {
    return period;
  }

  public String getSecret() {
    return secret;
  }

  /**
   * With null mapped to an empty string, these fields never hold null after a setter runs.
   */
  public final void setIdentifier(String identifier) {
    this.identifier = identifier == null ? "" : identifier;
  }

  public final void setName(String name) {
    this.name = name == null ? "" : name;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName == null ? "" : accountName;
  }

  /**
   * Zero is allowed and negative values are rejected; the other constructors bypass this check.
   */
  public void setCounter(int counter) {
    if (counter < 0) {
      throw new IllegalArgumentException(AuthRequestFactory.lookupString(""));
    }
    this.counter = counter;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The enum travels inside a Bundle as a Serializable and must be written first, because the
    // parcel constructor reads the Bundle before anything else.
    Bundle b = new Bundle();
    b.putSerializable("", getOtpType());
    parcel.writeBundle(b);
    // The remaining writes must stay in the same order as the reads in the parcel constructor.
    parcel.writeString(this.name);
    parcel.writeString(this.accountName);
    parcel.writeString(this.identifier);
    parcel.writeString(this.algorithm);
    parcel.writeString(this.secret);
    parcel.writeInt(this.digits);
    parcel.writeInt(this.counter);
    parcel.writeInt(this.period);
  }

  public static final Parcelable.Creator<OtpAuthenticator> CREATOR = new Parcelable.Creator<OtpAuthenticator>() {
    @Override
    public final OtpAuthenticator createFromParcel(Parcel parcel) {
      return new OtpAuthenticator(parcel);
    }

    @Override
    public final OtpAuthenticator[] newArray(int size) {
      return new OtpAuthenticator[size];
    }
  };

  /**
   * The constant names are lowercase and are matched exactly by valueOf.
   */
  public enum OtpType {
    totp,
    hotp
  }
}
