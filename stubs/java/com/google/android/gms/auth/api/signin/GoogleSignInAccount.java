/*
 * Stand-in for Google Play services sign-in (GoogleSignInAccount): there is no Google account
 * service here; the account is the email and display name the account picker's result carries
 * (see GoogleSignIn). The email serves as the account id.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return email;
    }
}
