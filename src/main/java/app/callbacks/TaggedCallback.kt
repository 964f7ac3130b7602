/*
 * Holds one value and one tag, fixed at construction, and implements many unrelated callback roles
 * by casting value to whatever type each role needs and forwarding to it. Location errors and
 * location-settings results go to event sinks, IME content is wrapped and offered to a view, and a
 * task Bundle becomes a string or an IOException. Channel messages are dispatched to preferences
 * or URL-launching APIs, with results wrapped for the reply. Nothing changes after construction,
 * so no call order is needed, but each method works only when value has the type it casts to.
 */
package app.callbacks

import messaging.EventSink
import messaging.MessageChannel
import messaging.MessageReply

import pigeon.HostMessages

import android.content.ClipData
import android.graphics.ColorSpace
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.l
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.stripe.android.paymentelement.embedded.EmbeddedCommonModule
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.StripeEditText

import java.io.IOException

import colorspace.DoubleOperator

import q4.j_2

import components.Container
import components.InstanceFactory

import inject.ValueProvider

import positionerrors.ErrorCode
import positionerrors.ErrorListener

import preferences.LegacyPreferencesApi
import preferences.PreferencesMessages
import preferences.PreferencesPlugin
import preferences.SharedPreferencesPigeonOptions

import taskevents.CompleteListener

import urllauncher.UrlLauncher
import urllauncher.UrlMessages

/**
 * Shared callback whose behaviour for some methods depends on [tag].
 */
class TaggedCallback(value: Any?, tag: Int) :
    ErrorListener,
    CompleteListener,
    Continuation,
    MessageChannel.Callback,
    MessageChannel.Handler,
    ValueProvider,
    StripeEditText.AfterTextChangedListener,
    DoubleOperator,
    s4.b_2.a_2,
    InstanceFactory {

    /**
     * The tag decides which branch onMessage and onTextChanged take, and therefore which type value is
     * cast to. A mismatched tag fails with ClassCastException.
     */
    @JvmField
    val tag: Int = tag

    /**
     * The object most callbacks cast and forward to; then() does not use it.
     */
    @JvmField
    val value: Any? = value

    /**
     * owner is not stored. Tag 4 matches none of 6, 7 or 10, so onMessage and onTextChanged take
     * their else branches; a String value fits onReply, which hands value as a String to
     * connectionError.
     */
    constructor(owner: B7.e_2, value: String) : this(value, 4)

    /**
     * Sends the error code's string form as the code and its description as the message, with no
     * details.
     */
    override fun onError(errorCode: ErrorCode) {
        val code = errorCode.toString()
        val description = errorCode.description()
        (value as EventSink).error(code, description, null)
    }

    /**
     * Wraps content committed by an input method into a ContentInfoCompat and offers it to the
     * view held in value. Returns true only when performReceiveContent returns null, meaning all
     * of the content was consumed.
     */
    fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        val sdkInt = Build.VERSION.SDK_INT
        var result = false
        // Extra work runs only on API 25 and above when the read permission flag is set. The
        // permission request must succeed before the content is passed on; if it fails, the method
        // returns false.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 &&
            (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
        ) {
            try {
                inputContentInfo.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return result
            }
            val parcelable = inputContentInfo.impl.inputContentInfo as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val description = inputContentInfo.impl.description
        val impl: InputContentInfoCompat.Impl = inputContentInfo.impl
        // The clip holds the content's description and one item with the content URI; the link URI
        // is passed separately through setLinkUri.
        val data = ClipData(description, ClipData.Item(impl.contentUri))
        val builder: ContentInfoCompat.BuilderCompat
        // API 31 and above use the platform builder. Older versions fill the compat builder's
        // fields directly. Both paths use the same source, the input method.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = ContentInfoCompat.BuilderCompat31Impl(data, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = ContentInfoCompat.BuilderCompatImpl()
            builder = compatBuilder
            compatBuilder.clip = data
            compatBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(impl.linkUri)
        builder.setExtras(extras)
        val contentInfo = builder.build()
        // performReceiveContent returns the part that was not consumed, so null is the only result
        // that counts as success.
        if (ViewCompat.performReceiveContent(value as l, contentInfo) == null) {
            result = true
        }
        return result
    }

    override fun create(container: Container): Any? = value

    /**
     * getResult rethrows an IOException the task failed with. A null Bundle gives
     * SERVICE_NOT_AVAILABLE. registration_id is tried first, then unregistered; a Bundle with only
     * unregistered=x returns x. With neither key, error "RST" gives INSTANCE_ID_RESET, other error
     * text becomes the message, and no error is logged and reported as SERVICE_NOT_AVAILABLE.
     */
    override fun then(task: Task<*>): Any? {
        val bundle = task.getResult(IOException::class.java) as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        var string = bundle.getString("registration_id")
        if (string == null) {
            string = bundle.getString("unregistered")
            if (string == null) {
                val error = bundle.getString("error")
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return string
    }

    override fun e(): Any? {
        (value as j_2).i.b()
        return null
    }

    /**
     * A List reply with more than one element is read as code, message and details at indexes 0, 1
     * and 2. Any non-List reply, null included, goes to connectionError with value as a String; a
     * List of one or zero elements does nothing.
     */
    override fun onReply(reply: Any?) {
        if (reply is List<*>) {
            if (reply.size > 1) {
                val code = reply[0] as String?
                val message = reply[1] as String?
                val details = reply[2]
                HostMessages.ChannelError(details, code, message)
            }
        } else {
            HostMessages.connectionError(value as String?)
        }
    }

    /**
     * Each branch reads positional arguments from message, calls one API and replies once, with a
     * result list or that API's wrapError list. Tag 7 with ["k", 5L, options] calls setInt("k", 5,
     * options) and replies wrapResult(null).
     */
    override fun onMessage(message: Any?, reply: MessageReply) {
        when (tag) {
            6 -> {
                val api = value as LegacyPreferencesApi
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val first = args[0] as String?
                val second = args[1] as List<*>?
                try {
                    // On success the reply is a one-element list holding the result; if the call
                    // throws, the whole list is replaced by wrapError's list.
                    wrapped.add(0, api.setStringList(first, second))
                } catch (e: Throwable) {
                    wrapped = PreferencesMessages.wrapError(e)
                }
                reply.reply(wrapped)
            }
            7 -> {
                val api = value as PreferencesPlugin
                @Suppress("UNCHECKED_CAST")
                val args = message as List<Any?>
                // These casts run before the try, so only exceptions from setInt itself are
                // wrapped into the reply.
                val key = args[0] as String
                val number = args[1] as Long
                val options = args[2] as SharedPreferencesPigeonOptions
                val wrapped: List<*> = try {
                    api.setInt(key, number, options)
                    HostMessages.wrapResult(null)
                } catch (e: Throwable) {
                    HostMessages.wrapError(e)
                }
                reply.reply(wrapped)
            }
            else -> {
                val api = value as UrlLauncher
                var wrapped = ArrayList<Any?>()
                val argument = (message as ArrayList<*>)[0] as String?
                try {
                    wrapped.add(0, api.canLaunch(argument))
                } catch (e: Throwable) {
                    wrapped = UrlMessages.wrapError(e)
                }
                reply.reply(wrapped)
            }
        }
    }

    override fun get(): Any? = EmbeddedCommonModule.Companion.c(value as ValueProvider)

    /**
     * Applies the color space's opto-electronic transfer function, turning a linear component
     * value into its encoded form.
     */
    override fun apply(x: Double): Double = (value as ColorSpace.Rgb).oetf.applyAsDouble(x)

    /**
     * A failed task or a null response sends the locationServicesDisabled error; otherwise success
     * reports whether GPS or network location is usable. GPS unusable with network usable gives
     * success(true).
     */
    override fun onComplete(task: Task<*>) {
        val successful = task.isSuccessful
        val callback = value as L2.b_2
        val locationServicesDisabled = ErrorCode.locationServicesDisabled
        if (!successful) {
            val code = locationServicesDisabled.toString()
            val description = locationServicesDisabled.description()
            callback.a.error(code, description, null)
            return
        }
        val response = task.result as LocationSettingsResponse?
        if (response != null) {
            val states = response.result.locationSettingsStates
            // Missing settings states count as unusable for both providers, giving success(false)
            // rather than an error.
            val primaryEnabled = states != null && states.isGpsUsable
            val secondaryEnabled = states != null && states.isNetworkLocationUsable
            val enabled: Boolean = primaryEnabled || secondaryEnabled
            callback.a.success(enabled)
        } else {
            val code = locationServicesDisabled.toString()
            val description = locationServicesDisabled.description()
            callback.a.error(code, description, null)
        }
    }

    /**
     * Passes the text and the widget held in value to a static method of that widget's class; tag
     * 10 selects CardInputWidget, any other tag CardMultilineWidget.
     */
    override fun onTextChanged(text: String) {
        when (tag) {
            10 -> CardInputWidget.d(value as CardInputWidget, text)
            else -> CardMultilineWidget.f(value as CardMultilineWidget, text)
        }
    }
}
