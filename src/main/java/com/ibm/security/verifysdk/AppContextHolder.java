package com.ibm.security.verifysdk;

import android.content.Context;

import strings.AuthRequestFactory;

/**
 * Class to hold the application context.
 *
 */
public final class AppContextHolder {
    public static final Object lock = new Object();
    public Context context = null;

    public static final class InstanceHolder {
        public static final AppContextHolder INSTANCE = new AppContextHolder();
    }

    /**
     * Get the singleton instance of the holder
     */
    public static AppContextHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gets the application context.
     * @throws IllegalStateException Occurs if context is null
     */
    public final Context getContext() {
        if (context == null) {
            throw new IllegalStateException(AuthRequestFactory.resolve(""));
        }
        return context;
    }

}
