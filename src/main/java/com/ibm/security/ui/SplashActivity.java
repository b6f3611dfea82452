/*
 * Launch screen with no UI of its own that picks the first real screen from stored preferences and
 * then finishes itself. Until the terms are accepted it always goes to the terms screen. After
 * that, a stored "AccessToken" always leads to the unlock screen. Otherwise, an empty "BaseUrl"
 * leads to QR-code setup; with a "BaseUrl" set, a stored "AuthToken" leads to the dashboard or to
 * a forced password change, and no token leads to login.
 */
package com.ibm.security.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import app.base.BaseActivity2;
import app.util.AppUtils;

import com.ibm.security.identify.R;

public class SplashActivity extends BaseActivity2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.colorblack));



        // Acceptance of the terms is checked first, so no stored session is used until it is set.
        if (AppUtils.getBoolPref(this, "IsAcceptedTermsConditions")) {

            // An empty "BaseUrl" means no server has been configured; only a stored access token
            // then skips QR-code setup.
            if (TextUtils.isEmpty(AppUtils.getStringPref(this, "BaseUrl"))) {
                if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    Intent intent = new Intent(SplashActivity.this, QRCodeActivity.class);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, UnlockActivity.class);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
            } else {
                if (TextUtils.isEmpty(AppUtils.getStringPref(this, "AccessToken"))) {
                    // With a server set but no access token, an auth token decides between
                    // resuming the session and logging in, and "is_From_Force_Pwd" sends the user
                    // back to an unfinished forced password change.
                    if (!TextUtils.isEmpty(AppUtils.getStringPref(this, "AuthToken"))){
                        if (AppUtils.getBoolPref(this, "is_From_Force_Pwd")){
                            Intent intent = new Intent(SplashActivity.this, ForceChangePasswordActivity.class);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                            intent.setPackage(getPackageName());
                            startActivity(intent);
                        }
                    }else {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(SplashActivity.this, UnlockActivity.class);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
            }
        } else {

            Intent intent = new Intent(SplashActivity.this, TermsConditionsActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
        // Runs on every path, so the splash is never left on the back stack.
        finish();
    }
}
