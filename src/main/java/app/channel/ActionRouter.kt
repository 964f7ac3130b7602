/*
 * Routes callbacks from several libraries through one object that casts its stored target to
 * whatever type each method needs. Methods serving more than one purpose switch on kind to pick a
 * branch. The message handler answers host channel calls that request sign-in scopes, start an
 * image or video pick, store a string list, or read preference values. Other methods build objects
 * for a reflective factory, supply a provider value, apply a clamped colour transfer, and forward
 * errors, task outcomes and connections events. Nothing checks the casts, so the target's type
 * must match the method and kind that will be called.
 */
package app.channel

import accountstore.AccountStore
import analytics.AnalyticsSource
import android.accounts.Account
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import apiclient.ApiClient
import apiclient.ApiDescriptor
import authapis.AuthApis
import checks.Guard
import colorspace.DoubleOperator
import colorspace.RgbSpace
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEvent
import com.stripe.android.financialconnections.analytics.FinancialConnectionsEventListener
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import com.stripe.android.view.CardWidgetViewModel
import construction.Allocator
import construction.ObjectFactory
import eventmapping.EventMappers
import imagepicker.Messages
import imagepicker.PickerDelegate
import imagepicker.PickerLimits
import imagepicker.PickerPlugin
import imagepicker.PickerResult
import inject.ValueProvider
import jsonerrors.JsonIoError
import mapping.StatusMapper
import media.PickRequest
import messaging.EventSink
import messaging.MessageChannel
import messaging.MessageReply
import payments.ConnectionsLauncher
import payments.PaymentModule
import pluginregistry.PluginApi
import positionerrors.ErrorCode
import positionerrors.ErrorListener
import pigeon.HostMessages
import preferences.LegacyPreferencesApi
import preferences.PreferencesMessages
import preferences.PreferencesPlugin
import preferences.SharedPreferencesPigeonOptions
import ranges.Ranges
import sdk.Extensions
import signin.SignInPlugin
import signin.SignInResult
import signinclient.SignInClient
import taskevents.CompleteListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.Objects

/**
 * Shared callback object; [kind] selects which behaviour is used for [target].
 */
class ActionRouter : ErrorListener, CompleteListener, MessageChannel.Handler, ObjectFactory,
    FinancialConnectionsEventListener, ValueProvider, DoubleOperator {
    /**
     * Fixed at construction and read only by construct, onMessage and get. All other methods
     * ignore it and always use the same branch.
     */
    @JvmField
    val kind: Int

    /**
     * Every callback casts this object and acts on it. Its required type depends on the method and
     * kind: for example an EventSink for onError, a Type for construct with kind 6, and an
     * RgbSpace for apply.
     */
    @JvmField
    val target: Any

    /**
     * Keeps only the launcher as target, with kind 8. This pairing suits onEvent, which casts
     * target to ConnectionsLauncher. Kind 8 has no explicit case in construct, onMessage or get,
     * so those methods would take their default branches.
     */
    constructor(module: PaymentModule, launcher: ConnectionsLauncher) {
        this.kind = 8
        this.target = launcher
    }

    /**
     * General constructor. The caller must pair kind with a target of the matching type, because
     * no check happens here and a mismatch surfaces later as a ClassCastException.
     */
    constructor(t: Any, kind: Int) {
        this.target = t
        this.kind = kind
    }

    /**
     * The code is forwarded to the sink as an error: the code's string form as the error code, its
     * description as the message and no details.
     */
    override fun onError(code: ErrorCode) {
        val name = code.toString()
        val description = code.description()
        (target as EventSink).error(name, description, null)
    }

    /**
     * Kind 6 reads target as a parameterized EnumMap type and returns an empty EnumMap for its
     * first type argument. Any other kind reads target as a Class and asks the shared Allocator
     * for an instance; a failure there becomes a RuntimeException that names the class.
     */
    override fun construct(): Any {
        when (kind) {
            6 -> {
                val rawType = target as Type
                // A raw type carries no type arguments to take the key class from, so it is
                // rejected with JsonIoError.
                if (rawType !is ParameterizedType) {
                    throw JsonIoError("Invalid EnumMap type: $rawType")
                }
                // The first type argument of EnumMap<K, V> is the key class K. For example,
                // EnumMap<Color, Int> yields Color.
                val valueType = rawType.actualTypeArguments[0]
                // A wildcard or a type variable is not a Class, so the EnumMap constructor cannot
                // receive it and the same error is thrown.
                if (valueType !is Class<*>) {
                    throw JsonIoError("Invalid EnumMap type: $rawType")
                }
                // The key class is only known at runtime, so the map is built unchecked.
                @Suppress("UNCHECKED_CAST")
                return EnumMap<Nothing, Any?>(valueType as Class<Nothing>)
            }

            else -> {
                val rawType = target as Class<*>
                // Only Exception is caught. The original exception becomes the cause, so the
                // allocator's own reason stays visible in the trace.
                try {
                    return Allocator.shared.create(rawType)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + rawType + ". "
                                + "Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args "
                                + "constructor may fix this problem.", e
                    )
                }
            }
        }
    }

    /**
     * Answers one host channel call per kind. Kind 2 requests extra sign-in scopes, 3 starts a
     * media pick, 4 stores a string list, and any other kind reads preference values. Kinds 2 and
     * 3 answer through a result object that wraps reply, while kinds 4 and default call reply
     * directly.
     */
    override fun onMessage(message: Any?, reply: MessageReply) {
        // Stays null unless the saved account has a non-empty email, in which case it is set below
        // before the options are built.
        var account: Account? = null
        when (kind) {
            2 -> {
                val wrapped = ArrayList<Any?>()
                val scopeList = (message as ArrayList<*>)[0] as List<*>?
                val responseCallback = SignInResult(wrapped, reply)
                val delegate = target as SignInPlugin.Delegate
                // Registers responseCallback as the pending call before any check. The all-granted
                // branch below reads it back from delegate.pending and completes it.
                delegate.checkAndSetPending("requestScopes", null, null, responseCallback, null, null)
                val googleAccount = AccountStore.getInstance(delegate.context).savedAccount()
                // With no saved account there is nothing to extend, so the call ends with a
                // sign_in_required error.
                if (googleAccount == null) {
                    delegate.finishWithError("sign_in_required", "No account to grant scopes.")
                } else {
                    val missing = ArrayList<Scope>()
                    // scopeList must be non-null here, or this throws. Each name is checked on its
                    // own against the account's granted scopes, and only ungranted scopes are collected.
                    for (name in scopeList!!) {
                        val scope = Scope(1, name as String?)
                        val requested = HashSet<Scope>()
                        Collections.addAll(requested, scope)
                        // Each requested scope is tested against a copy of the granted scopes. For
                        // example, granted {email, profile} and requested [email, drive] leaves
                        // only drive in missing.
                        if (!HashSet(googleAccount.grantedScopes).containsAll(requested)) {
                            missing.add(scope)
                        }
                    }
                    // When every requested scope is already granted, the pending result gets true
                    // at once. Pending is then cleared, so a later call can register its own.
                    if (missing.isEmpty()) {
                        val pendingResult = delegate.pending.result
                        Objects.requireNonNull(pendingResult)
                        pendingResult.success(true)
                        delegate.pending = null
                    } else {
                        val activity = delegate.activity
                        val scopes = missing.toTypedArray()
                        Guard.notNull(activity, "Please provide a non-null Activity")
                        Guard.notNull(scopes, "Please provide at least one scope")
                        val requested = HashSet<Scope>()
                        val extensions = HashMap<Int, GoogleSignInOptionsExtensionParcelable>()
                        // The first scope is added and then the whole array. Because this is a
                        // set, each missing scope ends up in it once.
                        if (scopes.size > 0) {
                            requested.add(scopes[0])
                            requested.addAll(Arrays.asList(*scopes))
                        }
                        // When the email is non-empty it becomes an Account of type com.google for
                        // the options. Otherwise account stays null.
                        val email = googleAccount.email
                        if (!TextUtils.isEmpty(email)) {
                            Guard.notEmpty(email)
                            Guard.checkName(email)
                            account = Account(email, "com.google")
                        }
                        if (requested.contains(GoogleSignInOptions.J)) {
                            val scope = GoogleSignInOptions.I
                            if (requested.contains(scope)) {
                                requested.remove(scope)
                            }
                        }
                        val requestedList = ArrayList(requested)
                        // Options carry only the missing scopes, the account (possibly null) and
                        // the empty extension map. The remaining flags are false and the strings
                        // null.
                        val options = GoogleSignInOptions(
                            3, requestedList, account, false, false,
                            false, null, null, extensions, null
                        )
                        val api: ApiDescriptor<GoogleSignInOptions> = AuthApis.signInApi
                        val mapper = StatusMapper(3)
                        val mainLooper = activity.mainLooper
                        Guard.notNull(mainLooper, "Looper must not be null.")
                        val settings = ApiClient.Settings(mapper, mainLooper)
                        // Starts the sign-in flow with request code 53295. The outcome reaches the
                        // activity's result callback, not this method, so the pending call stays
                        // open until then.
                        activity.startActivityForResult(
                            SignInClient(activity, activity, api, options, settings).signInIntent(),
                            53295
                        )
                    }
                }
                return
            }

            3 -> {
                val wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val mediaOptions = args[0] as Messages.MediaOptions
                val general = args[1] as Messages.GeneralOptions
                val result = PickerResult(wrapped, reply)
                // A delegate is used only while an activity is attached; otherwise the caller gets
                // a no_activity error. When setPendingCall returns false, another pick is still
                // pending, and that is reported instead of starting a second picker.
                val activityState = (target as PickerPlugin).activityState
                val delegate: PickerDelegate?
                if (activityState != null && activityState.activity != null) {
                    delegate = activityState.delegate
                } else {
                    delegate = null
                }
                if (delegate == null) {
                    result.error(
                        Messages.PickerError(
                            "no_activity",
                            "image_picker plugin requires a foreground activity."
                        )
                    )
                } else if (!delegate.setPendingCall(mediaOptions.selection, null, result)) {
                    PickerDelegate.reportAlreadyActive(result)
                } else {
                    val usePhotoPicker = general.usePhotoPicker
                    val activity = delegate.activity
                    val intent: Intent
                    // With usePhotoPicker, a photo picker contract builds the intent for images
                    // and videos, opening on the photos tab. Without it, a GET_CONTENT intent for
                    // any type is narrowed to image and video content types.
                    if (usePhotoPicker) {
                        val allowMultiple = general.allowMultiple
                        val mediaType = ActivityResultContracts.PickVisualMedia.ImageAndVideo
                        val unlimited = Int.MAX_VALUE
                        // The contract is configured with PickerLimits.maxItems. The request's
                        // maxItems, however, is set from the platform limit computed below.
                        if (allowMultiple) {
                            val maxItems = PickerLimits.maxItems(general)
                            val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
                            val sdkInt = Build.VERSION.SDK_INT
                            // The platform limit is read on API 33 and later, or on API 30 and
                            // later with extension version 2 or higher. For example, API 31 with
                            // extension version 1 falls back to Int.MAX_VALUE.
                            val limit = if (sdkInt >= Build.VERSION_CODES.TIRAMISU ||
                                sdkInt >= Build.VERSION_CODES.R && Extensions.version() >= 2)
                                MediaStore.getPickImagesMaxLimit()
                            else
                                unlimited
                            val tab = ActivityResultContracts.PickVisualMedia.DefaultTab.PhotosTab
                            val request = PickRequest()
                            request.mediaType = mediaType
                            request.maxItems = limit
                            request.defaultTab = tab
                            intent = contract.createIntent(activity, request)
                        } else {
                            // Single selection uses the same type, tab and limit logic as the
                            // multiple branch, but through the single-item contract.
                            val contract = ActivityResultContracts.PickVisualMedia()
                            val sdkInt = Build.VERSION.SDK_INT
                            val limit = if (sdkInt >= Build.VERSION_CODES.TIRAMISU ||
                                sdkInt >= Build.VERSION_CODES.R && Extensions.version() >= 2)
                                MediaStore.getPickImagesMaxLimit()
                            else
                                unlimited
                            val tab = ActivityResultContracts.PickVisualMedia.DefaultTab.PhotosTab
                            val request = PickRequest()
                            request.mediaType = mediaType
                            request.maxItems = limit
                            request.defaultTab = tab
                            intent = contract.createIntent(activity, request)
                        }
                    } else {
                        intent = Intent("android.intent.action.GET_CONTENT")
                        intent.setType("*/*")
                        intent.putExtra("CONTENT_TYPE", arrayOf("video/*", "image/*"))
                        // For the GET_CONTENT intent, multiple selection is requested through the
                        // standard allow-multiple extra.
                        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", general.allowMultiple)
                    }
                    // Request code 2347 identifies this pick when the activity result comes back.
                    activity.startActivityForResult(intent, 2347)
                }
                return
            }

            // Stores the list as one string: a fixed prefix followed by the encoder's output for
            // the list.
            4 -> {
                val api = target as LegacyPreferencesApi
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val values = args[1] as List<*>?
                try {
                    // The edit is written with commit, so index 0 holds commit's boolean. Any
                    // Throwable replaces the whole reply with the wrapped error.
                    wrapped.add(
                        0,
                        api.preferences.edit()
                            .putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + api.listEncoder.encode(values))
                            .commit()
                    )
                } catch (e: Throwable) {
                    wrapped = PreferencesMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }

            else -> {
                // Reads the values selected by the allow list, which may be null, and by the
                // options. The reply holds either the wrapped result or the wrapped Throwable.
                val plugin = target as PreferencesPlugin
                val args = message as List<Any?>
                @Suppress("UNCHECKED_CAST")
                val allowList = args[0] as List<String>?
                val options = args[1] as SharedPreferencesPigeonOptions
                val wrapped: List<Any?> = try {
                    HostMessages.wrapResult(plugin.getValues(allowList, options))
                } catch (e: Throwable) {
                    HostMessages.wrapError(e)
                }
                reply.reply(wrapped)
                return
            }
        }
    }

    /**
     * Kind 9 passes target as an AnalyticsSource to PaymentAnalyticsRequestFactory.c. Any other
     * kind passes target as a CardWidgetViewModel.Factory to Factory.a.
     */
    override fun get(): Any? {
        return when (kind) {
            9 -> PaymentAnalyticsRequestFactory.c(target as AnalyticsSource)
            else -> CardWidgetViewModel.Factory.a(target as CardWidgetViewModel.Factory)
        }
    }

    /**
     * Passes the input through Ranges.clamp with the space's min and max. The space's transfer
     * function is then applied to that result.
     */
    override fun apply(d: Double): Double {
        val space = target as RgbSpace
        return space.transfer.apply(Ranges.clamp(d, space.min, space.max))
    }

    /**
     * Whether the task succeeded picks the branch, and on failure its exception is passed to error.
     */
    override fun onComplete(complete: Task<*>) {
        val successful = complete.isSuccessful
        val result = target as PluginApi.VoidResult
        if (successful) {
            result.success()
        } else {
            result.error(complete.exception)
        }
    }

    /**
     * Converts each connections event to a map and sends it as onFinancialConnectionsEvent, using
     * the context of the launcher held in target.
     */
    override fun onEvent(event: FinancialConnectionsEvent) {
        val data = EventMappers.toEventMap(event)
        val context = (target as ConnectionsLauncher).context
        PaymentModule.sendEvent(context, "onFinancialConnectionsEvent", data)
    }
}
