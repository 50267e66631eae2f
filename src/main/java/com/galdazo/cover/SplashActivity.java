/*
 * Gates entry to the home screen. When the app is locked, a password mask covers the splash view.
 * Otherwise, dragging the view's elastic into its open handle calls start(). A verified password
 * reaches start() directly. A hint answer matching the stored hint launches a LockActivity reset,
 * and an OK result from it reaches start(). start() opens HomeActivity and finishes this screen.
 * PasswordErrorDialog serves both the failed-password alert and the hint prompt, selected by a
 * boolean argument.
 */
package com.galdazo.cover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.auth.LockActivity;
import com.galdazo.home.HomeActivity;

public class SplashActivity extends FragmentActivity {
    
    /**
     * Request code that ties the LockActivity launch in unlockScreen to the check in
     * onActivityResult.
     */
    private final int RESET_PASSWORD = 0x01;

    /**
     * One shared listener object routes the two lock-mask buttons by view id and forwards the
     * cover's open gesture to start().
     */
    private class Callbacks implements SplashView.OnStartListener, View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Only btn_forgot and btn_enter are given this listener in onCreate, so no other id
            // reaches this switch.
            switch(v.getId())
            {
                case R.id.btn_forgot:
                    showHintingDialog();
                    break;
                    
                case R.id.btn_enter:
                    tryAccess();
                    break;
            }
        }

        @Override
        public void onStart()
        {
            start();
        }
    }
    
    private final Callbacks mCallbacks = new Callbacks();
    
    SplashView mCover;
    View mLockMask;
    private EditText mPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Lock the orientation to portrait if not tablet
        if (!Galdazo.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // On first launch, initial journals are inserted before the layout is set.
        if(Galdazo.isFirstLaunch()) {
            Galdazo.insertInitialJournals();
        }
        
        setContentView(R.layout.splash_activity);

        mCover = (SplashView) findViewById(R.id.splash_view);
        
        mLockMask = findViewById(R.id.unlock_mask);
        // In the locked case the cover gets no start listener, so its checkOpen never fires and
        // the elastic only springs back; entry must then go through the password buttons.
        if(Galdazo.isLocked()) {
            mLockMask.setVisibility(View.VISIBLE);
            
            mPasswordInput = (EditText) findViewById(R.id.input_password);
            findViewById(R.id.btn_forgot).setOnClickListener(mCallbacks);
            findViewById(R.id.btn_enter).setOnClickListener(mCallbacks);
            
        } else {
            mLockMask.setVisibility(View.GONE);

            mCover.setOnStartListener(mCallbacks);
        }
    }

    /**
     * The reset extra is passed to LockActivity, and its result returns to onActivityResult under
     * RESET_PASSWORD.
     */
    final void unlockScreen()
    {
        startActivityForResult(new Intent(this, LockActivity.class)
                .putExtra("reset", true), RESET_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result code, such as a cancelled LockActivity, leaves the splash screen
        // showing.
        if(requestCode == RESET_PASSWORD && resultCode == RESULT_OK) {
            start();
        }
    }

    private void start()
    {
        startActivity(new Intent(this, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Finishing after the launch removes the splash screen, so going back from home does not
        // land on the lock mask.
        finish();
    }

    private void showHintingDialog()
    {
        PasswordErrorDialog.show(getSupportFragmentManager(), true);
    }

    /**
     * Empty input only shows a toast, a wrong password opens the dialog without the hint, and only
     * a verified password reaches start().
     */
    private void tryAccess()
    {
        final String passw = mPasswordInput.getText().toString();
        if(TextUtils.isEmpty(passw)) {
            Toast.makeText(this, R.string.missing_password, 
                    Toast.LENGTH_LONG).show();
            
        } else if(Galdazo.verifyPassword(passw)) {
            start();
            
        } else {
            PasswordErrorDialog.show(getSupportFragmentManager(), false);
        }
    }

    public static class PasswordErrorDialog extends DialogFragment
    {
        private static final String TAG = "PASSWORD_ERROR";
        
        private static final String SHOW_HINT = "show_hint";
        
        private DialogInterface.OnClickListener mOkListener = 
                new DialogInterface.OnClickListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Compares the typed text with the second value of getPasswordAndHint; a match
                // launches the LockActivity reset through the hosting activity, so this dialog
                // must be shown from a SplashActivity.
                if(mInput.getText().toString().equals(
                        Galdazo.getPasswordAndHint().second)) {
                    ((SplashActivity)getActivity()).unlockScreen();
                } else {
                    Toast.makeText(getActivity(),
                            R.string.incorrect_hint, Toast.LENGTH_LONG).show();
                }
            }
        };
        
        EditText mInput;
        
        /**
         * Looks up a dialog already registered under TAG and only builds a new one, carrying the
         * hint flag in its arguments, when none is found; either result is then shown under TAG.
         */
        public static void show(FragmentManager m, boolean showHint)
        {
            DialogFragment f = (DialogFragment) m.findFragmentByTag(TAG);
            if(f == null) {
                f = new PasswordErrorDialog();
                Bundle args = new Bundle();
                args.putBoolean(SHOW_HINT, showHint);
                f.setArguments(args);
            }
            f.show(m, TAG);
        }

        @SuppressWarnings("deprecation")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final AlertDialog dialog;
            final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            
            // The hint branch casts the inflated hint_dialog root straight to EditText, so that
            // layout's root must be an EditText; mOkListener later reads the answer from mInput.
            if(getArguments().getBoolean(SHOW_HINT, false)) { // Implements the hinting 
                mInput = (EditText) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.hint_dialog, null);
                
                dialog = b.setPositiveButton(android.R.string.ok, mOkListener)
                .setView(mInput)
                .setCancelable(true)
                .setTitle(R.string.hint)
                .setMessage(Galdazo.getPasswordAndHint().second)
                .setIcon(R.drawable.ico_dialog_help)
                .create();
                
            } else { // Implements the alert dialog for failed logins
                // With a null positive listener, OK only dismisses the alert.
                dialog = b
                .setIcon(R.drawable.ico_dialog_alert)
                .setTitle(R.string.incorrect_password)
                .setMessage(R.string.incorrect_password_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
            }
            
            return dialog;
        }
    }
}
