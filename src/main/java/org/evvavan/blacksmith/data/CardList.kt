/*
 * Maps one page of a card list from JSON with Jackson, including a paging flag and an optional
 * next-page value.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key "data" fills cards, and nextPage may be null.
 */
data class CardList(@JsonIgnore @JsonProperty("object") val `object`: String,
                    @JsonProperty("total_cards") val totalCards: Int,
                    @JsonProperty("has_more") val hasMore: Boolean,
                    @JsonProperty("next_page") val nextPage: String?,
                    @JsonProperty("data") val cards: List<Card>
)
