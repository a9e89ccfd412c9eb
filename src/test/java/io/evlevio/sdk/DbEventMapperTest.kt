/*
 * Round-trips an AnalyticsEvent through DbEventMapper's row form and back, and requires equality,
 * so a field that the row drops or changes fails the test.
 */
package io.evlevio.sdk

import analytics.AnalyticsEvent
import analytics.EventAppInfo
import analytics.EventFirebaseInfo
import analytics.EventOsInfo
import analytics.EventType
import analytics.EventUserInfo
import app.analytics.DbEventMapper
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant

class DbEventMapperTest {
    @Test
    fun eventComesBackFromItsRow() {
        val event = AnalyticsEvent(
            EventType.SCREEN_VIEW, "1.0.0", mapOf("name" to "Home", "from" to "menu", "query" to "a=b"), Instant.ofEpochMilli(1_700_000_000_123),
            EventAppInfo("demo-app", "Demo", "2.1", "en", null), EventOsInfo("android", "15"), null,
            EventFirebaseInfo(null, null), EventUserInfo("user", "session"),
        )
        assertEquals(event, DbEventMapper.toAnalyticsEvent(DbEventMapper.toDbEvent(event)))
    }
}
