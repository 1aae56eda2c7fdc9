/*
 * Holds screen state for a fullscreen ad, generic over its asset, which is either an HTML
 * controller or cached media. Alongside sit the urls the ad reports, the promoted app's name and
 * icon, and the HTML bridge object. A script calling close on AdHtmlController runs whichever
 * onClose the web view assigned.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import android.webkit.JavascriptInterface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import coil.compose.rememberAsyncImagePainter
import java.io.File

/**
 * With `out A`, a state holding a specific asset can stand where a state of a wider asset type is
 * expected.
 */
data class FullscreenUiState<out A>(
    val config: FullscreenConfig,
    val asset: A?,
    val promotedAppUiState: PromotedAppUiState? = null,
    val effectiveCloseConfig: CloseConfig = CloseConfig(),
    val effectiveCloseIcon: File? = null,
    val isRedirectionEnabled: Boolean = true,
    val isMute: Boolean = false,
    val showLoadingCard: Boolean = false,
)

/** The urls an ad sends on display and on click, and the page a click opens. */
data class FullscreenAdUrls(
    val impressionUrls: List<String>,
    val clickUrls: List<String>,
    val clickThroughUrl: String,
)

data class PromotedAppUiState(val name: String, val icon: File?)

@Composable
fun PromotedAppUiState.icon(): Painter = rememberAsyncImagePainter(icon)

/** An image or video: [CachedResource.url] is where it came from, [CachedResource.file] its cached copy. */
data class MediaAsset(val resource: CachedResource)

data class CachedResource(val url: String, val file: File)

data class HtmlAsset(val controller: AdHtmlController)

/** Holds the ad's markup; the markup ends the ad with `adn.close()`. */
class AdHtmlController(val markup: String) {
    /**
     * Starts as a no-op, so a close before a handler is assigned does nothing.
     */
    internal var onClose: () -> Unit = {}

    /**
     * The annotation exposes close to the page's JavaScript; the WebView calls it on its own
     * background thread, not the main thread.
     */
    @JavascriptInterface
    fun close() = onClose()
}
