// Stand-in for the geolocation plugin's own classes, over the host's LocationManager.
package geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

fun interface PositionListener {
    fun onPosition(location: Location)
}

/**
 * Gives only these seven keys, while the geolocator plugin's mapper also sends speed, heading and
 * altitude accuracies and a mock flag.
 */
object LocationMapper {
    @JvmStatic
    fun toMap(location: Location): Map<String, Any?> = mapOf(
        "latitude" to location.latitude,
        "longitude" to location.longitude,
        "accuracy" to location.accuracy.toDouble(),
        "altitude" to location.altitude,
        "speed" to location.speed.toDouble(),
        "heading" to location.bearing.toDouble(),
        "timestamp" to location.time,
    )
}

class FusedPositionClient(context: Context, private val listener: PositionListener, @JvmField val request: Request) {
    class Request(@JvmField val provider: String, @JvmField val intervalMillis: Long, @JvmField val minDistance: Float)

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Registers with the host's LocationManager; each location goes to the listener. */
    @SuppressLint("MissingPermission")
    fun requestUpdates(request: Request) {
        manager.requestLocationUpdates(
            request.provider, request.intervalMillis, request.minDistance,
            LocationListener { listener.onPosition(it) }, Looper.getMainLooper()
        )
    }
}
