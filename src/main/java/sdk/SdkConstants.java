/*
 * Holds a single compile-time int constant, which the compiler inlines wherever it is read.
 */
package sdk;

public final class SdkConstants {
    public static final int VERSION_CODE = 219;
}
