/*
 * Shared test support: a loopback HTTP server that records requests, a loop that drives the main
 * looper and the Compose clock until a condition holds, and small PNG and WAV files made on
 * demand. RealTimeAudioTrack replaces Robolectric's audio track so that playback position moves
 * with the emulated clock. Media then makes progress at a steady rate, and progress trackers and
 * playhead macros get non-zero values.
 */
package io.adn.sdk

import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioTrack
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** A server on this machine that records each request's path and query, and answers JSON. */
class LoopbackServer : AutoCloseable {
    /**
     * A blocking queue, so tests can wait for a request with a timeout. Each entry is the path
     * plus query.
     */
    val requests = LinkedBlockingQueue<String>()
    /**
     * Overwritten by every request, so it holds the latest user agent.
     */
    var userAgent: String? = null
    /**
     * Port 0 takes any free port; a backlog of 0 uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            userAgent = exchange.requestHeaders.getFirst("User-Agent")
            requests.add(exchange.requestURI.toString())
            // Every path gets the same JSON. The extra key tests that the client skips unknown
            // fields.
            val body = """{"a":7,"unknown":"skipped"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * Built from the port that was actually bound.
     */
    val url = "http://127.0.0.1:${server.address.port}"

    /** The next request, waiting up to [millis] for it. */
    fun next(millis: Long = 10_000): String? = requests.poll(millis, TimeUnit.MILLISECONDS)

    override fun close() = server.stop(0)
}

/** Runs the main looper and the compose clock, as the app's would run, until [condition] holds. */
fun ComposeTestRule.idleUntil(condition: () -> Boolean) {
    // After 15 s, check throws IllegalStateException with the message "timed out".
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // Each round moves the looper and the Compose clock 50 ms, then sleeps 20 ms of real time
        // so that the server and player threads keep running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        mainClock.advanceTimeBy(50)
        Thread.sleep(20)
    }
}

fun pngFile(): File = File.createTempFile("img", ".png").apply {
    // A 4×4 RGB image with all pixels left at their default of zero.
    ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this)
}

/** One second of 8 kHz mono 16-bit silence: a media file the player decodes without a codec. */
fun wavFile(): File = File.createTempFile("media", ".wav").apply {
    // 8000 samples × 2 bytes = 16,000 bytes, one second.
    val pcm = ByteArray(16_000)
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(pcm.size)
    writeBytes(header.array() + pcm)
}

/**
 * An audio device that plays 8 kHz mono 16-bit sound at the emulated clock's speed from a quarter-second
 * buffer, where Robolectric's own plays all it is given at once.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    private var writtenFrames = 0L
    private var playedFrames = 0L
    /**
     * Frames accepted so far, frames played up to the last pause, and the uptime when the current
     * run started, or null while paused.
     */
    private var playingSince: Long? = null

    /**
     * At 8 kHz one millisecond is 8 frames, capped by what was written. Example: 0 played, 100 ms
     * running and 2000 written gives 800.
     */
    private fun headFrames() = minOf(writtenFrames, playedFrames + (playingSince?.let { (SystemClock.uptimeMillis() - it) * 8 } ?: 0))

    @Implementation
    override fun play() {
        super.play()
        // A repeated play keeps the first start time.
        playingSince = playingSince ?: SystemClock.uptimeMillis()
    }

    @Implementation
    protected fun pause() {
        // Freezes the head at its current value and stops the clock, so it stays put until play.
        playedFrames = headFrames()
        playingSince = null
    }

    @Implementation
    override fun getPlaybackHeadPosition() = headFrames().toInt()

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        // A mono 16-bit frame is 2 bytes. Only enough to fill a 2000-frame (quarter-second) lead
        // over the head is accepted. Example: head 800, written 2000, size 4000 gives min(2000,
        // 800) = 800 frames, returned as 1600 bytes. When the buffer is full, 0 is returned.
        val frames = minOf(size / 2L, headFrames() + 2000 - writtenFrames).coerceAtLeast(0)
        writtenFrames += frames
        return frames.toInt() * 2
    }
}
