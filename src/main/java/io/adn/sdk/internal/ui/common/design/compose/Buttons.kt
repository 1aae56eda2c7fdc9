/*
 * Builds the fullscreen ad's overlay controls as composable lambdas for a BoxScope, and each
 * control aligns itself to a corner or edge of the caller's Box. Every tappable control is an
 * AdButton, a padded coloured text box. ToggleButton picks the label and colour for the mute and
 * play controls from an active flag. isShownAfter delays the close button and the store overlay: a
 * control starts hidden unless its delay is zero or less, and is shown after a one-time coroutine
 * wait.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.ui.fullscreen.model.CloseConfig
import io.adn.sdk.internal.ui.fullscreen.model.CtaConfig
import io.adn.sdk.internal.ui.fullscreen.model.MuteConfig
import io.adn.sdk.internal.ui.fullscreen.model.PrivacyConfig
import io.adn.sdk.internal.ui.fullscreen.model.ProgressConfig
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.utils.UIConstants
import java.io.File
import kotlinx.coroutines.delay

/**
 * Green fill shared by the call-to-action button and the store overlay's button.
 */
private val CtaColor = Color(0xFF8BC34A)

/** Each builder returns the control, to be drawn in the caller's Box. */
internal fun privacyButton(config: PrivacyConfig, onClick: () -> Unit): @Composable BoxScope.() -> Unit = {
    AdButton("Privacy", Color.LightGray, Modifier.align(Alignment.TopStart), onClick)
}

/**
 * Draws config.text at the bottom right whenever it is composed.
 */
internal fun ctaButton(
    config: CtaConfig,
    promotedAppUiState: PromotedAppUiState?,
    onClick: () -> Unit,
): @Composable BoxScope.() -> Unit = {
    AdButton(config.text, CtaColor, Modifier.align(Alignment.BottomEnd), onClick)
}

/** Shows after [delay] seconds; a dismissable overlay can be hidden. */
internal fun storeOverlay(
    delay: Int,
    dismissable: Boolean,
    onClick: () -> Unit,
    promotedAppUiState: PromotedAppUiState,
    ctaConfig: CtaConfig,
): @Composable BoxScope.() -> Unit = {
    var isDismissed by remember { mutableStateOf(false) }
    if (isShownAfter(delay) && !isDismissed) {
        // A tap on the row or on its CTA button calls onClick; Dismiss has its own clickable that
        // takes the tap, so hiding the overlay does not also fire onClick.
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.White)
                .clickable(onClick = onClick).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(promotedAppUiState.icon(), null, Modifier.size(48.dp))
            // weight(1f) gives the name whatever width is left after the icon and buttons.
            BasicText(promotedAppUiState.name, Modifier.weight(1f).padding(8.dp))
            AdButton(ctaConfig.text, CtaColor, onClick = onClick)
            // isDismissed is remembered, so the overlay stays hidden across recompositions for as
            // long as this lambda stays in composition.
            if (dismissable) AdButton("Dismiss", Color.LightGray) { isDismissed = true }
        }
    }
}

/** Shows after the config's delay; a tap reports the click, then closes the ad. */
internal fun closeButton(
    config: CloseConfig,
    onClose: () -> Unit,
    icon: File?,
    onClicked: () -> Unit,
): @Composable BoxScope.() -> Unit = {
    if (config.enabled && isShownAfter(config.delay)) {
        val modifier = Modifier.align(Alignment.TopEnd)
        // On every tap onClicked runs first, then onClose.
        val onTap = { onClicked(); onClose() }
        // Without an icon file, close is a white text button; with one, Coil loads the file as a
        // 32dp tappable image in the same top-right spot.
        if (icon == null) {
            AdButton("Close", Color.White, modifier, onTap)
        } else {
            AsyncImage(icon, "Close", modifier.padding(8.dp).size(32.dp).clickable(onClick = onTap))
        }
    }
}

/**
 * Hidden while the video is not playing, because MuteButton draws nothing when isVisible is false.
 */
internal fun muteButton(
    muteConfig: MuteConfig,
    isVideoPlaying: Boolean,
    isMuted: Boolean,
    onClick: (Boolean) -> Unit,
): @Composable BoxScope.() -> Unit = {
    Box(Modifier.align(Alignment.BottomStart).padding(8.dp)) {
        MuteButton(
            isVisible = isVideoPlaying,
            isMuted = isMuted,
            onMuteToggle = onClick,
            size = UIConstants.NATIVE_ICON_BUTTON_SIZE,
            tint = UIConstants.NATIVE_ICON_BUTTON_COLOR,
            isFullscreen = true,
        )
    }
}

/**
 * Fills the played fraction of the width, so a percentage of 0.25 covers a quarter; the bar turns
 * grey while the video is not playing.
 */
internal fun videoProgressBar(
    progressbarConfig: ProgressConfig,
    isVideoPlaying: Boolean,
    playbackProgress: PlaybackProgress,
): @Composable BoxScope.() -> Unit = {
    Box(
        Modifier.align(Alignment.BottomStart).fillMaxWidth(playbackProgress.percentage).height(4.dp)
            .progressSemantics(playbackProgress.percentage)
            .background(if (isVideoPlaying) Color.White else Color.Gray),
    )
}

/**
 * Active means sound on: unmuted shows "Mute" in tint, muted shows "Unmute" in grey, and a tap
 * passes the new muted value, !isMuted.
 */
@Composable
internal fun MuteButton(
    isVisible: Boolean,
    isMuted: Boolean,
    onMuteToggle: (Boolean) -> Unit,
    size: Dp,
    tint: Color,
    isFullscreen: Boolean,
) {
    ToggleButton(isVisible, !isMuted, "Mute", "Unmute", size, tint) { onMuteToggle(!isMuted) }
}

/**
 * While playing it shows "Pause" in tint; a tap passes the requested state, the opposite of
 * isPlaying.
 */
@Composable
internal fun PlayButton(
    isVisible: Boolean,
    isPlaying: Boolean,
    onPlayToggled: (Boolean) -> Unit,
    size: Dp,
    tint: Color,
    isFullscreen: Boolean,
) {
    ToggleButton(isVisible, isPlaying, "Pause", "Play", size, tint) { onPlayToggled(!isPlaying) }
}

/** Light grey while idle, [tint] while active. */
@Composable
private fun ToggleButton(
    isVisible: Boolean,
    isActive: Boolean,
    activeLabel: String,
    idleLabel: String,
    size: Dp,
    tint: Color,
    onClick: () -> Unit,
) {
    // Nothing is composed while hidden, so the button takes no space.
    if (isVisible) {
        // defaultMinSize makes size a minimum, so a longer label can still widen the button.
        AdButton(if (isActive) activeLabel else idleLabel, if (isActive) tint else Color.LightGray, Modifier.defaultMinSize(size, size), onClick)
    }
}

/** A solid box with a word: black text on a light colour. */
@Composable
private fun AdButton(text: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The first 8dp padding is a margin outside the colour and the tap area; the second spaces the
    // text inside the coloured, clickable area.
    BasicText(text, modifier.padding(8.dp).background(color).clickable(onClick = onClick).padding(8.dp))
}

/**
 * Keyed on Unit, the wait starts once when the control is first composed; a later change of
 * seconds does not restart it.
 */
@Composable
private fun isShownAfter(seconds: Int): Boolean {
    // A delay of zero or less is visible from the first frame, without waiting for the effect.
    var isShown by remember { mutableStateOf(seconds <= 0) }
    LaunchedEffect(Unit) {
        // Example: 3 seconds waits 3000 ms; for zero or a negative value delay returns at once and
        // the flag is set to true again.
        delay(seconds * 1000L)
        isShown = true
    }
    return isShown
}
