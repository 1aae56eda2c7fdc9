/*
 * Holds the one process-wide SdkModule from which the SDK reads its dependencies.
 */
package io.adn.sdk.internal.di

internal object SdkInjector {
    val sdkModule = SdkModule()
}
