/*
 * Maps a card reference from JSON with Jackson; every field may be null.
 */
package org.evvavan.blacksmith.data

import com.fasterxml.jackson.annotation.JsonProperty

data class CardPart(@JsonProperty("id") val id: String?,
                    @JsonProperty("name") val name: String?,
                    @JsonProperty("uri") val uri: String?
)
