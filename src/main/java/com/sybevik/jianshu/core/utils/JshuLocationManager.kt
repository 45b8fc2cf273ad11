/*
 * Keeps the user's last known location as one shared instance, holding it in memory and as JSON in
 * settings under "latest_location". start() returns early when the last stored fix is under thirty
 * minutes old. Otherwise it either configures a one-shot, battery-saving client with the given
 * listener, or hands that listener a null location. updateLocation scales degrees by a million
 * into longs, then keeps and persists only non-zero results stamped with the current time.
 * latestLocation reloads from settings while memory is empty, and lastLocatedTime and locationMap
 * both read through it.
 */
package com.sybevik.jianshu.core.utils

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.sybevik.jianshu.core.http.models.UserLocation
import jianshu.foundation.AppState
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.SettingsPrefs

@Suppress("unused")
class JshuLocationManager {
    private var mLocationClient: AMapLocationClient? = null
    private var userLocation: UserLocation? = null

    companion object {
        /**
         * Interval in milliseconds: 1000 * 60 * 30 = 1,800,000, which is thirty minutes.
         */
        const val LOCATION_INTERVAL = 1000 * 60 * 30
        /**
         * Scale from degrees to integer micro-degrees, for example 116.397128 becomes 116397128.
         */
        const val MILLION = 1000000L
        /**
         * The holder object builds the single instance on first access to this property.
         */
        val instance by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = JshuLocationManager()
    }

    private fun isNeedLocate(): Boolean {
        // With no stored location, lastLocatedTime is 0, so the difference exceeds the interval
        // and a locate is needed.
        return System.currentTimeMillis() - lastLocatedTime > LOCATION_INTERVAL
    }

    fun destroy() {
        mLocationClient?.onDestroy()
    }

    private fun checkPermissions(): Boolean {
        return false
    }

    fun start() {
        // The default listener sends the result straight into updateLocation so it is cached and
        // persisted.
        start(object : SingleLocationListener() {
            override fun onLocationComplete(aMapLocation: AMapLocation?) {
                updateLocation(aMapLocation)
            }
        })
    }

    fun start(listener: SingleLocationListener) {
        if (!isNeedLocate()) return

        if (checkPermissions()) {
            // Each call that reaches here assigns a new client to mLocationClient, and stop() and
            // destroy() act only on the latest one.
            mLocationClient = AMapLocationClient(AppState.getContext())
            mLocationClient?.let { location ->
                val option = AMapLocationClientOption()
                option.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
                // Asks for a single fix with the cache off, so the result is a fresh reading.
                option.isOnceLocation = true
                option.isLocationCacheEnable = false

                location.setLocationOption(option)
                location.setLocationListener(listener)
                location.startLocation()
            }

        } else {
            // The listener gets null instead of a fix, so callers must handle a missing location.
            listener.onLocationChanged(null)
        }
    }

    fun stop() {
        mLocationClient?.stopLocation()
    }

    val lastLocatedTime: Long
        get() {
            return latestLocation?.lastLocatedTime ?: 0L
        }

    fun updateLocation(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // toLong truncates toward zero, so 39.90872359 becomes 39908723.
            val longitude = (aMapLocation.longitude * MILLION).toLong()
            val latitude = (aMapLocation.latitude * MILLION).toLong()
            // A zero coordinate counts as no fix, and the previously held location stays
            // unchanged.
            if (longitude != 0L && latitude != 0L) {
                userLocation = UserLocation(longitude, latitude, System.currentTimeMillis())
                SettingsPrefs.setString2("latest_location", GsonUtil.toJson6(userLocation))
            }
        }
        // Logs whatever location is current, including an older one kept after a rejected update.
        LogUtil.logInfo("JshuLocationManager", "updateLocation: lonD ${userLocation?.lonDouble} latD ${userLocation?.latDouble}")
    }

    val latestLocation: UserLocation?
        get() {
            if (userLocation == null) {
                // Fills memory from settings once, so later reads skip JSON parsing while a
                // location is held.
                userLocation = GsonUtil.fromJson5(SettingsPrefs.getString2("latest_location"), UserLocation::class.java)
            }
            LogUtil.logInfo("JshuLocationManager", "getLatestLocation" + GsonUtil.toJson6(userLocation))
            return userLocation
        }

    val locationMap: Map<String, Long>
        get() {
            val map = mutableMapOf<String, Long>()
            val location = latestLocation
            location?.let {
                // The stored coordinates may be null, and are treated like zero here.
                val long = location.longitude ?: 0L
                val lat = location.latitude ?: 0L
                if (long != 0L && lat != 0L) {
                    map["longitude"] = long
                    map["latitude"] = lat
                }
            }
            // Empty when there is no location or either coordinate is zero, so callers can send it
            // as-is.
            return map
        }
}
