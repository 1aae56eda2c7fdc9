/*
 * Takes a kotlinx.serialization Json instance; the bid fetcher repository receives a parser.
 */
package io.adn.sdk.internal.data.parser

import kotlinx.serialization.json.Json

internal class AdJsonParser(json: Json)
