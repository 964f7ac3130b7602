/*
 * Drives MainActivity end to end by sending messages on its channel names through the activity's
 * messenger, then checking the replies, the stored preferences and the intents started. A reply is
 * a list: one item holds a success value, and three items hold an error code, message and details.
 * Activities started for a result are answered with Robolectric's receiveResult or
 * callOnActivityResult. These route back through MainActivity.onActivityResult to the picker or
 * sign-in delegate.
 */
package app

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.RuntimeEnvironment
import app.channel.ActionRouter
import app.channel.CallbackRouter
import imagepicker.Messages
import imagepicker.PickerPlugin
import messaging.MessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.LegacyPreferencesApi
import preferences.SharedPreferencesPigeonOptions
import urllauncher.UrlLauncher

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test sets up its own activity and
     * channels.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val options = SharedPreferencesPigeonOptions(null)

    private fun send(channel: String, message: Any?): Any? {
        // Starts as a marker so that a call not yet answered can be told apart from one answered
        // with null. The function returns whatever arrived by the time send returns.
        var answer: Any? = "no reply"
        MessageChannel(activity.messenger, channel).send(message) { answer = it }
        return answer
    }

    @Test
    fun storedStringComesBackFromReadValues() {
        assertEquals(listOf(null), send("preferences.setString", arrayListOf("name", "Ada", options)))
        send("preferences.setString", arrayListOf("other", "x", options))
        // Only the key named in the filter comes back, so the other stored entry is left out.
        assertEquals(listOf(mapOf("name" to "Ada")), send("preferences.getAll", arrayListOf(listOf("name"), options)))
    }

    @Test
    fun doubleAndIntAreStoredWithTheirTypes() {
        assertEquals(listOf(null), send("preferences.setDouble", arrayListOf("ratio", 0.5, options)))
        assertEquals(listOf(null), send("preferences.setInt", arrayListOf("count", 3L, options)))
        // A null filter returns every entry, with the double and the Long kept as their own types.
        assertEquals(listOf(mapOf("ratio" to 0.5, "count" to 3L)), send("preferences.getAll", arrayListOf(null, options)))
    }

    @Test
    fun stringListsAreStoredEncodedOnAllThreePaths() {
        val stored = activity.getSharedPreferences("FlutterSharedPreferences", 0)
        // All three channels must store the same text for the same list: a fixed prefix followed
        // by the list as a JSON array.
        for ((index, channel) in listOf("setStringList", "legacy.setStringList", "legacy.setEncodedStringList").withIndex()) {
            assertEquals(listOf(true), send("preferences.$channel", arrayListOf("list$index", listOf("a", "b"))))
            assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu[\"a\",\"b\"]", stored.getString("list$index", null))
        }
    }

    @Test
    fun encoderFailureIsRepliedAsWrappedError() {
        val api = LegacyPreferencesApi(activity)
        api.listEncoder = LegacyPreferencesApi.ListEncoder { throw IllegalStateException("cannot encode") }
        var answer: Any? = null
        // Number 4 on the legacy API uses the replaced encoder. Its exception is replied as an
        // error whose code is the exception's simple class name and whose message is its toString.
        ActionRouter(api, 4).onMessage(arrayListOf("key", listOf("a"))) { answer = it }
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: cannot encode"), (answer as List<*>).take(2))
    }

    @Test
    fun photoPickerStartsForResultAndTheResultAnswersTheCall() {
        // Judging by the later calls, the options are multiple selection, photo picker, and limit:
        // here single selection through the photo picker, with no limit.
        val single = arrayListOf(Messages.MediaOptions(null), Messages.GeneralOptions(false, true, null))
        var answer: Any? = null
        MessageChannel(activity.messenger, "imagePicker.pickMedia").send(single) { answer = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.action)
        // The call is not answered when the picker starts. A second pick while it is pending is
        // refused with already_active, and the first call is answered only once the result comes
        // back.
        assertEquals(2347, started.requestCode)
        assertNull(answer)
        assertEquals(listOf("already_active", "Image picker is already active", null), send("imagePicker.pickMedia", single))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(listOf("content://media/1")), answer)

        // With multiple selection and a limit of 5, the photo picker intent carries 5 as its
        // maximum.
        send("imagePicker.pickMedia", arrayListOf(Messages.MediaOptions(null), Messages.GeneralOptions(true, true, 5)))
        val multiple = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(5, multiple.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
    }

    @Test
    fun withoutPhotoPickerGetContentNarrowsToImagesAndVideos() {
        // Without the photo picker, the content chooser asks for any type and narrows it with a
        // type array of videos and images; multiple selection becomes the allow-multiple extra.
        send("imagePicker.pickMedia", arrayListOf(Messages.MediaOptions(null), Messages.GeneralOptions(true, false, null)))
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
        assertEquals("*/*", intent.type)
        assertEquals(listOf("video/*", "image/*"), intent.getStringArrayExtra("CONTENT_TYPE")!!.toList())
        assertEquals(true, intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    }

    @Test
    fun pickWithoutActivityIsAnsweredNoActivity() {
        var answer: Any? = null
        // This plugin's activity state was never set, so it cannot launch and answers with a
        // no_activity error.
        ActionRouter(PickerPlugin(), 3).onMessage(arrayListOf(Messages.MediaOptions(null), Messages.GeneralOptions(false, true, null))) { answer = it }
        assertEquals("no_activity", (answer as List<*>)[0])
    }

    @Test
    fun lostResultIsRetrievedOnce() {
        // Before any result, nothing is stored. A result that arrives with no pending call is
        // kept, handed out on the next retrieval, and then cleared.
        assertEquals(listOf(null), send("imagePicker.retrieveLostResults", null))
        shadowOf(activity).callOnActivityResult(2347, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/2")))
        assertEquals(listOf(listOf("content://media/2")), send("imagePicker.retrieveLostResults", null))
        assertEquals(listOf(null), send("imagePicker.retrieveLostResults", null))
    }

    @Test
    fun openUrlStartsViewWithHeadersOrRepliesFalse() {
        val request = arrayListOf("https://example.com", mapOf("Accept" to "text/html"))
        // A URL that can be opened starts a view intent, with the headers in a bundle extra, and
        // replies true. Once Robolectric checks that started activities resolve, the same call
        // replies false because nothing handles the intent.
        assertEquals(listOf(true), send("urlLauncher.openUrl", request))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("text/html", intent.getBundleExtra("com.android.browser.headers")!!.getString("Accept"))
        shadowOf(activity.application).checkActivities(true)
        assertEquals(listOf(false), send("urlLauncher.openUrl", request))
    }

    @Test
    fun openUrlWithoutActivityRepliesNoActivity() {
        var answer: Any? = null
        // A launcher built without an activity answers NO_ACTIVITY instead of starting anything.
        CallbackRouter(UrlLauncher(RuntimeEnvironment.getApplication(), null), 0)
            .onMessage(arrayListOf("https://example.com", null)) { answer = it }
        assertEquals("NO_ACTIVITY", (answer as List<*>)[0])
    }

    @Test
    fun canLaunchAnswersWhetherTheUrlResolves() {
        val url = "https://example.com"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        assertEquals(listOf(false), send("urlLauncher.canLaunchUrl", arrayListOf(url)))
        // canLaunchUrl stays false until the package manager has an activity for a view intent on
        // that URL.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        assertEquals(listOf(true), send("urlLauncher.canLaunchUrl", arrayListOf(url)))
    }

    /**
     * Stores a signed-in account and its granted scopes in the preferences that the sign-in
     * channel reads.
     */
    private fun saveAccount(vararg scopes: String) {
        activity.getSharedPreferences("accountstore", 0).edit()
            .putString("email", "ada@example.com").putStringSet("scopes", scopes.toSet()).commit()
    }

    @Test
    fun requestScopesNeedsAnAccount() {
        assertEquals(listOf("sign_in_required", "No account to grant scopes.", null), send("signIn.requestScopes", arrayListOf(listOf("a"))))
    }

    @Test
    fun requestScopesAnswersTrueWhenAllAreGranted() {
        saveAccount("a", "b")
        // When every requested scope is already granted, the call replies true at once.
        assertEquals(listOf(true), send("signIn.requestScopes", arrayListOf(listOf("a", "b"))))
    }

    @Test
    fun requestScopesSignsInForTheMissingOnes() {
        saveAccount("a")
        var answer: Any? = null
        // Only the missing scope, b, is passed to the sign-in activity. The call stays unanswered
        // until that activity returns, and RESULT_OK then answers true.
        MessageChannel(activity.messenger, "signIn.requestScopes").send(arrayListOf(listOf("a", "b"))) { answer = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(53295, started.requestCode)
        assertEquals(listOf("b"), started.intent.getStringArrayListExtra("scopes"))
        assertNull(answer)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(true), answer)
    }
}
