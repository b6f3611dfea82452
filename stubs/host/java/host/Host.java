/*
 * Stand-in for the device and its person under Robolectric (there is no phone here), used by the tests and the start
 * command; app code never calls it. It registers the in-memory AndroidKeyStore, gives the device a screen lock,
 * starts the server stand-in (whose certificate the JVM trusts through its trust-store setting) and lets the main
 * looper run while the app's requests travel over loopback.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import server.IdentityServer;

public final class Host {
    private static IdentityServer server;

    private Host() {
    }

    /** The server stand-in, started once per JVM on a free loopback port; its state is reseeded per call. */
    public static synchronized IdentityServer server() {
        if (server == null) {
            server = new IdentityServer();
            server.useAsJvmTrustStore();
            server.start(0);
        }
        return server;
    }

    /** A fresh device: empty key store, no cached preferences, no managed configuration, a screen lock set (or not). */
    public static Application device(boolean screenLock) {
        AndroidKeyStoreProvider.install();
        AppUtils.prefs = null;
        Application app = RuntimeEnvironment.getApplication();
        // Nothing stored: preferences written under the old keys could not be read any more.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(screenLock);
        shadowOf(keyguard).setIsDeviceSecure(screenLock);
        // No device-management policy: the managed configuration is empty.
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        // Every device has an ANDROID_ID (64 bits in hex); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new SecureRandom().nextLong() | Long.MIN_VALUE));
        return app;
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the server has had no request for the given quiet time. */
    public static void settle(long quietMillis) {
        int seen = -1;
        long since = System.currentTimeMillis();
        long end = since + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server == null ? 0 : server.requestLog().size();
            if (now != seen) {
                seen = now;
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since >= quietMillis) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
