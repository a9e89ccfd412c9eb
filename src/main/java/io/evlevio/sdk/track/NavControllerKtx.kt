/*
 * Adds a destination listener that reports each destination's route, or its label when it has no
 * route, as a screen view. A destination with neither is skipped.
 */
package io.evlevio.sdk.track

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import io.evlevio.sdk.EvlevioSdk

fun NavController.autoTrackScreenViews() {
    addOnDestinationChangedListener { _, destination: NavDestination, _ ->
        val screenName = listOfNotNull(
            destination.route,
            destination.label?.toString(),
        ).firstOrNull()

        if (screenName != null) {
            EvlevioSdk.trackScreenView(screenName)
        }
    }
}
