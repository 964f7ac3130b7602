/*
 * Builds the engine messenger and the plugin objects when the activity is created, then binds
 * named message channels to routers that wrap those plugins. A message sent on one of these names
 * reaches the matching plugin call, and its reply goes back through the channel. The picker and
 * sign-in delegates are kept in fields because both start other activities and must see the result
 * later in onActivityResult. The messenger is public so tests can send on the same channels, and
 * it exists only after onCreate has run.
 */
package app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.callbacks.TaggedCallback
import app.channel.ActionRouter
import app.channel.CallbackRouter
import app.channel.TaskRouter
import binary.Messenger
import imagepicker.PickerDelegate
import imagepicker.PickerPlugin
import messaging.MessageChannel
import preferences.LegacyPreferencesApi
import preferences.PreferencesPlugin
import signin.SignInPlugin
import urllauncher.UrlLauncher

/**
 * The app's start: creates the engine's messenger and the plugins, and sets the routers as the
 * handlers of the channels that the Dart side calls.
 */
class MainActivity : Activity() {
    /**
     * Assigned in onCreate; because it is lateinit, reading it before the activity is created
     * throws.
     */
    lateinit var messenger: Messenger
    /**
     * Kept past onCreate because onActivityResult hands activity results to these two.
     */
    private lateinit var picker: PickerDelegate
    private lateinit var signIn: SignInPlugin.Delegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messenger = Messenger()
        val preferences = PreferencesPlugin(this)
        val legacyPreferences = LegacyPreferencesApi(this)
        val pickerPlugin = PickerPlugin()
        picker = PickerDelegate(this)
        // The picker plugin has an activity to launch from only once this state is set; a
        // PickerPlugin without it answers no_activity, as MainActivityTest shows.
        pickerPlugin.activityState = PickerPlugin.ActivityState(this, picker)
        val urlLauncher = UrlLauncher(this, this)
        signIn = SignInPlugin.Delegate(this, this)

        // Each name is bound to a router built from a plugin and an integer. The tests send to
        // these exact names, so changing a name, a router class or its number changes what callers
        // get back.
        channel("preferences.setString").setMessageHandler(TaskRouter(preferences, 0))
        channel("preferences.setDouble").setMessageHandler(CallbackRouter(preferences, 3))
        channel("preferences.setInt").setMessageHandler(TaggedCallback(preferences, 7))
        channel("preferences.getAll").setMessageHandler(ActionRouter(preferences, 0))
        channel("preferences.setStringList").setMessageHandler(TaskRouter(legacyPreferences, 6))
        channel("preferences.legacy.setStringList").setMessageHandler(TaggedCallback(legacyPreferences, 6))
        channel("preferences.legacy.setEncodedStringList").setMessageHandler(ActionRouter(legacyPreferences, 4))
        channel("imagePicker.pickMedia").setMessageHandler(ActionRouter(pickerPlugin, 3))
        channel("imagePicker.retrieveLostResults").setMessageHandler(TaskRouter(pickerPlugin, 5))
        channel("urlLauncher.openUrl").setMessageHandler(CallbackRouter(urlLauncher, 0))
        channel("urlLauncher.canLaunchUrl").setMessageHandler(TaggedCallback(urlLauncher, 0))
        channel("signIn.requestScopes").setMessageHandler(ActionRouter(signIn, 2))
    }

    /**
     * Builds a new channel object on each call. All of them share the one messenger, so a later
     * send on the same name reaches the handler set here.
     */
    private fun channel(name: String) = MessageChannel(messenger, name)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker is asked first. Sign-in gets the result only when the picker reports it is
        // not its own, so each request code reaches one handler.
        if (!picker.onActivityResult(requestCode, resultCode, data)) {
            signIn.onActivityResult(requestCode, resultCode, data)
        }
    }
}
