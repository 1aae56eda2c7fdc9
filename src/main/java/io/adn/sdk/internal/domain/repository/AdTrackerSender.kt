/*
 * Defines the tracking contracts: a sender that fires macro-expanded urls, and a video tracker for
 * mute, play state and progress. A helper turns raw player states into pause and resume calls; the
 * caller keeps the paused flag and passes it back on each call.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState

internal interface AdTrackerSender {
    /** Sends each url once, with every `[KEY]` of [macros] replaced by its value. */
    fun track(urls: List<String>, macros: Map<String, String>)
}

internal interface AdVideoTracker {
    fun trackMuteState(isMuted: Boolean)
    fun trackPlaybackState(isPlaying: Boolean)
    fun trackProgress(progress: PlaybackProgress)
}

/**
 * Sends pause, and resume after a pause: the first Playing is the start, not a resume, and Ended is
 * neither. Returns whether the video is paused now.
 */
internal fun AdVideoTracker.trackPlaybackState(state: VideoState, wasPaused: Boolean): Boolean {
    // Example: Playing with wasPaused false sends nothing and returns false; Paused sends pause
    // and returns true; Playing then sends resume and returns false; Ended keeps the flag; a
    // second Paused in a row sends pause again.
    if (state != VideoState.Paused && !(wasPaused && state == VideoState.Playing)) return wasPaused
    trackPlaybackState(state == VideoState.Playing)
    return state == VideoState.Paused
}
