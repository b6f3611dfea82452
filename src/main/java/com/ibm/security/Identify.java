/*
 * Application subclass that holds the process-wide networking and UI helpers: a static instance, a
 * Volley request queue, a cookie manager and a loading dialog. onCreate records the instance,
 * clears the queue and turns on Crashlytics collection. Two methods pull session and other cookies
 * out of response headers into shared preferences through AppUtils. createRequestQueue builds
 * pinned socket factories and a started queue. getRequestQueue rebuilds the queue on demand from
 * the "serverPublicKey" and "BaseUrl" preferences, so the queue can be recreated after onCreate
 * has reset it to null.
 */
package com.ibm.security;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;

import dialog.LoadingDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.identify.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import app.util.AppUtils;
import app.util.PinnedSocketFactory;

/**
 * Application class holding the request queue, the cookie manager and the loading dialog.
 */
public class Identify extends Application {

    /**
     * Assigned in onCreate and null before that runs.
     */
    public static Identify instance;
    public RequestQueue requestQueue;
    public CookieManager cookieManager;
    public LoadingDialog progressDialog = null;

    public Activity currentActivity = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = null;
        Log.i("AccessLogs","In APP onCreate");

        //Initialize the crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Each entry is matched by its toString text, so any entry whose text holds "Set-Cookie"
     * counts. The cookie is the text after "value=" up to the first "]", and an entry without
     * "value=" makes index 1 throw ArrayIndexOutOfBoundsException.
     */
    public final void saveCookiesFromHeaders(List responseHeaderList){
        //Extract Cookies from the response headers
        String allCookies = "";
        String nonSessionCookies = "";
        for(int i =0; i < responseHeaderList.size(); i++){
            if(responseHeaderList.get(i).toString().contains("Set-Cookie")) {
                String cookie[] = responseHeaderList.get(i).toString().split("value=")[1].split("]");
                allCookies+=cookie[0];
                if(cookie[0].contains("JSESSIONID")) {
                    // Takes the part before the first ";" and then the text after the first "=":
                    // "JSESSIONID=abc; Path=/" gives "abc".
                    String jsessionid = cookie[0].split(";")[0].split("=")[1];
                    AppUtils.putStringPref(this,"HeaderJsessionID",jsessionid);
                    Log.e("AccessLogs", "ISIM  sessionID saved from headers");
                }else if(cookie[0].contains("=")){
                    // Each non-session cookie gets a leading ";", so two cookies a=1 and b=2 are
                    // stored as ";a=1;b=2". Entries with no "=" are dropped.
                    nonSessionCookies+=";"+cookie[0];
                }
            }
        }
        //Save Cookies to Shared Preferences as String
        AppUtils.putStringPref(this,"IdentifyNonSessionCookies",nonSessionCookies);
    }


    /**
     * Only a Set-Cookie value that starts with "JSESSIONID" is used. A map holds one value per
     * key, so only that single header is seen. "JSESSIONID=xyz; Path=/" stores "xyz".
     */
    public final void saveSessionIdFromHeaders(Map<String,String> responseHeaderList){
        //Extract the JsessionId from headers and store in shared pref
        if(responseHeaderList.containsKey("Set-Cookie")){
            String allCookies =responseHeaderList.get("Set-Cookie");
            if(allCookies.startsWith("JSESSIONID")){
                if(allCookies.length()>0){
                    String[] sessionIdinfo = allCookies.split(";");
                    String[] sessionId = sessionIdinfo[0].split("=");
                    AppUtils.putStringPref(this,"HeaderJsessionID",sessionId[1]);
                }
            }
        }
    }


    /**
     * Both catches only log, so a failed factory is passed on as null.
     */
    public final RequestQueue createRequestQueue(String publicKey, String baseUrlHostName) throws KeyManagementException, NoSuchAlgorithmException {
        //Pinned socket factory for HttpsURLConnection and a separate one for the request queue.
        PinnedSocketFactory sslSocketFactory = null;
        PinnedSocketFactory sslSocketFactory_HttpsUrlConn = null;

        try {
            sslSocketFactory_HttpsUrlConn = new PinnedSocketFactory(this, publicKey, baseUrlHostName);
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("AccessLogs", "Exception creating socket factory", e);
            e.printStackTrace();
        }
        // Replaces the default factory for every later HttpsURLConnection in the process, not only
        // Volley's.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory_HttpsUrlConn);
        Context ctx = getApplicationContext();
        try {
            sslSocketFactory = new PinnedSocketFactory(this, publicKey, baseUrlHostName);
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("AccessLogs", "Exception creating socket factory", e);
            e.printStackTrace();
        }

        // Storing the queue in the field makes later getRequestQueue calls return it instead of
        // rebuilding.
        requestQueue = Volley.newRequestQueue(ctx, new HurlStack(null, sslSocketFactory));
        Log.e("AccessLogs", "created requestqueue from Public key  "+publicKey);
        requestQueue.start();
        return requestQueue;
    }

    /**
     * The queue is null after onCreate, so the first call rebuilds it from preferences. If
     * creation throws, the method returns null.
     */
    public final RequestQueue getRequestQueue() {
        if (requestQueue == null){
            //Rebuild the request queue from the stored public key and base url.
            String identifyPublicKey = AppUtils.getStringPref(this,"serverPublicKey");
            String identifyBaseUrl = AppUtils.getStringPref(this,"BaseUrl");
            String host="";
            try {
                URL url = new URL(identifyBaseUrl);
                host = url.getHost();
            } catch (MalformedURLException e) {
                Log.e("AccessLogs","Hostname is malformed  ");
            }
            Log.e("AccessLogs","Stored Pub key "+identifyPublicKey);
            try {
                requestQueue = createRequestQueue(identifyPublicKey,host);
                return requestQueue;
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Log.e("AccessLogs","Exception in regenerating the RequestQueue",e);
                e.printStackTrace();
            }
        }
        return requestQueue;
    }

    /**
     * Created on the first call and reused afterwards. Installing it as the default CookieHandler
     * makes HttpURLConnection store and send cookies through it. ACCEPT_ORIGINAL_SERVER keeps only
     * cookies whose domain matches the responding host.
     */
    public final CookieManager getCookieManager() {
        if (cookieManager != null) {
            return cookieManager;
        }
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
        return cookieManager;
    }


    /**
     * Does nothing when no dialog has been made or it is already hidden.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public final void showProgressDialog(Activity mActivity) {
        // A dialog cannot be shown on a finishing or absent activity, so the call is skipped in
        // those cases.
        if (mActivity != null && !mActivity.isFinishing()) {
            // A dialog still showing is closed first, as its reference is replaced below.
            dismissProgressDialog();
            progressDialog = new LoadingDialog(mActivity);
            // The dialog cannot be cancelled by the user, so only dismissProgressDialog closes it.
            // The transparent window background leaves only the progress_loading layout visible.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_loading);
            View progressBarCyclic = progressDialog.findViewById(R.id.progressBar_cyclic);
            // Gives screen readers a spoken label for the spinner.
            progressBarCyclic.setContentDescription(getString(R.string.LOADING_DATA));
            progressDialog.show();
        }
    }


}
