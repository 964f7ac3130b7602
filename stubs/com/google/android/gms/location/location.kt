// Google Play services stand-in: a location settings response and its states.
package com.google.android.gms.location

class LocationSettingsResponse(@JvmField val result: LocationSettingsResult)

class LocationSettingsResult(@JvmField val locationSettingsStates: LocationSettingsStates?)

class LocationSettingsStates(@JvmField val isGpsUsable: Boolean, @JvmField val isNetworkLocationUsable: Boolean)
