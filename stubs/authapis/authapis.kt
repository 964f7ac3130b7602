// Google sign-in stand-in: the sign-in API.
package authapis

import apiclient.ApiDescriptor
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object AuthApis {
    @JvmField
    val signInApi = ApiDescriptor<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API")
}
