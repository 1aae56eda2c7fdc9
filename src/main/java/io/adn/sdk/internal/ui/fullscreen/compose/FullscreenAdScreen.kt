/*
 * Picks the fullscreen screen that matches the controller's concrete kind, and draws a centred
 * loading card on white with an optional icon and a line of text.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel

@Composable
internal fun FullscreenAdScreen(controller: FullscreenAdViewModel) {
    // FullscreenAdViewModel is sealed, so this when needs no else and a new subclass fails to
    // compile until it gets a branch; of the three, only video is told to autoplay here.
    when (controller) {
        is FullscreenHtmlSceneViewModel -> FullscreenAdHtmlScreen(controller)
        is FullscreenImageSceneViewModel -> FullscreenAdImageScreen(controller)
        is FullscreenVideoSceneViewModel -> FullscreenAdVideoScreen(controller, autoPlay = true)
    }
}

@Composable
internal fun FullscreenAdLoadingScreen(icon: Painter?, loadingText: String) {
    Column(
        Modifier.fillMaxSize().background(Color.White),
        Arrangement.Center,
        Alignment.CenterHorizontally,
    ) {
        // Without an icon, only the text is shown.
        icon?.let { Image(it, null, Modifier.size(64.dp)) }
        BasicText(loadingText)
    }
}
