/*
 * Renders a native ad's media area in Compose, picking a video or an image layout from the runtime
 * type of the media view model. Both layouts fill their parent, pass taps to onClicked, and lay an
 * AdTrackingView over the whole box that reports attach and detach for the state's uuid. Each
 * layout collects the view model's uiState flow to draw, and sends rendering, playback, progress
 * and error events back through view model callbacks. The video layout also keeps a local playing
 * flag that drives its control buttons.
 */
package io.adn.sdk.internal.ui.nativead.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.AdTrackingView
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.PlayButton
import io.adn.sdk.internal.ui.common.design.compose.VideoPlayer
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.message

@Composable
internal fun NativeAdMediaContent(
    viewModel: NativeMediaViewModel,
    onClicked: () -> Unit
) {
    // The when is a statement with no else branch, so a view model that is neither of these two
    // subtypes draws nothing.
    when (viewModel) {
        is NativeVideoMediaViewModel -> VideoContent(
            model = viewModel,
            onClicked = onClicked
        )

        is NativeImageMediaViewModel -> ImageContent(
            model = viewModel,
            onClicked = onClicked
        )
    }
}

@Composable
private fun VideoContent(
    model: NativeVideoMediaViewModel,
    onClicked: () -> Unit
) {
    // The layout recomposes on every uiState emission, and the new file, position, mute and
    // visibility values flow straight into the player and buttons.
    val uiState by model.uiState.collectAsState()
    // Tracks whether the player is actually playing, for the control buttons.
    val isPlaying = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() },
        contentAlignment = Alignment.TopStart
    ) {
        // Playback is asked for only when the state is both visible and meant to play: shouldPlay
        // true with isVisible false keeps the player paused. onStateChanged updates the local flag
        // before the event goes to the view model.
        VideoPlayer(
            modifier = Modifier.fillMaxSize(),
            videoFile = uiState.file,
            isPlaying = uiState.isVisible && uiState.shouldPlay,
            startingPosition = uiState.lastPosition,
            isMuted = uiState.isMuted,
            needsControls = true,
            showThumbnail = true,
            onPlayerReady = model::onVideoRendered,
            onStateChanged = {
                isPlaying.value = it is VideoState.Playing
                model.onPlaybackStateChange(it)
            },
            onPlayerProgress = model::onPlayerProgress,
            onPlayerError = model::onError
        )
        // Placed after the player in the Box, so it draws above it. matchParentSize takes the
        // Box's size without changing how the Box is measured.
        AdTrackingView(
            model = uiState.uuid,
            modifier = Modifier.matchParentSize(),
            onViewAttached = model::onViewAttached,
            onViewDetached = model::onViewDetached
        )
        // Drawn last, so the buttons sit above the tracking overlay. A play tap sets the local
        // flag at once, so the button flips before the player reports a new state.
        ControlButtons(
            isVisible = uiState.isVisible,
            isPlaying = isPlaying.value,
            isMuted = uiState.isMuted,
            onMuteToggle = model::onMuteToggle,
            onPlayToggle = {
                isPlaying.value = it
                model.onPlayToggle(it)
            },
            modifier = Modifier.align(Alignment.BottomStart)
        )
    }
}

@Composable
private fun ControlButtons(
    isVisible: Boolean,
    isPlaying: Boolean,
    isMuted: Boolean,
    onMuteToggle: (Boolean) -> Unit,
    onPlayToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Mute shows only while the media is visible and playing, but play shows whenever it is
        // visible. For example, visible and paused shows only the play button.
        MuteButton(
            isVisible = isVisible && isPlaying,
            isMuted = isMuted,
            onMuteToggle = onMuteToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            tint = UIConstants.NATIVE_ICON_BUTTON_COLOR,
            isFullscreen = false
        )
        Spacer(Modifier.width(8.dp))
        PlayButton(
            isVisible = isVisible,
            isPlaying = isPlaying,
            onPlayToggled = onPlayToggle,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            tint = UIConstants.NATIVE_ICON_BUTTON_COLOR,
            isFullscreen = false
        )
    }
}

@Composable
private fun ImageContent(
    model: NativeImageMediaViewModel,
    onClicked: () -> Unit
) {
    val uiState by model.uiState.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() },
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        // The request is rebuilt from uiState.data on each recomposition of this Box content.
        val imageRequest = ImageRequest.Builder(context)
            .data(uiState.data)
            .build()
        // Crop fills the box and may cut off edges. A successful load reports the render, and a
        // failure passes its message to the view model's onError.
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            onSuccess = { model.onImageRendered() },
            onError = { model.onError(it.message()) }
        )
        AdTrackingView(
            model = uiState.uuid,
            modifier = Modifier.matchParentSize(),
            onViewAttached = model::onViewAttached,
            onViewDetached = model::onViewDetached
        )
    }
}
