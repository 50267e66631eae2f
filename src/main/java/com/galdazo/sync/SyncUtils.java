package com.galdazo.sync;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.util.Collections;

/**
 * Static helpers only, so the constructor is private.
 */
class SyncUtils {

    private SyncUtils() {
    }

    /**
     * Builds a Drive OAuth2 credential for an account and checks that a token can be obtained.
     *
     * @param context application context
     * @param accountName Google account to check user authentication status
     *
     * @return the credential for the account
     * @throws IOException
     * @throws GoogleAuthException
     */
    public static GoogleAccountCredential checkDrivePermission(Context context, String accountName)
            throws IOException, GoogleAuthException {
    	// Requests the full Drive scope.
    	GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context,
        	            Collections.singleton("https://www.googleapis.com/auth/drive"));
    	credential.setSelectedAccountName(accountName);
        // Blocks and throws when the account has not granted access. Callers therefore learn of
        // auth failures before any Drive call. Do not call it on the main thread.
        credential.getToken();
        return credential;
    }
}
