/*
 * Compose tests of native ad media hosted in a ComposeView, as a publisher app would host it. The
 * image test checks that the impression is sent once, that taps reach the click callback, and that
 * visibility follows detaching and re-attaching. The video test drives the mute and play buttons
 * and checks the mute, pause and resume trackers on the loopback server.
 */
package io.adn.sdk

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.ui.nativead.*
import io.adn.sdk.internal.ui.nativead.compose.NativeAdMediaContent
import io.adn.sdk.publisher.AdnSdk
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAdMediaTest {
    /**
     * A real ComponentActivity, so each test can replace its content view.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = LoopbackServer()
    /**
     * Counts calls to the media's click callback.
     */
    private var clicks = 0

    @Before
    fun start() = AdnSdk.initialize(rule.activity)

    @After
    fun stop() = server.close()

    /** Hosts the media as a publisher's app does: in a ComposeView. */
    private fun host(model: NativeMediaViewModel) = rule.runOnUiThread {
        // A new ComposeView on each call; setting the content view detaches whatever was shown
        // before.
        rule.activity.setContentView(ComposeView(rule.activity).apply { setContent { NativeAdMediaContent(model) { clicks++ } } })
    }

    @Test
    fun imageLoadsAndSendsImpressionOnceWhileAttached() {
        val model = NativeImageMediaViewModel(pngFile(), listOf("${server.url}/imp"))
        host(model)
        rule.idleUntil { server.requests.isNotEmpty() }
        assertEquals("/imp", server.next())
        rule.onNode(hasClickAction()).performClick()
        assertEquals(1, clicks)

        // A plain View replaces the media, which detaches it and makes it invisible.
        rule.runOnUiThread { rule.activity.setContentView(View(rule.activity)) }
        assertFalse(model.uiState.value.isVisible)
        host(model)
        rule.waitForIdle()
        assertTrue(model.uiState.value.isVisible)
        // After re-hosting, the media is visible again, but no second impression arrives within
        // 500 ms.
        assertNull(server.next(500))
    }

    @Test
    fun videoPlaysOnceAttachedMutesPausesAndResumes() {
        val tracking = AdVideoTracking(
            mute = listOf("${server.url}/mute?t=[CONTENTPLAYHEAD]"),
            pause = listOf("${server.url}/pause"),
            resume = listOf("${server.url}/resume"),
        )
        // No impression URLs, and not muted at the start, so the Mute button shows.
        val model = NativeVideoMediaViewModel(wavFile(), "https://cdn/v.mp4", tracking, emptyList(), isMuted = false)
        host(model)
        rule.idleUntil { rule.onAllNodesWithText("Mute").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Mute").performClick()
        // The mute tracker's playhead macro is filled with digits.
        assertTrue(server.next()!!.matches(Regex("/mute\\?t=\\d+")))
        rule.onNodeWithText("Pause").performClick()
        rule.idleUntil { server.requests.isNotEmpty() }
        assertEquals("/pause", server.next())
        // Pause fires the pause tracker and sets shouldPlay to false.
        assertFalse(model.uiState.value.shouldPlay)
        rule.onNodeWithText("Play").performClick()
        rule.idleUntil { server.requests.isNotEmpty() }
        // Play resumes playback and fires the resume tracker.
        assertEquals("/resume", server.next())
    }
}
