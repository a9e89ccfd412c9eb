/*
 * Forwards each tracked screen name to trackScreenView.
 */
package app.sdk

class ScreenViewCallback(private val sdk: EvlevioSdkImpl) : (String) -> Unit {
    override fun invoke(screenName: String) {
        sdk.trackScreenView(screenName)
    }
}
