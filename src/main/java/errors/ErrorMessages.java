/*
 * build returns its argument unchanged, so a null input gives null.
 */
package errors;

public final class ErrorMessages {

    // hidden-string helper: gives back its argument as it is
    public static String build(String s) {
        return s;
    }
}
