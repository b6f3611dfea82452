/*
 * Computes HMAC-based one-time passwords. The counter is encoded as eight big-endian bytes and
 * signed with the chosen HMAC algorithm and key. Dynamic truncation then reduces the result to six
 * or eight decimal digits. The three-argument create stores the secret and algorithm it is given
 * and uses the current counter. The other overloads reuse the stored settings and add one to the
 * counter after each code.
 */
package com.ibm.security.verifysdk;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import util.AuthRequestFactory;

public abstract class OtpGeneratorContext {
  private final static String TAG =  "com.ibm.security.verifysdk.OtpGeneratorContext(v2.1.9)";

  /**
   * Indexed by digit count, so DIGITS_POWER[6] is 1000000 and the modulo keeps the last six
   * digits.
   */
  private final static int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
  private final static String DEFAULT_KEY = "12345678901234567890";

  public String secret;
  public int digits;
  public long counter;
  public HmacAlgorithm algorithm;

  public OtpGeneratorContext() {
    secret = DEFAULT_KEY;
    digits = 6;
    counter = 0L;
    algorithm = HmacAlgorithm.SHA1;
  }

  public String create(String secret, int digits, HmacAlgorithm algorithm) {
    Log.i(TAG, AuthRequestFactory.lookupString(""));
    try {
      
      SdkUtils.requireNotNull(secret, AuthRequestFactory.lookupString(""));
      this.secret = secret;

      SdkUtils.requireNotNull(algorithm, AuthRequestFactory.lookupString(""));
      this.algorithm = algorithm;

      // Spaces are removed before the length check and before key decoding, so a secret grouped in
      // blocks is accepted.
      SdkUtils.requireTrue(AuthRequestFactory.lookupString(""), secret.replaceAll(" ","").length() > 1);
      // The digits argument is checked and used here but not stored, so the shorter overloads keep
      // using the digits field.
      SdkUtils.requireTrue(AuthRequestFactory.lookupString(""), digits == 6 || digits == 8);

      Mac mac = Mac.getInstance(algorithm.algorithmName);
      SecretKeySpec keySpec = new SecretKeySpec(AuthRequestFactory.toKeyBytes(secret.replaceAll(" ","")), algorithm.algorithmName);

      mac.init(keySpec);

      byte[] bytes = mac.doFinal(toByteArray(counter));

      // The low four bits of the last MAC byte choose a start offset from 0 to 15; with a 20-byte
      // SHA-1 MAC, offset plus 3 is at most 18, which stays in range.
      int offset = bytes[bytes.length - 1] & 0xf;

      // Four bytes from the offset form a 31-bit value; masking the first with 0x7f clears the
      // sign bit, so the code is never negative.
      int code = (bytes[offset] & 0x7f) << 24 |
          (bytes[offset + 1] & 0xff) << 16 |
          (bytes[offset + 2] & 0xff) << 8 |
          (bytes[offset + 3] & 0xff);

      // Takes the value modulo 10^digits and pads it with leading zeros: 1284755224 with six
      // digits gives 755224, and a remainder of 12345 prints as 012345.
      return String.format("%0" + digits + "d", code % DIGITS_POWER[digits]);
    } catch (NoSuchAlgorithmException e) {
      VerifySdkException verifySdkException = new VerifySdkException(e);
      verifySdkException.putProperty(algorithm.algorithmName, "algorithm");
      // Algorithm and key failures reach the caller as an unchecked IllegalArgumentException.
      throw new IllegalArgumentException(verifySdkException.getLocalizedMessage());
    } catch (GeneralSecurityException e) {
      VerifySdkException verifySdkException = new VerifySdkException(e);
      verifySdkException.putProperty(secret, "secret");
      verifySdkException.putProperty(digits, "digits");
      verifySdkException.putProperty(algorithm.algorithmName, "algorithm");
      throw new IllegalArgumentException(verifySdkException.getLocalizedMessage());
    }
    finally{
      Log.i(TAG, AuthRequestFactory.lookupString(""));
    }
  }

  /**
   * Sets the counter, creates the code, then increments, so a following create() uses counter plus
   * one.
   */
  public String create(long counter) {
    this.counter = counter;
    String otp = create(this.secret, this.digits, this.algorithm);
    this.counter += 1L;
    return otp;
  }

  public String create() {
    String otp = create(this.secret, this.digits, this.algorithm);
    this.counter += 1L;
    return otp;
  }

  /**
   * Most significant byte first: counter 1 becomes seven zero bytes followed by 0x01.
   */
  private byte[] toByteArray(long counter) {
    byte[] buffer = new byte[8];
    long value = counter;
    for (int i = 7; i >= 0; i--) {
      buffer[i] = (byte) (value & 0xFF);
      value >>= 8;
    }
    return buffer;
  }

}
