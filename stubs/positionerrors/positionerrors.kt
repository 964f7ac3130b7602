// Stand-in for the geolocation plugin's error codes.
package positionerrors

/**
 * Only two codes are defined in this stub, whereas the geolocator plugin's enum has more, such as
 * one for a permission request already in progress.
 */
enum class ErrorCode(private val text: String) {
    permissionDenied("The user denied access to the device's location."),
    locationServicesDisabled("Location services are disabled."),
    ;

    fun description() = text
}

fun interface ErrorListener {
    fun onError(code: ErrorCode)
}
