// Flutter engine messaging stand-in: named channels, replies and event sinks.
package messaging

import binary.Messenger

fun interface MessageReply {
    fun reply(reply: Any?)
}

/**
 * Lacks endOfStream, which Flutter's EventChannel.EventSink also declares.
 */
interface EventSink {
    fun success(event: Any?)
    fun error(code: String?, message: String?, details: Any?)
}

class MessageChannel(private val messenger: Messenger, private val name: String) {
    fun interface Handler {
        fun onMessage(message: Any?, reply: MessageReply)
    }

    fun interface Callback {
        fun onReply(reply: Any?)
    }

    fun setMessageHandler(handler: Handler?) = messenger.setMessageHandler(name, handler)

    fun send(message: Any?, callback: Callback?) = messenger.send(name, message, callback)
}
