package com.pelletra.function

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder in these tests: it knows the [places] a test gives it, by name and by where they are. */
@Implements(Geocoder::class)
class PlacesGeocoder {
    @Implementation
    fun getFromLocationName(name: String, max: Int): List<Address> =
        places.filter { it.featureName.contains(name) }.take(max)

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
        places.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(max)

    companion object {
        val places = mutableListOf<Address>()

        // Geocoder.isPresent is static, so the shadow method must be static too.
        @JvmStatic
        @Implementation
        fun isPresent() = true
    }
}
