/*
 * Keeps ad assets in a private app directory. Each file is named by the MD5 of its URL, so one URL
 * always maps to the same path, and each temp file gets a prefix plus a random UUID. cleanup drops
 * temp files and week-old files, then deletes every file when free space is low.
 * isCachedFileAvailable and getCachedFile read entries back, and getCachedFile fills an empty
 * entry from a bundled asset.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.toMD5
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

internal class StorageRepositoryImpl(private val context: Context) : StorageRepository {

    /**
     * This is evaluated on every access, and getDir returns the named directory, creating it if it
     * is absent.
     */
    private val cacheDir: File?
        get() = context.getDir("adn_assets", Context.MODE_PRIVATE)

    override fun createFileFromUrl(url: String): File? =
        runCatching { File(cacheDir, url.toMD5()) }
            .onFailure { Logger.e(LOG_TAG, it) }
            .getOrNull()

    override fun createTempFile(): File? =
        runCatching { File(cacheDir, "${TEMP_FILE_PREFIX}${randomUUID()}") }
            .onFailure { Logger.e(LOG_TAG, it) }
            .getOrNull()

    override fun cleanup() {
        runCatching {
            val dir = cacheDir ?: return

            deleteFiles(dir) { it.isTempAsset() || it.isExpiredAsset() }

            val freeSpace = dir.freeSpace
            // A free-space reading of 0 is excluded, so an unknown reading does not wipe the
            // cache. Any value from 1 byte up to just under 80 MiB deletes all files.
            if (freeSpace in 1L until CLEANUP_LOW_SPACE_THRESHOLD_BYTES) {
                deleteFiles(dir) { it.isFile }
            }
        }.onFailure { Logger.e(LOG_TAG, it) }
    }

    override fun isCachedFileAvailable(url: String, ttlMillis: Long): Boolean {
        val file = File(cacheDir, url.toMD5())
        // lastModified gives 0 for a missing file, which makes it count as expired, but the exists
        // check decides that case anyway.
        val expired = System.currentTimeMillis() - file.lastModified() > ttlMillis

        return file.exists() && !expired
    }

    override fun getCachedFile(url: String, fallbackAssetName: String): File {
        val file = createFileFromUrl(url)
            ?: throw FileNotFoundException("Cached file not found for url: $url")

        // length is 0 for both an empty file and a missing one, so either is filled from the named
        // app asset before it is returned.
        if (file.length() == 0L) {
            copyAssetToFile(fallbackAssetName, file)
        }

        return file
    }

    private fun deleteFiles(dir: File, predicate: (File) -> Boolean) {
        dir.listFiles { pathname -> predicate(pathname) }?.forEach { it.delete() }
    }

    private fun copyAssetToFile(assetName: String, file: File) {
        // use closes both streams, even if the copy throws.
        context.assets.open(assetName).use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
    }

    private fun File.isTempAsset() = name.startsWith(TEMP_FILE_PREFIX)

    private fun File.isExpiredAsset(): Boolean {
        val lastModified = lastModified()
        // A zero timestamp is treated as unknown and the file is kept. Otherwise a file older than
        // 604,800,000 ms (seven days) counts as expired.
        return lastModified > 0 &&
                System.currentTimeMillis() - lastModified > ASSET_EXPIRATION_TIME_MILLIS
    }

    companion object {

        private const val LOG_TAG = "FileCache"
        private const val TEMP_FILE_PREFIX = "TEMP"
        private const val ASSET_EXPIRATION_TIME_MILLIS = 7 * 24 * 60 * 60 * 1000L
        private const val CLEANUP_LOW_SPACE_THRESHOLD_BYTES = 80L * 1024L * 1024L
    }
}
