// Firebase stand-in: the messaging instance and its registrar.
package com.google.firebase.messaging

import components.Container
import components.QualifiedKey

class FirebaseMessaging(@JvmField val app: Any?)

object FirebaseMessagingRegistrar {
    /** Builds the messaging instance from what [container] holds under [key]. */
    @JvmStatic
    fun a(key: QualifiedKey, container: Container): Any? = FirebaseMessaging(container.get(key))
}
