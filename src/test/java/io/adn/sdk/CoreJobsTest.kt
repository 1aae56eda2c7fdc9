/*
 * Robolectric tests of the SDK's core services, run against a LoopbackServer. They cover the video
 * tracker's one-time firing and macro filling, the file cache's naming, expiry and cleanup, the
 * HTTP client's user agent and lenient JSON parsing, and the module's single instances. Each test
 * initializes the SDK first, so the module has its application context.
 */
package io.adn.sdk

import android.webkit.WebSettings
import androidx.test.core.app.ApplicationProvider
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.*
import io.adn.sdk.internal.domain.model.ad.*
import io.adn.sdk.publisher.AdnSdk
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Declares only field a; the server's reply also has an unknown key, which the client must skip.
 */
@Serializable
data class Reply(val a: Int)

@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun start() = AdnSdk.initialize(app)

    @Test
    fun videoTrackerSendsCrossedTrackersOnceWithMacros() = LoopbackServer().use { server ->
        val tracking = AdVideoTracking(
            mute = listOf("${server.url}/mute?t=[CONTENTPLAYHEAD]"),
            pause = listOf("${server.url}/pause"),
            percentageProgressTrackers = listOf(
                PercentageProgressTracker(25, "${server.url}/p25?t=[CONTENTPLAYHEAD]&a=[ASSETURI]"),
                PercentageProgressTracker(50, "${server.url}/p50"),
            ),
            timeProgressTrackers = listOf(TimeProgressTracker(2000, "${server.url}/t2")),
        )
        val sender = SdkInjector.sdkModule.adTrackerSender
        val tracker = AdVideoTrackerImpl("http://cdn/a b.mp4", tracking, sender)
        // Sent first, so the assertions below hold only if a failed send does not block the sends
        // after it.
        sender.track(listOf("http://127.0.0.1:1/refused"), emptyMap())

        // 0.249 is below 25%, so nothing fires. At 0.3 the 25% tracker fires with CONTENTPLAYHEAD
        // filled as 1200 and ASSETURI form-encoded, so the space becomes + and : and / are
        // percent-encoded.
        tracker.trackProgress(PlaybackProgress(900, 0.249f))
        tracker.trackProgress(PlaybackProgress(1200, 0.3f))
        assertEquals("/p25?t=1200&a=http%3A%2F%2Fcdn%2Fa+b.mp4", server.next())
        tracker.trackProgress(PlaybackProgress(1300, 0.3f))
        // A repeat progress report at the same 30% sends nothing within 500 ms, so a crossed
        // tracker fires only once.
        assertNull(server.next(500))

        tracker.trackMuteState(true)
        // The mute macro takes the last reported position, 1300.
        assertEquals("/mute?t=1300", server.next())
        tracker.trackPlaybackState(false)
        assertEquals("/pause", server.next())
        tracker.trackProgress(PlaybackProgress(2000, 0.6f))
        // At 2000 and 60%, the 50% tracker and the 2000 time tracker cross together; they are
        // compared as a set because their order is not fixed.
        assertEquals(setOf("/p50", "/t2"), setOf(server.next(), server.next()))
    }

    @Test
    fun assetCacheNamesFilesByUrlAndCleansUp() {
        val storage = SdkInjector.sdkModule.storageRepository
        val file = storage.createFileFromUrl("https://cdn/a.png")!!
        assertEquals(file, storage.createFileFromUrl("https://cdn/a.png"))
        // The same URL gives the same file, named by 32 lowercase hex characters.
        assertTrue(file.name.matches(Regex("[0-9a-f]{32}")))
        // With a 60 s limit, an empty file is not available, a written file is, and the same file
        // dated 120 s back is not.
        assertFalse(storage.isCachedFileAvailable("https://cdn/a.png", 60_000))
        file.writeText("x")
        assertTrue(storage.isCachedFileAvailable("https://cdn/a.png", 60_000))
        file.setLastModified(System.currentTimeMillis() - 120_000)
        assertFalse(storage.isCachedFileAvailable("https://cdn/a.png", 60_000))

        val temp = storage.createTempFile()!!.apply { writeText("t") }
        val old = storage.createFileFromUrl("https://cdn/old.png")!!.apply { writeText("o") }
        // Dated 8 days back. After cleanup the temp file and this old file are gone, while the 120
        // s old file remains.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000)
        storage.cleanup()
        assertFalse(temp.exists())
        assertFalse(old.exists())
        assertTrue(file.exists())
    }

    @Test
    fun httpClientSendsWebViewUserAgentAndSkipsUnknownKeys() = LoopbackServer().use { server ->
        val reply = runBlocking { SdkInjector.sdkModule.httpClient.get(server.url).body<Reply>() }
        assertEquals(Reply(7), reply)
        // The client sends the WebView default user agent.
        assertEquals(WebSettings.getDefaultUserAgent(app), server.userAgent)
    }

    @Test
    fun repositoriesAreBuiltOnce() {
        fun all() = with(SdkInjector.sdkModule) {
            listOf(
                installReferrerRepository, installReferrerStorage, privacyRepository, storageRepository,
                remoteDataRepository, deviceMetricsRepository, tokenDataConverter, adJsonParser,
                bidFetcherRepository, sdkSessionRepository, bidTokenRepository, appLifecycleObserver,
                publisherSignalsRepository, sdkConfigsRepository, adTrackerSender,
            )
        }
        // Each getter is read twice; assertSame requires the same instance both times.
        all().zip(all()).forEach { (first, second) -> assertSame(first, second) }
    }
}
