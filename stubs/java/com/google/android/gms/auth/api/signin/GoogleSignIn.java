/*
 * Stand-in for Google Play services sign-in (GoogleSignIn): there is no Google account service
 * here, so sign-in is not rebuilt. The sign-in intent opens the system's account picker
 * (see GoogleSignInClient).
 *
 * Result contract: the picker's result Intent carries the chosen account's email in the extra
 * AccountManager.KEY_ACCOUNT_NAME ("authAccount") and its display name in the extra
 * "displayName". getSignedInAccountFromIntent with such a result gives a Task whose getResult
 * returns the account, and the account is remembered (in a static field, for the life of the
 * process), so getLastSignedInAccount returns it from then on. A null Intent, or one without the
 * email, means the sign-in was cancelled: the Task's getResult throws ApiException with status
 * code 12501 (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). There is no account until a result
 * with an email arrives.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(email, data.getStringExtra("displayName"));
        return new Task<>(lastAccount, null);
    }
}
