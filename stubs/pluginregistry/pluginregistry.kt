// Stand-in for the plugins' result callbacks and instance registry.
package pluginregistry

interface PluginApi {
    interface ValueResult {
        fun success(value: Any?)
        fun error(error: Throwable?)
    }

    interface VoidResult {
        fun success()
        fun error(error: Throwable?)
    }
}

object PluginRegistry {
    @JvmField
    val instances = HashMap<String, Any>()
}
