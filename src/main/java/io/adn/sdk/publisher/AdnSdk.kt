/*
 * Publisher entry point: stores the application context in the SDK's shared module.
 */
package io.adn.sdk.publisher

import android.content.Context
import io.adn.sdk.internal.di.SdkInjector

object AdnSdk {
    /** The one start: call it before any ad is shown. */
    fun initialize(context: Context) {
        // The application context outlives any activity that is passed in, so the module never
        // holds that activity.
        SdkInjector.sdkModule.appContext = context.applicationContext
    }
}
