/*
 * Static helpers that call two constructors and one cast: a PriorityQueue ordered by the given
 * comparator, a RouteDiscoveryPreference.Builder from the given list and flag, and a cast to
 * AudioRouting.OnRoutingChangedListener.
 */
package com.google.firebase

import android.media.AudioRouting
import android.media.RouteDiscoveryPreference
import java.util.Comparator
import java.util.PriorityQueue

object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun <T> m(comparator: Comparator<in T>?): PriorityQueue<T> {
        // A null comparator makes the queue order elements by their natural ordering.
        return PriorityQueue<T>(comparator)
    }

    @JvmStatic
    fun m(list: MutableList<String?>?, z: Boolean): RouteDiscoveryPreference.Builder {
        return RouteDiscoveryPreference.Builder(list, z)
    }

    @JvmStatic
    fun m(obj: Any?): AudioRouting.OnRoutingChangedListener? {
        // Null passes through unchanged; any other object that is not such a listener makes this
        // cast throw ClassCastException.
        return obj as AudioRouting.OnRoutingChangedListener?
    }
}
