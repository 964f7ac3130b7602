// Stand-in for the plugins' result callbacks.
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
