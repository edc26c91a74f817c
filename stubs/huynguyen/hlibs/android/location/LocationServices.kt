// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// location on/off check, permission request and getting a location fix.
package huynguyen.hlibs.android.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import huynguyen.hlibs.java.A

/**
 * Gets one location fix as soon as it is created and delivers it to callback on the main thread
 * (the app asks for one fix only: once is true). Without a location permission the callback gets
 * null.
 */
@SuppressLint("MissingPermission")
class LocationServices(context: Context, once: Boolean, callback: A<Location?>) {
    companion object {
        private const val REQUEST_LOCATION_PERMISSION = 1001

        /**
         * True when the GPS or the network location provider is on.
         */
        fun isEnable(locationManager: LocationManager): Boolean {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * Asks for the fine and coarse location permissions unless they are already granted.
         */
        fun requestGPSPermisson(activity: Activity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_LOCATION_PERMISSION
                )
            }
        }
    }

    init {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            callback.a(null)
        } else {
            val provider = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                LocationManager.GPS_PROVIDER
            else
                LocationManager.NETWORK_PROVIDER
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // A null current fix falls back to the provider's last known one.
                locationManager.getCurrentLocation(provider, null, ContextCompat.getMainExecutor(context)) { location ->
                    callback.a(location ?: locationManager.getLastKnownLocation(provider))
                }
            } else {
                @Suppress("DEPRECATION")
                locationManager.requestSingleUpdate(provider, { location -> callback.a(location) }, Looper.getMainLooper())
            }
        }
    }
}
