// Stand-in for the shared-preferences plugin's own classes, over the host's SharedPreferences.
package preferences

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class SharedPreferencesPigeonOptions(@JvmField val fileName: String?)

class PreferencesPlugin(private val context: Context) {
    private fun preferences(options: SharedPreferencesPigeonOptions) =
        context.getSharedPreferences(options.fileName ?: "FlutterSharedPreferences", Context.MODE_PRIVATE)

    fun setString(key: String, value: String, options: SharedPreferencesPigeonOptions) {
        preferences(options).edit().putString(key, value).apply()
    }

    fun setDouble(key: String, value: Double, options: SharedPreferencesPigeonOptions) {
        preferences(options).edit().putString(key, DOUBLE_PREFIX + value).apply()
    }

    fun setInt(key: String, value: Long, options: SharedPreferencesPigeonOptions) {
        preferences(options).edit().putLong(key, value).apply()
    }

    /** The stored values whose keys [allowList] holds, or all of them without one. */
    fun getValues(allowList: List<String>?, options: SharedPreferencesPigeonOptions): Map<String, Any?> =
        preferences(options).all.filterKeys { allowList == null || it in allowList }.mapValues { (_, value) ->
            if (value is String && value.startsWith(DOUBLE_PREFIX)) value.substring(DOUBLE_PREFIX.length).toDouble()
            else value
        }

    private companion object {
        const val DOUBLE_PREFIX = "double:"
    }
}

class LegacyPreferencesApi(context: Context) {
    fun interface ListEncoder {
        fun encode(values: List<*>?): String
    }

    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    @JvmField
    var listEncoder = ListEncoder { JSONArray(it ?: emptyList<Any?>()).toString() }

    fun setStringList(key: String?, values: List<*>?): Boolean =
        preferences.edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + listEncoder.encode(values)).commit()
}

object PreferencesMessages {
    @JvmStatic
    fun wrapError(error: Throwable) = pigeon.HostMessages.wrapError(error)
}
