/*
 * Compose helpers shared by the ad UIs: the icon-button size and colour, a tap modifier that
 * reports which ad element was hit and where, and a readable message from a failed Coil image
 * load.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import io.adn.sdk.publisher.AdnClickElement

internal object UIConstants {
    val NATIVE_ICON_BUTTON_SIZE = 40.dp
    val NATIVE_ICON_BUTTON_COLOR = Color.White
}

/** Reports each tap with the element and where it landed. */
internal fun Modifier.clickWithCoordinates(
    element: AdnClickElement,
    onClick: (AdnClickElement, Float, Float) -> Unit,
): Modifier = pointerInput(element) {
    // The gesture detector restarts only when element changes; x and y are the tap's offset within
    // the modified element.
    detectTapGestures { onClick(element, it.x, it.y) }
}

/**
 * Falls back to toString when the throwable has no message, so the result is never null.
 */
internal fun AsyncImagePainter.State.Error.message(): String =
    result.throwable.message ?: result.throwable.toString()
