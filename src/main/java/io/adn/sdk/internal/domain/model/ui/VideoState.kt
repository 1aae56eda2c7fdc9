/*
 * Lists the states a video player reports: playing, paused, or finished.
 */
package io.adn.sdk.internal.domain.model.ui

sealed interface VideoState {
    data object Playing : VideoState
    data object Paused : VideoState
    data object Ended : VideoState
}
