/*
 * Shows a full-screen alert with a title, an optional subtitle and message, and one or two
 * buttons, and reports which button was pressed to the host. newInstance packs the texts and a
 * request id into the arguments bundle, and onViewCreated reads them back and binds the views. A
 * click calls the host's onButtonClick with the request id, suffixed with "btn2" for the second
 * button. The host context must implement DialogListener; onAttach stores it and onDetach drops
 * it. show removes other AlertDialogFragment instances first, so one alert is visible at a time.
 */
package com.ibm.security.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ibm.security.identify.R;

public final class AlertDialogFragment extends DialogFragment {



    public String title;

    public String subtitle;

    public String message;

    public String buttonText;

    public String buttonText2;

    public String requestId;

    /**
     * Set in onAttach and cleared in onDetach; click handlers check it for null, so a click after
     * detach does nothing.
     */
    public DialogListener listener;

    public TextView titleView, subtitleView, messageView;



    /**
     * The keys written here must match those read in onViewCreated; fragment arguments are
     * restored when the fragment is recreated, unlike its fields.
     */
    public static AlertDialogFragment newInstance(String title, String subTitle, String message, String buttonText, String buttonText2, String req) {

        AlertDialogFragment fragment = new AlertDialogFragment();

        Bundle args = new Bundle();

        args.putString("title", title);

        args.putString("subtitle", subTitle);

        args.putString("msg", message);

        args.putString("req", req);

        args.putString("btntext", buttonText);

        args.putString("btntext2", buttonText2);

        fragment.setArguments(args);

        return fragment;

    }



    @Override

    public void onAttach(Context context) {

        super.onAttach(context);

        // Rejects a host without DialogListener, so the fault appears at attach time rather than
        // on a click.
        if (context instanceof DialogListener) {

            listener = (DialogListener) context;

        } else {

            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");

        }

    }



    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Applies the full-screen dialog theme before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);

        // These flags and the color change the host activity's window, not the dialog's; nothing
        // in this class restores them when the dialog closes.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.bg_blue_color));
    }



    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // creating the fullscreen dialog

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog != null) {

            // A window feature must be requested before content is set, which happens after this
            // method returns.
            dialog.requestWindowFeature((Window.FEATURE_NO_TITLE));

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }

        return dialog;

    }



    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Width and height are set to match parent again on the dialog's window so the layout
        // fills the screen.
        WindowManager.LayoutParams params = getDialog().getWindow()

                .getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        return inflater.inflate(R.layout.fragment_alert_dialog, container, false);

    }



    @Override

    public void onDetach() {

        super.onDetach();

        listener = null;

    }



    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Without arguments, every text and the request id stay null.
        if (getArguments() != null) {

            title = getArguments().getString("title");

            subtitle = getArguments().getString("subtitle");

            message = getArguments().getString("msg");

            requestId = getArguments().getString("req");

            buttonText = getArguments().getString("btntext");

            buttonText2 = getArguments().getString("btntext2");



        }

        titleView = view.findViewById(R.id.dialog_title);

        subtitleView = view.findViewById(R.id.dialog_sub_title);

        messageView = view.findViewById(R.id.dialog_msg);

        ((Button) view.findViewById(R.id.dia_btn)).setText(buttonText);

        ((Button) view.findViewById(R.id.dia_btn)).setTransformationMethod(null);

        ((Button) view.findViewById(R.id.dia_btn2)).setTransformationMethod(null);



        // A second button text switches the first button to the two-button style and shows the
        // second. The setTransformationMethod(null) calls above drop any text transformation such
        // as all caps, so both labels show as given.
        if (!TextUtils.isEmpty(buttonText2)) {

            ((Button) view.findViewById(R.id.dia_btn)).setTextColor(getResources().getColor(R.color.dia_text_color));

            view.findViewById(R.id.dia_btn).setBackground(getResources().getDrawable(R.drawable.dialog_btn_bg));

            view.findViewById(R.id.dia_btn2).setVisibility(View.VISIBLE);

            ((Button) view.findViewById(R.id.dia_btn2)).setText(buttonText2);

            view.findViewById(R.id.dia_btn2).setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    // The second button reports the request id with "btn2" appended: "logout"
                    // becomes "logoutbtn2", and a null id gives "nullbtn2" through string
                    // concatenation.
                    String requestId = AlertDialogFragment.this.requestId + "btn2";

                    if (null != listener) {

                        listener.onButtonClick(requestId);

                    }

                }

            });

        } else {

            // INVISIBLE rather than GONE, so the hidden button still takes its space in the
            // layout.
            view.findViewById(R.id.dia_btn2).setVisibility(View.INVISIBLE);

        }



        titleView.setText(title);

        // The title is kept out of accessibility, so screen readers start at the subtitle or
        // message.
        titleView.setContentDescription(" ");

        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Without a subtitle, the message speaks its own text. With one, the subtitle takes focus
        // and speaks subtitle and message together, while the message is hidden from accessibility
        // so it is not heard twice.
        if (TextUtils.isEmpty(subtitle)) {

            subtitleView.setVisibility(View.GONE);

            messageView.setContentDescription(message);

        } else {

            subtitleView.setVisibility(View.VISIBLE);

            subtitleView.setText(subtitle);

            subtitleView.setFocusable(true);

            subtitleView.requestFocus();

            subtitleView.setContentDescription(subtitle + (message == null ? "" : message));

            subtitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

            messageView.setContentDescription(null);

            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        }

        // An empty or null message hides the view entirely.
        if (TextUtils.isEmpty(message))

            messageView.setVisibility(View.GONE);

        else {

            messageView.setVisibility(View.VISIBLE);

            messageView.setText(message);

        }

        view.findViewById(R.id.dia_btn).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The first button sends the request id unchanged, so the host can tell it from
                // the second.
                String requestId = AlertDialogFragment.this.requestId;

                if (null != listener) {

                    listener.onButtonClick(requestId);

                }

            }

        });

    }



    /**
     * Removes every AlertDialogFragment already in the manager before adding this one, so only one
     * alert is on screen at a time.
     * An IllegalStateException is only printed, and the dialog is then not shown.
     */
    @Override

    public void show(FragmentManager manager, String tag) {

        try {

            // This first transaction is replaced before use. Each removal commits in its own
            // transaction, and commits are queued rather than run at once, so the removals run
            // before the add.
            FragmentTransaction frTr = manager.beginTransaction();

            // remove any alert dialog that is already shown before adding this one

            for (Fragment fragment : manager.getFragments()) {

                if (fragment != null && fragment instanceof AlertDialogFragment) {

                    frTr = manager.beginTransaction();

                    frTr.remove(fragment);

                    frTr.commit();

                }

            }

            // Container id 0 adds the fragment without placing it in any view container; the
            // dialog supplies its own window. A fresh transaction, as the removals committed theirs.
            frTr = manager.beginTransaction();
            frTr.add(this, tag);

            frTr.commit();

        } catch (IllegalStateException e) {

            // commit throws this when called after the host has saved its state, for example while
            // it is moving to the background.
            e.printStackTrace();

        }

    }



    public interface DialogListener {

        /**
         * Receives the request id of the pressed button.
         */
        void onButtonClick(String requestId);

    }

}
