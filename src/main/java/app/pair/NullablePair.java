/*
 * Immutable pair of two values of unrelated types, either of which may be null; both are fixed in
 * the constructor.
 */
package app.pair;

import org.jetbrains.annotations.Nullable;

public final class NullablePair<FirstItem, SecondItem> {

    @Nullable
    public final FirstItem first;

    @Nullable
    public final SecondItem second;

    public NullablePair(@Nullable FirstItem first, @Nullable SecondItem second) {
        this.first = first;
        this.second = second;
    }
}
