package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.PublisherSignalsRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl

/**
 * Built on first access and then shared by every caller in the process.
 */
internal val publisherSignalsRepository by lazy {
    PublisherSignalsRepositoryImpl(publisherSignalDataSource)
}

internal val sdkConfigsRepository by lazy {
    SdkConfigRepositoryImpl(sdkConfigsDataSource)
}
