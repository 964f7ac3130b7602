// Stand-in for the URL-launcher plugin's own classes.
package urllauncher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import pigeon.HostMessages

/**
 * Here canLaunch counts any activity that resolves, whereas the url_launcher plugin also returns
 * false when only the system fallback activity resolves.
 */
class UrlLauncher(private val context: Context, @JvmField val activity: Activity?) {
    /** Whether a VIEW intent for [url] resolves on the host. */
    fun canLaunch(url: String?): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.packageManager) != null

    companion object {
        @JvmStatic
        fun headersBundle(headers: Map<*, *>?): Bundle {
            val bundle = Bundle()
            headers?.forEach { (name, value) -> bundle.putString(name as String, value as String?) }
            return bundle
        }
    }
}

object UrlMessages {
    class NoActivityError : HostMessages.ChannelError(null, "NO_ACTIVITY", "Launching a URL requires a foreground activity.")

    @JvmStatic
    fun wrapError(error: Throwable) = HostMessages.wrapError(error)
}
