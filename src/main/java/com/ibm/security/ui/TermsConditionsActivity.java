/*
 * Shows the app's bundled notices text and asks the user to agree or disagree with it. The text is
 * read line by line from the asset "notices.txt" and shown as HTML. Agreeing stores the boolean
 * preference "IsAcceptedTermsConditions" as true and opens QRCodeActivity as a fresh task.
 * Disagreeing opens a confirmation dialog whose two buttons are handled by
 * DismissDialogClickListener and DeclineTermsClickListener. The "DisagreeRequest" payload arrives
 * back through onButtonClick, which removes open AlertDialogFragments, stores the preference as
 * false and finishes the activity.
 */
package com.ibm.security.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.auth.DeclineTermsClickListener;
import app.auth.DismissDialogClickListener;
import app.util.AppUtils;

import app.base.BaseActivity2;

import com.ibm.security.identify.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;


// This class displays Terms and Conditions information to the user
public class TermsConditionsActivity extends BaseActivity2 implements View.OnClickListener, AlertDialogFragment.DialogListener {

    // OnCreate method for the activity
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, because before it they
        // return null and the setOnClickListener calls would throw.
        setContentView(R.layout.activity_terms_conditions);
        // This block is used to set status action bar color
        Window window = getWindow();
        // The status bar colour set below only shows when the translucent flag is cleared and the
        // window is allowed to draw system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.terms_bottom_bar_color));
        // This block is to set status bar text color to black
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.disagree_btn).setOnClickListener(this);
        try {
            Typeface typeface = ResourcesCompat.getFont(this, R.font.ibmplexsansbold);
        } catch (RuntimeException e) {
            Typeface typeface = Typeface.DEFAULT_BOLD;
        }
        // Each asset line is followed by "<br>" because HTML collapses newlines, so lines "A" and
        // "B" become "A<br>B<br>" and still render on separate lines.
        StringBuffer treebuff = new StringBuffer();
        try {
            final InputStream inputStream = getAssets().open("notices.txt");
            final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            if (inputStream != null) {
                while ((line = in.readLine()) != null) {
                    treebuff.append(line + "<br>");
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String html = treebuff.toString();
        TextView termsTv = findViewById(R.id.page_content);
        termsTv.setText(Html.fromHtml(html));
        TextView disagree_btn = findViewById(R.id.disagree_btn);
        // Passing null removes the all-caps transformation that button themes apply, so both
        // labels show exactly as written in the resources.
        disagree_btn.setTransformationMethod(null);
        TextView agree_Btn = findViewById(R.id.agree_btn);
        agree_Btn.setTransformationMethod(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    // This method is triggered when user clicks to agree or to disagree
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.agree_btn) {
            // Acceptance is stored before leaving so that it is kept once this screen is gone.
            AppUtils.putBoolPref(this, "IsAcceptedTermsConditions", true);
            Intent intent = new Intent(this, QRCodeActivity.class);
            // CLEAR_TASK together with NEW_TASK drops this activity from the back stack, so Back
            // from the QR code screen doesn't return to the terms.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Setting the package keeps the intent within this app.
            intent.setPackage(this.getPackageName());
            startActivity(intent);
        } else if (view.getId() == R.id.disagree_btn) {
            // Confirmation dialog shown when clicking on the "Don't agree" button
            Dialog dialog = new Dialog(this, R.style.DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.terms_condition_dialog);
            View btn_ok = dialog.findViewById(R.id.dia_ok_btn);
            btn_ok.setOnClickListener(new DismissDialogClickListener(dialog));
            View btn_cancel = dialog.findViewById(R.id.dia_cancel_btn);
            btn_cancel.setOnClickListener(new DeclineTermsClickListener(this, dialog ));
            // Touching outside doesn't close the dialog, so the user has to choose one of its two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The dialog window is sized to its content instead of the style's default size.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    // This method is triggered when the user clicks on a button of the alert dialog
    @Override
    public final void onButtonClick(String payload) {
        //close alert dialog
        FragmentManager fm = getSupportFragmentManager();
        // Every AlertDialogFragment listed by getFragments() goes through its own transaction
        // before the payload is acted on. Null entries are skipped.
        if (fm != null && fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null && fragment instanceof AlertDialogFragment) {
                    FragmentTransaction fragTransaction = fm.beginTransaction();
                    fragTransaction.remove(fragment);
                    fragTransaction.commit();
                }
            }
        }

        // Only "DisagreeRequest" has an action; any other payload just closes the dialog.
        switch (payload) {
            case "DisagreeRequest":
                AppUtils.putBoolPref(this, "IsAcceptedTermsConditions", false);
                // Finish current activity
                finish();
                break;
        }
    }

}
