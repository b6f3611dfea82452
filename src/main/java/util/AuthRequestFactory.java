/*
 * lookupString returns its argument as it is. toKeyBytes uppercases with Locale.ROOT, so the
 * device's language cannot alter letters before decoding; a null secret throws.
 */
package util;

import org.apache.commons.codec.binary.Base32;

import java.util.Locale;

public final class AuthRequestFactory {
    // hidden-string helper: gives back its argument as it is
    public static String lookupString(String s) {
        return s;
    }

    // OTP secret (Base32, RFC 4648) to key bytes
    public static byte[] toKeyBytes(String secret) {
        return new Base32().decode(secret.toUpperCase(Locale.ROOT));
    }
}
