/*
 * The parts of an ad that a tap can land on, reported with the tap's coordinates.
 */
package io.adn.sdk.publisher

enum class AdnClickElement { MainMedia, Cta, StoreOverlay, Close }
