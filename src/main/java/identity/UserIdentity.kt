/*
 * Keeps a per-install user ID and an FCM token in private shared preferences; the first
 * getOrCreateUserId call makes a random UUID and reports the stored token through the callback.
 */
package identity

import android.content.Context
import java.util.UUID

class UserIdentity(context: Context, private val onUserIdGenerated: (String?) -> Unit) {
    val preferences = context.getSharedPreferences("io.evlevio.sdk.preferences", Context.MODE_PRIVATE)

    fun getOrCreateUserId(): String {
        var userId = preferences.getString("user_uuid", null)

        if (userId == null) {
            userId = UUID.randomUUID().toString()
            // This runs only when no ID was stored. It passes the saved FCM token, which may be
            // null, not the new ID. The ID is written after the callback returns.
            onUserIdGenerated(preferences.getString("fcm_token", null))

            preferences.edit().putString("user_uuid", userId).apply()
        }

        return userId
    }

    fun saveFcmToken(token: String?) {
        preferences.edit().putString("fcm_token", token).apply()
    }

    fun markFreshInstallDone() {
        preferences.edit().putBoolean("fresh_install", false).apply()
    }

    /**
     * The next getOrCreateUserId call will create a new ID and fire the callback again.
     */
    fun resetUserId() {
        preferences.edit().remove("user_uuid").apply()
    }
}
