/*
 * Flat row form of an analytics event: the nested app, OS, device, Firebase and user info become
 * prefixed columns, and the property map is held as one delimited string.
 */
package app.analytics

/**
 * Empty device strings mean there is no device info when the row is mapped back.
 */
data class DbEvent(
    @JvmField val id: Int,
    @JvmField val type: String,
    @JvmField val timestamp: Long,
    @JvmField val version: String,
    @JvmField val propertiesSerialized: String, // Store as serialized string
    @JvmField val appInfoId: String?,
    @JvmField val appInfoName: String,
    @JvmField val appInfoVersion: String,
    @JvmField val appInfoLanguage: String?,
    @JvmField val appInfoAdId: String?,
    @JvmField val osInfoType: String,
    @JvmField val osInfoVersion: String,
    @JvmField val deviceInfoManufacturer: String,
    @JvmField val deviceInfoModel: String,
    @JvmField val firebaseInfoProjectId: String?,
    @JvmField val firebaseInfoToken: String?,
    @JvmField val userInfoUserId: String,
    @JvmField val userInfoSessionId: String,
)
