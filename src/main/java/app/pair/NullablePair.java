package app.pair;

import org.jetbrains.annotations.Nullable;

import item.FirstItem;
import item.SecondItem;

/**
 * Either item may be null, alone or together; callers check both.
 */
public final class NullablePair {

    @Nullable
    public final FirstItem first;

    @Nullable
    public final SecondItem second;

    public NullablePair(@Nullable FirstItem first, @Nullable SecondItem second) {
        this.first = first;
        this.second = second;
    }
}
