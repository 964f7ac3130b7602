// Google sign-in stand-in: the signed-in account kept in the host's SharedPreferences.
package accountstore

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.common.api.Scope

class AccountStore private constructor(private val preferences: SharedPreferences) {
    /** [email] empty when unknown. */
    class SavedAccount(@JvmField val email: String, @JvmField val grantedScopes: List<Scope>)

    fun savedAccount(): SavedAccount? {
        val scopes = preferences.getStringSet("scopes", null) ?: return null
        return SavedAccount(preferences.getString("email", null) ?: "", scopes.map { Scope(1, it) })
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AccountStore(context.getSharedPreferences("accountstore", Context.MODE_PRIVATE))
    }
}
