/*
 * getString and getMethod each return the very string they are given, null included.
 */
package common;

public final class AuthRequestFactory {

    // hidden-string helpers: give back their argument as it is
    public static String getString(String s) {
        return s;
    }

    public static String getMethod(String s) {
        return s;
    }
}
