/*
 * Kinds of analytics event, each paired with its snake_case string: app lifecycle, screen views,
 * link clicks, custom events and Firebase messaging.
 */
package analytics

enum class EventType(val value: String) {
    APP_INSTALLED("app_installed"),
    APP_FOREGROUND("app_foreground"),
    APP_BACKGROUND("app_background"),
    SCREEN_VIEW("screen_view"),
    LINK_CLICK("link_click"),
    CUSTOM("custom"),
    FCM_TOKEN_REGISTERED("fcm_token_registered"),
    FCM_MESSAGE_RECEIVED("fcm_message_received"),
    FCM_MESSAGE_CLICK("fcm_message_click"),
}
