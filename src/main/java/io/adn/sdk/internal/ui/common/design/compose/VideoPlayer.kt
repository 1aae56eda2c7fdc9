/*
 * Wraps a Media3 ExoPlayer around a cached video file. The player is built and prepared once per
 * file. Play, volume and loop flags are pushed to it after every successful recomposition.
 * Listener callbacks report readiness, play state, the end and errors, and a polling loop reports
 * the position every 250 ms while the video plays. The player is released when it leaves
 * composition or the file changes; VideoPlayer is the native ad's variant and always loops.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.net.Uri
import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import java.io.File
import kotlinx.coroutines.delay

/**
 * Example: one play-through of a 10 s video produces about 40 progress reports.
 */
private const val PROGRESS_INTERVAL_MILLIS = 250L

/** Plays [file] on an ExoPlayer while [autoPlay] holds, and reports its state, progress and errors. */
@Composable
fun ExoVideoPlayer(
    modifier: Modifier,
    file: File,
    autoPlay: Boolean,
    startPositionMs: Long,
    isMuted: Boolean,
    isLooping: Boolean,
    onViewDisplayed: () -> Unit,
    onPlaybackStateUpdate: (VideoState) -> Unit,
    onProgressChange: (PlaybackProgress) -> Unit,
    onError: (String) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on file, so a new file builds a new player and the effect keyed on player releases the
    // old one; startPositionMs is read only here.
    val player = remember(file) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            // Seeking before prepare makes playback start at that position instead of zero.
            seekTo(startPositionMs)
            prepare()
        }
    }
    // SideEffect runs after each successful composition, so new autoPlay, mute and loop values
    // apply without rebuilding the player.
    SideEffect {
        player.playWhenReady = autoPlay
        player.volume = if (isMuted) 0f else 1f
        player.repeatMode = if (isLooping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }
    DisposableEffect(player) {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // STATE_READY can come again, for example after rebuffering, so onViewDisplayed
                // may be called more than once.
                if (playbackState == Player.STATE_READY) onViewDisplayed()
                // The end falls between two progress ticks, so it is reported here.
                if (playbackState == Player.STATE_ENDED) onProgressChange(PlaybackProgress(player.duration, 1f))
            }

            // When looping, the player never reaches STATE_ENDED, so Ended is never reported and
            // the restart shows up as the polled position falling back.
            override fun onIsPlayingChanged(isPlaying: Boolean) = onPlaybackStateUpdate(
                when {
                    isPlaying -> VideoState.Playing
                    // When the player ends, isPlaying turns false after playbackState is already
                    // ENDED, which separates an end from a pause.
                    player.playbackState == Player.STATE_ENDED -> VideoState.Ended
                    else -> VideoState.Paused
                },
            )

            // errorCodeName is used when the exception carries no message.
            override fun onPlayerError(error: PlaybackException) = onError(error.message ?: error.errorCodeName)
        })
        onDispose { player.release() }
    }
    // The coroutine is cancelled when the player leaves composition, which ends the endless loop.
    LaunchedEffect(player) {
        while (true) {
            // Duration stays negative (C.TIME_UNSET) until it is known, so no fraction is reported
            // before then; example: 2500 ms into a 10000 ms video gives 0.25.
            if (player.isPlaying && player.duration > 0) {
                val position = player.currentPosition
                onProgressChange(PlaybackProgress(position, position.toFloat() / player.duration))
            }
            delay(PROGRESS_INTERVAL_MILLIS)
        }
    }
    // The SurfaceView becomes the player's video output.
    AndroidView(factory = { SurfaceView(it).also(player::setVideoSurfaceView) }, modifier = modifier)
}

/** The native ad's player: [ExoVideoPlayer], looping, playing while [isPlaying]. */
@Composable
internal fun VideoPlayer(
    modifier: Modifier,
    videoFile: File,
    isPlaying: Boolean,
    startingPosition: Long,
    isMuted: Boolean,
    needsControls: Boolean,
    showThumbnail: Boolean,
    onPlayerReady: () -> Unit,
    onStateChanged: (VideoState) -> Unit,
    onPlayerProgress: (PlaybackProgress) -> Unit,
    onPlayerError: (String) -> Unit,
) = ExoVideoPlayer(
    modifier = modifier,
    file = videoFile,
    autoPlay = isPlaying,
    startPositionMs = startingPosition,
    isMuted = isMuted,
    isLooping = true,
    onViewDisplayed = onPlayerReady,
    onPlaybackStateUpdate = onStateChanged,
    onProgressChange = onPlayerProgress,
    onError = onPlayerError,
)
