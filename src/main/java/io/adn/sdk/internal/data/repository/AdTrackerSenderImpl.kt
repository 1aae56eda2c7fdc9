/*
 * Fires tracking requests without waiting for them. Each url has its bracketed macros replaced
 * with URL-encoded values, and a GET for it is launched on a background scope. A failed request is
 * logged and never thrown back to the caller, so track returns at once.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.net.URLEncoder

internal class AdTrackerSenderImpl(private val httpClient: HttpClient) : AdTrackerSender {

    /**
     * SupervisorJob keeps one failed request from cancelling the others that share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun track(urls: List<String>, macros: Map<String, String>) {
        // Example: url "a?c=[CB]" with macros {CB: "x y"} becomes "a?c=x+y", because URLEncoder
        // turns a space into a plus; a placeholder with no matching key stays as written.
        urls.forEach { url ->
            val target = macros.entries.fold(url) { acc, (key, value) ->
                acc.replace("[$key]", URLEncoder.encode(value, "UTF-8"))
            }
            scope.launch {
                runCatching { httpClient.get(target) }.onFailure { Logger.e(LOG_TAG, it) }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "AdTracker"
    }
}
