/*
 * Draws a full-screen image ad from the view model's uiState. It stacks the image, an optional tap
 * surface, and the privacy, CTA, store-overlay and close controls in a top-start Box. Later
 * children draw above earlier ones, so the close button sits on top. Image load results and every
 * user action are sent back to the view model, and the screen recomposes on each state change.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.internal.ui.utils.message
import io.adn.sdk.publisher.AdnClickElement

@Composable
fun FullscreenAdImageScreen(
    viewModel: FullscreenImageSceneViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the flow and triggers recomposition whenever a new state is
    // emitted.
    val state by viewModel.uiState.collectAsState()
    val config = state.config
    val promotedApp = state.promotedAppUiState
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no asset, only the controls are drawn, and neither onDisplayed nor onError is
        // reported.
        state.asset?.let {
            // Crop scales to cover the whole screen while keeping the aspect ratio, so edges may
            // be trimmed; onDisplayed fires only after a successful load.
            AsyncImage(
                modifier = Modifier.fillMaxSize(),
                model = it.resource.file,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                onError = { result -> viewModel.onError(result.message()) },
                onSuccess = { viewModel.onDisplayed() },
            )
        }
        if (state.isRedirectionEnabled) {
            // This transparent layer is drawn above the image and below the controls, so
            // main-media taps reach it with their coordinates while button taps still go to the
            // buttons.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickWithCoordinates(
                        element = AdnClickElement.MainMedia,
                    ) { element, x, y ->
                        viewModel.onClicked(element, ClickPosition(x, y))
                    },
            )
        }
        // Privacy
        if (config.privacyConfig.enabled) {
            // The helper returns a composable, which the trailing parentheses invoke immediately;
            // the CTA and store overlay follow the same pattern.
            privacyButton(
                config.privacyConfig,
                viewModel::onPrivacyPolicyClicked,
            )()
        }
        // CTA
        if (config.ctaConfig.enabled) {
            // Unlike main-media taps, CTA clicks are reported without a click position.
            ctaButton(
                config.ctaConfig,
                promotedApp,
                { viewModel.onClicked(AdnClickElement.Cta) },
            )()
        }
        // Store overlay
        if (config.storeConfig.enabled && promotedApp != null) {
            // The null check on promotedApp lets it be passed here as non-null.
            storeOverlay(
                delay = config.storeConfig.delay,
                dismissable = config.storeConfig.dismissable,
                onClick = { viewModel.onClicked(AdnClickElement.StoreOverlay) },
                promotedAppUiState = promotedApp,
                ctaConfig = config.ctaConfig,
            )()
        }
        // Close
        closeButton(
            state.effectiveCloseConfig,
            { viewModel.onClose() },
            state.effectiveCloseIcon,
            { viewModel.onClicked(AdnClickElement.Close) },
        )()
    }
}
