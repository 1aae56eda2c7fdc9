/*
 * Holds the UI state of one native ad's media, image or video, as a StateFlow that the view
 * observes, and flips its visibility as the view attaches and detaches. The impression trackers
 * fire once both events have happened, in either order: the subclass reports rendering through
 * onRendered, and the view reports attaching through onViewAttached. setVisible is the hook each
 * subclass implements to copy the attach state into its own UI state. The video model also passes
 * mute, progress and playback-state events to a video tracker and keeps the last reported
 * position.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.trackPlaybackState
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.File

/** The media of one native ad; visible while its view is attached. */
internal sealed class NativeMediaViewModel(private val impressionUrls: List<String>) {
    private var isRendered = false
    private var isAttached = false
    /**
     * Never reset, so detaching and re-attaching cannot send a second impression.
     */
    private var isImpressionSent = false

    protected abstract fun setVisible(isVisible: Boolean)

    fun onViewAttached() {
        isAttached = true
        setVisible(true)
        sendImpression()
    }

    fun onViewDetached() {
        isAttached = false
        setVisible(false)
    }

    /**
     * Only logs; render, visibility and impression state stay as they were.
     */
    fun onError(message: String) = Logger.e(LOG_TAG, IllegalStateException(message))

    protected fun onRendered() {
        isRendered = true
        sendImpression()
    }

    /** The impression goes once, when the media has rendered and is attached. */
    private fun sendImpression() {
        // Either order passes on the second event. If the view attaches first, nothing is sent; a
        // later onRendered finds both flags set and sends. If the media renders first, the attach
        // sends instead.
        if (!isRendered || !isAttached || isImpressionSent) return
        // Marked before sending, so any later attach or render returns at the guard above.
        isImpressionSent = true
        SdkInjector.sdkModule.adTrackerSender.track(impressionUrls, emptyMap())
    }

    private companion object {
        const val LOG_TAG = "NativeMedia"
    }
}

/**
 * shouldPlay starts true, so playback is wanted until the user pauses; lastPosition starts at 0
 * and follows the player's progress reports.
 */
internal data class NativeVideoUiState(
    val uuid: String,
    val file: File,
    val isMuted: Boolean,
    val isVisible: Boolean = false,
    val shouldPlay: Boolean = true,
    val lastPosition: Long = 0L,
)

internal data class NativeImageUiState(val uuid: String, val data: File, val isVisible: Boolean = false)

internal class NativeVideoMediaViewModel(
    file: File,
    assetUrl: String,
    tracking: AdVideoTracking,
    impressionUrls: List<String>,
    isMuted: Boolean,
) : NativeMediaViewModel(impressionUrls) {
    /**
     * Each model instance gets a new random uuid and starts not visible.
     */
    private val _uiState = MutableStateFlow(NativeVideoUiState(randomUUID(), file, isMuted))
    val uiState: StateFlow<NativeVideoUiState> = _uiState

    private val tracker = AdVideoTrackerImpl(assetUrl, tracking, SdkInjector.sdkModule.adTrackerSender)
    /**
     * Each call passes the previous value to trackPlaybackState and stores what it returns for the
     * next call.
     */
    private var isPaused = false

    override fun setVisible(isVisible: Boolean) = _uiState.update { it.copy(isVisible = isVisible) }

    fun onVideoRendered() = onRendered()

    /**
     * Only changes the wanted state; pause and resume trackers go through onPlaybackStateChange
     * when the player reports the change.
     */
    fun onPlayToggle(shouldPlay: Boolean) = _uiState.update { it.copy(shouldPlay = shouldPlay) }

    fun onMuteToggle(isMuted: Boolean) {
        _uiState.update { it.copy(isMuted = isMuted) }
        tracker.trackMuteState(isMuted)
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        _uiState.update { it.copy(lastPosition = progress.currentPosition) }
        tracker.trackProgress(progress)
    }

    fun onPlaybackStateChange(state: VideoState) {
        isPaused = tracker.trackPlaybackState(state, isPaused)
    }
}

/**
 * The image model has no tracker: it only reports rendering and visibility.
 */
internal class NativeImageMediaViewModel(data: File, impressionUrls: List<String>) : NativeMediaViewModel(impressionUrls) {
    private val _uiState = MutableStateFlow(NativeImageUiState(randomUUID(), data))
    val uiState: StateFlow<NativeImageUiState> = _uiState

    override fun setVisible(isVisible: Boolean) = _uiState.update { it.copy(isVisible = isVisible) }

    fun onImageRendered() = onRendered()
}
