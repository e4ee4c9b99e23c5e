// Stand-in for Google Sign-In's GoogleSignInAccount: a signed-in account, known by its e-mail.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    /** The account type of Google accounts in android.accounts.AccountManager. */
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The android.accounts.Account of this sign-in. */
    public Account getAccount() {
        return new Account(email, GOOGLE_ACCOUNT_TYPE);
    }
}
