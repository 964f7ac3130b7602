// Stand-in for the payments plugin's module and launcher.
package payments

import android.content.Context
import android.content.Intent

class ConnectionsLauncher(@JvmField val context: Context)

class PaymentModule {
    companion object {
        /** Emits [name] with [data] as a broadcast from [context]. */
        @JvmStatic
        fun sendEvent(context: Context, name: String, data: HashMap<String, Any?>) {
            context.sendBroadcast(Intent(name).putExtra("data", data))
        }
    }
}
