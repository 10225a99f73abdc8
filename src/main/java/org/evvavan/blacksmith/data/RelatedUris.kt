/*
 * Holds four optional related links, each bound by Jackson from its JSON key and null when
 * missing.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

data class RelatedUris(
    @JsonProperty("gatherer")
    val gatherer: String?,
    @JsonProperty("tcgplayer_decks")
    val tcgPlayerDecks: String?,
    @JsonProperty("edhrec")
    val edhRec: String?,
    @JsonProperty("mtgtop8")
    val mtgTop8: String?
)
