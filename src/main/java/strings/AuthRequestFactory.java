/*
 * resolve returns its argument unchanged; null in gives null out.
 */
package strings;

public final class AuthRequestFactory {

    // hidden-string helper: gives back its argument as it is
    public static String resolve(String s) {
        return s;
    }
}
