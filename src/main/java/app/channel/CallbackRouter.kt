/*
 * Forwards location updates, task success, host channel messages and replies, card text changes
 * and a colour transfer to the object in target, cast per method. onMessage switches on kind: 3
 * stores a double preference, and any other kind opens a URL. onTextChanged chooses between two
 * card widgets the same way. The channel-name constructor fixes kind 2 and keeps the name for
 * onReply.
 */
package app.channel

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.ColorSpace
import android.location.Location
import android.net.Uri
import binary.Messenger
import colorspace.DoubleOperator
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.StripeEditText
import geolocation.FusedPositionClient
import geolocation.LocationMapper
import geolocation.PositionListener
import messaging.EventSink
import messaging.MessageChannel
import messaging.MessageReply
import pigeon.HostMessages
import preferences.PreferencesPlugin
import preferences.SharedPreferencesPigeonOptions
import taskevents.SuccessListener
import urllauncher.UrlLauncher
import urllauncher.UrlMessages

class CallbackRouter : PositionListener, SuccessListener, MessageChannel.Callback, MessageChannel.Handler,
    StripeEditText.AfterTextChangedListener, DoubleOperator {
    /**
     * Read only by onMessage and onTextChanged. Every other callback ignores it.
     */
    @JvmField
    val kind: Int

    /**
     * Cast by each callback to the type it needs: EventSink, PreferencesPlugin, UrlLauncher,
     * ColorSpace.Rgb, FusedPositionClient, a card widget, or a channel name.
     */
    @JvmField
    val target: Any

    /**
     * Keeps only the channel name as target. onReply uses it when the reply is not a list.
     */
    constructor(messenger: Messenger, channelName: String) {
        this.kind = 2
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

    // Reply to a host call: an error reply is built but not passed on.
    override fun onReply(errorCode: Any?) {
        // A list with more than one element is read as code, message and details. Any non-list
        // reply, null included, is treated as a connection failure on the named channel.
        if (errorCode is List<*>) {
            if (errorCode.size > 1) {
                val code = errorCode[0] as String?
                val errorMessage = errorCode[1] as String?
                val details = errorCode[2]
                HostMessages.ChannelError(details, code, errorMessage)
            }
        } else {
            HostMessages.connectionError(target as String?)
        }
    }

    override fun onMessage(message: Any?, reply: MessageReply) {
        when (kind) {
            // Stores the double. The reply holds a wrapped null on success or the wrapped
            // Throwable on failure.
            3 -> {
                val plugin = target as PreferencesPlugin
                val args = message as List<Any?>
                val key = args[0] as String
                val value = args[1] as Double
                val options = args[2] as SharedPreferencesPigeonOptions
                val wrapped: List<Any?> = try {
                    plugin.setDouble(key, value, options)
                    HostMessages.wrapResult(null)
                } catch (e: Throwable) {
                    HostMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }

            else -> {
                val launcher = target as UrlLauncher
                var wrapped = ArrayList<Any?>()
                val request = message as ArrayList<*>
                val url = request[0] as String
                val headers = request[1] as Map<*, *>?
                try {
                    // Without an attached activity, a NoActivityError is thrown and caught below,
                    // so the reply carries that wrapped error.
                    if (launcher.activity == null) {
                        throw UrlMessages.NoActivityError()
                    }
                    val intent = Intent("android.intent.action.VIEW").setData(Uri.parse(url))
                        .putExtra("com.android.browser.headers", UrlLauncher.headersBundle(headers))
                    // A missing handler for the URL is not treated as an error: the reply holds
                    // false instead of true.
                    val launched: Boolean = try {
                        launcher.activity.startActivity(intent)
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                    wrapped.add(0, launched)
                } catch (e: Throwable) {
                    wrapped = UrlMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }
        }
    }

    /**
     * Applies the platform colour space's EOTF to the input directly, with no clamping.
     */
    override fun apply(input: Double): Double {
        return (target as ColorSpace.Rgb).eotf.applyAsDouble(input)
    }

    /**
     * When the awaited task succeeds, updates start with the client's own request. The success
     * value itself is not used.
     */
    override fun onSuccess(success: Any?) {
        val client = target as FusedPositionClient
        client.requestUpdates(client.request)
    }

    /**
     * Kind 5 passes the text to the single-line widget's handler; any other kind passes it to the
     * multiline widget's handler.
     */
    override fun onTextChanged(value: String) {
        when (kind) {
            5 -> {
                CardInputWidget.h(target as CardInputWidget, value)
                return
            }

            else -> {
                CardMultilineWidget.e(target as CardMultilineWidget, value)
                return
            }
        }
    }
}
