package io.evlevio.example

import android.app.Application
import io.evlevio.sdk.Configuration
import io.evlevio.sdk.EvlevioSdk

class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // The Evlevio server stand-in listens on this machine.
        EvlevioSdk.init(this, Configuration(endpoint = "https://localhost/", appId = "example-app"))
    }
}
