/*
 * Holds an on-premise authenticator's account data, endpoint URIs, OAuth token, theme and its TOTP
 * and signature authentication methods, and converts it between JSON and an Android Parcel. The
 * String constructor reads JSON into the nested parser class, checks the required fields and
 * rebuilds each method by its "type" text; serializeToJson goes the other way, letting Jackson
 * write the simple fields and then swapping the method lists for arrays built by toJsonArray.
 * writeToParcel and the private Parcel constructor, reached through CREATOR, must read and write
 * fields in exactly the same order. The getters hand out the live method lists, while the list
 * setters store the result of a copy helper.
 */
package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.ISO8601DateFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import internal.AuthRequestFactory;

/**
 * Data class for an on-premise authenticator.
 * 
 */
@SuppressLint("LongLogTag")
public class OnPremiseAuthenticator implements IMfaAuthenticator {

  /**
   * Log tag
   */
  public static final String TAG = "com.ibm.security.verifysdk.OnPremiseAuthenticator(v2.1.9)";

  /**
   * cached list of available enrollable authentication methods
   */
  public List<AuthenticationMethod> availableMethods = new ArrayList<>();
  
  /**
   * cached list of enrolled authentication methods
   */
  public List<AuthenticationMethod> enrolledMethods = new ArrayList<>();

  /**
   * account name
   */
  public String accountName;

  /**
   * OAuth token of the authenticator.
   */
  public OAuthToken oauthToken;

  /**
   * URI of the transaction callback endpoint.
   */
  public String transactionUri;

  /**
   * URI of the registration callback endpoint.
   */
  public String registrationUri;

  /**
   * URI of the login callback endpoint.
   */
  public String qrLoginUri;

  /**
   * URI of the details endpoint.
   */
  public String detailsUri;

  /**
   * general theme information.
   */
  public Map<String, String> theme;

  /**
   * identifier returned from Verify Identity Provider.
   */
  public String identifier;

  /**
   * name returned from Verify Identity Provider.
   */
  public String name;
  
  /**
   * client id to identify the OAuth 2.0 client with Verify for On-Premise
   */
  public String clientId = "";
  
  /**
   * flag determining whether SSL connections will have certificate and other
   * checks ignored (usually set for development environment only)
   */
  public boolean ignoreSsl = false;

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public String serializeToJson() throws VerifySdkException {
    // Redaction is on here, so callers of the no-argument form never get the full access or
    // refresh token in the returned text.
    return this.serializeToJson(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String serializeToJson(boolean redactKey) throws VerifySdkException {
    try {
      // serialize this authenticator
      ObjectMapper mapper = new ObjectMapper();
      // Any date values met during serialization are written as ISO 8601 text instead of numeric
      // timestamps.
      mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
      mapper.setDateFormat(new ISO8601DateFormat());
      // The token and the SSL flag take the key names "token" and "ignoreSSL" from the annotations
      // on their getters; these are the same names the parser class reads back.
      String json = mapper.writer().writeValueAsString(this);
      
      // The Jackson output is parsed again into an org.json object so whole entries can be removed
      // and replaced before the string is rebuilt.
      JSONObject jsonObject = new JSONObject(json);
      // Jackson's rendering of the method lists does not carry each subtype's own fields, so both
      // entries are dropped and rebuilt by hand below.
      jsonObject.remove("availableMethods"); // remove the stub entry
      jsonObject.remove("enrolledMethods"); // remove the stub entry

      jsonObject.put(AuthRequestFactory.decode(""), toJsonArray(this.availableMethods)); // add the actual entry
      jsonObject.put(AuthRequestFactory.decode(""), toJsonArray(this.enrolledMethods)); // add the actual entry

      json = jsonObject.toString();

      // redact keys
      if (redactKey) {
        // The mask is always twelve asterisks, whatever the length of the part it hides.
        char[] array = new char[12];
        Arrays.fill(array, '*');
        // replace access token
        String accessToken = this.getOauthToken() != null ? this.getOauthToken().accessToken : null;
        // Only the last four characters stay visible. For example, a 12-character token
        // "abcdef123456" has "abcdef12" replaced, giving "************3456". A token of four
        // characters or fewer is left as it is. The replacement is plain text over the whole JSON
        // string, so any other place where the same prefix appears is masked too.
        if (accessToken != null && accessToken.length() > 4) {
          json = json.replace(accessToken.substring(0, accessToken.length() - 4), new String(array));
        }
        // replace refresh token
        String refreshToken = this.getOauthToken() != null ? this.getOauthToken().refreshToken : null;
        if (refreshToken != null && refreshToken.length() > 4) {
          json = json.replace(refreshToken.substring(0, refreshToken.length() - 4), new String(array));
        }
      }
      
      return json;
    } catch (JsonProcessingException | JSONException e) {
      // Failures from both Jackson and org.json are wrapped, keeping the original exception as the
      // cause.
      throw new VerifySdkException(e, e.getMessage());
    }
  }

  /**
   * Builds one JSON object per method in list order. Only TOTP and signature methods are written;
   * a method of any other class is skipped, and an empty list gives an empty array.
   */
  public final JSONArray toJsonArray(List<AuthenticationMethod> au) throws JSONException {
    JSONArray array = new JSONArray();
    for (AuthenticationMethod a : au) {
      JSONObject j = new JSONObject();
      if (a instanceof TotpAuthenticationMethod) {
        TotpAuthenticationMethod t = (TotpAuthenticationMethod) a;
        
        JSONObject params = new JSONObject();
        // The TOTP values go into a nested parameters object. The id, enabled flag, subtype,
        // method type and enrollment URI are then put on the outer object, next to that parameters
        // object.
        params.put(AuthRequestFactory.decode(""), t.digits);
        params.put(AuthRequestFactory.decode(""), t.secret);
        params.put(AuthRequestFactory.decode(""), t.period);
        params.put(AuthRequestFactory.decode(""), t.getAlgorithm());
        
        j.put(AuthRequestFactory.decode(""), params);
        j.put(AuthRequestFactory.decode(""), t.id);
        j.put(AuthRequestFactory.decode(""), t.isEnabled());
        j.put(AuthRequestFactory.decode(""), t.getSubType().toString());
        j.put(AuthRequestFactory.decode(""), t.getMethodType().toString());
        j.put(AuthRequestFactory.decode(""), t.getEnrollmentUri());

        array.put(j); 
      } else if (a instanceof SignatureAuthenticationMethod) {        
        SignatureAuthenticationMethod s = (SignatureAuthenticationMethod) a;
        JSONObject additionalData = new JSONObject();
        // The signature method's additional-data map is copied entry by entry into one JSON
        // object, which is then wrapped as the single element of an array.
        for (Map.Entry<String, String> pair : s.getAdditionalData().entrySet()) {
          additionalData.put(pair.getKey(), pair.getValue());
        }

        JSONObject params = new JSONObject();
        params.put(AuthRequestFactory.decode(""), new JSONArray().put(additionalData));
        params.put(AuthRequestFactory.decode(""), s.getAlgorithm());
        // The supported algorithms are turned into a String array so that JSONArray holds them as
        // plain strings.
        params.put(AuthRequestFactory.decode(""), new JSONArray(s.getSupportedAlgorithms().toArray(new String[0])));

        j.put(AuthRequestFactory.decode(""), params);
        j.put(AuthRequestFactory.decode(""), s.id);
        j.put(AuthRequestFactory.decode(""), s.isEnabled());
        j.put(AuthRequestFactory.decode(""), s.getSubType().toString());
        j.put(AuthRequestFactory.decode(""), s.getMethodType().toString());
        j.put(AuthRequestFactory.decode(""), s.getEnrollmentUri());

        array.put(j); 
      }
    }
    return array;
  }

  /**
   * Constructs a {@link OnPremiseAuthenticator} object using a JSON string.
   * 
   * @param data
   *    json object in string for to convert to {@link OnPremiseAuthenticator}.
   * @throws VerifySdkException
   *    input jsonObject is null or JSON format is incorrect.
   */
  public OnPremiseAuthenticator(String data) throws VerifySdkException {

    try {

      // The entry log here is paired with the exit log in the finally block, so both appear even
      // when parsing fails.
      Log.i(TAG, AuthRequestFactory.decode(""));

      // Null input is rejected before Jackson is called.
      SdkUtils.requireNotNull(data, AuthRequestFactory.decode(""));

      // mapper for default Json naming convention
      ObjectMapper mapper = new ObjectMapper();
      // Visibility ANY lets Jackson fill the parser's fields and call its private constructor.
      // Turning off FAIL_ON_UNKNOWN_PROPERTIES makes extra keys in the input be ignored rather
      // than fail.
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      OnPremiseAuthenticatorParser p = mapper.readValue(data, OnPremiseAuthenticatorParser.class);

      // These fields must be present. The qrLoginUri, detailsUri, theme and token fields are not
      // checked here and get defaults below.
      SdkUtils.requireNotNull(p.identifier, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.name, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.accountName, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.transactionUri, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.registrationUri, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.availableMethods, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.enrolledMethods, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.clientId, AuthRequestFactory.decode(""));
      SdkUtils.requireNotNull(p.ignoreSSL, AuthRequestFactory.decode(""));

      this.identifier  = p.identifier;
      this.name        = p.name;
      this.accountName = p.accountName;
      // A missing qrLoginUri or detailsUri is stored as an empty string, so after JSON
      // construction these getters do not return null.
      this.qrLoginUri  = p.qrLoginUri == null ? "" : p.qrLoginUri;
      this.detailsUri  = p.detailsUri == null ? "" : p.detailsUri;

      // optional
      if (p.theme != null && !p.theme.isNull()) {
        this.theme = SdkUtils.parseJsonMap(p.theme.toString());
      } else {
        this.theme = new HashMap<>();
      }

      this.transactionUri = p.transactionUri;
      this.registrationUri = p.registrationUri;

      // When the "token" key is absent, an OAuthToken object is still created, so the field is not
      // left null. Otherwise the token node's JSON text is passed to the OAuthToken constructor.
      this.oauthToken = p.oauthToken == null ? new OAuthToken("") : new OAuthToken(p.oauthToken.toString());

      // Methods are appended to the field lists, which start empty. Any entry whose type is
      // neither "totp" nor "signature" is dropped without an error.
      for (JsonNode a : p.availableMethods) {
        if (a.get("type").asText().equals("totp")) {
          this.availableMethods.add(new TotpAuthenticationMethod(a.toString()));
        } else if (a.get("type").asText().equals("signature")) {
          this.availableMethods.add(new SignatureAuthenticationMethod(a.toString()));
        }
      }

      for (JsonNode e : p.enrolledMethods) {
        if (e.get("type").asText().equals("totp")) {
          this.enrolledMethods.add(new TotpAuthenticationMethod(e.toString()));
        } else if (e.get("type").asText().equals("signature")) {
          this.enrolledMethods.add(new SignatureAuthenticationMethod(e.toString()));
        }
      }
      
      this.clientId = p.clientId;
      // ignoreSSL is a primitive in the parser, so a missing key reads as false.
      this.ignoreSsl = p.ignoreSSL;
      
    } catch (IOException e) {
      // Jackson parse errors are IOExceptions, so malformed JSON ends here. They are reported as a
      // registration parse error, with the raw input attached under "data".
      VerifySdkException ex = new VerifySdkException(e, ErrorCode.REGISTRATION_UNABLE_TO_PARSE);
      ex.putProperty(data, "data");
      throw ex;
    } finally {
      Log.i(TAG, AuthRequestFactory.decode(""));
    }
  }

  /**
   * Not supported: always fails with a {@link NullPointerException}.
   */
  public OnPremiseAuthenticator(OnPremiseMetadata mds, OAuthToken token, String identifier, String name) {
    throw new NullPointerException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int describeContents() {
    return 0;
  }

  //---------------------------------------------------------------------------
  // Getters / Setters
  //---------------------------------------------------------------------------

  public static final Parcelable.Creator<OnPremiseAuthenticator> CREATOR = new Parcelable.Creator<OnPremiseAuthenticator>() {

    @Override
    public OnPremiseAuthenticator createFromParcel(Parcel in) {
      // Parcel reading is left to the private constructor below, which follows writeToParcel's
      // field order.
      return new OnPremiseAuthenticator(in);
    }

    @Override
    public OnPremiseAuthenticator[] newArray(int size) {
      return new OnPremiseAuthenticator[size];
    }
  };

  /**
   * {@inheritDoc}
   */
  @Override
  public String getIdentifier() {
    return this.identifier;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getAccountName() {
    return this.accountName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAccountName(String accountName) {
    // A null account name is stored as an empty string.
    this.accountName = accountName == null ? "" : accountName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @JsonProperty("token") @JsonSerialize(as=OAuthToken.class)
  public OAuthToken getOauthToken() {
    // Serialized under the key "token", which is the key OnPremiseAuthenticatorParser reads.
    return this.oauthToken;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOAuthToken(OAuthToken oauthToken) {
    this.oauthToken = oauthToken;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTransactionUri() {
    return this.transactionUri;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getRegistrationUri() {
    return this.registrationUri;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, ?> getTheme() {
    return this.theme;
  }

  @Override
  public List<AuthenticationMethod> getAvailableMethods() {
    // Returns the live list, so changes made by a caller also change this authenticator and its
    // later serialization.
    return availableMethods;
  }

  @Override
  public void setAvailableMethods(List<AuthenticationMethod> availableMethods) {
    // Stores the result of copyParcelableList with AuthenticationMethod.CREATOR rather than the
    // argument itself.
    this.availableMethods = SdkUtils.copyParcelableList(availableMethods, AuthenticationMethod.CREATOR);
  }

  @Override
  public List<AuthenticationMethod> getEnrolledMethods() {
    return enrolledMethods;
  }

  @Override
  public void setEnrolledMethods(List<AuthenticationMethod> enrolledMethods) {
    this.enrolledMethods = SdkUtils.copyParcelableList(enrolledMethods, AuthenticationMethod.CREATOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasAvailableMethod(SubType subType) {

    // A null subtype, or an empty method list, gives false. Otherwise the scan stops at the first
    // method with an equal subtype.
    if (subType == null) {
      return false;
    }

    for (AuthenticationMethod a : getAvailableMethods()) {
      if (a.getSubType().equals(subType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * returns the qrLoginUri
   * @return
   */
  public String getQrLoginUri() {
    return this.qrLoginUri;
  }

  /**
   * returns the details URI
   * @return
   */
  public String getDetailsUri() {
    return this.detailsUri;
  }

  /**
   * returns the client id
   * @return
   */
  public String getClientId() {
    return this.clientId;
  }

  /**
   * sets the client id
   * @param clientId
   */
  public void setClientId(String clientId) {
    this.clientId = clientId == null ? "" : clientId;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getKeyName(SubType subType) {
    // Joins the identifier and the subtype text with a dot. For example, identifier "A" and a
    // subtype whose toString is "B" give "A.B"; a null subtype gives an empty string.
    return subType == null ? "" : getIdentifier() + "." + subType.toString();
  }
  
  /**
   * Returns a flag determining whether to ignore SSL certificates (usually set to true in
   * development environments only).
   * 
   * @return true or false
   */
  @JsonProperty("ignoreSSL")
  public boolean isIgnoreSsl() {
    return ignoreSsl;
  }

  /**
   * Sets whether to ignore SSL certificates (usually set to true in development environments
   * only).
   * 
   * @param ignoreSsl
   */
  public void setIgnoreSSL(boolean ignoreSsl) {
    this.ignoreSsl = ignoreSsl;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The write order is: identifier, name, account, token bundle, theme bundle, four URIs, both
    // method lists, client id, SSL flag. The Parcel constructor reads in this same order, and
    // changing one side alone shifts every field that follows.
    out.writeString(identifier);
    out.writeString(name);
    out.writeString(accountName);

    Bundle oauthTokenBundle = new Bundle();
    // The token travels inside a Bundle as a Serializable under the key "OAuthToken", and is read
    // back with that same key.
    oauthTokenBundle.putSerializable("OAuthToken", oauthToken);
    out.writeBundle(oauthTokenBundle);
    out.writeBundle(SdkUtils.mapToBundle(theme));
    out.writeString(transactionUri);
    out.writeString(registrationUri);
    out.writeString(qrLoginUri);
    out.writeString(detailsUri);
    out.writeTypedList(availableMethods);
    out.writeTypedList(enrolledMethods);
    out.writeString(clientId);
    // The boolean is written as 1 or 0 because it is stored as an int.
    out.writeInt(ignoreSsl ? 1 : 0);
  }

  /**
   * Constructor from {@link Parcel}.
   *
   * @param in
   *    {@link Parcel} to load from.
   */
  private OnPremiseAuthenticator(Parcel in) {
    this.identifier = in.readString();
    this.name = in.readString();
    this.accountName = in.readString();
    // OAuthToken's class loader is given so the Bundle can resolve the serialized token class when
    // it is unparcelled.
    this.oauthToken = (OAuthToken) in.readBundle(OAuthToken.class.getClassLoader()).getSerializable("OAuthToken");
    this.theme = SdkUtils.bundleToMap(in.readBundle(HashMap.class.getClassLoader()));
    this.transactionUri = in.readString();
    this.registrationUri = in.readString();
    this.qrLoginUri = in.readString();
    this.detailsUri = in.readString();
    // A fresh list is created before each readTypedList call, which fills the list it is given.
    this.availableMethods = new ArrayList<>();
    in.readTypedList(this.availableMethods, AuthenticationMethod.CREATOR);
    this.enrolledMethods = new ArrayList<>();
    in.readTypedList(this.enrolledMethods, AuthenticationMethod.CREATOR);
    this.clientId = in.readString();
    // Only 1 reads as true; any other value gives false.
    this.ignoreSsl = in.readInt() == 1;
  }

  /**
   * Helper class to parse a authenticator in JSON to {@link OnPremiseAuthenticator}.
   */
  public static class OnPremiseAuthenticatorParser {

    /**
     * Each annotation gives the JSON key this field is filled from.
     */
    @JsonProperty("identifier")
    public String identifier;

    @JsonProperty("name")
    public String name;

    @JsonProperty("accountName")
    public String accountName;

    @JsonProperty("qrLoginUri")
    public String qrLoginUri;

    @JsonProperty("detailsUri")
    public String detailsUri;

    @JsonProperty("theme")
    public JsonNode theme;

    @JsonProperty("token")
    public JsonNode oauthToken;

    @JsonProperty("transactionUri")
    public String transactionUri;

    @JsonProperty("registrationUri")
    public String registrationUri;

    /**
     * Methods are kept as raw JSON nodes so the constructor can pick the concrete class from each
     * node's "type" field.
     */
    @JsonProperty("availableMethods")
    public JsonNode[] availableMethods;

    @JsonProperty("enrolledMethods")
    public JsonNode[] enrolledMethods;
    
    @JsonProperty("clientId")
    public String clientId;
    
    @JsonProperty("ignoreSSL")
    public boolean ignoreSSL;

    /**
     * Jackson can call this private constructor because the mapper's visibility is set to ANY.
     */
    private OnPremiseAuthenticatorParser() {}

  }
}
