/*
 * Hosts an HTML ad in a WebView that AndroidView's factory creates once. The controller becomes
 * the page's `adn` JavaScript object, so a script calling close runs the onClose passed in here. A
 * finished page load reports the display. Every navigation is held inside the view and, under the
 * Click strategy, reported as a click with no element and no position.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.annotation.SuppressLint
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdHtmlController
import io.adn.sdk.internal.ui.fullscreen.model.RedirectionStrategy
import io.adn.sdk.publisher.AdnClickElement

/** Loads the controller's markup; the markup ends the ad through the `adn` bridge. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun AdHtmlWebView(
    controller: AdHtmlController,
    redirectionStrategy: RedirectionStrategy,
    modifier: Modifier,
    onDisplayed: () -> Unit,
    onClose: () -> Unit,
    onClicked: (isDiscussion: Boolean, element: AdnClickElement?, position: ClickPosition?) -> Unit,
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                // Assigned before the markup loads, so the handler is already in place when the
                // page's script can first call close.
                controller.onClose = onClose
                addJavascriptInterface(controller, "adn")
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) = onDisplayed()

                    // The ad's page stays; a link it opens is a click when the strategy says so.
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        // Under None the navigation is dropped and nothing is reported.
                        if (redirectionStrategy == RedirectionStrategy.Click) onClicked(false, null, null)
                        return true
                    }
                }
                // With a null base URL the page loads as about:blank; the markup is decoded as
                // UTF-8.
                loadDataWithBaseURL(null, controller.markup, "text/html", "UTF-8", null)
            }
        },
    )
}
