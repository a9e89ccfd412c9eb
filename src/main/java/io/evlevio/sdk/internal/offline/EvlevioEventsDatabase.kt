/*
 * Room database whose one member returns the EventDao for stored events.
 */
package io.evlevio.sdk.internal.offline

import androidx.room.RoomDatabase
import app.analytics.EventDao

abstract class EvlevioEventsDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
}
