// Stand-in for the plugin's SDK-extension helper, over the host's SdkExtensions.
package sdk

import android.os.Build
import android.os.ext.SdkExtensions

object Extensions {
    @JvmStatic
    fun version(): Int = SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
}
