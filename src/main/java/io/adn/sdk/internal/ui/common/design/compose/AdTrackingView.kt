/*
 * Places an empty Android View over the media so the caller learns when it attaches to a window
 * and when it detaches. The view carries the model string as its tag.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** A plain view over the media, tagged with [model], that reports when it enters and leaves a window. */
@Composable
internal fun AdTrackingView(
    model: String,
    modifier: Modifier,
    onViewAttached: () -> Unit,
    onViewDetached: () -> Unit,
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            View(context).apply {
                // The tag is set once, when the factory runs, so a later model value does not
                // change it.
                tag = model
                // The listener is added once and never removed, so the callbacks captured at
                // creation are the ones that fire.
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) = onViewAttached()

                    override fun onViewDetachedFromWindow(view: View) = onViewDetached()
                })
            }
        },
    )
}
