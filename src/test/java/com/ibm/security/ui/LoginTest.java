package com.ibm.security.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.TextUtils;

import com.ibm.security.AppTest;
import com.ibm.security.identify.R;

import org.junit.Test;

import app.util.AppUtils;
import server.IdentityServer;

public class LoginTest extends AppTest {

    // A6: user and password against the igi back end lead to the dashboard with a session token stored.
    @Test
    public void igiLoginOpensTheDashboard() {
        AppUtils.putStringPref(app, "BaseUrl", server.baseUrl() + IdentityServer.IGI);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.email, "jdoe");
        type(login, R.id.password, "Passw0rd!");
        click(login, R.id.email_sign_in_button);
        next(login, DashboardActivity.class);
        assertFalse(TextUtils.isEmpty(AppUtils.getStringPref(app, "AuthToken")));
    }
}
