/*
 * Shows the user's accounts in a list, lets the user select some, and hands the selection to the
 * detail and change-password screens. loadAccounts reads the stored account JSON from preferences
 * and builds an AccountListAdapter over it. It picks SearchAccount or ISIMAccountModel by whether
 * BaseUrl contains "/igi/", and pull-to-refresh reruns it once AccountListViewModel has finished
 * loading. Selection state lives in the adapter (selectedAccounts, checkedStates,
 * filteredAccounts), and updateNavigationVisibility mirrors it into the navigation layout and the
 * sub-header count. onStart registers two broadcast receivers and a logout observer, and onStop
 * removes all three, so the two must stay paired.
 */
package com.ibm.security.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.AccCFGModel;
import com.ibm.security.model.AccountLiveData;
import com.ibm.security.model.AuthLiveData;
import com.ibm.security.model.ChangePassResponse;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.LogoutResponse;
import com.ibm.security.model.PasswordConfig;
import com.ibm.security.model.SearchAccount;

import app.util.AppUtils;
import app.auth2.AccountListViewModel;
import app.auth2.AuthViewModel;
import factory.AuthRequestFactory;
import approval.ApprovalRequest;
import androidx.appcompat.app.ActionBarDrawerToggle;

import java.io.Serializable;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

public class AccountListActivity extends BaseActivity implements AccountListAdapter.AccountSelectionListener, OnClickListener, UncaughtExceptionHandler {

	public static final int INITIAL_INDEX = 0;
	@SuppressWarnings("rawtypes")
	public List accountList;
    public AccountListAdapter adapter;
    /**
     * Responses from the change-password screen; null until a request-921 result carries them.
     */
    public List<ChangePassResponse> changePassResponses = null;
    /**
     * Accounts whose password change failed, rebuilt from scratch on each such result and shown in
     * place of the full list.
     */
    public ArrayList failedAccounts;
    /**
     * Passed to every adapter built by loadAccounts, so its current value also applies to lists
     * reloaded by pull-to-refresh.
     */
    public boolean fromChangePass = false;
    /**
     * Shown only while at least one account is selected; see updateNavigationVisibility.
     */
    public LinearLayout navigationLayout;
    public TextView subHeaderView;
    public TextView emptyView;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists, hence the null check
     * in loadAccounts.
     */
    public MenuItem searchMenuItem;

    /**
     * Both receivers are created anew in each onStart and unregistered in onStop.
     */
    public BroadcastReceiver menuSelectionReceiver;
    public BroadcastReceiver tokenRefetchReceiver;


    /*Load account with all the selection state clear.*/
    @SuppressWarnings("unchecked")
	public final void loadAccounts() {
        //Handle search view to have the default
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            // An open search is collapsed first so the reloaded list does not sit under a stale
            // query, and the keyboard is hidden.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // getCurrentFocus may return null; a fresh View stands in so getWindowToken has an
            // object to call on.
            View view = getCurrentFocus() != null ? getCurrentFocus() : new View(this);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            searchMenuItem.collapseActionView();
        }
        JsonParser parser = new  JsonParser();
        // This test is case-sensitive; onActivityResult lowercases BaseUrl before making the same
        // check.
        if (AppUtils.getStringPref(this, "BaseUrl").contains("/igi/")) {
            String acclist = AppUtils.getStringPref(this, "AccountsList");
            // A null result from Gson (nothing stored) falls through to the empty ArrayList in the
            // else branch.
            SearchAccount[] searchAccountModels = new Gson().fromJson(acclist, SearchAccount[].class);
            if (searchAccountModels != null) {
                accountList = Arrays.asList(searchAccountModels);
                String cfgs = AppUtils.getStringPref(this, "AccountsListCFGs");
                AccCFGModel[] accCFGModels = new Gson().fromJson(cfgs, AccCFGModel[].class);
                if (accCFGModels != null) {
                    // Nested join of every account with every config: a match copies the policy id
                    // and name onto the account. Example: pwdcfg_id 7 matches a config whose id is
                    // "7". accountList wraps the same array, so get(i) is searchAccountModels[i].
                    for (int i = 0; i < searchAccountModels.length; i++) {
                        for (int j = 0; j < accCFGModels.length; j++) {
                            int accountConfigId = searchAccountModels[i].getPwdcfg_id();
                            if (accountConfigId == Integer.parseInt(accCFGModels[j].getId())) {
                                ((SearchAccount) accountList.get(i)).setPwdPolicy_id(accCFGModels[j].getPwdPolicy_id());
                                ((SearchAccount) accountList.get(i)).setPwdPolicy_name(accCFGModels[j].getPwd_policyname());
                            }
                        }
                    }
                }
            } else {
                accountList = new ArrayList();
            }
        } else {
          // An empty stored string gives an empty list; otherwise the string is parsed as a JSON
          // array of ISIMAccountModel.
          if (!TextUtils.isEmpty(AppUtils.getStringPref(this, "AccountsList"))) {
              JsonArray acclist = (JsonArray) parser.parse(AppUtils.getStringPref(this, "AccountsList"));
              accountList = Arrays.asList(new Gson().fromJson(acclist.getAsJsonArray(), ISIMAccountModel[].class));
          } else {
              accountList = new ArrayList();
          }
        }
        ((Button) this.findViewById(R.id.details)).setTransformationMethod(null);
        ((Button) this.findViewById(R.id.chng_pass)).setTransformationMethod(null);
        // This activity is the listener; onClick dispatches on the view id.
        this.findViewById(R.id.details).setOnClickListener(this);
        this.findViewById(R.id.chng_pass).setOnClickListener(this);
        // Guards against a null list before it reaches the adapter.
        if (accountList == null) {
            accountList = new ArrayList();
        }
        setSubHeader(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL));
        // A new adapter starts with no selection, which is how each reload clears the selection
        // state.
        adapter = new AccountListAdapter(this, accountList, this, fromChangePass);
        ((ListView) this.findViewById(R.id.acc_list)).setAdapter(adapter);
        emptyView = this.findViewById(R.id.empty);
        // Puts the empty-list message 80 pixels below the top of its view, centred horizontally.
        emptyView.setPadding(0, 80, 0, 0);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        ((ListView) this.findViewById(R.id.acc_list)).setEmptyView(emptyView);

        // Hidden because the fresh adapter has no selected accounts yet.
        navigationLayout = findViewById(R.id.acc_navigation_inner);
        navigationLayout.setVisibility(View.GONE);
        findViewById(R.id.acc_list_sep).setVisibility(View.GONE);
    }
    
    /*Handle the dialog button actions by their flag.*/
    @Override
	public final void onButtonClick(String s) {
		// The string is the flag passed last to showMessage; the cases below are the flags raised
		// by the token-refetch receiver in onStart.
		super.onButtonClick(s);
		switch (s) {
		// The session-timeout dialog: dismissing it logs the user out.
		case "authError":
			dismissProgressDialog();
			logout();
			break;
		case "UnexpectedServerError":
			// Clears the session and restarts at the QR code screen in a new task, so Back cannot
			// return to this list.
			AppUtils.clearSession(AccountListActivity.this);
			Intent qrCodeIntent = new Intent(AccountListActivity.this, QRCodeActivity.class);
			qrCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			qrCodeIntent.setPackage(getPackageName());
			startActivity(qrCodeIntent);
			AccountListActivity.this.finish();
			break;
		// Retry of a failed token refetch: with a network, tokens are invalidated on the server
		// first.
		case "Error in fetching tokens":
			if (AppUtils.isNetworkAvailable(this)) {
				showProgressDialog(this);
				ApprovalRequest approvalreq = AuthRequestFactory.createRequest(AccountListActivity.this,
						AppUtils.getStringPref(AccountListActivity.this, "BaseUrl"));
				// The observer ignores authLiveData, so the session is cleared and the QR screen
				// opened whatever the outcome. The observation is bound to this activity's
				// lifecycle.
				AuthViewModel.getInstance(AccountListActivity.this).invalidateTokens(approvalreq).observe(AccountListActivity.this, new Observer<AuthLiveData>() {
					@Override
					public void onChanged(@Nullable AuthLiveData authLiveData) {
						dismissProgressDialog();
						AppUtils.clearSession(AccountListActivity.this);
						Intent qrCodeIntent = new Intent(AccountListActivity.this, QRCodeActivity.class);
						qrCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						qrCodeIntent.setPackage(getPackageName());
						AccountListActivity.this.startActivity(qrCodeIntent);
						AccountListActivity.this.finish();
					}
				});
			} else {
				// Without a network, the loading dialog is dismissed and an offline message is
				// shown under the "NetworkRequest" flag instead.
				dismissProgressDialog();
				showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR),
						getString(R.string.Unable_to_Connect), getString(R.string.APPROVAL_ACTION_OK),
						"NetworkRequest");
			}
			break;
		default: break;
		}
	}

    /*Update the navigation layout and selection information with current selection state.*/
    public final void updateNavigationVisibility() {

        // Called after the selection changes, for example from onActivityResult once selections
        // have been restored.
        if (adapter.selectedAccounts.size() > 0) {

            navigationLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.acc_list_sep).setVisibility(View.VISIBLE);


            // With exactly one selection the list scrolls to it; post defers the scroll until the
            // ListView has handled pending layout.
            if (adapter.selectedAccounts.size() == 1) {
            	// getPosition finds the selected account's index in the adapter's data.
            	final int position = adapter.getPosition(adapter.selectedAccounts.iterator().next());
                findViewById(R.id.acc_list).post(new Runnable() {

                    @Override
                    public void run() {
                        ListView listView = findViewById(R.id.acc_list);
                        listView.smoothScrollToPosition(position);
                    }
                });
            }

            // Example: three selected accounts give the label followed by " ( 3 )".
            subHeaderView.setText(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL) + " ( " + adapter.selectedAccounts.size() + " )");

        } else {
            // No selection: plain label, with the navigation layout and separator hidden.
            subHeaderView.setText(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL));
            navigationLayout.setVisibility(View.GONE);

            findViewById(R.id.acc_list_sep).setVisibility(View.GONE);

        }
    }

    /*Handle password change with the list of password changed accounts and put it to failed list if any account is failed to password change*/
    @SuppressWarnings({"unchecked", "rawtypes"})
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 921 is the request code used when onClick starts ChangePasswordActivity.
    	if (requestCode == 921) {
    		if (resultCode == Activity.RESULT_OK) {
    			if (data != null) {
    				fromChangePass = data.getBooleanExtra("fromChangePass", false);
    				// A non-null response list means the change was attempted; the failed entries
    				// are then shown.
    				changePassResponses = (List<ChangePassResponse>) data.getSerializableExtra("changepassReq");
    				if (changePassResponses != null) {
    					Set<SearchAccount> accChngPWD = (LinkedHashSet<SearchAccount>) data.getSerializableExtra("selectedAcc");
    					List<SearchAccount> selectedAccs = new ArrayList<>();
    					selectedAccs.addAll(accChngPWD);
    					failedAccounts = new ArrayList<>();
    					// Each response with isSuccess false has its error message copied onto its
    					// account, and that account is collected. Example: three responses where
    					// only the second fails leave one account in failedAccounts.
    					for (int i = 0; i < changePassResponses.size(); i++) {
    						if (!changePassResponses.get(i).isSuccess()) {
    							changePassResponses.get(i).getAccount()
    							.setErrorOnChangePass(changePassResponses.get(i).getErrorModel().getMsg());
    							failedAccounts.add(changePassResponses.get(i).getAccount());
    						}
    					}
    					// Pull-to-refresh is turned off so the failed list is not replaced by a
    					// reload.
    					findViewById(R.id.pullToRefresh).setEnabled(false);

    					// The adapter now covers only the failed accounts, with fromChangePass as
    					// returned by the screen.
    					adapter = new AccountListAdapter(this, failedAccounts, this, fromChangePass);
    					((ListView) this.findViewById(R.id.acc_list)).setAdapter(adapter);
    					adapter.resetSelection();
    					setSubHeader(getString(R.string.FAILED_REQUESTS));
    				}
    			} else {
    				/*No result data: show the full account list again with pull to refresh enabled*/
    				findViewById(R.id.pullToRefresh).setEnabled(true);
    				// Sets up the same refresh behaviour as setupScreen, since refresh may have
    				// been disabled by an earlier failed-list result.
    				final SwipeRefreshLayout refreshLayout = findViewById(R.id.pullToRefresh);
    				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
    					@Override
    					public void onRefresh() {
    						ApprovalRequest approvalreq = AuthRequestFactory.createRequest(AccountListActivity.this,
    								AppUtils.getStringPref(AccountListActivity.this, "BaseUrl"));
    						AccountListViewModel.getInstance(AccountListActivity.this).loadAccounts(approvalreq).observe(AccountListActivity.this, new Observer<AccountLiveData>() {
    							@Override
    							public void onChanged(@Nullable AccountLiveData accountLiveData) {
    								loadAccounts();
    								refreshLayout.setRefreshing(false);
    							}
    						});
    					}
    				});
    				// Rebuilds the adapter over the full account list with fromChangePass false
    				// and no selection.
    				adapter = new AccountListAdapter(this, accountList, this, false);
    				((ListView) this.findViewById(R.id.acc_list)).setAdapter(adapter);
    				adapter.resetSelection();
    				setSubHeader(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL));
    			}
    		} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled change screen may return the accounts it received, so their check
				// marks can be restored.
				if (data != null) {
					/*Restore the selection of the accounts that were passed to the change password screen*/
					AccountListAdapter currentAdapter = adapter;
					// The set of accounts originally passed to the change-password screen.
					AbstractCollection selectedAccounts = (LinkedHashSet) data.getSerializableExtra("selectedAcc");
					int index = 0;
					// For "/igi/" servers accounts are compared by numeric account id, so "0042"
					// and "42" count as the same account.
					if (AppUtils.getStringPref(currentAdapter.context, "BaseUrl").toLowerCase().contains("/igi/")) {
						for (; index < currentAdapter.filteredAccounts.size(); index++) {
							for (Object account : selectedAccounts) {
								if (Integer.parseInt(((SearchAccount) currentAdapter.filteredAccounts.get(index)).getAccountId())
										== Integer.parseInt(((SearchAccount) account).getAccountId())) {
									// Flags are only ever set to true here; flags already set stay
									// set.
									currentAdapter.checkedStates[index] = true;
								}
							}
						}
					} else {
						// For other servers accounts are compared by the href of their accounts
						// link, ignoring case.
						for (; index < currentAdapter.filteredAccounts.size(); index++) {
							for (Object account : selectedAccounts) {
								if (((ISIMAccountModel) currentAdapter.filteredAccounts.get(index)).getLinks().getAccountsRef().getHref()
										.equalsIgnoreCase(((ISIMAccountModel) account).getLinks().getAccountsRef().getHref())) {
									currentAdapter.checkedStates[index] = true;
								}
							}
						}
					}
					// Selection flags were written directly into checkedStates, so the list must
					// be redrawn and the navigation bar recounted by hand.
					currentAdapter.notifyDataSetChanged();
					((AccountListActivity) currentAdapter.listener).updateNavigationVisibility();
				}
			}
    	}
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Opens the detail screen with the selected set and the full list; no result is
            // expected back.
            case R.id.details:

                Intent intent = new Intent(this, AccountDetailActivity.class);

                intent.putExtra("Selected_Account_List", adapter.selectedAccounts);
                // The cast works for both list kinds used here, since ArrayList and the list from
                // Arrays.asList are serializable.
                intent.putExtra("Account_List", (Serializable) accountList);
                intent.setPackage(this.getPackageName());
                startActivity(intent);
                break;

            case R.id.chng_pass:
                Intent changePassIntent = new Intent(this, ChangePasswordActivity.class);
                // Same extras as the detail screen, but started for a result so onActivityResult
                // can show failures or restore the selection.
                changePassIntent.putExtra("Selected_Account_List", adapter.selectedAccounts);
                changePassIntent.putExtra("Account_List", (Serializable) accountList);
                changePassIntent.setPackage(this.getPackageName());
                startActivityForResult(changePassIntent, 921);

                break;
        }
    }

    /*Status bar color changes*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window draw its own status bar background in the app's blue.
        Window window = this.getWindow();
        //clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         //finally change the color
        window.setStatusBarColor(this.getColor(R.color.bg_blue_color));
    }
    /*Search View in Account List Screen*/
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_menu, menu);


        // Only for servers whose BaseUrl contains "/itim" is the stored password config read to
        // choose the settings icon.
        if(AppUtils.getStringPref(this, "BaseUrl").toLowerCase().contains("/itim")) {
        	String accPasswordConfig = AppUtils.getStringPref(this, "ISIMPAsswordConfig");
        	if(!TextUtils.isEmpty(accPasswordConfig)) {
        		JsonParser parser = new JsonParser();
        		JsonObject jsonObject = (JsonObject) parser.parse(accPasswordConfig);
        		PasswordConfig passwordConfig = new Gson().fromJson(jsonObject.getAsJsonObject(),
        				PasswordConfig.class);
        		// When challenge-response is enforced, the second menu item shows a warning icon
        		// and title. Index 1 depends on the item order in account_menu.
        		if (passwordConfig.getPasswordConfigAttributes().isChallengeResponseEnforced()) {
        			menu.getItem(1).setIcon(this.getDrawable(R.drawable.settings_notice));
        			menu.getItem(1).setTitle(getString(R.string.settings_with_warning));
        		} else {
        			menu.getItem(1).setIcon(this.getDrawable(R.drawable.settings));
        		}
        	}
        }
        
        // Stored so loadAccounts can collapse the search when the list reloads.
        searchMenuItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.SEARCH));
        // With no width cap the search view can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        //Search layout changes
        @SuppressLint("ResourceType") LinearLayout searchPlate = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null, null));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        searchPlate.setBackgroundColor(Color.WHITE);
        searchPlate.setLayoutParams(params);


        @SuppressLint("ResourceType") int search_plate_id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(search_plate_id);
        if (searchPlateView != null) {
            @SuppressLint("ResourceType") int search_text_id = searchPlateView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText searchTextView = searchPlateView.findViewById(search_text_id);
            try {
                // Sets TextView's private cursor-drawable field by reflection; any exception is
                // ignored and the default cursor is kept.
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, 0); //This sets the cursor resource ID to 0 or @null which will make it visible on white background
            } catch (Exception e) {
            }

            if (searchTextView != null) {
                searchTextView.setTextColor(Color.DKGRAY);
                searchTextView.setCursorVisible(true);
                searchTextView.setHint("");
                // The framework hint is blanked and painted white, leaving only the query hint set
                // above.
                searchTextView.setHintTextColor(Color.WHITE);
            }
        }

        @SuppressLint("ResourceType") ImageView searchMagIcon = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null));
        searchMagIcon.setImageDrawable(getResources().getDrawable(R.drawable.search_selected));

        @SuppressLint("ResourceType") ImageView searchCloseIcon = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        searchCloseIcon.setImageDrawable(getResources().getDrawable(R.drawable.cross));
        // The close button restores the empty-list text, clears the query and collapses the item.
        // The collapse runs onMenuItemActionCollapse from onOptionsItemSelected, which refills the
        // full list.
        searchCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setText(getString(R.string.NO_DATA_TO_DISPLAY));
                emptyView.setContentDescription(getString(R.string.NO_DATA_TO_DISPLAY));
                EditText searchTextView = findViewById(R.id.search_src_text);
                if (searchTextView != null) {
                    searchTextView.setText("");
                }
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchView.setIconifiedByDefault(false);
                searchMenuItem.collapseActionView();
            }
        });

        return true;
    }
    /*Handle the settings and search menu actions*/
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings opens as a separate screen inside this package.
        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.setPackage(this.getPackageName());
            startActivity(settingsIntent);
            return true;
        } else if (id == R.id.action_search) {
            // Two references to the same action view; both get the same non-iconified setting.
            final SearchView searchView = (SearchView) item.getActionView();
            searchView.setIconifiedByDefault(false);
            SearchView searchViewNew = (SearchView) item.getActionView();
            searchViewNew.setIconifiedByDefault(false);
            // Registered on every tap of the search item; each call replaces the item's previous
            // expand listener.
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Posting defers focus and the keyboard until the expanded search view is
                    // attached.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            //OPEN SOFT KEYBOARD
                            searchView.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(searchView.findFocus(), 0);
                            }

                        }
                    });

                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // On collapse the toolbar is set up again and a fresh drawer toggle is
                    // attached and synced to the drawer layout.
                    Toolbar toolbar = findViewById(R.id.app_toolbar);
                    setupToolbar(toolbar);
					DrawerLayout baseLayout = findViewById(R.id.base_drawer_layout);
					ActionBarDrawerToggle baseToggle = new ActionBarDrawerToggle(AccountListActivity.this, baseLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    baseToggle.setDrawerSlideAnimationEnabled(false);
                    baseLayout.addDrawerListener(baseToggle);
                    baseToggle.syncState();
                    // Filtering is undone by refilling filteredAccounts from allAccounts. Check
                    // flags are then recomputed by position from selectedAccounts, so an account
                    // selected before the search at position 2 gets checkedStates[2] true.
                    adapter.filteredAccounts.clear();
                    adapter.filteredAccounts.addAll(adapter.allAccounts);
                    for (int i = 0; i < adapter.filteredAccounts.size(); i++) {
                        adapter.checkedStates[i] = adapter.selectedAccounts.contains(adapter.filteredAccounts.get(i));
                    }
                    adapter.notifyDataSetChanged();


                    return true;
                }
            });

            // Opening the search clears any selection and hides the navigation bar and its
            // separator.
            adapter.resetSelection();
            setSubHeader(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL));
            navigationLayout.setVisibility(View.GONE);
            findViewById(R.id.acc_list_sep).setVisibility(View.GONE);

            ((SearchView) item.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The list is filtered only on submit; onQueryTextChange returns true without
                    // filtering, so typing alone changes nothing.
                    adapter.getFilter().filter(query);
                    ((ListView) findViewById(R.id.acc_list)).setEmptyView(emptyView);
                    // While searching, an empty list reads "no search results"; the close button
                    // sets the text back.
                    emptyView.setText(getString(R.string.NO_SEARCH_RESULTS));
                    emptyView.setContentDescription(getString(R.string.NO_SEARCH_RESULTS));
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*Register obsever for settings in drawer*/
    @Override
    public final void onStart() {
        super.onStart();
        // Records this screen as the current activity on the app-wide instance.
        Identify.instance.currentActivity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MenuItemSelectionChanged");

        // Re-checks the drawer item named by AppUtils.selectedMenuId whenever another part of the
        // app announces a menu selection change.
        menuSelectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navigationView = findViewById(R.id.base_nav_view);
                navigationView.setCheckedItem(AppUtils.selectedMenuId);
            }
        };
        // Not exported, so other apps cannot deliver this broadcast to the receiver.
        registerReceiver(menuSelectionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        // update handles the logout notification; onStop removes this observer.
        LogoutResponse.getInstance().addObserver(this);
        AppUtils.updateMenuSelection(this);
        // Rebuilds the menu so onCreateOptionsMenu rereads the password config for the settings
        // icon.
        invalidateOptionsMenu();

        /*Register receiver for tokens refetch*/
        IntentFilter filter = new IntentFilter();
        filter.addAction("SSOIGITOKENRefetched");
        tokenRefetchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        		// A pending forced password change is shown before any refetch result is looked
        		// at.
        		if (AppUtils.getBoolPref(AccountListActivity.this, "is_From_Force_Pwd")) {
        			showMessage("!", getString(R.string.force_change_pwd_title),
        					getString(R.string.Force_change_pwd_msg),
        					getString(R.string.OK), "Force_Pwd_Flag_Enabled");
        		} else {
        			// Only failures are reported. Known messages map to the flags "Error in
        			// fetching tokens", "authError" and "UnexpectedServerError", which
        			// onButtonClick acts on; any other message is shown as is under
        			// "operationFailed".
        			if (!intent.getBooleanExtra("isTokenRefetchSuccess", false)) {
        				ErrorModel errorModel = (ErrorModel) intent.getSerializableExtra("Token error");
        				if (errorModel.getMsg().equals(getString(R.string.refresh_err_msg))) {
        					showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), getString(R.string.refresh_err_msg),
        							getString(R.string.OK), "Error in fetching tokens");
        				} else if (errorModel.getMsg().equals(getString(R.string.Auth_failure))) {
        					showMessage("!", getString(R.string.SESSION_TIME_OUT_TITLE),
        							getString(R.string.SESSION_TIME_OUT_DETAILS),
        							getString(R.string.OK), "authError");
        				} else if (errorModel.getMsg().equals("UnexpectedServerError")) {
        					showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR),getString(R.string.refresh_err_msg),
        							getString(R.string.OK), "UnexpectedServerError");
        				} else {
	            			showMessage(": (", getString(R.string.APPROVAL_ACTION_ERROR), errorModel.getMsg(),
	            					getString(R.string.OK), "operationFailed");
	        			}
        			}
        		}
            }
        };
        registerReceiver(tokenRefetchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /*Unregister Observers*/
    @Override
    public final void onStop() {
        // Undoes each registration from onStart; both receivers must be registered, so this relies
        // on onStart having run first.
        super.onStop();
        LogoutResponse.getInstance().deleteObserver(this);
        this.unregisterReceiver(menuSelectionReceiver);
        this.unregisterReceiver(tokenRefetchReceiver);
    }

    @Override
    public final int getContentLayout() {
        // The layout this screen uses for its content.
        return R.layout.activity_account_list;
    }

    @Override
    public final int getSubHeaderTextRes() {
        // String resource for the sub-header label.
        return R.string.ACCOUNTLISTING_NAVIGATION_LBL;
    }

    @Override
    public final void setupScreen() {
        // Sets the sub-header and the pull-to-refresh handler, then does the first loadAccounts.
        subHeaderView = findViewById(R.id.app_sub_header);
        subHeaderView.setText(getString(R.string.ACCOUNTLISTING_NAVIGATION_LBL));
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	ApprovalRequest approvalreq = AuthRequestFactory.createRequest(AccountListActivity.this,
                		AppUtils.getStringPref(AccountListActivity.this, "BaseUrl"));
                // After the view model finishes, loadAccounts rereads the account list from
                // preferences and the spinner stops.
                AccountListViewModel.getInstance(AccountListActivity.this).loadAccounts(approvalreq).observe(AccountListActivity.this, new Observer<AccountLiveData>() {
                    @Override
                    public void onChanged(@Nullable AccountLiveData accountLiveData) {
                        loadAccounts();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        loadAccounts();

    }
    
    /*Log uncaught exceptions of this screen*/
	@Override
	public final void uncaughtException (Thread thread, Throwable e) {
		// Only logs the throwable under the "AccessLogs" tag; nothing else is done with it.
		Log.e("AccessLogs","uncaughtException in Accountlist ",e);
	}
	
	/*Clear Session for observers on log out*/
	@Override
	public final void update(Observable observable, Object data) {
		// On logout the stored session tokens, account list and user id are removed, and the login
		// screen opens in a new task that replaces this one.
		if(observable instanceof LogoutResponse) {
    		AppUtils.removePref(this, "JsessionID");
    		AppUtils.removePref(this, "LTPAToken");
    		AppUtils.removePref(this, "CSRFToken");
    		AppUtils.removePref(this, "AccountsList");
			AppUtils.removePref(AccountListActivity.this, "UserID");
			dismissProgressDialog();
			Intent loginIntent = new Intent(AccountListActivity.this, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			loginIntent.setPackage(this.getPackageName());
			startActivity(loginIntent);
			finish();
    	}
	}
}
