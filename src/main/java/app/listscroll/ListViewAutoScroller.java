/*
 * Binds an AutoScroller to a ListView, which holds the list that each scroll step moves.
 */
package app.listscroll;

import android.widget.ListView;

public final class ListViewAutoScroller extends AutoScroller {
    
    public final ListView listView;

    public ListViewAutoScroller(final ListView view) {
        super(view);
        listView = view;
    }
}
