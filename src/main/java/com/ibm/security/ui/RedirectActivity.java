/*
 * Shows the users that one pending approval workflow can be redirected to, and sends the redirect
 * with the chosen user. setupScreen takes the first workflow from the passed selection and
 * requests its redirect users. The answer arrives in update, because the activity observes the
 * RedirectResponse singleton. update either fills the list adapter or routes an authentication
 * failure to a token refresh, a delegate fallback or a session timeout. The toolbar search filters
 * the adapter. The redirect button opens ApprovalActivity, and an OK result from it closes this
 * screen too. Each message shown carries a tag, and onButtonClick acts on that tag.
 */
package com.ibm.security.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.RedirectResponse;
import com.ibm.security.model.RedirectUserDetails;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import app.auth2.AuthViewModel;
import app.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;

public class RedirectActivity extends BaseActivity implements RedirectUserAdapter.RedirectSelectionListener, View.OnClickListener {
    /**
     * The workflow being redirected: the first element of the incoming selection. It is the only
     * workflow sent on to ApprovalActivity.
     */
    public WorkFlowActivity workFlow;
    public ArrayList selectedApprovals;
    /**
     * Set only from a successful RedirectResponse; stays null until one arrives.
     */
    public List<RedirectUserDetails> redirectUsers;
    /**
     * Null until a successful response arrives or the search close button builds it; the menu and
     * search code check for null before using it.
     */
    public RedirectUserAdapter adapter;
    /**
     * Bar holding the redirect button. It is hidden until scrollToSelected finds a selected user,
     * and hidden again whenever search starts.
     */
    public LinearLayout navigationLayout;
    /**
     * Both receivers are created and registered in onStart and unregistered in onStop, so they are
     * live only while the screen is visible.
     */
    public MenuSelectionReceiver menuReceiver;
    public TokenRefetchReceiver refreshReceiver;
    /**
     * Shown by the ListView when the list has no rows; its text switches between the no-data and
     * no-search-results strings depending on whether a search is active.
     */
    public TextView emptyView;

    @Override
    public final int getContentLayout() {
        return R.layout.activity_redirect;
    }

    @Override
    public final int getSubHeaderTextRes() {
        return R.string.REDIRECT_LIST_HEADER;
    }

    @Override
    public final void setupScreen() {
        // Register before sending the request so the response cannot arrive unobserved; onDestroy
        // removes the registration, because the singleton would otherwise keep a reference to a
        // destroyed activity.
        RedirectResponse.getInstance().addObserver(this);
        // The caller must pass a non-empty LinkedHashSet under this key. Its insertion order makes
        // index 0 the first workflow the caller added.
        LinkedHashSet selectedList = (LinkedHashSet) this.getIntent().getSerializableExtra("Selected_Approval_List");
        this.selectedApprovals = new ArrayList();
        this.selectedApprovals.addAll(0, selectedList);
        this.workFlow = (WorkFlowActivity)this.selectedApprovals.get(0);
        ApprovalRequest request = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
        // Offline, no request is sent, and the operationFailed tag makes onButtonClick finish the
        // screen.
        if (AppUtils.isNetworkAvailable(this)) {
            // The dialog stays up until update dismisses it when the response arrives.
            this.showProgressDialog(this);
            request.fetchRedirectUsers(this.workFlow.getWorkFlowID());
        } else {
            this.showMessage(": (", this.getString(R.string.APPROVAL_ACTION_ERROR), this.getString(R.string.Unable_to_Connect), this.getString(R.string.APPROVAL_ACTION_OK), "operationFailed");
        }

        this.navigationLayout = this.findViewById(R.id.redirect_navigation);
        Button redirectButton = this.findViewById(R.id.redirect_btn);
        // Removing the transformation method stops the button from showing its label in all caps.
        redirectButton.setTransformationMethod(null);
        this.emptyView = this.findViewById(R.id.empty);
        // Raw pixel padding, not dp, so the gap under the toolbar varies with screen density.
        this.emptyView.setPadding(0, 80, 0, 0);
        this.emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        ListView userList = findViewById(R.id.redirectrect_list);
        // The ListView swaps to this view whenever the adapter is empty or not yet set.
        userList.setEmptyView(this.emptyView);
        this.findViewById(R.id.redirect_btn).setOnClickListener(this);
        this.navigationLayout.setVisibility(View.GONE);
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Any RedirectResponse notification ends the loading state started in setupScreen, whether
        // it reports success or failure.
        this.dismissProgressDialog();
        if (observable instanceof RedirectResponse) {
            // Uploads logs after each response, but only when the logging preference is on.
            if (AppUtils.getBoolPref(this, "isAllowedLogging")) {
                new AppUtils.LogUploadTask(this).execute();
            }

            RedirectResponse response = (RedirectResponse)observable;
            // A success whose user list is null leaves the list without an adapter, so the empty
            // view stays visible.
            if (response.isSuccess()) {
                this.redirectUsers = response.getRedirectUsers();
                if (this.redirectUsers != null) {
                    this.adapter = new RedirectUserAdapter(this, this.redirectUsers, this);
                    ListView list = findViewById(R.id.redirectrect_list);
                    list.setAdapter(this.adapter);
                }
            } else if (response.getmError().getMsg().equals(this.getString(R.string.Auth_failure))) {
                // A stored access token means a token-based session. A delegator falls back to
                // self mode through the AuthError in Delagate tag; anyone else gets a token
                // refetch, whose outcome TokenRefetchReceiver handles.
                if (!TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    if (AppUtils.getBoolPref(this, "is_Acting_as_Delegator")) {
                        this.showMessage("!", this.getString(R.string.SESSION_TIME_OUT_TITLE), this.getString(R.string.fallback_to_Selfmode), this.getString(R.string.OK), "AuthError in Delagate");
                    } else {
                        TokenManager.refetchIgiToken(this);
                        this.showMessage("!", this.getString(R.string.refreshing_data_hdr), this.getString(R.string.auth_token_msg), this.getString(R.string.OK), "operationFailed");
                    }
                } else if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
                    this.showMessage("!", this.getString(R.string.refreshing_data_hdr), this.getString(R.string.auth_token_msg), this.getString(R.string.OK), "operationFailed");
                    TokenManager.refreshIgiToken(this);
                } else {
                    this.showMessage("!", this.getString(R.string.SESSION_TIME_OUT_TITLE), this.getString(R.string.SESSION_TIME_OUT_DETAILS), this.getString(R.string.OK), "authError");
                }
            } else {
                // The server's own header, subheader and message are shown. RedirectError has no
                // case in onButtonClick, so only the base class handling runs.
                this.showMessage(response.getmError().getHeader(), response.getmError().getSubHeader(), response.getmError().getMsg(), this.getString(R.string.OK), "RedirectError");
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Clearing the translucent flag and asking the window to draw system bar backgrounds is
        // what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.bg_blue_color));

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.account_menu, menu);
        String baseUrl = AppUtils.getStringPref(this, "BaseUrl");
        String passwordConfig;
        // The settings icon is adjusted only for servers whose base URL contains /itim, in any
        // letter case, that also have a stored password config. Example: a config with challenge
        // response enforced gets the warning icon and title.
        if (baseUrl.toLowerCase().contains("/itim") && !TextUtils.isEmpty(passwordConfig = AppUtils.getStringPref(this, "ISIMPAsswordConfig"))) {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject)jsonParser.parse(passwordConfig);
            Gson gson = new Gson();
            PasswordConfig passwordDetails = gson.fromJson(jsonObject.getAsJsonObject(), PasswordConfig.class);
            boolean isChallengeResponseEnforced = passwordDetails.getPasswordConfigAttributes().isChallengeResponseEnforced();
            if (isChallengeResponseEnforced) {
                // Index 1 assumes the settings entry is the second item in account_menu.
                menu.getItem(1).setIcon(this.getDrawable(R.drawable.settings_notice));
                menu.getItem(1).setTitle(this.getString(R.string.settings_with_warning));
            } else {
                menu.getItem(1).setIcon(this.getDrawable(R.drawable.settings));
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(this.getString(R.string.SEARCH));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(true);
        // SearchView does not expose its inner views, so they are found by looking up framework
        // ids by name at run time.
        int searchFrameId = searchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null);
        LinearLayout frameLayout = searchView.findViewById(searchFrameId);
        LinearLayout.LayoutParams frameParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setLayoutParams(frameParms);
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(searchPlateId);
        if (searchPlateView != null) {
            int searchTextId = searchPlateView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = searchPlateView.findViewById(searchTextId);

            // Reset the cursor drawable so the default cursor is shown
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchText, 0);
            } catch (Exception ex) {
                ;
            }

            // Styles the query text only when the view was found; the hint is cleared, so its
            // white colour shows nothing.
            if (searchText != null) {
                searchText.setTextColor(Color.DKGRAY);
                searchText.setCursorVisible(true);
                searchText.setHint("");
                searchText.setHintTextColor(Color.WHITE);
            }
        }

        int searchMagIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchImgView = searchView.findViewById(searchMagIconId);
        Drawable drawable = this.getResources().getDrawable(R.drawable.search_selected);
        searchImgView.setImageDrawable(drawable);
        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(closeButtonId);
        Drawable crossIcon = this.getResources().getDrawable(R.drawable.cross);
        closeButton.setImageDrawable(crossIcon);
        // Closing the search resets the empty text to no-data, clears and collapses the query, and
        // rebinds the list. It builds the adapter from redirectUsers if no response has created
        // one yet.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RedirectActivity.this.emptyView.setText(RedirectActivity.this.getString(R.string.NO_DATA_TO_DISPLAY));
                final EditText searchEditText = RedirectActivity.this.findViewById(R.id.search_src_text);
                if (searchEditText != null) {
                    searchEditText.setText("");
                }

                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchView.setIconifiedByDefault(false);
                searchItem.collapseActionView();
                if (RedirectActivity.this.adapter == null) {
                    RedirectActivity.this.adapter = new RedirectUserAdapter(RedirectActivity.this, RedirectActivity.this.redirectUsers, RedirectActivity.this);
                }

                ListView redirectListView = RedirectActivity.this.findViewById(R.id.redirectrect_list);
                redirectListView.setAdapter(RedirectActivity.this.adapter);
            }
        });
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Search begins by clearing the adapter's selection (-1 means no row), and it hides
            // the redirect bar, so no stale choice can be redirected.
            if (this.adapter != null) {
                this.adapter.selectedPosition = -1;
                this.adapter.notifyDataSetChanged();
            }

            ((SearchView)item.getActionView()).setIconifiedByDefault(false);
            final SearchView searchView = (SearchView)item.getActionView();
            searchView.setIconifiedByDefault(false);
            // Both listeners are installed each time the search item is selected, replacing any
            // set earlier.
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Posting defers focus and the soft keyboard until after the expansion has
                    // been laid out; requested immediately, the field may not yet be focusable.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        public void run() {
                            searchView.requestFocus();
                            InputMethodManager imm = (InputMethodManager)RedirectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(searchView.findFocus(), 0);
                            }

                        }
                    });
                    return true;
                }

                // On collapse the toolbar is rebuilt and the adapter's filtered rows are reset to
                // the full original list, undoing any filter.
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    Toolbar tool = RedirectActivity.this.findViewById(R.id.app_toolbar);
                    RedirectActivity.this.setupToolbar(tool);
                    if (RedirectActivity.this.adapter != null) {
                        RedirectActivity.this.adapter.filteredList.clear();
                        RedirectActivity.this.adapter.filteredList.addAll(RedirectActivity.this.adapter.originalList);
                        RedirectActivity.this.adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
            this.navigationLayout.setVisibility(View.GONE);
            ((SearchView)item.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // Submit and typing both run the adapter filter, so results update on every
                // keystroke. The empty view text changes first, so an empty filter result reads as
                // no search results.
                public boolean onQueryTextSubmit(String query) {
                    if (query != null) {
                        RedirectActivity.this.emptyView.setText(RedirectActivity.this.getString(R.string.NO_SEARCH_RESULTS));
                        if (RedirectActivity.this.adapter != null) {
                            RedirectActivity.this.adapter.getFilter().filter(query);
                        }
                    }

                    return true;
                }

                public boolean onQueryTextChange(String newText) {
                    if (newText != null) {
                        RedirectActivity.this.emptyView.setText(RedirectActivity.this.getString(R.string.NO_SEARCH_RESULTS));
                        if (RedirectActivity.this.adapter != null) {
                            RedirectActivity.this.adapter.getFilter().filter(newText);
                        }
                    }

                    return true;
                }
            });
            return true;
        } else if (id == R.id.action_settings) {
            // Settings is opened with the intent pinned to this app's package.
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setPackage(this.getPackageName());
            this.startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Marks this screen as the app-wide current activity while it is visible.
        Identify.instance.currentActivity = this;
        IntentFilter menuFilter = new IntentFilter();
        menuFilter.addAction("MenuItemSelectionChanged");
        this.menuReceiver = new MenuSelectionReceiver();
        // Not exported, so only broadcasts from inside the app reach the receiver.
        this.registerReceiver(this.menuReceiver, menuFilter, Context.RECEIVER_NOT_EXPORTED);
        AppUtils.updateMenuSelection(this);
        // Rebuilding the menu re-runs onCreateOptionsMenu, refreshing the settings icon after
        // returning from another screen.
        this.invalidateOptionsMenu();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("SSOIGITOKENRefetched");
        this.refreshReceiver = new TokenRefetchReceiver();
        this.registerReceiver(this.refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each unregister pairs with a registration in onStart.
        this.unregisterReceiver(this.menuReceiver);
        this.unregisterReceiver(this.refreshReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        RedirectResponse.getInstance().deleteObserver(this);
    }

    @Override
    public final void onButtonClick(String buttonSource) {
        super.onButtonClick(buttonSource);
        Intent intent;
        switch (buttonSource) {
            case "UnexpectedServerError":
                // Clears the session and restarts at the QR code screen; the new-task and
                // clear-task flags remove this screen from the back stack.
                AppUtils.clearSession(this);
                intent = new Intent(this, QRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(this.getPackageName());
                this.startActivity(intent);
                this.finish();
                break;
            case "Force_Pwd_Flag_Enabled":
                // Delegate mode ends either way. With no access token the stored auth data is
                // wiped and the user goes to login; with one, the force-password flag is set and
                // the user goes to the unlock screen.
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    AppUtils.removePref(this, "AuthToken");
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", Boolean.FALSE);
                    AppUtils.removePref(this, "AccountsListCount");
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    AppUtils.putBoolPref(this, "is_From_Force_Pwd", Boolean.TRUE);
                    intent = new Intent(this, UnlockActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(this.getPackageName());
                this.startActivity(intent);
                this.finish();
                break;
            case "AuthError in Delagate":
                // Leaves delegate mode by dropping the auth token, the delegator flag and the
                // account count, then opens the unlock screen as a fresh task.
                AppUtils.removePref(this, "AuthToken");
                AppUtils.removePref(this, "is_Acting_as_Delegator");
                AppUtils.putBoolPref(this, "is_From_Force_Pwd", Boolean.FALSE);
                AppUtils.removePref(this, "AccountsListCount");
                intent = new Intent(this, UnlockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setPackage(this.getPackageName());
                this.startActivity(intent);
                this.finish();
                break;
            case "Error in fetching tokens":
                // Tokens are invalidated on the server, and the session is then cleared whatever
                // the result holds. Offline, a NetworkRequest-tagged message is shown; that tag
                // has no case here.
                if (AppUtils.isNetworkAvailable(this)) {
                    this.showProgressDialog(this);
                    ApprovalRequest request = AuthRequestFactory.createRequest(this, AppUtils.getStringPref(this, "BaseUrl"));
                    AuthViewModel.getInstance(this).invalidateTokens(request).observe(this, new Observer<AuthLiveData>() {
                        @Override
                        public void onChanged(AuthLiveData authData) {
                            RedirectActivity.this.dismissProgressDialog();
                            AppUtils.clearSession(RedirectActivity.this);
                            Intent intent = new Intent(RedirectActivity.this, QRCodeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setPackage(RedirectActivity.this.getPackageName());
                            RedirectActivity.this.startActivity(intent);
                            RedirectActivity.this.finish();
                        }
                    });
                } else {
                    this.dismissProgressDialog();
                    this.showMessage(": (", this.getString(R.string.APPROVAL_ACTION_ERROR), this.getString(R.string.Unable_to_Connect), this.getString(R.string.APPROVAL_ACTION_OK), "NetworkRequest");
                }
                break;
            case "authError":
                // Session timeout ends with a logout.
                this.logout();
                break;
            case "operationFailed":
                // Closes the redirect screen after a failed load or fetch.
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the redirect bar only while the adapter holds a selected user, and scrolls that user
     * into view.
     */
    public final void scrollToSelected() {
        final RedirectUserDetails selection = this.adapter.selectedUser;
        if (selection != null) {
            final int position = this.adapter.getPosition(selection);
            ListView list = this.findViewById(R.id.redirectrect_list);
            // Posted to the list so the scroll runs after any pending layout.
            list.post(new Runnable() {
                public void run() {
                    ((ListView)RedirectActivity.this.findViewById(R.id.redirectrect_list)).smoothScrollToPosition(position);
                }
            });
            this.navigationLayout.setVisibility(View.VISIBLE);
        } else {
            this.navigationLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from ApprovalActivity is passed back to this activity's caller and this
        // screen closes. Any other result keeps the list open.
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }

    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.redirect_btn) {
            // Sends only the current workflow, wrapped in a LinkedHashSet under the same key this
            // screen receives. It also passes the chosen user and the REDIRECT request tag.
            Intent i = new Intent(this, ApprovalActivity.class);
            LinkedHashSet<WorkFlowActivity> workflows = new LinkedHashSet();
            workflows.add(this.workFlow);
            i.putExtra("Selected_Approval_List", workflows);
            i.putExtra("UserDetails", this.adapter.selectedUser);
            RequestTags.REDIRECT.addToIntent(i);
            i.setPackage(this.getPackageName());
            // onActivityResult checks only the result code, so any OK result closes this screen
            // whatever the request code.
            this.startActivityForResult(i, 4321);
        }

    }

    /**
     * Re-finds the navigation drawer and checks the menu item held in AppUtils.selectedMenuId,
     * keeping the drawer in step with selection changes broadcast by the app.
     */
    private class MenuSelectionReceiver extends BroadcastReceiver {
        private MenuSelectionReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            RedirectActivity.this.navigationView = RedirectActivity.this.findViewById(R.id.base_nav_view);
            RedirectActivity.this.navigationView.setCheckedItem(AppUtils.selectedMenuId);
        }
    }

    /**
     * Handles the token refetch broadcast by dismissing the progress dialog, then showing a
     * message for a forced password change or a failed refetch.
     */
    private class TokenRefetchReceiver extends BroadcastReceiver {
        private TokenRefetchReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            RedirectActivity.this.dismissProgressDialog();
            // A pending forced password change takes priority over the refetch outcome. A
            // successful refetch with no force flag only dismisses the progress dialog.
            if (AppUtils.getBoolPref(RedirectActivity.this, "is_From_Force_Pwd")) {
                RedirectActivity.this.showMessage("!", RedirectActivity.this.getString(R.string.force_change_pwd_title), RedirectActivity.this.getString(R.string.Force_change_pwd_msg), RedirectActivity.this.getString(R.string.OK), "Force_Pwd_Flag_Enabled");
            } else if (!intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
                // On failure the cause is read from the Token error extra and matched by message
                // text. Refresh errors, auth failures and unexpected server errors each get their
                // own tag; any other message is shown as is and closes the screen.
                ErrorModel errorModel = (ErrorModel)intent.getSerializableExtra("Token error");
                if (errorModel.getMsg().equals(RedirectActivity.this.getString(R.string.refresh_err_msg))) {
                    RedirectActivity.this.showMessage(": (", RedirectActivity.this.getString(R.string.APPROVAL_ACTION_ERROR), RedirectActivity.this.getString(R.string.refresh_err_msg), RedirectActivity.this.getString(R.string.OK), "Error in fetching tokens");
                } else if (errorModel.getMsg().equals(RedirectActivity.this.getString(R.string.Auth_failure))) {
                    RedirectActivity.this.showMessage("!", RedirectActivity.this.getString(R.string.SESSION_TIME_OUT_TITLE), RedirectActivity.this.getString(R.string.SESSION_TIME_OUT_DETAILS), RedirectActivity.this.getString(R.string.OK), "authError");
                } else if (errorModel.getMsg().equals("UnexpectedServerError")) {
                    RedirectActivity.this.showMessage(": (", RedirectActivity.this.getString(R.string.APPROVAL_ACTION_ERROR), RedirectActivity.this.getString(R.string.refresh_err_msg), RedirectActivity.this.getString(R.string.OK), "UnexpectedServerError");
                } else {
                    RedirectActivity.this.showMessage(": (", RedirectActivity.this.getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(), RedirectActivity.this.getString(R.string.OK), "operationFailed");
                }
            }

        }
    }
}
