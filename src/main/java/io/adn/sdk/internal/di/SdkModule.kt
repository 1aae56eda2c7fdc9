/*
 * Wires the SDK's dependency graph. Network and repository members are delegated to
 * NetworkModuleImpl and RepositoryModuleImpl. The data sources and the tracker sender are created
 * lazily on first read and then reused. appContext has no default, so it must be assigned before
 * anything reads it, for example a fullscreen ad opening a link.
 */
package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.data.repository.AdTrackerSenderImpl
import io.adn.sdk.internal.data.source.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.source.AppInfoDataSource
import io.adn.sdk.internal.data.source.DiagnosticReporter
import io.adn.sdk.internal.data.source.NetworkStatusService
import io.adn.sdk.internal.data.source.PrivacyDataSource
import io.adn.sdk.internal.data.source.RemoteDataSource
import io.adn.sdk.internal.data.source.SharedPreferencesDataSource
import io.adn.sdk.internal.data.source.SystemInfoDataSource
import io.adn.sdk.internal.di.modules.NetworkModule
import io.adn.sdk.internal.di.modules.NetworkModuleImpl
import io.adn.sdk.internal.di.modules.RepositoryModule
import io.adn.sdk.internal.di.modules.RepositoryModuleImpl
import io.adn.sdk.internal.domain.repository.AdTrackerSender
import kotlinx.serialization.json.Json

internal class SdkModule :
    NetworkModule by NetworkModuleImpl(),
    RepositoryModule by RepositoryModuleImpl() {

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException; the fullscreen
     * view model reads it to start activities.
     */
    lateinit var appContext: Context

    /**
     * Json's default instance, shared by every consumer of this module.
     */
    val json: Json = Json

    val sharedPreferencesDataSource by lazy { SharedPreferencesDataSource() }
    val privacyDataSource by lazy { PrivacyDataSource() }
    val remoteDataSource by lazy { RemoteDataSource() }
    val systemInfoDataSource by lazy { SystemInfoDataSource() }
    val appInfoDataSource by lazy { AppInfoDataSource() }
    val advertisingIdsDataSource by lazy { AdvertisingIdsDataSource() }
    val networkStatusService by lazy { NetworkStatusService() }

    /**
     * Built from the delegated httpClient on first use, so all tracking shares one HTTP client and
     * one coroutine scope.
     */
    val adTrackerSender: AdTrackerSender by lazy { AdTrackerSenderImpl(httpClient) }

    /**
     * Unlike the lazy members, each call returns a new reporter.
     */
    fun createDiagnosticReporter(): DiagnosticReporter = DiagnosticReporter()
}
