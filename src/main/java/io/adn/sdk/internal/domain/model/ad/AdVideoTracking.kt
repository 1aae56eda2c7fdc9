/*
 * Models a video ad's tracking urls per player event, plus progress milestones by percent or by
 * elapsed time, and the playback position that is checked against them.
 */
package io.adn.sdk.internal.domain.model.ad

/**
 * Every list defaults to empty, so an ad may supply only the events it tracks.
 */
data class AdVideoTracking(
    val mute: List<String> = emptyList(),
    val unMute: List<String> = emptyList(),
    val pause: List<String> = emptyList(),
    val resume: List<String> = emptyList(),
    /** Ascending by percents. */
    val percentageProgressTrackers: List<PercentageProgressTracker> = emptyList(),
    /** Ascending by millis. */
    val timeProgressTrackers: List<TimeProgressTracker> = emptyList(),
)

data class PercentageProgressTracker(val percents: Int, val url: String)

data class TimeProgressTracker(val millis: Long, val url: String)

/** [percentage] is the played fraction, 0 to 1. */
data class PlaybackProgress(val currentPosition: Long, val percentage: Float)
