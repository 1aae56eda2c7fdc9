/*
 * Runs one fullscreen ad. The sealed base sends impressions once, sends the click urls and opens
 * the click-through page, opens the privacy url, and signals closing through isClosed, which the
 * activity watches in order to finish. Errors are logged and close the ad. Subclasses supply
 * uiState: the HTML one hides its loading card on display, and the video one passes mute, play
 * state and progress to a video tracker, keeping the paused flag between calls.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.trackPlaybackState
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUrls
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenUiState
import io.adn.sdk.internal.ui.fullscreen.model.HtmlAsset
import io.adn.sdk.internal.ui.fullscreen.model.MediaAsset
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The controller of one fullscreen ad: its state, and what its screen reports. */
sealed class FullscreenAdViewModel(private val urls: FullscreenAdUrls) {
    abstract val uiState: StateFlow<FullscreenUiState<*>>

    /**
     * Only ever set to true, so a closed ad never reopens.
     */
    private val closed = MutableStateFlow(false)
    val isClosed: StateFlow<Boolean> = closed
    /**
     * Guards against repeated display reports, such as a page finishing loading more than once.
     */
    private var isDisplayed = false

    /** Sends the impression urls, once. */
    open fun onDisplayed() {
        if (isDisplayed) return
        isDisplayed = true
        SdkInjector.sdkModule.adTrackerSender.track(urls.impressionUrls, emptyMap())
    }

    /**
     * Every click sends the click urls again, with no once-only guard like the one for
     * impressions, and then opens the click-through url.
     */
    fun onClicked(element: AdnClickElement, position: ClickPosition? = null, isDiscussion: Boolean = false) {
        SdkInjector.sdkModule.adTrackerSender.track(urls.clickUrls, emptyMap())
        open(urls.clickThroughUrl)
    }

    /**
     * Reads the config from the current state, so the url is whatever uiState holds at the moment
     * of the tap.
     */
    fun onPrivacyPolicyClicked() = open(uiState.value.config.privacyConfig.url)

    fun onClose() {
        closed.value = true
    }

    /**
     * Wraps the message in an exception for the log, then closes, so a playback error ends the ad.
     */
    fun onError(message: String) {
        Logger.e(LOG_TAG, IllegalStateException(message))
        onClose()
    }

    private fun open(url: String) {
        // A failure, such as no app for the url or appContext not yet assigned, is logged instead
        // of thrown.
        runCatching {
            // NEW_TASK is needed because the application context, not an activity, starts the
            // viewer.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SdkInjector.sdkModule.appContext.startActivity(intent)
        }.onFailure { Logger.e(LOG_TAG, it) }
    }

    private companion object {
        const val LOG_TAG = "FullscreenAd"
    }
}

/** The loading card shows until the page is displayed. */
class FullscreenHtmlSceneViewModel(
    state: FullscreenUiState<HtmlAsset>,
    urls: FullscreenAdUrls,
) : FullscreenAdViewModel(urls) {
    /**
     * The loading card is forced on at the start, whatever the passed state says.
     */
    private val _uiState = MutableStateFlow(state.copy(showLoadingCard = true))
    override val uiState: StateFlow<FullscreenUiState<HtmlAsset>> = _uiState

    override fun onDisplayed() {
        super.onDisplayed()
        // Runs after the base so impressions go out before the card hides; a repeated call only
        // hides the card again.
        _uiState.update { it.copy(showLoadingCard = false) }
    }
}

class FullscreenImageSceneViewModel(
    state: FullscreenUiState<MediaAsset>,
    urls: FullscreenAdUrls,
) : FullscreenAdViewModel(urls) {
    /**
     * No code writes to this flow, so the image state stays as it was built.
     */
    override val uiState: StateFlow<FullscreenUiState<MediaAsset>> = MutableStateFlow(state)
}

class FullscreenVideoSceneViewModel(
    state: FullscreenUiState<MediaAsset>,
    urls: FullscreenAdUrls,
    tracking: AdVideoTracking,
) : FullscreenAdViewModel(urls) {
    override val uiState: StateFlow<FullscreenUiState<MediaAsset>> = MutableStateFlow(state)

    /**
     * A missing asset gives the tracker an empty url instead of null.
     */
    private val tracker = AdVideoTrackerImpl(
        state.asset?.resource?.url.orEmpty(),
        tracking,
        SdkInjector.sdkModule.adTrackerSender,
    )
    /**
     * Starts unpaused, so the first Playing counts as the start, not a resume.
     */
    private var isPaused = false

    fun onMuteToggle(isMuted: Boolean) = tracker.trackMuteState(isMuted)

    fun onPlaybackStateChange(state: VideoState) {
        // Example: Paused and then Playing set this to true and then false, sending pause and then
        // resume.
        isPaused = tracker.trackPlaybackState(state, isPaused)
    }

    fun onPlayerProgress(progress: PlaybackProgress) = tracker.trackProgress(progress)
}
