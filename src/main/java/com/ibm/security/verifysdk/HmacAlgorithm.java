package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;

/**
 * HMAC algorithm
 */
@SuppressLint("LongLogTag")
public enum HmacAlgorithm {

    /**
     * SHA1
     */
    SHA1("HmacSHA1"),

    /**
     * SHA256
     */
    SHA256("HmacSHA256"),

    /**
     * SHA512
     */
    SHA512("HmacSHA512");

    /**
     * HMAC algorithm name
     */
    public final String algorithmName;

    /**
     * HmacAlgorithm constructor
     *
     * @param algorithmName
     *            algorithm name
     */
    private HmacAlgorithm(final String algorithmName) {
        this.algorithmName = algorithmName;
    }

    /**
     * fromName
     *
     * @param algorithmName
     *            algorithm name
     * @return the Algorithm from name or null if it doesn't exist
     */
    public static HmacAlgorithm fromName(final String algorithmName) {
        if (algorithmName != null) {

            // Find the supported algorithm that matches the given algorithm name
            final String fixedAlgorithmName = "Hmac" + algorithmName.replaceAll("^Hmac", "");

            for (final HmacAlgorithm supportedAlgorithm : values()) {
                if (fixedAlgorithmName.equalsIgnoreCase(supportedAlgorithm.algorithmName)) {
                    return supportedAlgorithm;
                }
            }
        }

        return null;
    }

    @Override
	public final String toString() {
        return algorithmName;
    }
}
