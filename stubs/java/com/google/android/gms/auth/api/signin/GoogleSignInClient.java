/*
 * Stand-in for Google Play services sign-in (GoogleSignInClient): there is no Google account
 * service here, so the sign-in intent is the system's account picker for Google accounts. What
 * its result must carry is written at the top of GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }
}
