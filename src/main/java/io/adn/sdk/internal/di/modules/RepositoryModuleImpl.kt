/*
 * Supplies the SDK's repositories, each built once on first read through Kotlin's default
 * synchronized lazy delegate, so concurrent first reads still yield a single instance. Most of
 * them pull their Android context, data sources and other repositories from SdkInjector.sdkModule
 * when they are created, so that module must be initialised before any property here is read.
 * Nothing is created when the class is constructed. Creation order follows whichever property is
 * read first and the chain of dependencies it touches.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.BidFetcherRepositoryImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.PrivacyRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkSessionRepositoryImpl
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository

internal class RepositoryModuleImpl : RepositoryModule {
    override val installReferrerRepository: InstallReferrerRepository by lazy {
        InstallReferrerRepositoryImpl(SdkInjector.sdkModule.appContext)
    }

    override val installReferrerStorage: InstallReferrerStorage by lazy {
        InstallReferrerStorageImpl(SdkInjector.sdkModule.sharedPreferencesDataSource)
    }

    override val privacyRepository: PrivacyRepository by lazy {
        PrivacyRepositoryImpl(SdkInjector.sdkModule.privacyDataSource, sdkConfigsDataSource)
    }

    override val storageRepository: StorageRepository by lazy {
        StorageRepositoryImpl(SdkInjector.sdkModule.appContext)
    }

    override val remoteDataRepository: RemoteDataRepository by lazy {
        RemoteDataRepositoryImpl(SdkInjector.sdkModule.remoteDataSource)
    }

    override val deviceMetricsRepository: DeviceMetricsRepository by lazy {
        DeviceMetricsRepositoryImpl(SdkInjector.sdkModule.appContext)
    }

    override val tokenDataConverter: AdnDataConverter by lazy {
        // Takes no dependencies, so it can be created before the SDK module is ready.
        AdnDataConverter()
    }

    override val adJsonParser: AdJsonParser by lazy {
        // The parser receives the SDK module's Json instance rather than building its own
        // configuration.
        AdJsonParser(SdkInjector.sdkModule.json)
    }

    override val bidFetcherRepository: BidFetcherRepository by lazy {
        // Reads the SDK module once into a local, so every dependency below comes from the same
        // module reference.
        val sdkModule = SdkInjector.sdkModule
        // The request-body builder is constructed here and handed only to this repository. The
        // parser and the token repository are taken through the SDK module rather than from this
        // instance's own properties.
        BidFetcherRepositoryImpl(
            sdkModule.remoteDataSource,
            AdRequestBodyBuilder(
                sdkModule.systemInfoDataSource,
                sdkModule.appInfoDataSource,
                sdkModule.privacyDataSource,
            ),
            sdkModule.adJsonParser,
            sdkModule.bidTokenRepository,
        )
    }

    override val sdkSessionRepository: SdkSessionRepository by lazy {
        SdkSessionRepositoryImpl(SdkInjector.sdkModule.sharedPreferencesDataSource)
    }

    override val bidTokenRepository: BidTokenRepository by lazy {
        val sdkModule = SdkInjector.sdkModule
        BidTokenRepositoryImpl(
            advertisingIdsDataSource = sdkModule.advertisingIdsDataSource,
            systemInfoDataSource = sdkModule.systemInfoDataSource,
            appInfoDataSource = sdkModule.appInfoDataSource,
            publisherSignalsDataSource = publisherSignalDataSource,
            privacyDataSource = sdkModule.privacyDataSource,
            sdkSessionRepository = sdkModule.sdkSessionRepository,
            networkStatusService = sdkModule.networkStatusService,
            tokenDataConverter = sdkModule.tokenDataConverter,
            diagnosticReporter = sdkModule.createDiagnosticReporter(),
        )
    }

    override val appLifecycleObserver: AppLifecycleObserver by lazy {
        // Uses this module's own session repository directly, so reading the observer also creates
        // that repository if it doesn't exist yet.
        AppLifecycleObserver(sdkSessionRepository)
    }
}
