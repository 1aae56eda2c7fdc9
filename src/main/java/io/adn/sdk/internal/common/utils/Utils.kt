/*
 * Makes random UUID strings, and hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex
 * characters.
 */
package io.adn.sdk.internal.common.utils

import java.security.MessageDigest
import java.util.UUID

internal fun randomUUID(): String = UUID.randomUUID().toString()

internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
