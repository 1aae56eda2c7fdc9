/*
 * Shows a fullscreen video ad: a player, an optional tap-catching layer and a set of overlay
 * controls, all driven by the view model's UI state. Controls appear only when their config is
 * enabled, and some also need data to be present. Player callbacks first update local Compose
 * state for playing, muted and progress, then forward the event to the view model. Clicks, mute
 * toggles, privacy and close actions likewise go to the view model.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.ExoVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.muteButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.common.design.compose.videoProgressBar
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

@Composable
fun FullscreenAdVideoScreen(
    viewModel: FullscreenVideoSceneViewModel,
    autoPlay: Boolean,
    modifier: Modifier = Modifier,
) {
    // Collecting the view model's state flow recomposes the screen on each emission, and config,
    // asset and promoted app are re-read from every snapshot.
    val state by viewModel.uiState.collectAsState()

    val config = state.config
    val promotedAppUiState = state.promotedAppUiState
    val asset = state.asset
    var isPlaying by remember { mutableStateOf(false) }
    // The remember call has no key, so isMuted takes state.isMute only on first composition; after
    // that, only the mute button's callback changes it.
    var isMuted by remember { mutableStateOf(state.isMute) }
    // Stays null until the player first reports progress, which keeps the progress bar hidden
    // until then.
    var playbackProgress by remember { mutableStateOf<PlaybackProgress?>(null) }

    // Box children stack in declaration order, so later controls draw above the video and the
    // click layer.
    Box(modifier = modifier.fillMaxSize()) {
        // With no asset, no player is shown, and the mute button is skipped too.
        asset?.let {
            // Every state other than VideoState.Playing sets isPlaying to false, which the mute
            // button and progress bar read.
            ExoVideoPlayer(
                modifier = Modifier.matchParentSize(),
                file = asset.resource.file,
                autoPlay = autoPlay,
                startPositionMs = 0L,
                isMuted = isMuted,
                isLooping = false,
                onViewDisplayed = { viewModel.onDisplayed() },
                onPlaybackStateUpdate = { videoState ->
                    isPlaying = videoState == VideoState.Playing
                    viewModel.onPlaybackStateChange(videoState)
                },
                onProgressChange = { progress ->
                    playbackProgress = progress
                    viewModel.onPlayerProgress(progress)
                },
                onError = { description -> viewModel.onError(description) },
            )
        }
        // This layer comes after the player so it covers the video, but before the controls so
        // they sit above it and get their own taps.
        if (state.isRedirectionEnabled) {
            // Transparent layer over the media that reports taps with their coordinates
            Box(
                modifier =
                    Modifier
                        .matchParentSize()
                        .clickWithCoordinates(AdnClickElement.MainMedia) { element, x, y ->
                            viewModel.onClicked(element, ClickPosition(x, y))
                        },
            )
        }
        if (asset != null && config.muteConfig.enabled) {
            // Each design helper returns a composable lambda, hence the trailing () that emits it.
            muteButton(
                muteConfig = config.muteConfig,
                isVideoPlaying = isPlaying,
                isMuted = isMuted,
                onClick = { muted ->
                    isMuted = muted
                    viewModel.onMuteToggle(muted)
                },
            )()
        }
        // Taps on the CTA, store overlay and close button reach onClicked without a position,
        // unlike main media taps.
        if (config.ctaConfig.enabled) {
            ctaButton(
                config = config.ctaConfig,
                promotedAppUiState = promotedAppUiState,
                onClick = {
                    viewModel.onClicked(AdnClickElement.Cta)
                },
            )()
        }
        // playbackProgress is a delegated var, so it cannot be smart-cast; the null check here is
        // what the !! below relies on.
        if (config.progressConfig.enabled && playbackProgress != null) {
            videoProgressBar(
                progressbarConfig = config.progressConfig,
                isVideoPlaying = isPlaying,
                playbackProgress = playbackProgress!!,
            )()
        }
        if (config.privacyConfig.enabled) {
            privacyButton(
                config = config.privacyConfig,
                onClick = { viewModel.onPrivacyPolicyClicked() },
            )()
        }
        // The overlay reuses ctaConfig for its call to action.
        if (config.storeConfig.enabled && promotedAppUiState != null) {
            storeOverlay(
                delay = config.storeConfig.delay,
                dismissable = config.storeConfig.dismissable,
                onClick = { viewModel.onClicked(AdnClickElement.StoreOverlay) },
                promotedAppUiState = promotedAppUiState,
                ctaConfig = config.ctaConfig,
            )()
        }
        // The close button is drawn in every case, last and therefore on top, with config and icon
        // taken from the state's effective values.
        closeButton(
            config = state.effectiveCloseConfig,
            onClose = { viewModel.onClose() },
            icon = state.effectiveCloseIcon,
            onClicked = { viewModel.onClicked(AdnClickElement.Close) },
        )()
    }
}
