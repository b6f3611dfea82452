package com.ibm.security.verifysdk;

import android.os.Parcelable;

/**
 * Convenience empty interface that android.os.Parcelable objects should be extending.
 */
public interface SdkParcelable extends Parcelable {
}
