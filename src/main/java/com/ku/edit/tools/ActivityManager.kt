/*
 * Holds strong references to added activities until exit finishes them all and empties the list.
 */
package com.ku.edit.tools

import android.app.Activity

/** The activities that a logout or login closes together. */
object ActivityManager {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun exit() {
        activities.forEach { it.finish() }
        activities.clear()
    }
}
