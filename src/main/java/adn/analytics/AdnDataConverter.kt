/*
 * Declares an empty type that the bid token repository receives as its converter.
 */
package adn.analytics

class AdnDataConverter
