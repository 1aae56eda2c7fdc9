/*
 * Holds top-level data sources, each built on first read and then reused, for the repositories
 * declared in RepositoryModule.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.source.PublisherSignalsDataSource
import io.adn.sdk.internal.data.source.SdkConfigsDataSource

/**
 * Built on first access and then shared by every caller in the process.
 */
internal val sdkConfigsDataSource by lazy { SdkConfigsDataSource() }

internal val publisherSignalDataSource by lazy { PublisherSignalsDataSource() }
