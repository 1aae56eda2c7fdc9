/*
 * Draws the fullscreen HTML ad as layers stacked in one Box, reading state from the view model's
 * uiState and sending user events back to the same model. Each time uiState emits, the screen
 * recomposes and reads config, asset and flags from that one snapshot. Clicks from the WebView,
 * CTA, store overlay and close button all go through model.onClicked with a distinct
 * AdnClickElement, so the model can tell them apart.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.adn.sdk.R
import io.adn.sdk.internal.ui.common.design.compose.AdHtmlWebView
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

/**
 * Fullscreen HTML ad screen: the HTML WebView content, the loading card, the privacy button, the
 * CTA button, the store overlay and the close button.
 *
 * @param model The scene view model that holds the state and receives the events.
 * @param modifier Modifier applied to the screen's root.
 */
@Composable
internal fun FullscreenAdHtmlScreen(
    model: FullscreenHtmlSceneViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to the flow, so each new state triggers a recomposition, and the
    // locals below all come from the same state value.
    val uiState by model.uiState.collectAsState()
    val config = uiState.config
    val asset = uiState.asset
    val promotedAppUiState = uiState.promotedAppUiState
    val showLoadingCard = uiState.showLoadingCard

    // Box stacks children in call order, so later layers (buttons, overlay, close) draw above the
    // WebView and the loading card.
    Box(modifier = modifier.fillMaxSize()) {
        // With a null asset no WebView is added, and only the loading card and buttons render.
        asset?.let { html ->
            AdHtmlWebView(
                controller = html.controller,
                redirectionStrategy = config.redirectionStrategy,
                modifier = Modifier.fillMaxSize(),
                onDisplayed = { model.onDisplayed() },
                onClose = { model.onClose() },
                onClicked = { isDiscussion, baseElement, position ->
                    // A click with no element counts as a click on the main media.
                    model.onClicked(baseElement ?: AdnClickElement.MainMedia, position, isDiscussion)
                }
            )
        }
        // The loading card sits over the WebView; its icon is null when promotedAppUiState is
        // null.
        if (showLoadingCard) {
            FullscreenAdLoadingScreen(
                icon = promotedAppUiState?.icon(),
                loadingText = stringResource(R.string.adn__loading)
            )
        }
        if (config.privacyConfig.enabled) {
            privacyButton(
                config = config.privacyConfig,
                onClick = { model.onPrivacyPolicyClicked() }
            ).invoke(this)
        }
        if (config.ctaConfig.enabled) {
            ctaButton(
                config = config.ctaConfig,
                promotedAppUiState = promotedAppUiState,
                onClick = { model.onClicked(AdnClickElement.Cta) }
            ).invoke(this)
        }
        // The overlay shows the promoted app's data, so it needs a non-null promotedAppUiState,
        // and it stays hidden while the loading card is shown.
        if (config.storeConfig.enabled && !showLoadingCard && promotedAppUiState != null) {
            storeOverlay(
                delay = config.storeConfig.delay,
                dismissable = config.storeConfig.dismissable,
                onClick = { model.onClicked(AdnClickElement.StoreOverlay) },
                promotedAppUiState = promotedAppUiState,
                ctaConfig = config.ctaConfig
            ).invoke(this)
        }
        // The close button is always added, last, so it sits above every other layer; its config
        // and icon come from the effective values in uiState, not from config.
        closeButton(
            config = uiState.effectiveCloseConfig,
            onClose = { model.onClose() },
            icon = uiState.effectiveCloseIcon,
            onClicked = {
                model.onClicked(AdnClickElement.Close)
            }
        ).invoke(this)
    }
}
