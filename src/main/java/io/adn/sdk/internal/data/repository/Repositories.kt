/*
 * Declares the repository implementations by what each one is built from: an Android context, the
 * shared-preference, privacy, remote, system, app and config data sources, and other repositories.
 * BidTokenRepositoryImpl takes the most inputs, among them the session repository, the data
 * converter and a diagnostic reporter. BidFetcherRepositoryImpl needs a BidTokenRepository, so a
 * token repository must exist before a fetcher can be built. One SdkSessionRepository can serve
 * both the token repository and the lifecycle observer.
 */
package io.adn.sdk.internal.data.repository

import adn.analytics.AdnDataConverter
import android.content.Context
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.source.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.source.AppInfoDataSource
import io.adn.sdk.internal.data.source.DiagnosticReporter
import io.adn.sdk.internal.data.source.NetworkStatusService
import io.adn.sdk.internal.data.source.PrivacyDataSource
import io.adn.sdk.internal.data.source.PublisherSignalsDataSource
import io.adn.sdk.internal.data.source.RemoteDataSource
import io.adn.sdk.internal.data.source.SdkConfigsDataSource
import io.adn.sdk.internal.data.source.SharedPreferencesDataSource
import io.adn.sdk.internal.data.source.SystemInfoDataSource
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * The install referrer and device metrics repositories are the two that read straight from an
 * Android Context.
 */
internal class InstallReferrerRepositoryImpl(context: Context) : InstallReferrerRepository

/**
 * InstallReferrerStorageImpl and SdkSessionRepositoryImpl are both built on a
 * SharedPreferencesDataSource.
 */
internal class InstallReferrerStorageImpl(dataSource: SharedPreferencesDataSource) : InstallReferrerStorage

/**
 * Combines privacy data with SDK config data.
 */
internal class PrivacyRepositoryImpl(
    privacyDataSource: PrivacyDataSource,
    sdkConfigsDataSource: SdkConfigsDataSource,
) : PrivacyRepository

/**
 * RemoteDataRepositoryImpl and BidFetcherRepositoryImpl both receive a RemoteDataSource.
 */
internal class RemoteDataRepositoryImpl(remoteDataSource: RemoteDataSource) : RemoteDataRepository

internal class DeviceMetricsRepositoryImpl(context: Context) : DeviceMetricsRepository

internal class BidFetcherRepositoryImpl(
    remoteDataSource: RemoteDataSource,
    adRequestBodyBuilder: AdRequestBodyBuilder,
    adJsonParser: AdJsonParser,
    bidTokenRepository: BidTokenRepository,
) : BidFetcherRepository

internal class SdkSessionRepositoryImpl(dataSource: SharedPreferencesDataSource) : SdkSessionRepository

/**
 * Needs the session repository at construction, so that repository must be built first.
 */
internal class BidTokenRepositoryImpl(
    advertisingIdsDataSource: AdvertisingIdsDataSource,
    systemInfoDataSource: SystemInfoDataSource,
    appInfoDataSource: AppInfoDataSource,
    publisherSignalsDataSource: PublisherSignalsDataSource,
    privacyDataSource: PrivacyDataSource,
    sdkSessionRepository: SdkSessionRepository,
    networkStatusService: NetworkStatusService,
    tokenDataConverter: AdnDataConverter,
    diagnosticReporter: DiagnosticReporter,
) : BidTokenRepository

/**
 * Implements no domain interface and is built from the session repository alone.
 */
internal class AppLifecycleObserver(sdkSessionRepository: SdkSessionRepository)

/**
 * These two also implement no domain interface; RepositoryModule builds one of each lazily for the
 * whole process.
 */
internal class PublisherSignalsRepositoryImpl(dataSource: PublisherSignalsDataSource)

internal class SdkConfigRepositoryImpl(dataSource: SdkConfigsDataSource)
