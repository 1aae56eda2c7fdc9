/*
 * Declares a builder that takes system, app and privacy data sources; the bid fetcher repository
 * receives an instance.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.source.AppInfoDataSource
import io.adn.sdk.internal.data.source.PrivacyDataSource
import io.adn.sdk.internal.data.source.SystemInfoDataSource

internal class AdRequestBodyBuilder(
    systemInfoDataSource: SystemInfoDataSource,
    appInfoDataSource: AppInfoDataSource,
    privacyDataSource: PrivacyDataSource,
)
