/*
 * Launches MainActivity under Robolectric and sends a fixed series of messages on its channels in
 * order, printing each reply. It asserts nothing, so it fails only if setup or a send throws.
 */
package app

import messaging.MessageChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import preferences.SharedPreferencesPigeonOptions

/** The README's example: starts the app and calls its channels as the Dart side would. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val options = SharedPreferencesPigeonOptions(null)
        val calls = listOf(
            "preferences.setString" to arrayListOf("greeting", "hello", options),
            "preferences.setInt" to arrayListOf("count", 3L, options),
            "preferences.getAll" to arrayListOf(null, options),
            "urlLauncher.canLaunchUrl" to arrayListOf("https://example.com"),
            "signIn.requestScopes" to arrayListOf(listOf("email")),
        )
        for ((channel, message) in calls) {
            // A reply is printed only when the handler answers; a call left pending prints
            // nothing.
            MessageChannel(activity.messenger, channel).send(message) { println("$channel -> $it") }
        }
    }
}
