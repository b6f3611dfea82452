/*
 * decode returns its argument unchanged, null included.
 */
package auth;

public final class AuthRequestFactory {

    // hidden-string helper: gives back its argument as it is
    public static String decode(String s) {
        return s;
    }
}
