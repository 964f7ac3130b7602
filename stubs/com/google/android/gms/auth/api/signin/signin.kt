// Google sign-in stand-in: the sign-in options.
package com.google.android.gms.auth.api.signin

import android.accounts.Account
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable
import com.google.android.gms.common.api.Scope

/**
 * Only scopes and account are kept; Google's class also stores the other arguments.
 */
class GoogleSignInOptions(
    version: Int,
    @JvmField val scopes: ArrayList<Scope>,
    @JvmField val account: Account?,
    idTokenRequested: Boolean,
    serverAuthCodeRequested: Boolean,
    forceCodeForRefreshToken: Boolean,
    serverClientId: String?,
    hostedDomain: String?,
    extensions: Map<Int, GoogleSignInOptionsExtensionParcelable>,
    logSessionId: String?,
) {
    companion object {
        @JvmField
        val I = Scope(1, "games")

        @JvmField
        val J = Scope(1, "games_lite")
    }
}
