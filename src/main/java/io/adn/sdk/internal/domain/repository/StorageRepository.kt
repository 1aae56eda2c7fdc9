/*
 * Defines file storage: files made from urls or as temporaries, cleanup, and cache lookups keyed
 * by url.
 */
package io.adn.sdk.internal.domain.repository

import java.io.File

internal interface StorageRepository {
    fun createFileFromUrl(url: String): File?
    fun createTempFile(): File?
    fun cleanup()
    fun isCachedFileAvailable(url: String, ttlMillis: Long): Boolean
    fun getCachedFile(url: String, fallbackAssetName: String): File
}
