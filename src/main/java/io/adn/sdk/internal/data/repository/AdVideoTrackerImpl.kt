/*
 * Sends an ad video's tracking URLs, filling in content-playhead and asset-URI macros, when
 * playback, mute and progress events arrive. Only trackProgress updates the stored position, which
 * mute and pause/resume events reuse, so they report 0 until the first progress call. Two counters
 * hold where each tracker list's scan starts on the next progress call.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import io.adn.sdk.internal.domain.repository.AdVideoTracker

internal class AdVideoTrackerImpl(
    private val assetUri: String,
    private val tracking: AdVideoTracking,
    private val tracker: AdTrackerSender
) : AdVideoTracker {

    private var contentPlayHead: Int = 0
    private var percentageTrackerItemsHandled: Int = 0
    private var timeTrackerItemsHandled: Int = 0

    override fun trackMuteState(isMuted: Boolean) {
        // Any failure while building or sending is caught and dropped, so a tracking error never
        // reaches the caller.
        runCatching {
            val urls = if (isMuted) tracking.mute else tracking.unMute
            val macros = buildVideoMacros(contentPlayHead, assetUri)

            tracker.track(urls, macros)
        }
    }

    override fun trackPlaybackState(isPlaying: Boolean) {
        runCatching {
            val urls = if (isPlaying) tracking.resume else tracking.pause
            val macros = buildVideoMacros(contentPlayHead, assetUri)

            tracker.track(urls, macros)
        }
    }

    override fun trackProgress(progress: PlaybackProgress) {
        contentPlayHead = progress.currentPosition.toInt()
        // The fraction is scaled to a whole percent and truncated: 0.499 becomes 49, so a 50%
        // tracker waits for a later update.
        val percentage = (progress.percentage * 100).toInt()
        val urlsToTrack = mutableListOf<String>()

        // The scan resumes after the trackers already fired and stops at the first unmet one. At
        // 50%, trackers at 25, 50 and 75 fire 25 and 50, and the counter becomes 2.
        for (index in percentageTrackerItemsHandled until tracking.percentageProgressTrackers.size) {
            val tracker = tracking.percentageProgressTrackers[index]
            if (tracker.percents <= percentage) {
                urlsToTrack.add(tracker.url)
                percentageTrackerItemsHandled++
            } else {
                break
            }
        }

        // Unlike the percentage loop, this one does not stop at an unmet tracker. It checks every
        // remaining entry against the playhead in milliseconds.
        for (index in timeTrackerItemsHandled until tracking.timeProgressTrackers.size) {
            val tracker = tracking.timeProgressTrackers[index]
            if (tracker.millis <= contentPlayHead) {
                urlsToTrack.add(tracker.url)
                timeTrackerItemsHandled++
            }
        }

        // All URLs reached by this update go out in one call, and nothing is sent if none were
        // reached.
        if (urlsToTrack.isNotEmpty()) {
            val macros = buildVideoMacros(contentPlayHead, assetUri)
            tracker.track(urlsToTrack, macros)
        }
    }

    private fun buildVideoMacros(contentPlayHead: Int, assetUri: String) = mapOf(
        "CONTENTPLAYHEAD" to contentPlayHead.toString(),
        "ASSETURI" to assetUri
    )
}
