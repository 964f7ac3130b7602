// Google sign-in stand-in: the client that builds the sign-in intent.
package signinclient

import android.app.Activity
import android.content.Context
import android.content.Intent
import apiclient.ApiClient
import apiclient.ApiDescriptor
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class SignInClient(
    private val context: Context,
    activity: Activity,
    api: ApiDescriptor<GoogleSignInOptions>,
    private val options: GoogleSignInOptions,
    settings: ApiClient.Settings,
) {
    /** An intent carrying the requested scopes and account. */
    fun signInIntent(): Intent = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
        .setPackage(context.packageName)
        .putStringArrayListExtra("scopes", ArrayList(options.scopes.map { it.name }))
        .putExtra("account", options.account)
}
