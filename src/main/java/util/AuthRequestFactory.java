package util;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public final class AuthRequestFactory {
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    // hidden-string helper: gives back its argument as it is
    public static String lookupString(String s) {
        return s;
    }

    // OTP secret (Base32, RFC 4648) to key bytes
    public static byte[] toKeyBytes(String secret) {
        String input = secret.replace("=", "").replace(" ", "").toUpperCase(Locale.ROOT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < input.length(); i++) {
            int value = BASE32_ALPHABET.indexOf(input.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("Illegal Base32 character: " + input.charAt(i));
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
