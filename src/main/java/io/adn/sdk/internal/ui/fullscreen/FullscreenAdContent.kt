package io.adn.sdk.internal.ui.fullscreen

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdScreen
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel

/**
 * Fullscreen content host that shows the ad screen for the given controller.
 */
internal class FullscreenAdContent(
    private val controller: FullscreenAdViewModel,
) : @Composable () -> Unit {
    /**
     * Implements the composable function type, so an instance can be passed wherever composable
     * content is expected.
     */
    @Composable
    override fun invoke() {
        FullscreenAdScreen(controller = controller)
        // Back presses are consumed and ignored while the ad is shown.
        BackHandler(onBack = {})
    }
}
