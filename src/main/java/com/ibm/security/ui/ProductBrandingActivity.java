/*
 * Decides what to open at launch from stored preferences. Once the terms are accepted it starts
 * the QR code, unlock, forced password change, dashboard or login screen, depending on BaseUrl,
 * AccessToken, AuthToken and is_From_Force_Pwd. Until then it shows the branding layout, whose
 * buttons open the terms and privacy policy screens.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.AppUtils;
import app.base.BaseActivity2;

import com.ibm.security.Identify;
import com.ibm.security.identify.R;

public class ProductBrandingActivity extends BaseActivity2 implements View.OnClickListener {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is reset on every launch of this screen, except for a login session (an
        // AuthToken without an AccessToken), whose pending forced change it routes to below.
        if (!TextUtils.isEmpty(AppUtils.getStringPref(ProductBrandingActivity.this, "AccessToken"))
                || TextUtils.isEmpty(AppUtils.getStringPref(ProductBrandingActivity.this, "AuthToken"))) {
            AppUtils.putBoolPref(ProductBrandingActivity.this, "is_From_Force_Pwd", false);
        }
        Identify.instance.requestQueue = null;
        if (AppUtils.getBoolPref(ProductBrandingActivity.this, "IsAcceptedTermsConditions")) {
            String baseUrlPref = AppUtils.getStringPref(ProductBrandingActivity.this, "BaseUrl");
            
            // Routing table: no BaseUrl and no AccessToken opens the QR code screen; an
            // AccessToken opens unlock whatever BaseUrl holds; BaseUrl with only an AuthToken
            // opens the forced change or the dashboard; BaseUrl with neither token opens login.
            if (TextUtils.isEmpty(baseUrlPref)) {
                String accessTokenPref = AppUtils.getStringPref(ProductBrandingActivity.this, "AccessToken");
                
                if (TextUtils.isEmpty(accessTokenPref)) {
                    Intent intent1 = new Intent(ProductBrandingActivity.this, QRCodeActivity.class);
                    startActivity(intent1.setPackage(getPackageName()));
                } else {
                    Intent intent1 = new Intent(ProductBrandingActivity.this, UnlockActivity.class);
                    startActivity(intent1.setPackage(getPackageName()));
                }
            } else {
                String accessTokenPref = AppUtils.getStringPref(ProductBrandingActivity.this, "AccessToken");
                if (TextUtils.isEmpty(accessTokenPref)) {
                    String authData = AppUtils.getStringPref(ProductBrandingActivity.this, "AuthToken");
                    if (!TextUtils.isEmpty(authData)) {
                        // Only this branch can see the flag still true, since it is the one case
                        // the reset above skips.
                        if (AppUtils.getBoolPref(ProductBrandingActivity.this, "is_From_Force_Pwd")) {
                            Intent intent1 = new Intent(ProductBrandingActivity.this, ForceChangePasswordActivity.class);
                            startActivity(intent1.setPackage(getPackageName()));
                        } else {
                            Intent intent1 = new Intent(ProductBrandingActivity.this, DashboardActivity.class);
                            startActivity(intent1.setPackage(getPackageName()));
                        }
                    } else {
                        Intent intent1 = new Intent(ProductBrandingActivity.this, LoginActivity.class);
                        startActivity(intent1.setPackage(getPackageName()));
                    }
                } else {
                    Intent intent1 = new Intent(ProductBrandingActivity.this, UnlockActivity.class);
                    startActivity(intent1.setPackage(getPackageName()));
                }
                
            }
            
        } else {
            // The layout is inflated only before the terms are accepted; a routed launch sets no
            // content of its own.
            setContentView(R.layout.activity_product_branding);
            findViewById(R.id.continueButton).setOnClickListener(this);
            findViewById(R.id.privacy_policy_tv).setOnClickListener(this);
            TextView versionTextView = findViewById(R.id.version_code);
            String version = AppUtils.getAppVersion(this);
            String versionCode = "Version " + version + " (73)";
            if (!TextUtils.isEmpty(version)) {
                versionTextView.setText(versionCode);
                versionTextView.setContentDescription(getString(R.string.version_cd) + versionCode);
            }
        }
        
    }
    
    @Override
    public void onClick(View view) {
        // Clicks from views other than the two listed ids fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.continueButton:
                Intent intent1 = new Intent(ProductBrandingActivity.this, TermsConditionsActivity.class);
                startActivity(intent1.setPackage(getPackageName()));
                break;
            case R.id.privacy_policy_tv:
                Intent intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.setPackage(getPackageName());
                startActivity(intent);
                break;
        }
    }
}
