/*
 * Lists every repository that SdkModule exposes through delegation, and adds two process-wide lazy
 * repositories built over the lazy data sources. Each lazy value is created on its first read and
 * reused after that. Kotlin's default lazy is synchronized, so concurrent first reads still build
 * a single instance.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.PublisherSignalsRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * SdkModule forwards these members to RepositoryModuleImpl, so a member added here must also be
 * implemented there.
 */
internal interface RepositoryModule {
    val installReferrerRepository: InstallReferrerRepository
    val installReferrerStorage: InstallReferrerStorage
    val privacyRepository: PrivacyRepository
    val storageRepository: StorageRepository
    val remoteDataRepository: RemoteDataRepository
    val deviceMetricsRepository: DeviceMetricsRepository
    val tokenDataConverter: AdnDataConverter
    val adJsonParser: AdJsonParser
    val bidFetcherRepository: BidFetcherRepository
    val sdkSessionRepository: SdkSessionRepository
    val bidTokenRepository: BidTokenRepository
    val appLifecycleObserver: AppLifecycleObserver
}

/**
 * Built on first access and then shared by every caller in the process.
 */
internal val publisherSignalsRepository by lazy {
    // Reading this value for the first time also creates publisherSignalDataSource.
    PublisherSignalsRepositoryImpl(publisherSignalDataSource)
}

internal val sdkConfigsRepository by lazy {
    // Reading this value for the first time also creates sdkConfigsDataSource.
    SdkConfigRepositoryImpl(sdkConfigsDataSource)
}
