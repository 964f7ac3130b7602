// Flutter engine messaging stand-in: delivers channel messages to their handlers.
package binary

import messaging.MessageChannel

class Messenger {
    private val handlers = HashMap<String, MessageChannel.Handler>()

    fun setMessageHandler(channel: String, handler: MessageChannel.Handler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Hands [message] to the channel's handler and its reply to [callback]; with no handler the reply is null. */
    fun send(channel: String, message: Any?, callback: MessageChannel.Callback?) {
        val handler = handlers[channel]
        if (handler == null) {
            callback?.onReply(null)
        } else {
            handler.onMessage(message) { callback?.onReply(it) }
        }
    }
}
