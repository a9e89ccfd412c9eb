package app.analytics

data class DbEvent(
    val id: Int,
    val type: String,
    val timestamp: Long,
    val version: String,
    val propertiesSerialized: String, // Store as serialized string
    val appInfoId: String?,
    val appInfoName: String,
    val appInfoVersion: String,
    val appInfoLanguage: String?,
    val appInfoAdId: String?,
    val osInfoType: String,
    val osInfoVersion: String,
    val deviceInfoManufacturer: String,
    val deviceInfoModel: String,
    val firebaseInfoProjectId: String?,
    val firebaseInfoToken: String?,
    val userInfoUserId: String,
    val userInfoSessionId: String,
)
