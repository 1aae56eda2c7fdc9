/*
 * Builds one Ktor HTTP client on first access, and its engine and user-agent string are also
 * created lazily, so reading httpClient is what triggers all network setup.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal class NetworkModuleImpl : NetworkModule {
    private val httpClientEngine: HttpClientEngine by lazy {
        provideHttpClientEngine()
    }

    private val userAgent: String by lazy {
        // Needs the app context from the SDK module, so that module must be ready before
        // httpClient is first read.
        provideUserAgent(SdkInjector.sdkModule.appContext)
    }

    override val httpClient: HttpClient by lazy {
        HttpClient(httpClientEngine) {
            install(UserAgent) {
                agent = userAgent
            }

            install(ContentNegotiation) {
                json(
                    Json {
                        // Lets decoding skip JSON fields that the target classes don't declare
                        // instead of throwing.
                        ignoreUnknownKeys = true
                    },
                )
            }

            install(HttpTimeout) {
                requestTimeoutMillis = 30_000L
                socketTimeoutMillis = 30_000L
            }
        }
    }
}
