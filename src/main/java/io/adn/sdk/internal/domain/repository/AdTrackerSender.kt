package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

internal interface AdTrackerSender {
    /** Sends each url once, with every `[KEY]` of [macros] replaced by its value. */
    fun track(urls: List<String>, macros: Map<String, String>)
}

internal interface AdVideoTracker {
    fun trackMuteState(isMuted: Boolean)
    fun trackPlaybackState(isPlaying: Boolean)
    fun trackProgress(progress: PlaybackProgress)
}
