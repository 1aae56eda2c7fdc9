/*
 * Robolectric and Compose tests of the fullscreen ad activity for image, HTML and video scenes.
 * Each test builds a scene view model, passes it to FullscreenAdActivity.show and then launches
 * the intent that call started. The loopback server records the impression, click and progress
 * trackers. Taps that open links are checked through the next intent the application started.
 */
package io.adn.sdk

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.adn.sdk.internal.domain.model.ad.*
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.model.*
import io.adn.sdk.internal.ui.fullscreen.viewmodel.*
import io.adn.sdk.publisher.AdnSdk
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FullscreenAdTest {
    /**
     * An empty rule, because each test launches the activity itself through ActivityScenario.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, closed in stop.
     */
    private val server = LoopbackServer()
    /**
     * Impression trackers, click trackers, then the click-through URL that the CTA opens.
     */
    private val urls = FullscreenAdUrls(listOf("${server.url}/imp"), listOf("${server.url}/click"), "https://shop/app")

    @Before
    fun start() = AdnSdk.initialize(app)

    @After
    fun stop() = server.close()

    private fun show(controller: FullscreenAdViewModel): ActivityScenario<FullscreenAdActivity> {
        FullscreenAdActivity.show(app, controller)
        // Under Robolectric, show only records the start intent; launching that recorded intent
        // creates the activity.
        return ActivityScenario.launch(shadowOf(app).nextStartedActivity)
    }

    private fun ActivityScenario<FullscreenAdActivity>.isFinishing(): Boolean {
        // onActivity runs the block before returning, so the local variable carries the flag out.
        var finishing = false
        onActivity { finishing = it.isFinishing }
        return finishing
    }

    @Test
    fun imageAdShowsControlsAndClickOpensClickThrough() {
        val config = FullscreenConfig(PrivacyConfig(true, "https://privacy"), CtaConfig(true, "Install"))
        val asset = MediaAsset(CachedResource("https://cdn/a.png", pngFile()))
        val scenario = show(FullscreenImageSceneViewModel(FullscreenUiState(config, asset), urls))
        // The impression is sent asynchronously, so the test drives the clocks until it arrives.
        rule.idleUntil { server.requests.isNotEmpty() }
        assertEquals("/imp", server.next())

        rule.onNodeWithText("Privacy").performClick()
        assertEquals("https://privacy", shadowOf(app).nextStartedActivity.dataString)
        rule.onNodeWithText("Install").performClick()
        val opened = shadowOf(app).nextStartedActivity
        // The CTA opens the click-through URL with ACTION_VIEW and also sends the click tracker.
        assertEquals(Intent.ACTION_VIEW to "https://shop/app", opened.action to opened.dataString)
        assertEquals("/click", server.next())

        rule.onNodeWithText("Close").performClick()
        assertTrue(scenario.isFinishing())
    }

    @Test
    fun missingImageEndsAd() {
        // The file does not exist; idleUntil fails after 15 s unless the activity finishes by
        // itself.
        val asset = MediaAsset(CachedResource("https://cdn/a.png", File("/missing.png")))
        val scenario = show(FullscreenImageSceneViewModel(FullscreenUiState(FullscreenConfig(), asset), urls))
        rule.idleUntil { scenario.isFinishing() }
    }

    @Test
    fun htmlAdShowsLoadingUntilPageFinishesAndClosesFromMarkup() {
        val controller = AdHtmlController("<button onclick='adn.close()'>x</button>")
        val scenario = show(FullscreenHtmlSceneViewModel(FullscreenUiState(FullscreenConfig(), HtmlAsset(controller)), urls))
        // The loading text shows until the page reports that it has finished.
        rule.onNodeWithText("Loading…").assertExists()

        scenario.onActivity { activity ->
            val webView = activity.window.decorView.findWebView()!!
            // Calls the WebView's client by hand to mark the page as finished, which removes the
            // loading text and sends the impression.
            shadowOf(webView).webViewClient.onPageFinished(webView, null)
            // Back is pressed here, but the activity is still running at the check below.
            activity.onBackPressedDispatcher.onBackPressed()
        }
        rule.onNodeWithText("Loading…").assertDoesNotExist()
        assertEquals("/imp", server.next())
        assertFalse(scenario.isFinishing())

        // Closing through the controller finishes the activity.
        controller.close()
        rule.waitForIdle()
        assertTrue(scenario.isFinishing())
    }

    @Test
    fun videoAdPlaysWithMuteAndProgressAndTracksProgress() {
        val config = FullscreenConfig(muteConfig = MuteConfig(true), progressConfig = ProgressConfig(true))
        // A WAV file is stored under an mp4 URL, so the player decodes it without a video codec.
        val asset = MediaAsset(CachedResource("https://cdn/v.mp4", wavFile()))
        val tracking = AdVideoTracking(percentageProgressTrackers = listOf(PercentageProgressTracker(25, "${server.url}/p25?t=[CONTENTPLAYHEAD]")))
        show(FullscreenVideoSceneViewModel(FullscreenUiState(config, asset), urls, tracking))
        // The one-second file reaches 25% after about a quarter second of driven clock time.
        rule.idleUntil { server.requests.any { it.startsWith("/p25") } }
        rule.onNodeWithText("Mute").assertExists()
        // The filled playhead is above 0, so it reflects real playback position.
        assertTrue(server.requests.single { it.startsWith("/p25") }.substringAfter("t=").toInt() > 0)
        // The progress bar is found by its range semantics instead of by text.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
    }
}

/**
 * Depth-first search that returns the first WebView in the view tree, or null.
 */
private fun View.findWebView(): WebView? =
    this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findWebView() }
