/*
 * Calls the router classes and TaggedCallback directly with many kinds of targets, invoking each
 * callback method by hand. Each test checks what reaches a recording sink, a plugin result, a
 * widget, a view or a returned value. RecordingSink and Recorder keep everything passed to them in
 * order, so most assertions compare whole lists. Robolectric supplies the application context, the
 * location manager, the main looper and the record of sent broadcasts that several tests drive.
 */
package app

import analytics.AnalyticsSource
import android.content.ClipDescription
import android.content.Context
import android.graphics.ColorSpace
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.inputmethod.InputContentInfo
import androidx.appcompat.widget.l
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.callbacks.TaggedCallback
import app.channel.ActionRouter
import app.channel.CallbackRouter
import app.channel.TaskRouter
import binary.Messenger
import colorspace.RgbSpace
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEvent
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.CardWidgetViewModel
import components.Container
import components.QualifiedKey
import geolocation.FusedPositionClient
import messaging.EventSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payments.ConnectionsLauncher
import payments.PaymentModule
import pluginregistry.PluginApi
import positionerrors.ErrorCode
import java.io.IOException
import java.util.EnumMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * An error is stored as a three-item list of code, message and details. Successes and errors
     * therefore land in one ordered list that a single assertion can compare.
     */
    private class RecordingSink : EventSink {
        val events = ArrayList<Any?>()
        override fun success(event: Any?) { events.add(event) }
        override fun error(code: String?, message: String?, details: Any?) { events.add(listOf(code, message, details)) }
    }

    /**
     * A void success is recorded as the string "done", so it can be told apart from a value
     * success of null in the same list.
     */
    private class Recorder : PluginApi.ValueResult, PluginApi.VoidResult {
        val calls = ArrayList<Any?>()
        override fun success(value: Any?) { calls.add(value) }
        override fun success() { calls.add("done") }
        override fun error(error: Throwable?) { calls.add(error) }
    }

    @Test
    fun repliesFromTheHostDoNotThrow() {
        val messenger = Messenger()
        // Only checks that nothing escapes. Each callback is fed an error-shaped reply, a one-item
        // null reply, and the reply to a send on a name with no handler.
        for (callback in listOf(CallbackRouter(messenger, "c"), TaskRouter(messenger, "c"), TaggedCallback("c", 0))) {
            callback.onReply(listOf("code", "message", "details"))
            callback.onReply(listOf(null))
            messenger.send("no handler", null, callback)
        }
    }

    @Test
    fun locationsReachTheSinkOnceUpdatesAreRequested() {
        val sink = RecordingSink()
        val request = FusedPositionClient.Request(LocationManager.GPS_PROVIDER, 0, 0f)
        // Both listener routers get their own client, each started through onSuccess with null.
        // One simulated location therefore yields two sink events, one per client.
        for (listener in listOf(CallbackRouter(sink, 0), TaskRouter(sink, 0))) {
            CallbackRouter(FusedPositionClient(context, listener, request), 0).onSuccess(null)
        }
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = 7 }
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Idling the main looper runs whatever the simulated update posted, before the event count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, sink.events.size)
        val map = sink.events[0] as Map<*, *>
        assertEquals(listOf(52.5, 13.4, 7L), listOf(map["latitude"], map["longitude"], map["timestamp"]))
    }

    @Test
    fun positionErrorsGoToTheSinkWithNameAndDescription() {
        val sink = RecordingSink()
        ActionRouter(sink, 0).onError(ErrorCode.permissionDenied)
        TaggedCallback(sink, 0).onError(ErrorCode.permissionDenied)
        // The error code is the enum constant's name and the message is its description, with null
        // details.
        val expected = listOf("permissionDenied", ErrorCode.permissionDenied.description(), null)
        assertEquals(listOf(expected, expected), sink.events)
    }

    @Test
    fun locationServicesStateComesFromTheSettingsResponse() {
        val sink = RecordingSink()
        val callback = TaggedCallback(L2.b_2(sink), 0)
        // Four outcomes, in order. Settings states report true. A result without states reports
        // false. A null result and a failed task both report the locationServicesDisabled error.
        callback.onComplete(Task(LocationSettingsResponse(LocationSettingsResult(LocationSettingsStates(false, true))), null))
        callback.onComplete(Task(LocationSettingsResponse(LocationSettingsResult(null)), null))
        callback.onComplete(Task<LocationSettingsResponse>(null, null))
        callback.onComplete(Task<LocationSettingsResponse>(null, Exception("failed")))
        val disabled = listOf("locationServicesDisabled", ErrorCode.locationServicesDisabled.description(), null)
        assertEquals(listOf(true, false, disabled, disabled), sink.events)
    }

    @Test
    fun taskOutcomeReachesThePluginResult() {
        val failure = Exception("failed")
        val recorder = Recorder()
        // With 1, TaskRouter passes the task's value or its exception to a value result.
        // ActionRouter with 0 reports a void success and drops the value.
        TaskRouter(recorder, 1).onComplete(Task("value", null))
        TaskRouter(recorder, 1).onComplete(Task<String>(null, failure))
        ActionRouter(recorder, 0).onComplete(Task("ignored", null))
        ActionRouter(recorder, 0).onComplete(Task<String>(null, failure))
        assertEquals(listOf("value", failure, "done", failure), recorder.calls)
    }

    @Test
    fun otherKindsCancelTheFuture() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        val future = executor.schedule({}, 1, TimeUnit.HOURS)
        // The target here is neither result type, so completing the task cancels it. The hour-long
        // delay keeps the future pending until onComplete runs.
        TaskRouter(future, 0).onComplete(Task("any", null))
        assertTrue(future.isCancelled)
        executor.shutdown()
    }

    @Test
    fun tokenIsReadFromTheResponseBundle() {
        val callback = TaggedCallback(null, 0)
        // Builds a response bundle from the given pairs and returns what then extracts from it, or
        // lets its exception through.
        fun token(vararg pairs: Pair<String, String>) =
            callback.then(Task(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }, null))
        // registration_id wins over unregistered, and unregistered is used when it is the only
        // key.
        assertEquals("token", token("registration_id" to "token", "unregistered" to "old"))
        assertEquals("old", token("unregistered" to "old"))
        // An error value of RST is reported as INSTANCE_ID_RESET, while TIMEOUT keeps its own text
        // as the exception message.
        for ((error, message) in listOf("RST" to "INSTANCE_ID_RESET", "TIMEOUT" to "TIMEOUT")) {
            assertEquals(message, assertThrows(IOException::class.java) { token("error" to error) }.message)
        }
        // An empty bundle and a task with neither result nor exception both fail with
        // SERVICE_NOT_AVAILABLE. A task's own IOException is rethrown as the same instance.
        assertEquals("SERVICE_NOT_AVAILABLE", assertThrows(IOException::class.java) { token() }.message)
        assertEquals("SERVICE_NOT_AVAILABLE", assertThrows(IOException::class.java) { callback.then(Task<Bundle>(null, null)) }.message)
        val failure = IOException("offline")
        assertEquals(failure, assertThrows(IOException::class.java) { callback.then(Task<Bundle>(null, failure)) })
    }

    @Test
    fun factoriesGiveTheRegistrarInstanceAndTheHeldValue() {
        val key = QualifiedKey("app")
        val container = Container(mapOf(key to "firebase app"))
        // When create is given a QualifiedKey, it builds a messaging instance whose app is the
        // container's value for that key. With any other held value, create returns that value
        // unchanged.
        assertEquals("firebase app", (TaskRouter(key, 0).create(container) as FirebaseMessaging).app)
        assertEquals("held", TaggedCallback("held", 0).create(container))
        var ran = false
        // e returns null, and the flag shows that the block passed in was run.
        assertNull(TaggedCallback(q4.j_2 { ran = true }, 0).e())
        assertTrue(ran)
    }

    @Test
    fun cardTextReachesEachWidgetField() {
        val input = CardInputWidget()
        val multiline = CardMultilineWidget()
        // For the single-line widget, the number decides which field gets the text: 5 sets the
        // card number and 10 the postal code. The multiline widget's expiry and CVC are reached
        // through the two router classes, both with 0.
        CallbackRouter(input, 5).onTextChanged("4242")
        CallbackRouter(multiline, 0).onTextChanged("12/30")
        TaggedCallback(input, 10).onTextChanged("10115")
        TaggedCallback(multiline, 0).onTextChanged("123")
        assertEquals(listOf("4242", "10115", "12/30", "123"), listOf(input.cardNumber, input.postalCode, multiline.expiryDate, multiline.cvc))
    }

    @Test
    fun providersComputeFromTheirInput() {
        val source = AnalyticsSource("card")
        // get builds its result from the held input. An analytics source yields a request factory
        // carrying it, a view model factory yields a view model with its source, and a value
        // provider yields its value.
        assertEquals(source, (ActionRouter(source, 9).get() as PaymentAnalyticsRequestFactory).source)
        assertEquals("form", (ActionRouter(CardWidgetViewModel.Factory("form"), 0).get() as CardWidgetViewModel).source)
        assertEquals(42, TaggedCallback(inject.ValueProvider { 42 }, 0).get())
    }

    @Test
    fun financialConnectionsEventIsEmitted() {
        // The event goes out as a broadcast. The assertions read the last broadcast the
        // application sent, checking its action and a data map of name and metadata.
        ActionRouter(PaymentModule(), ConnectionsLauncher(context)).onEvent(FinancialConnectionsEvent("open", mapOf("step" to 1)))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last()
        assertEquals("onFinancialConnectionsEvent", intent.action)
        assertEquals(mapOf("name" to "open", "metadata" to mapOf("step" to 1)), intent.getSerializableExtra("data"))
    }

    /**
     * The declared type of map is an EnumMap whose key is a type variable, so no concrete enum
     * class can be read from it.
     */
    class GenericHolder<K : Enum<K>>(val map: EnumMap<K, String>)

    /**
     * Its companion initialiser throws, so any attempt to create an instance fails during class
     * initialisation.
     */
    class FailingInitialiser {
        companion object {
            init {
                error("cannot initialise")
            }
        }
    }

    /**
     * It has no no-argument constructor. initialised becomes true only when a constructor runs, so
     * an instance where it is false was allocated without one.
     */
    class NoDefaultConstructor(val value: String) {
        val initialised = true
    }

    @Test
    fun constructBuildsEnumMapsAndAllocates() {
        // A fully parameterised EnumMap type yields an EnumMap. The raw EnumMap class and a
        // type-variable key both throw JsonIOException, since neither names an enum key class.
        assertTrue(ActionRouter(object : TypeToken<EnumMap<TimeUnit, String>>() {}.type, 6).construct() is EnumMap<*, *>)
        val variableKey = GenericHolder::class.java.getDeclaredField("map").genericType
        for (type in listOf(EnumMap::class.java, variableKey)) {
            assertThrows(JsonIOException::class.java) { ActionRouter(type, 6).construct() }
        }
        assertFalse((ActionRouter(NoDefaultConstructor::class.java, 0).construct() as NoDefaultConstructor).initialised)
        // The initialiser failure arrives wrapped twice: the cause of the RuntimeException's cause
        // is the ExceptionInInitializerError, and the message names the class.
        val error = assertThrows(RuntimeException::class.java) { ActionRouter(FailingInitialiser::class.java, 0).construct() }
        assertTrue(error.message!!.startsWith("Unable to create instance of class app.CallbacksTest\$FailingInitialiser."))
        assertTrue(error.cause!!.cause is ExceptionInInitializerError)
    }

    @Test
    fun transfersClampOrUseThePlatformSrgbFunctions() {
        // The input is clamped into the space's range before the function runs: 1.2 clamps to 1.0,
        // which doubles to 2.0.
        assertEquals(2.0, ActionRouter(RgbSpace({ it * 2 }, 0.0, 1.0), 0).apply(1.2), 0.0)
        val srgb = ColorSpace.get(ColorSpace.Named.SRGB)
        // For sRGB the two callbacks use the platform's transfer functions in opposite directions:
        // 0.5 maps to about 0.2140 and back.
        assertEquals(0.2140, CallbackRouter(srgb, 0).apply(0.5), 1e-4)
        assertEquals(0.5, TaggedCallback(srgb, 0).apply(0.2140), 1e-4)
    }

    @Test
    fun committedContentGoesToTheView() {
        // The content carries a link URI so the test can check that it travels with the payload.
        val info = InputContentInfo(Uri.parse("content://images/1"), ClipDescription("image", arrayOf("image/png")), Uri.parse("https://link"))
        val view = l(context)
        var received: android.view.ContentInfo? = null
        var consume = true
        // The listener records each payload. It consumes the payload while consume is true and
        // otherwise hands it back as not consumed.
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received = payload; if (consume) null else payload }
        // Flag 1 is InputConnectionCompat's read-permission flag. Accepted content puts the
        // original InputContentInfo into the payload extras and the call returns true.
        assertTrue(TaggedCallback(view, 0).commitContent(InputContentInfoCompat(InputContentInfoCompat.Impl(info)), 1, null))
        assertEquals(info, received!!.extras!!.getParcelable<InputContentInfo>("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        assertEquals(Uri.parse("https://link"), received!!.linkUri)
        consume = false
        // When the listener hands the payload back unconsumed, commitContent returns false.
        assertFalse(TaggedCallback(view, 0).commitContent(InputContentInfoCompat(InputContentInfoCompat.Impl(info)), 0, null))
        val refused = object : InputContentInfoCompat.Impl(info) {
            override fun requestPermission() = throw SecurityException("no permission")
        }
        received = null
        // If the permission request throws, commitContent returns false and the view never
        // receives the payload.
        assertFalse(TaggedCallback(view, 0).commitContent(InputContentInfoCompat(refused), 1, null))
        assertNull(received)
    }
}
