/*
 * Writes an error to Android's log, using the throwable's message as the text.
 */
package io.adn.sdk.internal.common.logger

import android.util.Log

internal object Logger {
    fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }
}
