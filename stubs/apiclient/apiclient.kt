// Google Play services stand-in: an API and the settings of its client.
package apiclient

import android.os.Looper
import mapping.StatusMapper

class ApiDescriptor<O>(@JvmField val name: String)

class ApiClient {
    class Settings(@JvmField val mapper: StatusMapper, @JvmField val looper: Looper)
}
