/*
 * Abstract suggestion adapter: the row layout, first cursor and autoRequery flag go straight to
 * ResourceCursorAdapter, and subclasses produce the cursor for a SearchableInfo and query text.
 * searchView and searchable are public fields that the caller sets after construction.
 */
package app.widget;

import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import app.cursor.CursorFilter;

/**
 * Cursor adapter of search suggestions, the owner that CursorFilter queries.
 */
public abstract class SuggestionsCursorAdapter extends ResourceCursorAdapter implements CursorFilter.CursorOwner {

    public SearchView searchView;
    public SearchableInfo searchable;

    public SuggestionsCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, layout, cursor, autoRequery);
    }

    public abstract Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query);
}
