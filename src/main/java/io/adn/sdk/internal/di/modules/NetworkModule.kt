/*
 * Supplies networking pieces: the interface through which SdkModule exposes its HTTP client, an
 * OkHttp engine factory, and the WebView default user agent.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context
import android.webkit.WebSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

internal interface NetworkModule {
    val httpClient: HttpClient
}

/**
 * Each call creates a new engine.
 */
internal fun provideHttpClientEngine(): HttpClientEngine = OkHttp.create()

internal fun provideUserAgent(context: Context): String = WebSettings.getDefaultUserAgent(context)
