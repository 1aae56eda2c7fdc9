package io.adn.sdk.internal.ui.common.model

/** Where a tap landed, in pixels from the top left of the tapped element. */
data class ClickPosition(val x: Float, val y: Float)
