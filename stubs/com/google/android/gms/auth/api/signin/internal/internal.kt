// Google sign-in stand-in: an options extension.
package com.google.android.gms.auth.api.signin.internal

class GoogleSignInOptionsExtensionParcelable
