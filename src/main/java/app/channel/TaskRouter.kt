/*
 * Forwards location updates, task completion, component creation and host channel messages and
 * replies to target, cast as each method needs. onMessage uses kind to fetch a picker result (5),
 * save a string list (6) or save a string preference (otherwise). onComplete uses it to report a
 * task outcome (1) or cancel a scheduled future. The channel-name constructor fixes kind 4 and
 * stores the name for onReply.
 */
package app.channel

import android.location.Location
import binary.Messenger
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import components.Container
import components.InstanceFactory
import components.QualifiedKey
import geolocation.LocationMapper
import geolocation.PositionListener
import imagepicker.Messages
import imagepicker.PickerPlugin
import messaging.EventSink
import messaging.MessageChannel
import messaging.MessageReply
import pigeon.HostMessages
import pluginregistry.PluginApi
import preferences.LegacyPreferencesApi
import preferences.PreferencesMessages
import preferences.PreferencesPlugin
import preferences.SharedPreferencesPigeonOptions
import taskevents.CompleteListener
import java.util.concurrent.ScheduledFuture

class TaskRouter : PositionListener, CompleteListener, InstanceFactory, MessageChannel.Callback,
    MessageChannel.Handler {
    /**
     * Read only by onMessage and onComplete. The other callbacks ignore it.
     */
    @JvmField
    val kind: Int

    @JvmField
    val target: Any

    /**
     * Stores only the channel name. onReply reports it when the reply is not a list.
     */
    constructor(messenger: Messenger, channelName: String) {
        this.kind = 4
        this.target = channelName
    }

    constructor(t: Any, kind: Int) {
        this.target = t
        this.kind = kind
    }

    /**
     * Each location becomes a map and is sent to the sink as a success event.
     */
    override fun onPosition(location: Location) {
        val map = LocationMapper.toMap(location)
        (target as EventSink).success(map)
    }

    /**
     * Hands the qualified key held in target, together with the container, to
     * FirebaseMessagingRegistrar.a.
     */
    override fun create(container: Container): Any? {
        return FirebaseMessagingRegistrar.a(target as QualifiedKey, container)
    }

    // Reply to a host call: an error reply is built but not passed on.
    override fun onReply(errorObject: Any?) {
        // A list with more than one element is read as code, message and details. Anything else,
        // null included, counts as a connection failure for the stored channel name.
        if (errorObject is List<*>) {
            if (errorObject.size > 1) {
                val code = errorObject[0] as String?
                val errorMessage = errorObject[1] as String?
                val details = errorObject[2]
                HostMessages.ChannelError(details, code, errorMessage)
            }
        } else {
            HostMessages.connectionError(target as String?)
        }
    }

    override fun onMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            5 -> {
                // The message is not read. The reply holds the retrieved result at index 0, or the
                // wrapped Throwable if retrieval fails.
                val plugin = target as PickerPlugin
                var wrapped = ArrayList<Any?>()
                try {
                    wrapped.add(0, plugin.retrieveResult())
                } catch (e: Throwable) {
                    wrapped = Messages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }

            6 -> {
                // The key and list may be null and are passed unchanged to setStringList, whose
                // return value becomes the reply.
                val api = target as LegacyPreferencesApi
                var wrapped = ArrayList<Any?>()
                val input = message as ArrayList<*>
                val key = input[0] as String?
                val values = input[1] as List<*>?
                try {
                    wrapped.add(0, api.setStringList(key, values))
                } catch (e: Throwable) {
                    wrapped = PreferencesMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }

            else -> {
                // Saves the string preference. The reply holds a wrapped null on success or the
                // wrapped Throwable on failure.
                val plugin = target as PreferencesPlugin
                val args = message as List<Any?>
                val key = args[0] as String
                val value = args[1] as String
                val options = args[2] as SharedPreferencesPigeonOptions
                val wrapped: List<Any?> = try {
                    plugin.setString(key, value, options)
                    HostMessages.wrapResult(null)
                } catch (e: Throwable) {
                    HostMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }
        }
    }

    override fun onComplete(complete: Task<*>) {
        // Kind 1 passes the task's result on success, or its exception on failure, to the value
        // result. Any other kind cancels the future in target with cancel(false), which does not
        // interrupt a run already in progress.
        when (kind) {
            1 -> {
                val successful = complete.isSuccessful
                val result = target as PluginApi.ValueResult
                if (successful) {
                    result.success(complete.result)
                } else {
                    result.error(complete.exception)
                }
            }

            else -> {
                (target as ScheduledFuture<*>).cancel(false)
            }
        }
    }
}
