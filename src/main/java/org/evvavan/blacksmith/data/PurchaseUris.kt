/*
 * Holds per-store purchase links that Jackson binds from the JSON keys named in each
 * @JsonProperty.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each link is a nullable String, so a store key that is absent or null leaves that property null.
 */
data class PurchaseUris(
    @JsonProperty("amazon")
    val amazon: String?,
    @JsonProperty("ebay")
    val ebay: String?,
    @JsonProperty("tcgplayer")
    val tcgPlayer: String?,
    @JsonProperty("magiccardmarket")
    val magicCardMarket: String?,
    @JsonProperty("cardhoarder")
    val cardHoarder: String?,
    @JsonProperty("card_kingdom")
    val cardKingdom: String?,
    @JsonProperty("isle_of_cards")
    val isleOfCards: String?,
    @JsonProperty("mtgo_traders")
    val mtgoTraders: String?
)
