/*
 * Drives the approval screens in Robolectric tests. It signs in, opens the approval list from the
 * dashboard card, searches the list, and reads and taps its rows. It also passes results between
 * screens that were started for a result. Every activity started through launch is kept with its
 * controller in screens. That lets open pause and stop a caller, lets Opened.returnResult deliver
 * the result and restart the caller, and lets closeScreens destroy everything after each test.
 * Subclasses call openList first, because search, row, column and tapInRow all need the list it
 * returns.
 */
package com.ibm.security.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.AppUtils;
import host.Host;

/** Shared steps of the approval tests: the list opened from the dashboard, its rows, search, results. */
public abstract class ApprovalScreens extends AppTest {
    /**
     * A LinkedHashMap keeps launch order; closeScreens reverses that order, so the newest screen
     * is destroyed first.
     */
    private final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();
    /**
     * Screens that open has already paused and stopped. close skips pause and stop for these, and
     * returnResult removes a caller again once it is restarted.
     */
    private final Set<Activity> stopped = new HashSet<>();

    /** Logs in, waits for the dashboard's approval count and opens the list from its card. */
    protected ApprovalListActivity_new openList(String url, String user, String password) {
        // Both waits below must pass before the card is clicked: the card must be visible, its
        // count text must be non-empty, and the ActivityList preference must be filled.
        DashboardActivity dashboard = next(signIn(url, user, password), DashboardActivity.class);
        Host.waitFor("the approval count", 20,
                () -> dashboard.findViewById(R.id.app_card_view).getVisibility() == View.VISIBLE
                        && ((TextView) dashboard.findViewById(R.id.act_count)).length() > 0);
        // The isim list is stored after its count.
        Host.waitFor("the stored list", 20, () -> AppUtils.getStringPref(app, "ActivityList").length() > 0);
        click(dashboard, R.id.app_card_view);
        return next(dashboard, ApprovalListActivity_new.class);
    }

    /** Types a query into the toolbar's search and submits it; waits for the list to change. */
    protected void search(ApprovalListActivity_new list, String query) {
        Toolbar toolbar = list.findViewById(R.id.app_toolbar);
        // Runs the search item's action first, so its SearchView action view is set up before it
        // is fetched below.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        RecyclerView rows = list.findViewById(R.id.app_list_recycle);
        // The item count before the query. The wait ends only when the count differs, so a query
        // whose result has as many rows as before never satisfies it.
        int before = rows.getAdapter().getItemCount();
        // Passing true submits the query as well as setting the text, which triggers the list's
        // filtering.
        searchView.setQuery(query, true);
        Host.waitFor("the search", 10, () -> rows.getAdapter().getItemCount() != before);
    }

    /** The row on screen at a position (scrolled to). */
    protected View row(ApprovalListActivity_new list, int position) {
        RecyclerView rows = list.findViewById(R.id.app_list_recycle);
        // A RecyclerView creates view holders only for laid-out positions, so
        // findViewHolderForAdapterPosition returns null until the scroll has been laid out.
        rows.scrollToPosition(position);
        Host.waitFor("row " + position, 5, () -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of one view in each row, top to bottom. */
    protected List<String> column(ApprovalListActivity_new list, int id) {
        RecyclerView rows = list.findViewById(R.id.app_list_recycle);
        // Waits until no layout is pending, so the item count read below matches the adapter's
        // latest data.
        Host.waitFor("the rows", 5, () -> !rows.isLayoutRequested());
        List<String> out = new ArrayList<>();
        // Each row is reached through row, which scrolls to it, so rows beyond the first screen
        // are read too. An empty adapter gives an empty list.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Taps a view of a row. */
    protected void tapInRow(ApprovalListActivity_new list, int position, int id) {
        View v = row(list, position).findViewById(id);
        // performClick returns false when no click listener handled the tap. Checkable views are
        // still accepted, because they toggle themselves on a click.
        if (!v.performClick() && !(v instanceof android.widget.Checkable)) {
            throw new AssertionError("nothing listens to " + list.getResources().getResourceEntryName(id));
        }
        // The condition is true from the start, so this wait returns on its first check and serves
        // only as a pause after the tap.
        Host.waitFor("the tap", 5, () -> true);
    }

    /** Opens the screen that `from` started for a result, stopping `from` as Android would. */
    protected <T extends Activity> Opened<T> open(Activity from, Class<T> type) {
        // The intent that the caller started. A class mismatch fails the test at once instead of
        // driving the wrong screen.
        Intent request = started(from);
        if (!type.getName().equals(request.getComponent().getClassName())) {
            throw new AssertionError("started " + request.getComponent().getClassName() + ", not " + type.getName());
        }
        // The caller is paused before the new screen is set up and stopped after it, matching the
        // order Android uses. from must have been launched through launch, or screens.get returns
        // null.
        screens.get(from).pause();
        T screen = launch(type, request);
        screens.get(from).stop();
        // Recorded so that close does not pause and stop this caller a second time.
        stopped.add(from);
        return new Opened<>(from, request, screen);
    }

    /** Every screen is tracked, so that finished ones can be destroyed as Android would. */
    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Runs after each test, so no activity outlives its test.
     */
    @After
    public void closeScreens() {
        // Copied because close removes entries from screens during the loop. Reversed so screens
        // close newest first, for example the list before the dashboard that opened it.
        List<Activity> open = new ArrayList<>(screens.keySet());
        Collections.reverse(open);
        for (Activity a : open) {
            close(a);
        }
    }

    private void close(Activity a) {
        ActivityController<?> controller = screens.remove(a);
        // A screen in stopped was paused and stopped in open and needs only destroy. Any other
        // screen is still resumed, so it is paused and stopped first.
        if (!stopped.remove(a)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** A screen started for a result by another. */
    protected final class Opened<T extends Activity> {
        /**
         * The activity that started the screen for a result.
         */
        public final Activity caller;
        /**
         * The intent the caller started, which receiveResult needs to match the result to its
         * request.
         */
        public final Intent request;
        public final T screen;

        Opened(Activity caller, Intent request, T screen) {
            this.caller = caller;
            this.request = request;
            this.screen = screen;
        }

        /** Waits for the screen to finish and hands its result to the caller, as Android would; returns the code. */
        public int returnResult() {
            // isFinishing becomes true once the screen has called finish, which is when its result
            // code is final.
            Host.waitFor(screen.getClass().getSimpleName() + " to finish", 10, screen::isFinishing);
            int code = shadowOf(screen).getResultCode();
            // The finishing screen is paused before the caller receives the result, as Android
            // does before resuming the caller.
            screens.get(screen).pause();
            shadowOf(caller).receiveResult(request, code, shadowOf(screen).getResultIntent());
            // A caller that finished itself on receiving the result is left as it is. Any other
            // caller is restarted and resumed, and it is dropped from stopped because it is
            // running again.
            if (!caller.isFinishing()) {
                screens.get(caller).restart().resume();
                stopped.remove(caller);
            }
            close(screen);
            Host.waitFor("the result", 5, () -> true);
            // The result code, for example Activity.RESULT_OK (-1) when the screen accepted.
            return code;
        }
    }
}
