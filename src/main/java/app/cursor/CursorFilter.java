/*
 * Runs suggestion queries through a SuggestionsCursorAdapter. Filter runs performFiltering on a
 * worker thread, where it fetches a cursor through the adapter and counts it. Filter then runs
 * publishResults on the UI thread, where the cursor is swapped into the adapter. No query is made
 * while the search view or its window is hidden.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.cursoradapter.widget.CursorAdapter;

import app.widget.SuggestionsCursorAdapter;

/**
 * {@link Filter} that runs search suggestion queries for a cursor-backed suggestions adapter.
 */
public final class CursorFilter extends Filter {

    /**
     * Typed as the empty marker interface, but every method casts it to SuggestionsCursorAdapter
     * or CursorAdapter, so the owner must be a SuggestionsCursorAdapter.
     */
    public CursorFilter.CursorOwner mCursorOwner;

    public CursorFilter(CursorFilter.CursorOwner client) {
        mCursorOwner = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return ((SuggestionsCursorAdapter) mCursorOwner).convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        SuggestionsCursorAdapter adapter = (SuggestionsCursorAdapter) mCursorOwner;
        // A null constraint is queried as the empty string.
        String query = constraint == null ? "" : constraint.toString();
        Cursor cursor = null;
        // Suggestions are only queried while the search view is shown
        if (adapter.searchView.getVisibility() == View.VISIBLE
                && adapter.searchView.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.getSearchManagerSuggestions(adapter.searchable, query);
                if (cursor != null) {
                    // Computes the count on this thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // A failing query is logged and treated as no result, so the exception does not
                // reach Filter.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }

        // A hidden view, a null cursor and a failed query all give count 0 and null values.
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = ((CursorAdapter) mCursorOwner).getCursor();

        // Null results leave the current cursor shown, and the same cursor is never set again.
        if (results.values != null && results.values != oldCursor) {
            ((SuggestionsCursorAdapter) mCursorOwner).changeCursor((Cursor) results.values);
        }
    }
    /**
     * Marker for the adapter that owns a CursorFilter.
     */
    public interface CursorOwner {
    }
}
