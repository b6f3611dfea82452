/*
 * Static helpers for the app. A background task pulls this process's error lines tagged AccessLogs
 * out of logcat and merges them into a size-capped log file in the Downloads collection. Other
 * helpers turn Volley failures and numeric status, action and priority codes into localized
 * strings, and wrap one lazily built encrypted preferences store. LogUploadTask, deleteLogFile and
 * findLogFileUri build the same file name and relative path, so those must stay in step. Every
 * preference getter and setter goes through getPrefs, which caches the store on first use.
 * clearSession cancels tagged requests on the shared queue and removes session keys from that
 * store.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ibm.security.Exception.NoDataFoundException;
import com.ibm.security.Identify;
import com.ibm.security.identify.R;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.ui.AccountDetailActivity;
import com.ibm.security.ui.AccountListActivity;
import com.ibm.security.ui.ApprovalDetailActivity;
import com.ibm.security.ui.ApprovalListActivity_new;
import com.ibm.security.ui.ChangePasswordActivity;
import com.ibm.security.ui.DashboardActivity;
import com.ibm.security.ui.DelegateDetailActivity;
import com.ibm.security.ui.DelegateListActivity;
import com.ibm.security.ui.FPAdminQAActivity;
import com.ibm.security.ui.FPUserDefQuestionAnsActivity;
import com.ibm.security.ui.RedirectActivity;
import com.ibm.security.ui.SettingsActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;

import com.android.volley.RequestQueue;

public final class AppUtils {
    /**
     * Cached store built once by getPrefs. It stays null until creation succeeds, so a failed
     * creation is retried on the next call.
     */
    public static EncryptedSharedPreferences prefs;
    public static boolean enabled;

    /**
     * Menu item id chosen by updateMenuSelection. It keeps its previous value when the current
     * activity matches no group.
     */
    public static int selectedMenuId;

    /**
     * AsyncTask whose onPreExecute runs on the calling thread and captures log lines.
     * doInBackground then writes them to the file on a worker thread, so the capture always
     * finishes before the write starts.
     */
    public static final class LogUploadTask extends AsyncTask<String, String, String> {
        /**
         * Lines captured in onPreExecute. doInBackground writes nothing when this is still empty.
         */
        public StringBuilder log = new StringBuilder();

        public Context context;

        /**
         * The context is kept for string resources, the package manager and the content resolver
         * used during the write.
         */
        public LogUploadTask(Context context) {
            this.context = context;
        }

        // Collects this process's error lines tagged "AccessLogs" from logcat
        @Override
        public final void onPreExecute() {
            // The pid is matched as a substring of each logcat line to keep only this process's
            // entries.
            int pid = android.os.Process.myPid();
            try {
                // The -d flag dumps the current buffer and exits, so the read loop below ends. The
                // *:E filter keeps only error level and above.
                Process process = Runtime.getRuntime().exec("logcat -d *:E -v time brief");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // A line must contain both the pid text and the AccessLogs tag to be kept.
                    if (line.contains(String.valueOf(pid)) && line.contains("AccessLogs")) {
                        // The time format logcat uses carries no zone, so the default time zone's
                        // display name is prepended to each kept line.
                        log.append(TimeZone.getDefault().getDisplayName() + " " + line);
                        log.append("\n");
                    }
                }
                // The reader is closed and the logcat process destroyed only on success; an
                // IOException skips both and just logs.
                bufferedReader.close();
                process.destroy();
            } catch (IOException e) {
                Log.e("AccessLogs", "Exception occured while writing ", e);
            }
        }

        // Appends the collected lines to the log file in Downloads, replacing the old file
        @Override
        public final String doInBackground(String... urls) {
            // With nothing captured, no file is touched, but the logcat buffers below are still
            // cleared.
            if (log != null && !TextUtils.isEmpty(log.toString())) {
                String version = getAppVersion(context);
                StringBuilder existingLogBuilder = new StringBuilder();
                // With versionName 2.1 the name is the app name plus "_2.1.log". A null
                // versionName would give "_null.log" through string concatenation.
                String fileName = context.getString(R.string.app_name) + "_" + version + ".log";
                String relativePath = "Download/" + context.getString(R.string.app_name) + "/";

                // IS_PENDING 1 keeps the new row hidden from other apps until it is reset to 0
                // after the bytes are written.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.IS_DOWNLOAD, true);
                values.put(MediaStore.Downloads.IS_PENDING, 1);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

                // An existing file with the same name and path is read fully, then deleted, so its
                // content is carried into the new entry.
                Uri downloadFileUri = findLogFileUri(context, fileName, relativePath);
                if (downloadFileUri != null) {
                    InputStream is = null;
                    try {
                        is = context.getContentResolver().openInputStream(downloadFileUri);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line terminators, so each old line gets a newline
                            // back before the new lines are appended.
                            existingLogBuilder.append(line).append('\n');
                        }
                    } catch (Exception e) {
                        // If reading fails, the file is still deleted below, and only the newly
                        // captured lines reach the new entry.
                        Log.e("AccessLogs", "exception in getting uri file data " + e);
                    } finally {
                        closeQuietly(is);
                    }

                    Log.i("AccessLogs", "deleting log file");
                    context.getContentResolver().delete(downloadFileUri, null, null);
                }
                // New lines go after the old content, keeping the file in chronological order.
                existingLogBuilder.append(log);

                // The text is encoded with the platform default charset.
                InputStream inputStream = new ByteArrayInputStream(existingLogBuilder.toString().getBytes());
                OutputStream out = null;
                Uri uri = null;
                int allLength = 0;

                ContentResolver resolver = context.getContentResolver();
                // If the insert returns null, nothing is written and this run's lines are not
                // saved.
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                if (uri != null) {
                    try {
                        out = resolver.openOutputStream(uri);

                        final byte[] buffer = new byte[1024];
                        int length;
                        if (out != null) {
                            // read returns -1 at end of stream, which ends the loop. Each chunk is
                            // at most 1024 bytes and is counted into allLength.
                            while ((length = inputStream.read(buffer)) > 0) {
                                out.write(buffer, 0, length);
                                allLength += length;
                                out.flush();
                            }

                            // The values are cleared so the update changes only IS_PENDING and
                            // publishes the finished file.
                            values.clear();
                            values.put(MediaStore.Downloads.IS_PENDING, 0);
                            resolver.update(uri, values, null, null);
                            Log.i("AccessLogs", "log file updated");

                            // allLength counts the whole file, old and new. With 1,048,000 old
                            // bytes and 600 new ones, the total of 1,048,600 reaches 1,048,576,
                            // and the file is deleted so the next run starts empty.
                            if (allLength >= (1024 * 1024)) {
                                Log.i("AccessLogs", "Log file size limit exceeded, deleting file");
                                deleteLogFile(context);
                            }
                        }
                    } catch (IOException e) {
                        Log.e("AccessLogs", "Exception in saving logs file" + e);
                    } finally {
                        closeQuietly(inputStream);
                        closeQuietly(out);
                    }
                }
            }
            try {
                // Because -d dumps the whole buffer, clearing every buffer here keeps the next run
                // from appending lines already saved.
                Runtime.getRuntime().exec("logcat -b all -c");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public final void onPostExecute(String result) {

        }
    }

    /**
     * Null is accepted and skipped. An IOException from close is swallowed, so cleanup in finally
     * blocks cannot throw.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {

        }
    }

    /**
     * Builds the same name and path as doInBackground, so it removes the file that task writes. It
     * does nothing when no matching row exists.
     */
    public static void deleteLogFile(Context context) {
        String version = getAppVersion(context);
        String fileName = context.getString(R.string.app_name) + "_" + version + ".log";
        String relativePath = "Download/" + context.getString(R.string.app_name) + "/";

        Uri downloadFileUri = findLogFileUri(context, fileName, relativePath);
        if (downloadFileUri != null) {
            Log.i("AccessLogs", "deleting log file");
            context.getContentResolver().delete(downloadFileUri, null, null);
        }
    }

    /**
     * Looks up a Downloads row by exact display name and relative path and returns the content URI
     * of the first match. Returns null when there is no row or no _ID column.
     */
    public static Uri findLogFileUri(Context context, String fileName, String relativePath) {
        ContentResolver contentResolver = context.getContentResolver();

        // The name and path are passed as selection arguments, not spliced into the selection
        // text.
        Cursor cursor = contentResolver.query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ?",
                new String[]{fileName, relativePath},
                null
        );

        // try-with-resources closes the cursor on every return path and skips the close when the
        // cursor is null.
        try (cursor) {
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Downloads._ID);
                if (idColumnIndex < 0) {
                    Log.i("AccessLogs", "id column does not exist");
                    return null;
                }
                long id = cursor.getLong(idColumnIndex);
                // Appending the row id gives the URI that the delete and openInputStream calls
                // use.
                return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
            }
        }
        return null;
    }

    /**
     * Builds a dialog model with fixed header, subheader and button text, and picks the message
     * from the failure type. The error must not be null, since getCause is called on it.
     */
    public static ErrorModel buildErrorModel(Context context, VolleyError error) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.setHeader(": (");
        errorModel.setSubHeader(context.getString(R.string.APPROVAL_ACTION_ERROR));
        errorModel.setButtonText(context.getString(R.string.OK));

        // Checked first, so an IllegalArgumentException cause wins over any later branch, even for
        // a timeout or connection error.
        if (error instanceof AuthFailureError || error.getCause() instanceof IllegalArgumentException) {
            errorModel.setMsg(context.getString(R.string.Auth_failure));

        } else if (error instanceof TimeoutError) {
            errorModel.setMsg(context.getString(R.string.CONNECTION_TIMED_OUT));

        } else if (error instanceof NoConnectionError) {
            // An SSL handshake failure is reported separately. Any other NoConnectionError is
            // shown as a timeout.
            if (error.getCause() instanceof SSLHandshakeException) {
                errorModel.setMsg(context.getString(R.string.SSLException));
            } else {
                errorModel.setMsg(context.getString(R.string.CONNECTION_TIMED_OUT));
            }
            Log.e("AccessLogs", "Connection error cause" + error.getCause());

        } else {
            // Only a response with status 500 gets the internal server error text. For example, a
            // ServerError with status 503 falls to the generic backend message.
            if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
                errorModel.setMsg(context.getString(R.string.INTERNAL_SERVER_ERROR));
            } else {
                errorModel.setMsg(context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND));
            }
        }
        return errorModel;
    }

    /**
     * Starts from the generic backend message and replaces it on the first matching type. Unlike
     * buildErrorModel, it maps every ServerError to the internal server error text, whatever the
     * status code.
     */
    public static String getErrorMessage(Context context, Exception error) {
        String errorMsg = context.getString(R.string.SOME_ERROR_OCCURED_AT_BACKEND);

        if (error instanceof TimeoutError) {
            errorMsg = context.getString(R.string.CONNECTION_TIMED_OUT);

        } else if (error instanceof AuthFailureError) {
            errorMsg = context.getString(R.string.Auth_failure);

        } else if (error instanceof TimeoutError) {
            errorMsg = context.getString(R.string.CONNECTION_TIMED_OUT);

        } else if (error instanceof NoConnectionError) {
            if (error.getCause() instanceof SSLHandshakeException) {
                errorMsg = context.getString(R.string.SSLException);
            } else {
                errorMsg = context.getString(R.string.CONNECTION_TIMED_OUT);
            }
            Log.e("AccessLogs", "Connection error cause" + error.getCause());

        } else if (error instanceof ServerError) {
            errorMsg = context.getString(R.string.INTERNAL_SERVER_ERROR);

        } else if (error instanceof NoDataFoundException) {
            errorMsg = context.getString(R.string.no_data_from_server);
        }

        return errorMsg;
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look the same.
     */
    public static int getIntPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        int value = prefs.getInt(key, 0);
        return value;
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        String value = prefs.getString(key, "");
        return value;
    }

    /**
     * Creates the store once and caches it in prefs. The file name follows the package name plus
     * "_preferences" pattern the platform uses for default preferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            try {
                String file = context.getPackageName() + "_preferences";
                MasterKey mainKey = null;

                // If the master key cannot be built, mainKey stays null. The create call then runs
                // with it, and any exception there is caught by the outer handler.
                try {
                    MasterKey.Builder builder =
                            new MasterKey.Builder(context);
                    builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                    mainKey = builder.build();
                } catch (GeneralSecurityException gse) {
                    gse.printStackTrace();
                } catch (IOException io) {
                    io.printStackTrace();
                }

                // Key names are encrypted with AES256-SIV and values with AES256-GCM. The result
                // is cast because create is declared to return plain SharedPreferences.
                prefs = (EncryptedSharedPreferences) EncryptedSharedPreferences
                        .create(context,
                                file,
                                mainKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                        );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns null when creation failed, and each later call tries again.
        return prefs;
    }

    /**
     * Maps a numeric status code to its localized label. Codes not listed, such as 1, 11 or 20,
     * give an empty string.
     */
    public static String getStatusText(Context ctx, int status) {
        switch (status) {
            case 2:
                return ctx.getString(R.string.AUTHORIZABLE_STATUS);

            case 3:
                return ctx.getString(R.string.APPROVED_STATUS);

            case 4:
                return ctx.getString(R.string.SUSPENDED_STATUS);

            case 5:
                return ctx.getString(R.string.REJECTED_STATUS);

            case 6:
                return ctx.getString(R.string.PERFORMED_STATUS);

            case 7:
                return ctx.getString(R.string.COMPLETED_STATUS);

            case 8:
                return ctx.getString(R.string.FAILED_COMPLETED_STATUS);

            case 9:
                return ctx.getString(R.string.PENDING_STATUS);

            case 10:
                return ctx.getString(R.string.ESCALATED_STATUS);

            case 12:
                return ctx.getString(R.string.PARTIALLY_AUTORIZABLE_STATUS);

            case 13:
                return ctx.getString(R.string.PARTIALLY_APPROVED_STATUS);

            case 14:
                return ctx.getString(R.string.PARTIALLY_EXECUTED_STATUS);

            case 15:
                return ctx.getString(R.string.PARTIALLY_COMPLETED_STATUS);

            case 19:
                return ctx.getString(R.string.INCOMPATIBILITY_STATUS);

            case 30:
                return ctx.getString(R.string.TERMINATED_PENDING_CONFIRM_STATUS);

            case 31:
                return ctx.getString(R.string.PARTIALLY_TERMINATED_STATUS);

            default:
                return "";

        }
    }

    /**
     * Maps a numeric action type to its localized label. Gaps in the numbering, such as 7 or 15,
     * give an empty string.
     */
    public static String getActionTypeText(Context context, int action) {
        switch (action) {
            case 4:
                return context.getString(R.string.ADMIN_ACCESS_CHANGE_TYPE);

            case 5:
                return context.getString(R.string.USER_ACCESS_CHANGE_TYPE);

            case 6:
                return context.getString(R.string.ROLE_ASSIGN);

            case 8:
                return context.getString(R.string.ROLE_REMOVAL);

            case 9:
                return context.getString(R.string.ROLE_RENEWAL);

            case 10:
                return context.getString(R.string.DELEGATION_ASSIGN);

            case 12:
                return context.getString(R.string.DELEGATION_REMOVAL);

            case 13:
                return context.getString(R.string.DELAGATION_CHANGE);

            case 14:
                return context.getString(R.string.ADMIN_DELEGATION_CHANGE);

            case 18:
                return context.getString(R.string.PASSWORD_RESET);

            case 19:
                return context.getString(R.string.PASSWORD_CHANGE);

            case 32:
                return context.getString(R.string.ACCOUNT_SUSPENDED);

            case 33:
                return context.getString(R.string.ACCOUNT_RESTORE);

            case 58:
                return context.getString(R.string.ACCOUNT_MANAGEMENT);

            case 61:
                return context.getString(R.string.DELEGATION_RENEWAL);

            case 70:
                return context.getString(R.string.ENTITLE_MANAGEMENT);

            case 71:
                return context.getString(R.string.INSERT_USER);

            case 72:
                return context.getString(R.string.UPDATE_USER);

            case 73:
                return context.getString(R.string.USER_DELETE);

            case 74:
                return context.getString(R.string.APPLICATION_CREATE);

            case 75:
                return context.getString(R.string.APPLICATION_UPDATE);

            case 76:
                return context.getString(R.string.APPLICATION_DELETE);

            case 77:
                return context.getString(R.string.ENTITLEMENT_CREATE);

            case 78:
                return context.getString(R.string.ENTITLEMENT_UPDATE);

            case 79:
                return context.getString(R.string.ENTITLEMENT_DELETE);

            case 80:
                return context.getString(R.string.USER_MANAGEMENT);

            case 81:
                return context.getString(R.string.ACCOUNT_CREATE);

            case 82:
                return context.getString(R.string.ACCOUNT_UPDATE);

            case 83:
                return context.getString(R.string.ACCOUNT_DELETE);

            default:
                return "";

        }
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails. It
     * feeds the log file name, so a version change starts a new file.
     */
    public static String getAppVersion(Context ctx) {
        String version = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AccessLogs", "package not found");
        }
        return version;
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        boolean value = prefs.getBoolean(key, false);
        return value;
    }

    /**
     * Only -1 through 2 have labels; any other value gives an empty string.
     */
    public static String getPriorityText(Context context, int priority) {
        switch (priority) {
            case -1:
                return context.getString(R.string.UNASSIGNED_PRIORITY);

            case 0:
                return context.getString(R.string.LOW_PRIORITY);

            case 1:
                return context.getString(R.string.MEDIUM_PRIORITY);

            case 2:
                return context.getString(R.string.HIGH_PRIORITY);

            default:
                return "";
        }
    }

    /**
     * Sets selectedMenuId from the current activity's type, grouping list, detail and related
     * screens under one menu item. The context is used only to send the broadcast.
     */
    public static void updateMenuSelection(Context context) {
        Activity currentActivity = Identify.instance.currentActivity;

        if (currentActivity instanceof DashboardActivity) {
            selectedMenuId = R.id.home;

        } else if (currentActivity instanceof AccountListActivity ||
                currentActivity instanceof AccountDetailActivity ||
                currentActivity instanceof ChangePasswordActivity) {
            selectedMenuId = R.id.manage_pass;

        } else if (currentActivity instanceof ApprovalListActivity_new ||
                currentActivity instanceof ApprovalDetailActivity ||
                currentActivity instanceof RedirectActivity) {
            selectedMenuId = R.id.manage_approval;

        }  else if (currentActivity instanceof SettingsActivity ||
                currentActivity instanceof FPUserDefQuestionAnsActivity ||
                currentActivity instanceof FPAdminQAActivity) {
            selectedMenuId = R.id.settings;

        } else if (currentActivity instanceof DelegateListActivity
                || currentActivity instanceof DelegateDetailActivity) {
            selectedMenuId = R.id.act_as_delegate;

        }
        Intent intent = new Intent();
        // Limiting the intent to this package keeps other apps from receiving the broadcast. It is
        // sent even when no group matched.
        intent.setPackage(context.getPackageName());
        intent.setAction("MenuItemSelectionChanged");
        context.sendBroadcast(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void removePref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // commit writes synchronously; its boolean result is not checked.
        prefs.edit().remove(key).commit();
    }

    /**
     * Cancels pending requests with three tags on the shared queue, then removes the session keys
     * one commit at a time. Preference keys not listed here survive.
     */
    public static void clearSession(Context context) {
        RequestQueue mRequestQueue =
                Identify.instance.getRequestQueue();
        mRequestQueue.cancelAll("ActivityRequestTag");
        mRequestQueue.cancelAll("AccountRequestTag");
        mRequestQueue.cancelAll("AuthRequest");

        AppUtils.removePref(context, "is_From_Force_Pwd");
        AppUtils.removePref(context, "is_Acting_as_Delegator");
        AppUtils.removePref(context, "AccountsListCount");
        AppUtils.removePref(context, "AuthToken");
        AppUtils.removePref(context, "AccountsList");
        AppUtils.removePref(context, "ActivityList");
        AppUtils.removePref(context, "UserID");
        AppUtils.removePref(context, "LoggedInUserDetails");
        AppUtils.removePref(context, "UserName");
        AppUtils.removePref(context, "BaseUrl");
        AppUtils.removePref(context, "AccessToken");
        AppUtils.removePref(context, "RefreshToken");
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        // Same synchronous commit as removePref.
        prefs.edit().putInt(key, value).commit();
    }

    public static void putBoolPref(Context context, String key, Boolean value) {
        SharedPreferences prefs = getPrefs(context);
        // The Boolean is unboxed by putBoolean, so the value must not be null.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        // Same synchronous commit, so the value is on disk before the method returns.
        prefs.edit().putString(key, value).commit();
    }
}
