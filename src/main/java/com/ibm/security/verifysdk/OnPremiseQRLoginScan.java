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

import internal.AuthRequestFactory;

/**
 * Data class for processing On-Premise QR Login Data scanned QR.
 * 
 */
public final class OnPremiseQRLoginScan implements SdkParcelable {
	
	/**
	 * LSI data used as login transaction identifier.
	 */
	public String lsi = "";
	
	/**
	 * details url to call for information required to complete this transaction.
	 */
	public String detailsUrl = "";

	public int version;

  /**
   * flag determining whether SSL connections will have certificate and other
   * checks ignored (usually set for development environment only)
   */
  public boolean ignoreSslCerts = false;

	//---------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------

	/**
	 * Default Constructor.
	 */
	public OnPremiseQRLoginScan() {
		// Default constructor
	}

	/**
	 * Constructs a {@link OnPremiseQRLoginScan} object using QR login data. 
	 * 
	 * @param data
	 *    object in string used to process QR data.
	 * @throws VerifySdkException
	 *    QR data is invalid or incomplete.
	 */
	public OnPremiseQRLoginScan(String data) throws VerifySdkException {
		
		Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.9)", AuthRequestFactory.decode(""));
    // masked copy of the data; the result is not used
    data.replaceAll("\"code\":\"[^\"]+([a-zA-Z0-9]{4})\"", "\"code\":\"******************$1\"");
		
		try {
		  
		  // mapper for default Json naming convention
      ObjectMapper mapper = new ObjectMapper();
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false); // ignore unknwon properties

      OnPremiseQRLoginScanParser p = mapper.readValue(data, OnPremiseQRLoginScanParser.class);

      if (p.lsi == null) {
        throw new IllegalArgumentException(AuthRequestFactory.decode(""));
      }
      this.lsi = p.lsi;
      
      if (p.details_url == null) {
        throw new IllegalArgumentException(AuthRequestFactory.decode(""));
      }
      this.detailsUrl = p.details_url;
      
      if (p.version == 0) {
        throw new IllegalArgumentException(AuthRequestFactory.decode(""));
      }
      this.version = p.version;
      
      if (p.options == null || p.options.isEmpty()) {
        // nothing for now
      } else {
        String[] pairs = p.options.split(",");

        for (String pair : pairs) {
          String[] keyvalue = pair.split("=");
          if (keyvalue.length > 1 && keyvalue[0].trim().equals("ignoreSslCerts")) {
            this.ignoreSslCerts = Boolean.valueOf(keyvalue[1]);
          }
        }
      }
      
		} catch (IOException | IllegalArgumentException e) {
			VerifySdkException ex = new VerifySdkException(e, ErrorCode.AUTHENTICATION_UNABLE_TO_PARSE);
			ex.putProperty(data, "data");
			throw ex;
		} finally {
			Log.i("com.ibm.security.verifysdk.OnPremiseQRLoginScan(v2.1.9)", AuthRequestFactory.decode(""));
		}
	}
	
	//---------------------------------------------------------------------------
	// Generic Implementations
	//---------------------------------------------------------------------------
	
	/**
	 * Parcelable creator for {@link OnPremiseQRLoginScan}.
	 */
	public static final Parcelable.Creator<OnPremiseQRLoginScan> CREATOR = new Parcelable.Creator<OnPremiseQRLoginScan>() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public OnPremiseQRLoginScan createFromParcel(Parcel source) {

			SdkUtils.requireNotNull(source, "Parcel is null");

			OnPremiseQRLoginScan o = new OnPremiseQRLoginScan();
			o.detailsUrl = source.readString();
			o.lsi = source.readString();
			o.version = source.readInt();
      o.ignoreSslCerts = source.readByte() != 0;

			return o;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public OnPremiseQRLoginScan[] newArray(int size) {
			return new OnPremiseQRLoginScan[size];
		}
	};
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(detailsUrl);
		dest.writeString(lsi);
		dest.writeInt(version);
    dest.writeByte((byte) (ignoreSslCerts ? 1 : 0));
	}

	
	//---------------------------------------------------------------------------
	// Helper classes
	//---------------------------------------------------------------------------
	public static class OnPremiseQRLoginScanParser {

		@JsonProperty("lsi")
		public String lsi;

		@JsonProperty("details_url")
		public String details_url;

		@JsonProperty("version")
		public int version;

		@JsonProperty("options")
		public String options;

		private OnPremiseQRLoginScanParser() {}

	}
}
