package com.ibm.security.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import app.base.BaseActivity2;

import com.ibm.security.identify.R;

// This activity is to navigate to Settings page of device
public class UnlockDisabledActivity extends BaseActivity2 {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        //If request responds
        if (requestCode == 233) {
            KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.isKeyguardSecure()) {
                //Device lock is set
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_disabled);
        // Content description for accessibility
        View header = findViewById(R.id.unlock_disabled_header);
        header.setContentDescription(getString(R.string.unlock_disabled_header) + getString(R.string.unlock_disabled_content));

        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                // When no activity handles ACTION_SECURITY_SETTINGS, the call throws
                // ActivityNotFoundException, a RuntimeException. It is caught here, so the button
                // simply does nothing.
                try {
                    // Open the device security settings so the user can set a screen lock
                    startActivityForResult(intent, 233);
                } catch (RuntimeException e) {

                }
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
